/*
 * Supplies the measured-versus-calculated k-eff plot of the cases and leaves the search, grouping
 * and averaging to the inherited getPointsImpl. It maps schema column paths to query columns and
 * uses the case code as the point identifier. getPoints searches the ID column first, then the
 * caller's grouping columns, then six value columns that it passes to getPointsImpl by position.
 * The axes offered are five fixed ones plus one per collapsed column label, and uncertainties are
 * reported as absolute values.
 */
package org.brametro.handbook.cases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.schema.Schema;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.handbook.service.impl.db.PlotServiceBase;

/**
 * Calculated against measured k-eff of the cases, one point per case, code and library (collapsed)
 * or per calculation (expanded). Uncertainties are absolute.
 */
public class CasesPlotService extends PlotServiceBase<String> implements HandbookPlotService<String>
{
	/**
	 * Grouping columns of the collapsed view, kept in the same order as COLLAPSED_LABELS, which
	 * getAvailableAxes pairs with the indices 0 to 2.
	 */
	private static final String[] COLLAPSED_COLUMNS = { "cases.spectrum", "cases.facility", "cases.evaluator_id" };
	private static final String[] COLLAPSED_LABELS = { "Spectrum", "Facility", "Evaluator" };
	/**
	 * Appended after the collapsed columns in the expanded view, so points are split further by
	 * calculation id and comment.
	 */
	private static final String[] EXPANDED_COLUMNS = { "calculations.calc_id", "calculations.calc_comment" };

	private final Schema schema;
	private final HandbookLookupsService lookupsService;

	public CasesPlotService(Schema schema, HandbookLookupsService lookupsService)
	{
		this.schema = schema;
		this.lookupsService = lookupsService;
	}

	/**
	 * Resolves each dotted table.column path through the schema in the given order; the callers
	 * index into the result by that order.
	 */
	private QueryColumns columns(String... columnPaths)
	{
		QueryColumns r = new QueryColumns();
		for (String path : columnPaths)
		{
			r.add(schema.getColumn(path));
		}
		return r;
	}

	@Override
	protected QueryColumns getIDColumns()
	{
		return columns("cases.case_code");
	}

	@Override
	protected String buildID(List<Comparable<?>> values)
	{
		// The ID columns hold only cases.case_code, so the first value of a row is the case code.
		return (String) values.get(0);
	}

	@Override
	public QueryColumns getCollapsedColumns()
	{
		return columns(COLLAPSED_COLUMNS);
	}

	@Override
	public QueryColumns getExpandedColumns()
	{
		// columns() builds a new QueryColumns on each call, so appending the expanded columns
		// leaves the collapsed list unchanged.
		QueryColumns r = getCollapsedColumns();
		r.addAll(columns(EXPANDED_COLUMNS));
		return r;
	}

	@Override
	public List<PlotMeasCalcPoint<String>> getPoints(QueryColumns columns, Query query,
			List<SimilarityCriteria> similarities, AverageMethod averageMethod, SortByValueCriteria sortByValueCriteria)
			throws Exception
	{
		// The order matters: values.get(0) to values.get(5) are passed to getPointsImpl by
		// position, from the measured value through to the calculated uncertainty.
		QueryColumns values = columns("cases.exp_value", "cases.exp_uncertainty", "calculations.code_id",
				"calculations.lib_id", "calculations.calc_value", "calculations.calc_uncertainty");
		// The searched columns start with the ID column, then the grouping columns, then the
		// values; getIDColumns returns a new instance, so these additions do not carry into later
		// calls.
		QueryColumns searched = getIDColumns();
		searched.addAll(columns);
		searched.addAll(values);
		return getPointsImpl(schema, lookupsService, query, similarities, searched, columns, averageMethod,
				sortByValueCriteria, uncertaintiesInPercent(),
				values.get(0), values.get(1), values.get(2), values.get(3), values.get(4), values.get(5));
	}

	@Override
	public List<CasesPlotAxis> getAvailableAxes()
	{
		List<CasesPlotAxis> axes = new ArrayList<>(Arrays.asList(CasesPlotAxis.CASE, CasesPlotAxis.FAMILY,
				CasesPlotAxis.CODE, CasesPlotAxis.LIBRARY, CasesPlotAxis.CALCULATION));
		// Appends one axis per collapsed column after the five fixed axes: 0 Spectrum, 1 Facility,
		// 2 Evaluator.
		for (int i = 0; i < COLLAPSED_LABELS.length; i++)
		{
			axes.add(new CasesPlotAxis(i, COLLAPSED_LABELS[i]));
		}
		return axes;
	}

	@Override
	public HandbookPlotAxis<String> getDefaultAxis1()
	{
		return CasesPlotAxis.CASE;
	}

	@Override
	public HandbookPlotAxis<String> getDefaultAxis2()
	{
		return CasesPlotAxis.LIBRARY;
	}

	@Override
	public boolean uncertaintiesInPercent()
	{
		// False because the measured and calculated uncertainties are absolute; getPoints passes
		// the same flag to getPointsImpl.
		return false;
	}
}
