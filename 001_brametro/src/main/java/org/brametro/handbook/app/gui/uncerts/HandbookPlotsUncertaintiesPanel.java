/*
 * Shows uncertainty points from a subclass-supplied service as both a sortable, filterable table
 * and a statistical bar chart, next to a checkbox filter tree and a set of plot options. Every
 * change to the filter tree, the option combos, the Top checkbox or its spinner goes through one
 * shared event handler to refresh(). refresh() builds a query from the tree, fetches points, and
 * rebuilds the table model chain (table model, then hide-rows filter, then sorter) and the chart.
 * Hiding rows from the popup menu or the Delete key redraws only the chart, from the still-visible
 * points. Double-clicking a row opens a detail window for that point.
 */
package org.brametro.handbook.app.gui.uncerts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.StatisticalBarRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.handbook.app.gui.plots.HandbookPlotAxisComboModel;
import org.brametro.handbook.app.gui.plots.HandbookPlotSortBy;
import org.brametro.handbook.app.gui.searchtree.FilterListener;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.UncertaintiesPart;
import org.brametro.handbook.domain.plots.UncertaintiesPlotType;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.service.HandbookPlotUncertaintiesService;
import org.brametro.tools.ClipboardToolbox;
import org.brametro.tools.DoubleFormat;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.DoubleRenderer;
import org.brametro.tools.table.TableFilter;
import org.brametro.tools.table.TableSorter;

@SuppressWarnings("serial")
public abstract class HandbookPlotsUncertaintiesPanel<ID, SVC extends HandbookPlotUncertaintiesService<ID>> extends JPanel {

	/**
	 * Used only to log debug output when the popup menu is requested.
	 */
	private static final Logger logger = Logger.getLogger(HandbookPlotsUncertaintiesPanel.class);

	/** Top-level split pane */
	private JSplitPane jSplitPaneMain;

	private JPanel jPanelCommands;

	private JScrollPane jScrollFilter;

	private JTree jTreeFilter;

	private JPanel jPanelOptions;

	private JComboBox jComboPlotCategory;

	private JComboBox jComboPlotType;

	private JComboBox jComboPlotPart;

	private JComboBox jComboPlotSortBy;

	private JCheckBox jCheckBoxPlotTopN;

	private SpinnerNumberModel spinnerPlotTopNModel;

	private JSpinner jSpinnerPlotTopN;

	private JSplitPane jSplitPaneResults;

	private JScrollPane jScrollTableResults;

	private JTable jTableResults;

	private JPopupMenu jTableResultsPopupMenu;

	private ChartPanel chartPanelResults;

	/**
	 * All event handlers in one single class.
	 */
	private class EventHandler extends MouseAdapter implements ItemListener, ActionListener, ChangeListener, FilterListener {
		public void itemStateChanged(ItemEvent e) {
			// A combo selection change fires both a DESELECTED and a SELECTED event; ignoring the
			// first keeps refresh() from running twice per change.
			if (e.getStateChange() != ItemEvent.SELECTED) {
				return;
			}
			if (e.getSource() == getJComboPlotCategory()) {
				refresh();
			} else if (e.getSource() == getJComboPlotType()) {
				refresh();
			} else if (e.getSource() == getJComboPlotPart()) {
				refresh();
			} else if (e.getSource() == getJComboPlotSortBy()) {
				refresh();
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == getJCheckBoxPlotTopN()) {
				refresh();
			}
		}

		public void stateChanged(ChangeEvent e) {
			if (e.getSource() == getSpinnerPlotTopNModel()) {
				refresh();
			}
		}

		public void filterChanged() {
			refresh();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// rowAtPoint gives -1 below the last row, so the guard skips double-clicks on empty
			// table space; the view row is then mapped through sorter and filter before the point
			// is looked up.
			if (e.getSource() == getJTableResults() && e.getClickCount() == 2) {
				int iViewRow = getJTableResults().rowAtPoint(e.getPoint());
				if (iViewRow >= 0) {
					onDoubleClickResultsTable(convertViewRowToModelRow(iViewRow));
				}
			}
		}

		/**
		 * Both press and release are checked because the popup trigger arrives on a different one
		 * of these events depending on the platform.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

	}

	/**
	 * We ensure that each object hold only its own event handler.
	 */
	private HandbookPlotsUncertaintiesPanel<ID, SVC>.EventHandler eventHandler = new EventHandler();

	/** Table model of the filter */
	private QueryFilterTreeModel filterTreeModel;

	/** Table filter to implement hide rows */
	private TableFilter resultsTableModelFilter;

	/** The filter itself */
	private TableFilter.HideRowsFilter hideRowsFilter;

	/** Table sorter */
	private TableSorter resultsTableModelSorter;

	/** Table model on which to display results */
	private HandbookPlotUncertaintiesTableModel<ID> resultsTableModel;

	/** Action IDs **/
	private static final String ACTION_CLIPBOARD_COPY = "clipboard_copy";

	private static final String ACTION_HIDE_SELECTED_ROWS = "hide_selected_rows";

	private static final String ACTION_HIDE_UNSELECTED_ROWS = "hide_unselected_rows";

	private static final String ACTION_UNHIDE_ALL_ROWS = "unhide_all_rows";

	private static final String ACTION_CONTEXT_MENU = "context_menu";

	/**
	 * Copy table to clipboard.
	 */
	private Action actionClipboardCopy;

	/**
	 * Hide selected rows.
	 */
	private Action actionHideSelectedRows;

	/**
	 * Hide unselected rows.
	 */
	private Action actionHideUnselectedRows;

	/**
	 * Show all rows
	 */
	private Action actionUnhideAllRows;

	/**
	 * Show/hide context menu
	 */
	private Action actionContextMenu;

	/**
	 * Used by the copy action to put the results table on the system clipboard.
	 */
	protected ClipboardToolbox clipboardToolbox = new ClipboardToolbox();

	/**
	 * The component tree must exist before refresh(), because refresh() reads the option combos
	 * and the table. Both steps call the abstract service and filter-tree methods, so subclass
	 * implementations run before any subclass constructor body and cannot rely on fields set
	 * there.
	 */
	public HandbookPlotsUncertaintiesPanel() {
		super();
		initialize();
	
		refresh();
		
	}

	/**
	 * Called each time points, details or axes are needed; the returned service supplies the rows,
	 * the detail lists and the category axes.
	 */
	protected abstract SVC getPlotUncertaintiesService();

	/**
	 * Called once, lazily, by getFilterTreeModel; the returned model drives both the filter tree
	 * and every query sent to the service.
	 */
	protected abstract QueryFilterTreeModel buildFilterTreeModel();
	

	private void refresh() {
		try {
			// Any failure in building the query or fetching the points is reported through the
			// error handler, and the table and chart keep their previous contents.
			Query query = getFilterTreeModel().buildQuery();
			List<PlotUncertaintyPoint<ID>> points = getPlotUncertaintiesService().getUncertaintiesPoints(query, null);
			refreshTable(points);
			refreshPlot(points);
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

	private void refreshTable(List<PlotUncertaintyPoint<ID>> uncerts) {
		// The old sorter's listener is removed from the shared table header first; without this
		// each refresh would leave one more stale listener reacting to header clicks.
		if (resultsTableModelSorter != null) {
			resultsTableModelSorter.removeTableHeaderMouseListener(getJTableResults());
		}
		resultsTableModel = new HandbookPlotUncertaintiesTableModel<ID>(uncerts);
		// A fresh empty HideRowsFilter means every refresh clears rows hidden earlier.
		hideRowsFilter = new TableFilter.HideRowsFilter();
		resultsTableModelFilter = new TableFilter(resultsTableModel, hideRowsFilter);
		resultsTableModelSorter = new TableSorter(resultsTableModelFilter);
		resultsTableModelSorter.addTableHeaderMouseListener(getJTableResults());
		resultsTableModelSorter.sortByAllColumns(true);
		getJTableResults().setModel(resultsTableModelSorter);
		// Column widths are fitted to the current viewport width, so the result depends on the
		// panel already having a size.
		JTableToolbox.sizeAllColumnsWidthToFit(getJTableResults(), -1, getJScrollTableResults().getViewport().getWidth());
	}

	/**
	 * Hide some rows from the table.
	 * Note that these rows are specified as the RESULT of a selection on the current filtered table; in other words, if some other filtering are applied afterwards, the effect may be undesired...
	 * The aim of this function is to hide/show/hide/show.
	 * The problem is not solved in case of several filters.
	 * @param filterRows
	 */
	private void hideRows(int[] filterRows) {
		// The sorter has already turned view rows into filter rows; this converts them to rows of
		// the underlying model, which is what HideRowsFilter is built from.
		int[] modelRows = resultsTableModelFilter.filteredRowsToModelRows(filterRows);
		// The new filter is built from the previous one and the new rows, and it replaces the
		// field so later calls and showAllRows work from the latest filter.
		hideRowsFilter = new TableFilter.HideRowsFilter(hideRowsFilter, modelRows);
		resultsTableModelFilter.setFilter(hideRowsFilter);
		List<PlotUncertaintyPoint<ID>> allPoints = resultsTableModel.getRows();
		List<PlotUncertaintyPoint<ID>> visiblePoints = new ArrayList<PlotUncertaintyPoint<ID>>();
		// The walk assumes list position equals model row index. For example, with five points and
		// rows 1 and 3 hidden, the chart is redrawn from points 0, 2 and 4.
		int modelRow = 0;
		for (PlotUncertaintyPoint<ID> pt: allPoints) {
			if (hideRowsFilter.isRowVisible(resultsTableModel, modelRow)) {
				visiblePoints.add(pt);
			}
			modelRow++;
		}
		refreshPlot(visiblePoints);
	}

	/**
	 * Resets hidden rows to none and redraws the chart from every point, without querying the
	 * service again.
	 */
	private void showAllRows() {
		hideRowsFilter = new TableFilter.HideRowsFilter();
		resultsTableModelFilter.setFilter(hideRowsFilter);
		refreshPlot(resultsTableModel.getRows());
	}

	/**
	 * Converts a view row index to a model row index, going through the table sorter and then the table filter.
	 * @param viewRow
	 * @return the row index in the results table model
	 */
	private int convertViewRowToModelRow(int viewRow) {
		// Two-step mapping: the sorter gives the row in the filtered table, and the filter gives
		// the row in the model. For example, view row 0 may sort to filter row 3, which is model
		// row 5 if two earlier rows are hidden.
		int filterRow = resultsTableModelSorter.sortedRowsToModelRows(new int[] {viewRow})[0];
		return resultsTableModelFilter.filteredRowsToModelRows(new int[] {filterRow})[0];
	}

	private void refreshPlot(List<PlotUncertaintyPoint<ID>> uncerts) {
		HandbookPlotAxis catAxis = (HandbookPlotAxis) getJComboPlotCategory().getSelectedItem();
		UncertaintiesPlotType plotType = (UncertaintiesPlotType) getJComboPlotType().getSelectedItem();
		UncertaintiesPart part = (UncertaintiesPart) getJComboPlotPart().getSelectedItem();
		HandbookPlotSortBy sortBy = (HandbookPlotSortBy) getJComboPlotSortBy().getSelectedItem();
		// A topN of 0 is passed when the Top checkbox is cleared; when it is ticked the spinner
		// value is used, for example 10 by default.
		int topN = 0;
		if (getJCheckBoxPlotTopN().isSelected()) {
			topN = getSpinnerPlotTopNModel().getNumber().intValue();
		}

		HandbookPlotUncertaintiesDatasetBuilder<ID> datasetBuilder = new HandbookPlotUncertaintiesDatasetBuilder<ID>(uncerts, catAxis, plotType, part, sortBy, topN, 0);
		DefaultStatisticalCategoryDataset categoryDataset = datasetBuilder.getValuesDataset();
		CategoryAxis xAxis = new CategoryAxis("");
		xAxis.setCategoryMargin(0.15);
		xAxis.setLowerMargin(0.02);
		xAxis.setUpperMargin(0.02);
		xAxis.setMaximumCategoryLabelLines(2);
		xAxis.setTickMarksVisible(true);
		xAxis.setTickMarkPaint(Color.BLACK);
		xAxis.setTickMarkOutsideLength(5.0f);
		xAxis.setTickMarkInsideLength(0);
		// Labels are rotated once there are more than 10 categories; above 1000 the next block
		// also hides them and narrows the gaps, so 12 categories give rotated labels and 1500 give
		// none.
		if (categoryDataset.getColumnKeys().size() > 10) {
			xAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		}
		if (categoryDataset.getColumnKeys().size() > 1000) {
			xAxis.setTickLabelsVisible(false);
			xAxis.setCategoryMargin(0.10);
		}
		NumberAxis yAxis = new NumberAxis("Uncertainties (pcm)");
		yAxis.setAutoRangeIncludesZero(true);
		StatisticalBarRenderer renderer = new StatisticalBarRenderer();
		renderer.setItemMargin(0.05);
		renderer.setDrawBarOutline(true);
		renderer.setBaseOutlinePaint(Color.DARK_GRAY);
		renderer.setShadowVisible(false);
		renderer.setIncludeBaseInRange(false);
		renderer.setErrorIndicatorPaint(Color.BLACK);
		renderer.setBaseToolTipGenerator(datasetBuilder.getTooltipGenerator());
		// For any plot type other than TOTAL, the last series gets a lighter grey; with 3 series
		// that is index 2. The empty check keeps the index from going to -1.
		if (plotType != UncertaintiesPlotType.TOTAL && !categoryDataset.getRowKeys().isEmpty()) {
			int iSerieTotal = categoryDataset.getRowKeys().size() - 1;
			renderer.setSeriesPaint(iSerieTotal, Color.DARK_GRAY.brighter());
		}

		CategoryPlot catPlot = new CategoryPlot();
		catPlot.setDomainAxis(xAxis);
		catPlot.setRangeAxis(yAxis);
		catPlot.setDataset(categoryDataset);
		catPlot.setRenderer(renderer);
		catPlot.setBackgroundPaint(Color.white);

		// A new chart replaces the old one on each call; the legend is shown only for plot types
		// other than TOTAL.
		JFreeChart chart = new JFreeChart(catPlot);
		chart.setTitle("");
		chart.getLegend().setVisible(plotType != UncertaintiesPlotType.TOTAL);
		getChartPanelResults().setChart(chart);
	}

	/**
	 * Supplies the extra criteria that narrow the current filter query to the one point clicked in
	 * the table.
	 */
	protected abstract List<Criteria> buildCriteriaForPoint(PlotUncertaintyPoint<ID> point);

	/**
	 * iRow is a model row, already converted from the view row by the caller.
	 */
	private void onDoubleClickResultsTable(int iRow) {
		try {
			PlotUncertaintyPoint<ID> point = resultsTableModel.getPointAtRow(iRow);
			List<Criteria> criteriaList = new ArrayList<Criteria>();
			// The point criteria are added after the filter tree's criteria, so the detail query
			// keeps whatever the tree currently selects.
			criteriaList.addAll(getFilterTreeModel().buildQuery().getCriteriaList());
			criteriaList.addAll(buildCriteriaForPoint(point));
			Query query = new Query(criteriaList);
			List<PlotUncertaintyDetailPoint<ID>> uncerts = getPlotUncertaintiesService().getUncertaintiesDetails(query);
			HandbookPlotUncertaintiesPopup<ID> popupFrame = new HandbookPlotUncertaintiesPopup<ID>(HandbookApplication.getVersions());
			popupFrame.display(uncerts);
			popupFrame.setVisible(true);
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}


	/**
	 * Requesting the main split pane builds the whole component tree through the lazy getters; any
	 * failure is reported rather than thrown out of the constructor.
	 */
	private void initialize() {
		try {
			this.setLayout(new BorderLayout());
			this.add(getJSplitPaneMain(), BorderLayout.CENTER);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	private void handleException(Throwable t) {
		HandbookErrorHandler.errorHandler.catchError(t);
	}

	private JSplitPane getJSplitPaneMain() {
		if (jSplitPaneMain == null) {
			jSplitPaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			jSplitPaneMain.setLeftComponent(getJPanelCommands());
			jSplitPaneMain.setRightComponent(getJSplitPaneResults());
			// The left command side takes 20% of any extra width, and the results side takes the
			// rest.
			jSplitPaneMain.setResizeWeight(0.2);
		}
		return jSplitPaneMain;
	}

	private JPanel getJPanelCommands() {
		if (jPanelCommands == null) {
			jPanelCommands = new JPanel(new BorderLayout());
			jPanelCommands.add(getJScrollFilter(), BorderLayout.CENTER);
			jPanelCommands.add(getJPanelOptions(), BorderLayout.SOUTH);
		}
		return jPanelCommands;
	}

	private JScrollPane getJScrollFilter() {
		if (jScrollFilter == null) {
			jScrollFilter = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollFilter.setViewportView(getJTreeFilter());
		}
		return jScrollFilter;
	}

	private QueryFilterTreeModel getFilterTreeModel() {
		if (filterTreeModel == null) {
			filterTreeModel = buildFilterTreeModel();
			// Registering the shared handler here means every filter change in the tree triggers
			// refresh().
			filterTreeModel.addFilterListener(eventHandler);
		}
		return filterTreeModel;
	}

	private JTree getJTreeFilter() {
		if (jTreeFilter == null) {
			jTreeFilter = new JTree(getFilterTreeModel());
			jTreeFilter.setCellRenderer(new CheckBoxTreeCellRenderer(true));
			jTreeFilter.setCellEditor(new CheckBoxTreeCellRenderer(true));
			// The checkbox cell renderer also serves as editor, and editing must be on so tree
			// node checkboxes can be toggled.
			jTreeFilter.setEditable(true);
		}
		return jTreeFilter;
	}

	/**
	 * Options are stacked in rows 0 to 4: category, plot type, part and sort order each span two
	 * columns, and the last row holds the Top checkbox next to its spinner.
	 */
	private JPanel getJPanelOptions() {
		if (jPanelOptions == null) {
			jPanelOptions = new JPanel(new GridBagLayout());
			jPanelOptions.setBorder(new TitledBorder("Plot options"));
			GridBagConstraints gbc;
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJComboPlotCategory(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJComboPlotType(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJComboPlotPart(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJComboPlotSortBy(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJComboPlotSortBy(), gbc);


			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			jPanelOptions.add(getJCheckBoxPlotTopN(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 4;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			jPanelOptions.add(getJSpinnerPlotTopN(), gbc);
		}
		return jPanelOptions;
	}

	private JComboBox getJComboPlotCategory() {
		if (jComboPlotCategory == null) {
			try {
				// On failure the error is reported and the field stays null, so the next call
				// tries the lookup again.
				List<? extends HandbookPlotAxis<ID>> axes = getPlotUncertaintiesService().getAvailableAxes();
				HandbookPlotAxis<ID> def = getPlotUncertaintiesService().getDefaultAxis();
				// The default axis is selected before the listener is added, so this initial
				// selection does not trigger refresh().
				jComboPlotCategory = new JComboBox(new HandbookPlotAxisComboModel(axes, false));
				if (def != null) {
					jComboPlotCategory.setSelectedItem(def);
				}
				jComboPlotCategory.addItemListener(eventHandler);
			} catch (Exception e) {
				HandbookErrorHandler.errorHandler.catchError(e);
			}
		}
		return jComboPlotCategory;
	}

	private JComboBox getJComboPlotType() {
		if (jComboPlotType == null) {
			jComboPlotType = new JComboBox(UncertaintiesPlotType.values());
			jComboPlotType.addItemListener(eventHandler);
		}
		return jComboPlotType;
	}

	private JComboBox getJComboPlotPart() {
		if (jComboPlotPart == null) {
			jComboPlotPart = new JComboBox(UncertaintiesPart.values());
			jComboPlotPart.addItemListener(eventHandler);
		}
		return jComboPlotPart;
	}

	private JComboBox getJComboPlotSortBy() {
		if (jComboPlotSortBy == null) {
			// Only these four sort orders are offered, and the first one listed is the initial
			// selection.
			jComboPlotSortBy = new JComboBox(new HandbookPlotSortBy[] { HandbookPlotSortBy.AVERAGE_INC, HandbookPlotSortBy.AVERAGE_DEC, HandbookPlotSortBy.CATEGORY, HandbookPlotSortBy.NB_POINTS });
			jComboPlotSortBy.addItemListener(eventHandler);
		}
		return jComboPlotSortBy;
	}

	private JCheckBox getJCheckBoxPlotTopN() {
		if (jCheckBoxPlotTopN == null) {
			jCheckBoxPlotTopN = new JCheckBox("Top");
			jCheckBoxPlotTopN.addActionListener(eventHandler);
		}
		return jCheckBoxPlotTopN;
	}

	private SpinnerNumberModel getSpinnerPlotTopNModel() {
		if (spinnerPlotTopNModel == null) {
			// Starts at 10 and ranges from 3 to 100 in steps of 1; the listener is on the model,
			// which is what the handler compares the event source with.
			spinnerPlotTopNModel = new SpinnerNumberModel(10, 3, 100, 1);
			spinnerPlotTopNModel.addChangeListener(eventHandler);
		}
		return spinnerPlotTopNModel;
	}

	private JSpinner getJSpinnerPlotTopN() {
		if (jSpinnerPlotTopN == null) {
			jSpinnerPlotTopN = new JSpinner(getSpinnerPlotTopNModel());
		}
		return jSpinnerPlotTopN;
	}

	private JSplitPane getJSplitPaneResults() {
		if (jSplitPaneResults == null) {
			jSplitPaneResults = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			jSplitPaneResults.setTopComponent(getJScrollTableResults());
			jSplitPaneResults.setBottomComponent(getChartPanelResults());
			// The table gets 40% of any extra height and the chart gets the rest.
			jSplitPaneResults.setResizeWeight(0.4);
		}
		return jSplitPaneResults;
	}

	private JScrollPane getJScrollTableResults() {
		if (jScrollTableResults == null) {
			jScrollTableResults = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollTableResults.setViewportView(getJTableResults());
		}
		return jScrollTableResults;
	}

	private JTable getJTableResults() {
		if (jTableResults == null) {
			jTableResults = new JTable();
			jTableResults.setDefaultRenderer(Double.class, new DoubleRenderer(new DoubleFormat(1, 0)));
			jTableResults.addMouseListener(eventHandler);
			InputMap im = jTableResults.getInputMap();
			ActionMap am = jTableResults.getActionMap();
			// The bindings use the table's focused input map, so Delete, Ctrl+Insert, Ctrl+C and
			// the context-menu key act only while the table has focus.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_HIDE_SELECTED_ROWS);
			am.put(ACTION_HIDE_SELECTED_ROWS, getActionHideSelectedRows());
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy());
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), ACTION_CONTEXT_MENU);
			am.put(ACTION_CONTEXT_MENU, getActionContextMenu());
		}
		return jTableResults;
	}

	private Action getActionHideSelectedRows() {
		if (actionHideSelectedRows == null) {
			actionHideSelectedRows = new AbstractAction("Hide selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						// Before the first table refresh there is no sorter; the exception is
						// caught below and reported instead of being allowed to propagate.
						if (resultsTableModelSorter == null) {
							throw new IllegalStateException("No TableSorter");
						}
						int selectedRows[] = getJTableResults().getSelectedRows();
						// Selected view rows are turned into filter rows here, and hideRows
						// converts them on to model rows.
						int filterRows[] = resultsTableModelSorter.sortedRowsToModelRows(selectedRows);
						hideRows(filterRows);
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}

				}
			};
		}
		return actionHideSelectedRows;
	}

	private Action getActionHideUnselectedRows() {
		if (actionHideUnselectedRows == null) {
			actionHideUnselectedRows = new AbstractAction("Show only selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						if (resultsTableModelSorter == null) {
							throw new IllegalStateException("No TableSorter");
						}
						// Hiding every unselected row leaves only the selection visible, which is
						// why the action is labelled as showing the selected rows.
						int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTableResults());
						int[] filterRows = resultsTableModelSorter.sortedRowsToModelRows(unselectedRows);
						hideRows(filterRows);
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}

				}
			};
		}
		return actionHideUnselectedRows;
	}

	private Action getActionUnhideAllRows() {
		if (actionUnhideAllRows == null) {
			actionUnhideAllRows = new AbstractAction("Unhide all rows") {
				public void actionPerformed(ActionEvent e) {
					try {
						if (resultsTableModelSorter == null) {
							throw new IllegalStateException("No TableSorter");
						}
						showAllRows();
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionUnhideAllRows;
	}

	private Action getActionClipboardCopy() {
		if (actionClipboardCopy == null) {
			actionClipboardCopy = new AbstractAction("Copy to clipboard") {
				public void actionPerformed(ActionEvent e) {
					try {
						clipboardToolbox.setSystemClipboardTable(getJTableResults());
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionClipboardCopy;
	}

	private Action getActionContextMenu() {
		if (actionContextMenu == null) {
			actionContextMenu = new AbstractAction("Show contextual menu") {
				public void actionPerformed(ActionEvent e) {
					try {
						int selectedRow = getJTableResults().getSelectedRow();
						// With no selection the menu is placed at the first row, but showPopupMenu
						// still shows nothing unless at least one row is selected.
						if (selectedRow < 0) selectedRow = 0;
						Rectangle cellRect = getJTableResults().getCellRect(selectedRow, 0, false);
						showPopupMenu(cellRect.x, cellRect.y);
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionContextMenu;
	}

	private void showPopupMenu(MouseEvent e) {
		showPopupMenu(e.getX(), e.getY());
	}

	private void showPopupMenu(int x, int y) {
		logger.debug("showPopup");
		int nbRowsSelected = getJTableResults().getSelectedRowCount();
		// The menu needs a selection because two of its actions work on selected or unselected
		// rows.
		if (nbRowsSelected <= 0) {
			return;
		}
		// Unhide is enabled only while the filter is hiding some rows, and this is checked again
		// on every show.
		getActionUnhideAllRows().setEnabled(!resultsTableModelFilter.isShowingAllRows());
		// The menu is built once and reused; its items share the same Action objects as the key
		// bindings.
		if (jTableResultsPopupMenu == null) {
			jTableResultsPopupMenu = new JPopupMenu();
			jTableResultsPopupMenu.add(new JMenuItem(getActionHideSelectedRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionHideUnselectedRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionUnhideAllRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionClipboardCopy()));
		}
		jTableResultsPopupMenu.show(getJTableResults(), x, y);
	}

	private ChartPanel getChartPanelResults() {
		if (chartPanelResults == null) {
			// An empty placeholder chart with no legend is shown until the first refreshPlot
			// replaces it.
			JFreeChart chart = new JFreeChart(new CategoryPlot());
			chart.setBackgroundPaint(Color.WHITE);
			chart.removeLegend();
			chartPanelResults = new ChartPanel(chart);
			// Above 2000 by 1600 pixels the chart is drawn at this maximum size and scaled up
			// instead of being drawn at full size.
			chartPanelResults.setMaximumDrawWidth(2000);
			chartPanelResults.setMaximumDrawHeight(1600);
		}
		return chartPanelResults;
	}


}
