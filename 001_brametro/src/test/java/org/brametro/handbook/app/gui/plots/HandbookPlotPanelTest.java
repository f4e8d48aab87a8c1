/*
 * Checks the range markers that HandbookPlotPanel draws on its category plot. TestPlotPanel
 * subclasses the panel with a connection manager that builds no connection and a plot service that
 * always returns the shared points list, with the Case axis and no second axis. checkMarkers loads
 * two points, refreshes three times and expects exactly two foreground markers: the line at 1 and
 * the average 1.2. After the points are cleared and the panel refreshed again, only the line at 1
 * remains. The test swaps the global error handler for one that throws and restores it afterwards.
 */
package org.brametro.handbook.app.gui.plots;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.connection.DBConnectionParameters;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotPointCustomColumns;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.settings.Settings;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.Layer;
import org.junit.jupiter.api.Test;

class HandbookPlotPanelTest {

	/**
	 * Puts each point in the category of its case id; this axis has no uncertainty value.
	 */
	private static final HandbookPlotAxis<String> CASE_AXIS = new HandbookPlotAxis<String>("Case") {
		@Override
		public Comparable<?> getPointValue(PlotMeasCalcPoint<String> point) {
			return point.getCaseId();
		}

		@Override
		public Comparable<?> getUncertValue(PlotUncertaintyPoint<String> point) {
			return null;
		}
	};

	/** A plot panel over a service answering the points of the test. */
	private static class TestPlotPanel extends HandbookPlotPanel<String, DBConnection, HandbookPlotService<String>> {
		/**
		 * The service hands out this list itself, so the test changes the plot's data by editing
		 * it between refreshes.
		 */
		private final List<PlotMeasCalcPoint<String>> points = new ArrayList<>();

		TestPlotPanel() {
			// The connection manager has no development properties file and its buildConnection
			// returns null, so no connection is ever built.
			super("test", null, null, new Settings(new File("target/absent.properties"), null),
					new DBConnectionManager<DBConnection>("absent") {
						@Override
						protected String getDevelPropertiesFileName() {
							return null;
						}

						@Override
						protected DBConnection buildConnection(DBConnectionParameters params) {
							return null;
						}
					}, false, path -> path, null);
		}

		@Override
		public String getHandbookTabTitle() {
			return "test";
		}

		@Override
		protected String getPlotPanelLabel() {
			return "test";
		}

		@Override
		protected String getPlotYAxisLabel() {
			return "C/E";
		}

		@Override
		protected QueryFilterTreeModel buildFilterTreeModel() {
			return new QueryFilterTreeModel();
		}

		@Override
		protected void buildSortByValueDialog(HandbookPlotSortByValueDialog jDialogPlotSortByValue) {
		}

		@Override
		protected List<Criteria> buildCriteriaForPoint(PlotMeasCalcPoint<String> point) {
			return null;
		}

		@Override
		protected HandbookPlotService<String> getPlotService() {
			// Each call builds a new service, but every such service returns the same points list
			// and CASE_AXIS.
			return new HandbookPlotService<String>() {
				@Override
				public QueryColumns getCollapsedColumns() {
					return new QueryColumns();
				}

				@Override
				public QueryColumns getExpandedColumns() {
					return new QueryColumns();
				}

				@Override
				public List<PlotMeasCalcPoint<String>> getPoints(QueryColumns columns, Query query, List<SimilarityCriteria> similarities,
						AverageMethod averageMethod, SortByValueCriteria sortByValueCriteria) {
					// Ignores the columns, query, similarities, averaging and sort arguments and
					// returns the live list.
					return points;
				}

				@Override
				public List<? extends HandbookPlotAxis<String>> getAvailableAxes() {
					return List.of(CASE_AXIS);
				}

				@Override
				public HandbookPlotAxis<String> getDefaultAxis1() {
					return CASE_AXIS;
				}

				@Override
				public HandbookPlotAxis<String> getDefaultAxis2() {
					return null;
				}

				@Override
				public boolean uncertaintiesInPercent() {
					return false;
				}
			};
		}
	}

	/**
	 * Depth-first search for the first ChartPanel in the component tree; returns null when the
	 * panel holds none.
	 */
	private static ChartPanel findChartPanel(Container c) {
		for (Component child : c.getComponents()) {
			ChartPanel r = child instanceof ChartPanel ? (ChartPanel) child
					: child instanceof Container ? findChartPanel((Container) child) : null;
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Only the case id and the value differ between points. coe fills the two value slots after
	 * the library, each followed by 0 and 0.01, and code and library are fixed.
	 */
	private static PlotMeasCalcPoint<String> point(String caseId, double coe) {
		return new PlotMeasCalcPoint<>(caseId, new PlotPointCustomColumns(List.of(), List.of()), 1, null, 0f, 1, 0, 0.01,
				new CodeName(1, "code"), new DataLibrary(2, "lib"), coe, 0, 0.01, coe, 0, 0.01);
	}

	@Test
	void theOverallAverageMarkerIsDrawnOnceWhateverTheRefreshesAndGoesWithTheData() {
		// The handler is static and shared with other tests, so the previous one is saved here and
		// put back in finally.
		HandbookErrorHandler previousHandler = HandbookErrorHandler.errorHandler;
		HandbookErrorHandler.errorHandler = new HandbookErrorHandler("test") {
			@Override
			public void catchError(Throwable t) {
				throw new AssertionError(t);
			}
		};
		try {
			checkMarkers(new TestPlotPanel());
		} finally {
			HandbookErrorHandler.errorHandler = previousHandler;
		}
	}

	private static void checkMarkers(TestPlotPanel panel) {
		panel.points.add(point("A", 1.1));
		panel.points.add(point("B", 1.3));
		// One initial display and two connection changes: if a refresh added markers without
		// removing the old ones, the count below would exceed two.
		panel.handbookInitialDisplay();
		panel.handbookConnectionChanged();
		panel.handbookConnectionChanged();

		Collection<?> markers = findChartPanel(panel).getChart().getCategoryPlot().getRangeMarkers(Layer.FOREGROUND);
		// the solid line at 1 and the dashed overall average
		assertEquals(2, markers.size());
		// Values are collected in marker order; index 1 must be the average, (1.1 + 1.3) / 2 =
		// 1.2.
		List<Double> values = new ArrayList<>();
		for (Object m : markers) {
			values.add(((ValueMarker) m).getValue());
		}
		assertEquals(1.2, values.get(1), 1e-9);

		// no data: no average, only the line at 1 stays
		panel.points.clear();
		// Refreshing with no points must drop the average marker.
		panel.handbookConnectionChanged();
		Collection<?> left = findChartPanel(panel).getChart().getCategoryPlot().getRangeMarkers(Layer.FOREGROUND);
		assertEquals(1, left.size());
		assertEquals(1.0, ((ValueMarker) left.iterator().next()).getValue(), 1e-9);
	}
}
