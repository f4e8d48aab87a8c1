/*
 * Builds the k-eff uncertainty plot of the cases from the case_uncertainties rows joined to their
 * case code. Both public methods first run a schema search to get the codes of the cases that
 * match the query. They then stream every component row and keep only the rows of those cases.
 * getUncertaintiesPoints adds the squared negative and squared positive pcm separately for each
 * case, type set and region set, then takes square roots. getUncertaintiesDetails lists each
 * component rounded to whole pcm. Sorting values come from a second search that adds the sort
 * column and its criteria.
 */
package org.brametro.handbook.cases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.handbook.domain.DataValue;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.schema.Schema;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;
import org.brametro.handbook.service.impl.db.SearchHelper;
import org.brametro.handbook.service.impl.db.ServiceBase;

/**
 * The uncertainty components of the cases (table <code>case_uncertainties</code>, in pcm), each
 * of a type set and a region set. A point sums the components of a case, type set and region set
 * in quadrature; the details list the components.
 */
public class CasesPlotUncertaintiesService extends ServiceBase implements HandbookPlotUncertaintiesService<String>
{
	/**
	 * Reads the components of every case, not only the queried ones, and readComponents filters
	 * them by case code. Ordering by case code and then uncert_no fixes the order in which points
	 * and details come out.
	 */
	private static final String SELECT_COMPONENTS = "SELECT c.case_code, u.type_set_id, u.region_set_id,"
			+ " u.description, u.pcm_neg, u.pcm_pos FROM case_uncertainties u JOIN cases c ON c.case_id=u.case_id"
			+ " ORDER BY c.case_code, u.uncert_no";

	private final Schema schema;
	private final HandbookLookupsService lookupsService;

	public CasesPlotUncertaintiesService(Schema schema, HandbookLookupsService lookupsService)
	{
		this.schema = schema;
		this.lookupsService = lookupsService;
	}

	@Override
	public List<CasesPlotAxis> getAvailableAxes()
	{
		return Arrays.asList(CasesPlotAxis.CASE, CasesPlotAxis.FAMILY);
	}

	@Override
	public HandbookPlotAxis<String> getDefaultAxis()
	{
		return CasesPlotAxis.FAMILY;
	}

	@Override
	public List<PlotUncertaintyPoint<String>> getUncertaintiesPoints(Query query, SortByValueCriteria sortByValueCriteria)
			throws Exception
	{
		// Without sort criteria the map stays empty, so every point gets a null sorting value.
		Map<String, Number> sortingValues = (sortByValueCriteria == null) ? new HashMap<>()
				: getSortingValues(query, sortByValueCriteria);
		// sums of squares (negative, positive) by case, type set and region set, in reading order
		Map<List<Object>, double[]> sums = new LinkedHashMap<>();
		readComponents(query, (caseCode, typeSet, regionSet, description, pcmNeg, pcmPos) -> {
			// The key is a list, and list equality compares elements, so rows with equal case,
			// type set and region set share one accumulator. Example: components of 300 and 400
			// pcm on one side give sqrt(90000 + 160000) = 500 pcm.
			double[] s = sums.computeIfAbsent(Arrays.asList(caseCode, typeSet, regionSet), k -> new double[2]);
			s[0] += pcmNeg * pcmNeg;
			s[1] += pcmPos * pcmPos;
		});
		List<PlotUncertaintyPoint<String>> points = new ArrayList<>(sums.size());
		for (Map.Entry<List<Object>, double[]> en : sums.entrySet())
		{
			// The LinkedHashMap keeps each key in first-seen order, which follows the SQL ordering
			// by case code.
			String caseCode = (String) en.getKey().get(0);
			points.add(new PlotUncertaintyPoint<>(caseCode,
					(UncertaintyTypeSet) en.getKey().get(1), (UncertaintyRegionSet) en.getKey().get(2),
					Math.sqrt(en.getValue()[0]), Math.sqrt(en.getValue()[1]),
					sortingValues.get(caseCode)));
		}
		return points;
	}

	@Override
	public List<PlotUncertaintyDetailPoint<String>> getUncertaintiesDetails(Query query) throws Exception
	{
		List<PlotUncertaintyDetailPoint<String>> details = new ArrayList<>();
		// Each component becomes its own detail, in query order. The pcm values are rounded to int
		// with Math.round, e.g. 12.5 becomes 13 and -12.5 becomes -12.
		readComponents(query, (caseCode, typeSet, regionSet, description, pcmNeg, pcmPos) -> details.add(
				new PlotUncertaintyDetailPoint<>(caseCode, typeSet, regionSet, description,
						(int) Math.round(pcmNeg), (int) Math.round(pcmPos))));
		return details;
	}

	/**
	 * Receives one component row of a queried case, so summing and listing can share the same read
	 * loop.
	 */
	private interface ComponentHandler
	{
		void component(String caseCode, UncertaintyTypeSet typeSet, UncertaintyRegionSet regionSet, String description,
				double pcmNeg, double pcmPos);
	}

	/**
	 * Reads the components of the cases of the query.
	 */
	private void readComponents(Query query, ComponentHandler handler) throws Exception
	{
		// A search with the query's criteria alone yields the set of matching case codes; the row
		// callback then skips the rows of all other cases.
		Set<String> cases = getSortingValues(query, null).keySet();
		jdbcTemplate.query(SELECT_COMPONENTS, rs -> {
			if (cases.contains(rs.getString(1)))
			{
				// Columns 2 and 3 hold dictionary ids, which the lookups service resolves into the
				// type set and the region set.
				handler.component(rs.getString(1), lookupsService.loadDicEntry(rs.getInt(2)),
						lookupsService.loadDicEntry(rs.getInt(3)), rs.getString(4), rs.getDouble(5), rs.getDouble(6));
			}
		});
	}

	/**
	 * @param sortByValueCriteria null to only find the cases of the query
	 * @return the cases of the query with their sorting values (null without sorting criteria)
	 */
	private Map<String, Number> getSortingValues(Query query, SortByValueCriteria sortByValueCriteria) throws Exception
	{
		Column caseColumn = schema.getColumn("cases.case_code");
		QueryColumns columns = new QueryColumns();
		columns.add(caseColumn);
		// Copies the query's criteria so that adding the sort criteria does not change the
		// caller's query.
		List<Criteria> criteria = new ArrayList<>(query.getCriteriaList());
		if (sortByValueCriteria != null)
		{
			columns.add(sortByValueCriteria.getColumn());
			criteria.addAll(sortByValueCriteria.getCriteriaList());
		}
		Map<String, Number> r = new HashMap<>();
		StreamingQueryResult sqr = new SearchHelper(schema).search(jdbcTemplate, lookupsService, new Query(criteria), columns);
		try
		{
			for (QueryResultRow row : sqr)
			{
				// A DataValue is converted to a plain double in its own unit. Any other value is
				// stored as is, so it has to be a Number or null for the cast below.
				Object v = (sortByValueCriteria == null) ? null : row.get(sortByValueCriteria.getColumn());
				if (v instanceof DataValue)
				{
					v = ((DataValue) v).getValue().doubleValue(((DataValue) v).getValue().getUnit());
				}
				// When a case appears on several rows, the value from its last row is kept.
				r.put((String) row.get(caseColumn), (Number) v);
			}
		}
		finally
		{
			// Closes the streaming result even when reading a row fails.
			sqr.close();
		}
		return r;
	}
}
