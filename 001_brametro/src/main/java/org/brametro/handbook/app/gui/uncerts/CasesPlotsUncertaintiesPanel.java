package org.brametro.handbook.app.gui.uncerts;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.gui.HandbookMainFramePanelLazy;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.plots.CasesPlotPanel;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.cases.CasesColumnsLabels;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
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

		@Override
		protected QueryFilterTreeModel buildFilterTreeModel() {
			return CasesPlotPanel.buildFilterTreeModel(FILTER_COLUMNS);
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
