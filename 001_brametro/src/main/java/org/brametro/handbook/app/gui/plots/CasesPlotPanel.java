/*
 * C/E plot of the Cases theme. It gives HandbookPlotPanel its settings, connection manager, column
 * labels and the similarity panel class, and takes the plot service from the current connection.
 * Its filter tree has one node per code, library and evaluator column, listing the values the
 * database holds. The sort dialog offers the numeric case columns and one bias choice per library.
 * A clicked point is turned into criteria on its case, code and library.
 */
package org.brametro.handbook.app.gui.plots;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.cases.CasesSearchPanel;
import org.brametro.handbook.app.gui.cases.CasesThemePanel;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeNodeListCriteria;
import org.brametro.handbook.app.gui.similar.CasesSimilarPanel;
import org.brametro.handbook.cases.CasesColumnsLabels;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.ValueCriteria;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.service.HandbookPlotService;

/**
 * C/E plot of the Cases theme: one point per case, code and library, filtered by code, library
 * and evaluator.
 */
public class CasesPlotPanel extends HandbookPlotPanel<String, HandbookDBConnection, HandbookPlotService<String>> {

	/**
	 * Schema paths used by the filter tree, the sort choices and the point criteria.
	 */
	private static final String COL_CASE = "cases.case_code";
	private static final String COL_CODE = "calculations.code_id";
	private static final String COL_LIBRARY = "calculations.lib_id";
	/**
	 * Not among FILTER_COLUMNS, but buildFilterTreeModel gives it the isotope label accessor when
	 * a caller passes it.
	 */
	private static final String COL_ISOTOPE = "cases.fissile_isotope";
	/** Columns of the filter tree, one node each. */
	private static final String[] FILTER_COLUMNS = { COL_CODE, COL_LIBRARY, "cases.evaluator_id" };
	/** Numeric case columns the plot can be sorted by. */
	private static final String[] SORT_COLUMNS = { "cases.enrichment", "cases.exp_value", "cases.exp_uncertainty" };
	/** Calculation column the plot can be sorted by, for one library. */
	private static final String SORT_COLUMN_BY_LIBRARY = "calculations.bias_pcm";

	/**
	 * One labels instance supplies the node names, sort labels and criteria labels, so they all
	 * read alike.
	 */
	private static final CasesColumnsLabels COLUMNS_LABELS = new CasesColumnsLabels();

	public CasesPlotPanel(StatusBarInterface statusBarInterface) {
		super("CasesPlotPanel", statusBarInterface, HandbookApplication.getVersions(), HandbookApplication.getSettings(),
				HandbookApplication.getConnectionManager(), true, COLUMNS_LABELS, CasesSimilarPanel.class);
	}

	@Override
	public String getHandbookTabTitle() {
		return "C/E";
	}

	@Override
	protected String getPlotPanelLabel() {
		return "C/E of the calculations";
	}

	@Override
	protected String getPlotYAxisLabel() {
		return "C/E";
	}

	@Override
	protected HandbookPlotService<String> getPlotService() {
		// Read from the current connection at each call, so a switched connection is used at once.
		return HandbookApplication.getConnectionManager().getCurrentConnection().getPlotService();
	}

	@Override
	protected QueryFilterTreeModel buildFilterTreeModel() {
		return buildFilterTreeModel(FILTER_COLUMNS);
	}

	/**
	 * One node per filter column, listing the values found in the database, all checked.
	 */
	public static QueryFilterTreeModel buildFilterTreeModel(String... filterColumns) {
		// The model is returned even when reading fails, then holding only the nodes added before
		// the failure.
		QueryFilterTreeModel model = new QueryFilterTreeModel();
		try {
			HandbookDBConnection connection = HandbookApplication.getConnectionManager().getCurrentConnection();
			// One query for all filter columns; values.get(i) is the set of filterColumns[i].
			List<SortedSet<Renderable>> values = CasesThemePanel.distinctValues(connection.getThemeService(), filterColumns);
			for (int i = 0; i < filterColumns.length; i++) {
				String path = filterColumns[i];
				// The isotope column holds labels, so it needs the accessor that maps isotopes to
				// labels; the other columns are compared directly.
				ColumnAccessor accessor = COL_ISOTOPE.equals(path) ? CasesSearchPanel.isotopeAccessor(connection.getLookupsService().getIsotopes())
						: new SimpleColumnAccessor(path);
				model.addNode(new QueryFilterTreeNodeListCriteria<Renderable>(accessor, path,
						COLUMNS_LABELS.getLabel(path), values.get(i)));
			}
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
		return model;
	}

	/**
	 * Choices: the numeric case columns, and the bias of the calculations with each library.
	 */
	@Override
	protected void buildSortByValueDialog(HandbookPlotSortByValueDialog jDialogPlotSortByValue) {
		// The three numeric case columns come first, in the order of SORT_COLUMNS.
		for (String path : SORT_COLUMNS) {
			jDialogPlotSortByValue.addSortByValueCriteria(new SortByValueCriteria(COLUMNS_LABELS.getLabel(path), CasesThemePanel.SCHEMA.getColumn(path)));
		}
		try {
			Column bias = CasesThemePanel.SCHEMA.getColumn(SORT_COLUMN_BY_LIBRARY);
			// Adds one choice per library found, so two libraries give five choices in all. Each
			// is labelled "<bias label> with <library>" and carries a criteria restricting the
			// bias to that library's calculations.
			for (DicEntry library : CasesThemePanel.<DicEntry>distinctValues(
					HandbookApplication.getConnectionManager().getCurrentConnection().getThemeService(), COL_LIBRARY).get(0)) {
				jDialogPlotSortByValue.addSortByValueCriteria(new SortByValueCriteria(
						COLUMNS_LABELS.getLabel(SORT_COLUMN_BY_LIBRARY) + " with " + library.getDescr(), bias,
						new ValueCriteria(new SimpleColumnAccessor(COL_LIBRARY), COL_LIBRARY, COLUMNS_LABELS.getLabel(COL_LIBRARY), library)));
			}
		} catch (Exception e) {
			// If the libraries cannot be read, the dialog still has the three numeric case
			// choices.
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

	/**
	 * The case, code and library of the point; the custom columns are case columns, so the case
	 * fixes them.
	 */
	@Override
	protected List<Criteria> buildCriteriaForPoint(PlotMeasCalcPoint<String> point) {
		// Three criteria, one for each of case, code and library, which together pick out the
		// point's calculation.
		List<Criteria> r = new ArrayList<>(3);
		r.add(new ValueCriteria(new SimpleColumnAccessor(COL_CASE), COL_CASE, COLUMNS_LABELS.getLabel(COL_CASE), point.getCaseId()));
		r.add(new ValueCriteria(new SimpleColumnAccessor(COL_CODE), COL_CODE, COLUMNS_LABELS.getLabel(COL_CODE), point.getCodeName()));
		r.add(new ValueCriteria(new SimpleColumnAccessor(COL_LIBRARY), COL_LIBRARY, COLUMNS_LABELS.getLabel(COL_LIBRARY), point.getDataLibrary()));
		return r;
	}
}
