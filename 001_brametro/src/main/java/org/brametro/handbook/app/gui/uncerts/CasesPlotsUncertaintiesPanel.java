package org.brametro.handbook.app.gui.uncerts;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.HandbookMainFramePanelLazy;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeNodeListCriteria;
import org.brametro.handbook.cases.CasesColumnsLabels;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.search.ValueCriteria;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;

/**
 * Uncertainties tab of the Cases theme. The plots panel asks its service for points as soon as it
 * is built, so it is built when the tab is first shown, and again for each new connection.
 */
@SuppressWarnings("serial")
public class CasesPlotsUncertaintiesPanel extends HandbookMainFramePanelLazy<HandbookDBConnection> {

	private static final String COL_CASE = "cases.case_code";

	/** Columns of the filter tree, one node each. */
	private static final String[] FILTER_COLUMNS = { "cases.evaluator_id", "cases.fissile_isotope" };

	private static final CasesColumnsLabels COLUMNS_LABELS = new CasesColumnsLabels();

	public CasesPlotsUncertaintiesPanel(StatusBarInterface statusBarInterface) {
		super(statusBarInterface, HandbookApplication.getConnectionManager());
		setName("CasesPlotsUncertaintiesPanel");
		setLayout(new BorderLayout());
	}

	@Override
	public String getHandbookTabTitle() {
		return "Uncertainties";
	}

	@Override
	public void storeSettings() {
	}

	@Override
	protected void handbookInitialDisplay() {
		rebuild();
	}

	@Override
	protected void handbookConnectionChanged() {
		rebuild();
	}

	private void rebuild() {
		removeAll();
		add(new UncertaintiesPanel(), BorderLayout.CENTER);
		revalidate();
	}

	private static class UncertaintiesPanel extends HandbookPlotsUncertaintiesPanel<String, HandbookPlotUncertaintiesService<String>> {

		@Override
		protected HandbookPlotUncertaintiesService<String> getPlotUncertaintiesService() {
			return HandbookApplication.getConnectionManager().getCurrentConnection().getPlotUncertaintiesService();
		}

		/**
		 * One node per filter column, listing the values found in the database, all checked.
		 */
		@Override
		protected QueryFilterTreeModel buildFilterTreeModel() {
			QueryFilterTreeModel model = new QueryFilterTreeModel();
			try {
				CasesSchema schema = new CasesSchema();
				QueryColumns columns = new QueryColumns();
				List<SortedSet<Renderable>> values = new ArrayList<SortedSet<Renderable>>();
				for (String path : FILTER_COLUMNS) {
					columns.add(schema.getColumn(path));
					values.add(new TreeSet<Renderable>());
				}
				StreamingQueryResult sqr = HandbookApplication.getConnectionManager().getCurrentConnection().getThemeService()
						.search(Query.WHOLE_DB, columns);
				try {
					for (QueryResultRow row : sqr) {
						for (int i = 0; i < columns.size(); i++) {
							Renderable value = (Renderable) row.get(columns.get(i));
							if (value != null) {
								values.get(i).add(value);
							}
						}
					}
				} finally {
					sqr.close();
				}
				for (int i = 0; i < FILTER_COLUMNS.length; i++) {
					String path = FILTER_COLUMNS[i];
					model.addNode(new QueryFilterTreeNodeListCriteria<Renderable>(new SimpleColumnAccessor(path), path,
							COLUMNS_LABELS.getLabel(path), values.get(i)));
				}
			} catch (Exception e) {
				HandbookErrorHandler.errorHandler.catchError(e);
			}
			return model;
		}

		/**
		 * The case of the point: its details are all its components.
		 */
		@Override
		protected List<Criteria> buildCriteriaForPoint(PlotUncertaintyPoint<String> point) {
			List<Criteria> r = new ArrayList<Criteria>(1);
			r.add(new ValueCriteria(new SimpleColumnAccessor(COL_CASE), COL_CASE, COLUMNS_LABELS.getLabel(COL_CASE), point.getKey()));
			return r;
		}
	}
}
