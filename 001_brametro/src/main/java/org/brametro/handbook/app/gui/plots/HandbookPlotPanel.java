/*
 * A Swing panel that subclasses specialise per handbook. The user picks records in a checkbox
 * filter tree, and the panel asks a plot service for collapsed points. It shows those points in a
 * sortable table and in a JFreeChart category bar chart with uncertainty bars, reference markers
 * and an optional reduced chi-squared line. Every option change goes through one shared
 * EventHandler into refresh(). That method builds the query from the filter tree, fetches points,
 * rebuilds the table model chain (model, then hide-rows filter, then sorter) and rebuilds the
 * chart datasets. Hiding or unhiding table rows only swaps the filter and replots the visible
 * points, without querying again. Widgets are created lazily by their getters, and subclasses
 * supply the service, the filter tree model, the sort-by-value dialog contents and the per-point
 * criteria used for drill-down.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.category.StatisticalBarRenderer;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.handbook.app.gui.FormatedRenderer;
import org.brametro.handbook.app.gui.GUIRenderableCellRenderer;
import org.brametro.handbook.app.gui.HandbookMainFramePanelLazy;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.searchtree.FilterListener;
import org.brametro.handbook.app.gui.searchtree.QueryFilterTreeModel;
import org.brametro.handbook.app.gui.similar.HandbookSimilarPanel;
import org.brametro.handbook.domain.HandbookColumnsLabels;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.service.HandbookPlotService;
import org.brametro.jfreechart.JFreeChartCornerOverlay;
import org.brametro.jfreechart.TransparencyDrawingSupplier;
import org.brametro.jfreechart.XCategoryAxisHelper;
import org.brametro.jfreechart.XIntervalBarRenderer;
import org.brametro.jfreechart.axis.XCategoryAxis;
import org.brametro.jfreechart.settings.JFreeChartSettingsPersistence;
import org.brametro.settings.Settings;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.DoubleRenderer;
import org.brametro.tools.table.TableFilter;
import org.brametro.tools.table.TableSorter;

/**
 * Generic over the record id type, the connection type and the plot service type; subclasses
 * implement the abstract hooks that supply labels, the service, the filter tree model, the
 * sort-by-value dialog contents and the extra criteria used when a table row is expanded.
 */
public abstract class HandbookPlotPanel<
		ID extends Comparable<? super ID>, 
		ConnImpl extends DBConnection,
		SVC extends HandbookPlotService<ID>
			> extends HandbookMainFramePanelLazy<ConnImpl> 
{

	/**
	 * Used for debug traces of refresh, including per-step timings that are only formatted when
	 * debug logging is enabled.
	 */
	private static final Logger logger = Logger.getLogger(HandbookPlotPanel.class);
	
	/**
	 * Format used to display the reduced chi-squared value.
	 */
	public static final String DECIMALFORMAT_PATTERN_CHI = "0.00";



	/**
	 * Each widget field below stays null until its getter builds it on first call, so code must go
	 * through the getters and never read these fields directly.
	 */
	private JSplitPane jSplitPaneMain;
	private JPanel jPanelCommands;
	private JPanel jPanelFilter;
	private JPanel jPanelFilterSimilarity;
	private JCheckBox jCheckFilterSimilarity;
	private JButton jButtonEditSimilarity;
	private HandbookPlotSimilarDialog<ID, ConnImpl> jDialogEditSimilarity;
	private JScrollPane jScrollFilterTree;
	private JTree jTreeFilter;
	private JPanel jPanelOptions;
	private JLabel jLabelAverage;
	
	private JLabel jLabelPlotCategory;
	private JLabel jLabelPlotSerie;
	private JLabel jLabelPlotSortBy;
	private JComboBox<AverageMethod> jComboAverage;
	private JCheckBox jCheckReducedChiSquared;
	private JRadioButton jRadioOverallBars;
	private JRadioButton jRadioOverallPoints;
	private ButtonGroup buttonGroupOverallValues;
	private JComboBox<HandbookPlotAxis<?>> jComboPlotCategory;
	private JComboBox<HandbookPlotAxis<?>> jComboPlotSerie;
	private JComboBox<HandbookPlotSortBy> jComboPlotSortBy;
	private JButton jButtonSortByValue;
	private HandbookPlotSortByValueDialog jDialogPlotSortByValue;
	private HandbookPlotLimitsEditor plotLimitsEditor;
	private JSplitPane jSplitPaneResults;
	private JScrollPane jScrollTableResults;
	private JTable jTableResults;
	private JPopupMenu jTableResultsPopupMenu;
	private ChartPanel chartPanelResults;


	
	
	/**
	 * One instance listens to every widget, the filter tree model, the limits editor and the
	 * chart; each callback dispatches on the identity of the event source, and most branches end
	 * in refresh().
	 */
	private class EventHandler extends MouseAdapter 
		implements ActionListener, ItemListener, PropertyChangeListener
			, FilterListener, ChartMouseListener
	{
		@Override
		public void actionPerformed(ActionEvent e) {
			// The similarity checkbox also shows or hides the edit button before refreshing; see
			// onCheckFilterSimilarity.
			if (e.getSource() == getJCheckFilterSimilarity()) {
				onCheckFilterSimilarity();
			} else if (e.getSource() == getJCheckReducedChiSquared()) {
        // save this setting for future use
        settings.setBoolean("trendplots.reduced-chi-squared." + getName(), getJCheckReducedChiSquared().isSelected());
        refresh();
			} else if (e.getSource() == getJRadioOverallBars()) {
				refresh();
			} else if (e.getSource() == getJRadioOverallPoints()) {
				refresh();
			}
		}
		


		@Override
		public void itemStateChanged(ItemEvent e) {
			// A combo box fires DESELECTED for the old item and SELECTED for the new one; ignoring
			// everything but SELECTED keeps it to one refresh per change.
			if (e.getStateChange() != ItemEvent.SELECTED) 
				return;
			
			if (e.getSource() == getJComboAverage()) { 
				refresh();
			} else if (e.getSource() == getJComboPlotCategory()) { 
				refresh();
			} else if (e.getSource() == getJComboPlotSerie()) {
				refresh();
			} else if (e.getSource() == getJComboPlotSortBy()) {
				// refreshSortBy must run before refresh: it shows the sort-by-value button and may
				// schedule the choice dialog, and refresh then returns early while OTHER_VALUE is
				// selected without criteria.
				refreshSortBy();
				refresh();
			} else if (e.getSource() == getJButtonPlotSortByValue()) {
				refresh();
			}

		}
		
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// The limits editor is registered only for the "topN" and "nbPointsMin" properties,
			// see getPlotLimitsEditor.
			if (e.getSource() == getPlotLimitsEditor()) {
				refresh();
			}
		}
		
		@Override
		public void filterChanged() {
			refresh();
		}



		@Override
		public void mouseClicked(MouseEvent e) {
			/**
			 * double mouse click to open the table line information
			 */
			if (e.getSource() == getJTableResults()) {
				// rowAtPoint gives -1 for a click below the last row, so that click is ignored;
				// otherwise the view row is mapped through the sorter and the filter before it is
				// expanded.
				if (e.getClickCount() == 2) {
					int iViewRow = getJTableResults().rowAtPoint(e.getPoint());
					if (iViewRow >= 0) {
						onDoubleClickResultsTable(convertViewRowToModelRow(iViewRow));
					}
				}
			}
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			// Which mouse event is the popup trigger depends on the platform (press on some,
			// release on others), so both handlers check it.
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
		}
		
		@Override
		public void chartMouseMoved(ChartMouseEvent event) {
			// don't care
		}

		@Override
		public void chartMouseClicked(ChartMouseEvent e) {
			// Only double clicks are forwarded, together with the chart entity under the cursor.
			if (e.getTrigger().getClickCount() == 2) {
				onDoubleClickChart(e.getEntity());
			}
		}
		
		
	}
	
	/**
	 * Base for subclass-supplied popup entries. The selected view row is mapped to its model row,
	 * that row is re-queried as expanded points, and the points go to the abstract overload; any
	 * exception is passed to the error handler.
	 */
	protected abstract class CustomTableAction extends AbstractAction {
		public CustomTableAction() {
		}

		public CustomTableAction(String name) {
			super(name);
		}

		public CustomTableAction(String name, Icon icon) {
			super(name, icon);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			try {
				int iViewRow = getJTableResults().getSelectedRow();
				// Does nothing without a selection; with several rows selected only the first
				// selected row is used.
				if (iViewRow < 0)
					return;
				
				int iRow = convertViewRowToModelRow(iViewRow);
				List<PlotMeasCalcPoint<ID>> points = getTableExpendedPointsForRow(iRow);
				actionPerformed(points);
			} catch (Exception e) {
				HandbookErrorHandler.errorHandler.catchError(e);
			}
		}
		
		public abstract void actionPerformed(List<PlotMeasCalcPoint<ID>> points);
		
	}
	
	
	/**
	 * The same instance is added to and removed from successive filter tree models, so
	 * removeFilterListener in refreshFilter finds it.
	 */
	private final EventHandler eventHandler = new EventHandler();
	
	private final Versions versions;
	private final Settings settings;
	/**
	 * When false, the averaging label and combo are hidden and ARITHMETIC is used for every query.
	 */
	private final boolean averagingOptionAvailable;
	private final HandbookColumnsLabels columnsLabels;
	private final Class<? extends HandbookSimilarPanel<ID, ConnImpl, ? extends SimilarityAxis>> findSimilarPanelClass;
	
	/**
	 * Read from the service by refreshServiceConstants and handed to the table model and to the
	 * drill-down popup.
	 */
	private boolean uncertaintiesInPercent;


	/**
	 * Replaced on each connection change; the event handler is moved from the old model to the new
	 * one.
	 */
	private QueryFilterTreeModel filterTreeModel;

	/**
	 * Middle link of the chain model, then filter, then sorter; its hideRowsFilter decides which
	 * model rows reach the sorter and the JTable.
	 */
	private TableFilter resultsTableModelFilter;

	/**
	 * Rebuilt rather than mutated: hideRows wraps the previous filter with more rows, showAllRows
	 * and refreshTable start from an empty one.
	 */
	private TableFilter.HideRowsFilter hideRowsFilter;

	/**
	 * The JTable's actual model; its "model rows" are rows of the filter, not of
	 * resultsTableModel.
	 */
	private TableSorter resultsTableModelSorter;

	/**
	 * Holds every point of the last query in query order, including hidden ones, so hide and
	 * unhide can replot without querying again.
	 */
	private HandbookPlotTableModel<ID> resultsTableModel;

	private JFreeChart jfcChart;
	private CategoryPlot jfcCategoryPlot;
	private CategoryAxis jfcXAxis;
	private NumberAxis jfcYAxis;
	private StatisticalBarRenderer jfcRendererCOverE;
	private XIntervalBarRenderer jfcRendererMeasUncertainties;
	private ValueMarker jfcYMarkerOne;
	private ValueMarker jfcYMarkerCOEOverAll;
	private JFreeChartCornerOverlay jfcChartCornerOverlay;


	/**
	 * Dataset indexes must match the renderer indexes set in getJFCCategoryPlot: 0 holds values
	 * drawn by the StatisticalBarRenderer, 1 holds uncertainties drawn by the
	 * XIntervalBarRenderer.
	 */
	private static final int JFC_IDX_DATASET_COES = 0;
	private static final int JFC_IDX_DATASET_UNCS = 1;

	/**
	 * Keys that tie the table's InputMap keystrokes to its ActionMap entries, see
	 * getJTableResults.
	 */
	private static final String ACTION_CLIPBOARD_COPY = "clipboard_copy";
	private static final String ACTION_HIDE_SELECTED_ROWS = "hide_selected_rows";
	private static final String ACTION_CONTEXT_MENU = "context_menu";
	/**
	 * Button text shown until a sort-by-value criteria has been chosen.
	 */
	private static final String ACTION_CHOOSE_SORTING_VALUE_DEFAULT_LABEL = "Choose sorting value";
	private Action actionEditSimilarity;
	private Action actionChooseSortingValue;
	private Action actionClipboardCopy;
	private Action actionHideSelectedRows;
	private Action actionHideUnselectedRows;
	private Action actionUnhideAllRows;
	private Action actionContextMenu;
	/**
	 * Null until the edit-similarity dialog first returns a result; while null, no similarity
	 * criteria are sent to the service.
	 */
	private List<SimilarityCriteria> similarityCriteriaList;
	/**
	 * Null until the user picks a value in the sort-by-value dialog; while null and OTHER_VALUE is
	 * selected, refresh returns without querying.
	 */
	private SortByValueCriteria sortByValueCriteria;



	
	/**
	 * setName must come before initialize, because building the widgets reads settings keyed by
	 * getName() (the chi-squared checkbox default and the restored chart settings).
	 */
	public HandbookPlotPanel(
			String swingPanelName, 
			StatusBarInterface statusBarInterface,
			Versions versions,
			Settings settings,
			DBConnectionManager<ConnImpl> connectionManager,
			boolean averagingOptionAvailable, 
			HandbookColumnsLabels columnsLabels, 
			Class<? extends HandbookSimilarPanel<ID, ConnImpl, ? extends SimilarityAxis>> findSimilarPanelClass
			) 
	{
		super(statusBarInterface, connectionManager);
		this.versions = versions;
		this.settings = settings;
		this.averagingOptionAvailable = averagingOptionAvailable;
		this.columnsLabels = columnsLabels;
		this.findSimilarPanelClass = findSimilarPanelClass;
		setName(swingPanelName);
		initialize();
	}

	
	/**
	 * Combo models are set from the service first, so that refresh reads the service's axes and
	 * default selections rather than the empty placeholder models.
	 */
	@Override
	protected void handbookInitialDisplay() {
		refreshServiceConstants();
		refreshFilter();
		refresh();
	}
	

	/**
	 * The same three steps as the first display: a new connection may bring different axes, filter
	 * tree contents and points.
	 */
	@Override
	protected void handbookConnectionChanged() {
		refreshServiceConstants();
		refreshFilter();
		refresh();
	}

	/**
	 * Saves under the "jfreechart.<name>." prefix that getJFCChart restores from; skipped when the
	 * chart was never built.
	 */
	@Override
	public void storeSettings() {
		if (jfcChart != null) {
			JFreeChartSettingsPersistence.storeSettings(settings, "jfreechart."+getName()+".", jfcChart);
		}
	}

	
	
	/**
	 * Subclass hook supplying the panel label text.
	 */
	protected abstract String getPlotPanelLabel();

	/**
	 * Read once, when the y axis is first built.
	 */
	protected abstract String getPlotYAxisLabel();

	protected abstract SVC getPlotService();
	
	/**
	 * Called on every connection change; must return a fresh model, since the old one loses its
	 * listener.
	 */
	protected abstract QueryFilterTreeModel buildFilterTreeModel();

	/**
	 * Called once, when the sort-by-value dialog is first created, to fill its contents.
	 */
	protected abstract void buildSortByValueDialog(HandbookPlotSortByValueDialog jDialogPlotSortByValue);

	/**
	 * No custom entries by default; overriding adds them to the table popup after a separator. The
	 * list is read once, when the popup is first built.
	 */
	protected List<CustomTableAction> getCustomTableActions() {
		return Collections.emptyList();
	}
	
	// --------------------------------------------------------------------------
	

	private void refreshServiceConstants() {
		// On any failure the error is reported and the combos keep their previous models, as does
		// uncertaintiesInPercent if the first call fails.
		try {
			SVC svc = getPlotService();
			
			uncertaintiesInPercent = svc.uncertaintiesInPercent();
			
			List<? extends HandbookPlotAxis<ID>> axes = svc.getAvailableAxes();
			HandbookPlotAxis<ID> defaultAxis1 = svc.getDefaultAxis1();
			HandbookPlotAxis<ID> defaultAxis2 = svc.getDefaultAxis2();
			
			// Both combos get the same axis list, each with the service's own default axis as its
			// starting selection.
			getJComboPlotCategory().setModel(new HandbookPlotAxisComboModel(axes, false, defaultAxis1));
			getJComboPlotSerie().setModel(new HandbookPlotAxisComboModel(axes, true, defaultAxis2));
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}
	/**
	 * Detaching the old model stops it from triggering refreshes after it has been replaced in the
	 * tree.
	 */
	private void refreshFilter() {
		if (filterTreeModel != null) {
			filterTreeModel.removeFilterListener(eventHandler);
		}
		filterTreeModel = buildFilterTreeModel();
		filterTreeModel.addFilterListener(eventHandler);
		getJTreeFilter().setModel(filterTreeModel);
	}

	

	/**
	 * Called when the sort-by choice changes; keeps the similarity button and the sort-by-value
	 * button in step with the selection.
	 */
	private void refreshSortBy() {
		refreshSimilarityButtonAvailability();
		
		HandbookPlotSortBy sortBy = (HandbookPlotSortBy)getJComboPlotSortBy().getSelectedItem();
		boolean isSortByValue = HandbookPlotSortBy.OTHER_VALUE.equals(sortBy);
		
		if (isSortByValue) {
			getJButtonPlotSortByValue().setVisible(true);
			getActionChooseSortingValue().setEnabled(true);
			if (sortByValueCriteria == null) {
				// Opening is deferred to a later event so the current item event, and the refresh
				// that follows it, finish first; that refresh returns early because no criteria is
				// set yet.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// simulate an opening of the dialog, so that the user knows he didn't select 
						// anything
						getActionChooseSortingValue().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
					}
				});
			}
			
		} else {
			getJButtonPlotSortByValue().setVisible(false);
			getActionChooseSortingValue().setEnabled(false);
		}
	}
	
	/**
	 * The central update path: query, points, table, then plot. It returns early in OTHER_VALUE
	 * mode without criteria, and any exception goes to the error handler, leaving the previous
	 * table and chart in place.
	 */
	private void refresh() {
		try {
			
			logger.debug("refresh()");

			HandbookPlotSortBy sortBy = (HandbookPlotSortBy)getJComboPlotSortBy().getSelectedItem();
			boolean isSortByValue = HandbookPlotSortBy.OTHER_VALUE.equals(sortBy);
			if (isSortByValue) {
				if (sortByValueCriteria == null) {
					logger.debug("sortByValueCriteria not set");
					return;
				}
				logger.debug("sortByValueCriteria="+sortByValueCriteria);
			}
			// With the averaging option unavailable the hidden combo is ignored and ARITHMETIC is
			// used.
			AverageMethod avgMethod = averagingOptionAvailable ? 
					(AverageMethod)getJComboAverage().getSelectedItem()
					: AverageMethod.ARITHMETIC;
	
			long t0 = System.nanoTime();
	
			// build the query
			Query query = getFilterTreeModel().buildQuery();
	
			long t1 = System.nanoTime();
	
			// execute the query, collapse points
			QueryColumns customColumns = getPlotService().getCollapsedColumns();
			// The sort-by-value criteria is passed only in OTHER_VALUE mode and null otherwise;
			// similarity criteria come from similarityCriteriaToApply.
			List<PlotMeasCalcPoint<ID>> points = getPlotService().getPoints(
					customColumns, 
					query, 
					similarityCriteriaToApply(), 
					avgMethod,
					isSortByValue 
							? sortByValueCriteria 
							: null
					);
	
			logger.debug(getName()+" "+points.size()+" collapsed points");
			
			long t2 = System.nanoTime();
	
			// update elements
			refreshTable(customColumns, points);
	
			long t3 = System.nanoTime();
	
			refreshPlotControls();
	
			long t4 = System.nanoTime();
	
			refreshPlot(customColumns, points);
	
			long t5 = System.nanoTime();
			
			// nanoTime differences are divided by 1e6 to print milliseconds; for example t1-t0 =
			// 2,500,000 ns prints "   2.500 ms".
			if (logger.isDebugEnabled()) {
				logger.debug("refresh timers:");
				logger.debug(String.format("    build query : %8.3f ms", (t1-t0)/1.0e6));
				logger.debug(String.format("     get points : %8.3f ms", (t2-t1)/1.0e6));
				logger.debug(String.format("          table : %8.3f ms", (t3-t2)/1.0e6));
				logger.debug(String.format("  plot controls : %8.3f ms", (t4-t3)/1.0e6));
				logger.debug(String.format("           plot : %8.3f ms", (t5-t4)/1.0e6));
				logger.debug(String.format("          TOTAL : %8.3f ms", (t5-t0)/1.0e6));
			}
			
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

	/**
	 * Builds a fresh model, filter and sorter on every refresh, so rows hidden earlier reappear
	 * after any refresh.
	 */
	private void refreshTable(List<Column> customColumns, List<PlotMeasCalcPoint<ID>> points) {
		if (resultsTableModelSorter != null) {
			// The old sorter's header listener must be removed, or header clicks would keep
			// sorting a model that is no longer shown.
			resultsTableModelSorter.removeTableHeaderMouseListener(getJTableResults());
		}
		resultsTableModel = new HandbookPlotTableModel<>(customColumns, points, uncertaintiesInPercent, columnsLabels);
		hideRowsFilter = new TableFilter.HideRowsFilter();
		resultsTableModelFilter = new TableFilter(resultsTableModel, hideRowsFilter);
		resultsTableModelSorter = new TableSorter(resultsTableModelFilter);
		resultsTableModelSorter.addTableHeaderMouseListener(getJTableResults());
		// The initial sort is set before the sorter becomes the table model, so the first paint is
		// already sorted.
		resultsTableModelSorter.sortByAllColumns(true);
		getJTableResults().setModel(resultsTableModelSorter);
		
		// make doubles, errors and relative errors right aligned
		TableColumnModel columnModel = getJTableResults().getColumnModel();
		// Only columns for which the model returns a format get a right-aligned FormatedRenderer;
		// the others keep the table's default renderers (DoubleRenderer for Double columns).
		// Formats use Locale.US.
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			Format formater = resultsTableModel.getColumnFormat(i, Locale.US);
			if (formater != null) {
				columnModel
					.getColumn(i)
					.setCellRenderer(new FormatedRenderer(formater, SwingConstants.RIGHT));
			}
		}
		
		// Run after the model and renderers are set, so column widths fit the new content.
		JTableToolbox.sizeAllColumnsWidthToFit(getJTableResults());
	}

	/**
	 * filterRows are rows of the filter, as the sorter reports them. They become model rows and
	 * are added to the previous HideRowsFilter, so hidings add up. The plot is then rebuilt from
	 * the visible model rows in model order; for example, with model rows 0 to 4, hiding 1 and
	 * then 3 plots 0, 2 and 4.
	 */
	private void hideRows(int[] filterRows) {
		int[] modelRows = resultsTableModelFilter.filteredRowsToModelRows(filterRows);
		hideRowsFilter = new TableFilter.HideRowsFilter(hideRowsFilter, modelRows);
		resultsTableModelFilter.setFilter(hideRowsFilter);

		// the model didn't change, only the filter
		// refresh the plot with the new filter of points
		List<Column> customColumns = resultsTableModel.getCustomColumns();
		List<PlotMeasCalcPoint<ID>> allPoints = resultsTableModel.getRows();
		List<PlotMeasCalcPoint<ID>> visiblePoints = new ArrayList<>();
		int modelRow = 0;
		for(PlotMeasCalcPoint<ID> pt : allPoints) {
			if (hideRowsFilter.isRowVisible(resultsTableModel, modelRow)) {
				visiblePoints.add(pt);
			}
			modelRow++;
		}
		refreshPlot(customColumns, visiblePoints);
	}
	
	/**
	 * Clears every hidden row and replots all points of the last query without querying again.
	 */
	private void showAllRows() {
		hideRowsFilter = new TableFilter.HideRowsFilter();
		resultsTableModelFilter.setFilter(hideRowsFilter);

		// the model didn't change, only the filter
		// refresh the plot with the new filter of points
		List<Column> customColumns = resultsTableModel.getCustomColumns();
		List<PlotMeasCalcPoint<ID>> points = resultsTableModel.getRows();
		refreshPlot(customColumns, points);
	}

	/**
	 * Two-step mapping, view to filter and then filter to model. For example, with model row 1
	 * hidden and a sort that puts filter row 3 on top, view row 0 maps to filter row 3 and then to
	 * model row 4.
	 */
	private int convertViewRowToModelRow(int viewRow) {
		int filterRow = resultsTableModelSorter.sortedRowsToModelRows(new int[] {viewRow}) [0];
		return resultsTableModelFilter.filteredRowsToModelRows(new int[] {filterRow})[0];
	}

	/**
	 * The legend starts hidden and refreshPlot decides its visibility; saved settings are restored
	 * last so they override the defaults set here.
	 */
	private JFreeChart getJFCChart() {
		if (jfcChart == null) {
			jfcChart = new JFreeChart(getJFCCategoryPlot());
			jfcChart.setTitle("");
			jfcChart.getLegend().setVisible(false);
			JFreeChartSettingsPersistence.restoreSettings(
					settings, 
					"jfreechart."+getName()+".", 
					jfcChart);
		}
		return jfcChart;
	}

	/**
	 * Built once. Renderer indexes 0 and 1 match the two dataset index constants, and both markers
	 * are added here, although refreshPlot may remove and re-add the dashed one.
	 */
	private CategoryPlot getJFCCategoryPlot() {
		if (jfcCategoryPlot == null) {
			jfcCategoryPlot = new CategoryPlot();
			jfcCategoryPlot.setDomainAxis(getJFCXAxis());
			jfcCategoryPlot.setRangeAxis(getJFCYAxis());
			jfcCategoryPlot.setRenderer(0, getJFCRendererCOverE());
			jfcCategoryPlot.setRenderer(1, getJFCRendererMeasUncertainties());
			jfcCategoryPlot.setBackgroundPaint(Color.white);
			jfcCategoryPlot.setNoDataMessage("No data matching your filter");
			jfcCategoryPlot.setDrawingSupplier(new TransparencyDrawingSupplier(128));
			jfcCategoryPlot.addRangeMarker(getJFCYMarkerOne());
			jfcCategoryPlot.addRangeMarker(getJFCYMarkerCOEOverAll());
		}
		return jfcCategoryPlot;
	}

	private CategoryAxis getJFCXAxis() {
		if (jfcXAxis == null) {
			// XCategoryAxis is used so that XCategoryAxisHelper can tune label crowding and
			// rotation per refresh.
			jfcXAxis = new XCategoryAxis("");
			jfcXAxis.setTickMarksVisible(true);
			jfcXAxis.setTickMarkPaint(Color.BLACK);
			jfcXAxis.setTickMarkInsideLength(0);
			jfcXAxis.setTickMarkOutsideLength(5);
			// Long category labels may wrap to at most two lines.
			jfcXAxis.setMaximumCategoryLabelLines(2);
		}
		return jfcXAxis;
	}

	private NumberAxis getJFCYAxis() {
		if (jfcYAxis == null) {
			jfcYAxis = new NumberAxis(getPlotYAxisLabel());
			// The y range is not stretched down to zero, so values close together stay readable.
			jfcYAxis.setAutoRangeIncludesZero(false);
		}
		return jfcYAxis;
	}

	private StatisticalBarRenderer getJFCRendererCOverE() {
		if (jfcRendererCOverE == null) {
			jfcRendererCOverE = new StatisticalBarRenderer();
			// The 0.15 item margin is copied to the uncertainty renderer so that both datasets'
			// bars line up within each category.
			jfcRendererCOverE.setItemMargin(0.15);
			jfcRendererCOverE.setDrawBarOutline(true);
			jfcRendererCOverE.setAutoPopulateSeriesPaint(true);
			jfcRendererCOverE.setAutoPopulateSeriesOutlinePaint(true);
			jfcRendererCOverE.setShadowVisible(false);
			jfcRendererCOverE.setErrorIndicatorPaint(Color.BLACK);
			// The bar base is kept out of the auto range, in line with the y axis not including
			// zero.
			jfcRendererCOverE.setIncludeBaseInRange(false);
		}
		return jfcRendererCOverE;
	}

	/**
	 * Draws the uncertainty dataset as translucent blue interval bars behind the value bars, with
	 * the same item margin.
	 */
	private XIntervalBarRenderer getJFCRendererMeasUncertainties() {
		if (jfcRendererMeasUncertainties == null) {
			jfcRendererMeasUncertainties = new XIntervalBarRenderer();
			jfcRendererMeasUncertainties.setBase(1);
			jfcRendererMeasUncertainties.setBasePaint(new Color(0, 0, 255, 64));
			jfcRendererMeasUncertainties.setAutoPopulateSeriesPaint(false);
			jfcRendererMeasUncertainties.setBarPainter(new StandardBarPainter());
			jfcRendererMeasUncertainties.setShadowVisible(false);
			jfcRendererMeasUncertainties.setBaseSeriesVisibleInLegend(false);
			jfcRendererMeasUncertainties.setItemMargin(getJFCRendererCOverE().getItemMargin());
			jfcRendererMeasUncertainties.setBarOverflow(0.5d);
		}
		return jfcRendererMeasUncertainties;
	}

	/**
	 * Fixed solid reference line at y = 1.
	 */
	private ValueMarker getJFCYMarkerOne() {
		if (jfcYMarkerOne == null) {
			jfcYMarkerOne = new ValueMarker(1);
			jfcYMarkerOne.setStroke(new BasicStroke(2));
			jfcYMarkerOne.setPaint(Color.BLUE);
		}
		return jfcYMarkerOne;
	}
	/**
	 * Dashed line (2 on, 2 off) whose value refreshPlot sets to the overall average; the 1 here is
	 * only its starting value.
	 */
	private ValueMarker getJFCYMarkerCOEOverAll() {
		if (jfcYMarkerCOEOverAll == null) {
			jfcYMarkerCOEOverAll = new ValueMarker(1);
			jfcYMarkerCOEOverAll.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, 
					new float[] {2.0f, 2.0f}, 0.0f));
			jfcYMarkerCOEOverAll.setPaint(Color.BLUE);
		}
		return jfcYMarkerCOEOverAll;
	}

	private JFreeChartCornerOverlay getJFCChartCornerOverlay() {
		if (jfcChartCornerOverlay == null) {
			jfcChartCornerOverlay = new JFreeChartCornerOverlay();
		}
		return jfcChartCornerOverlay;
	}

	private void refreshPlotControls() {
	}

	/**
	 * Reads axes, sort order and limits from the widgets, has HandbookPlotDatasetsBuilder compute
	 * datasets and statistics, then updates axis labels, tooltips, the average marker, the
	 * chi-squared overlay, the datasets and the legend. It is called with either all points or
	 * only the visible ones.
	 */
	private void refreshPlot(List<Column> customColumns, List<PlotMeasCalcPoint<ID>> points) {
		// get the axes we are dealing with
		HandbookPlotAxis<ID> catAxis = (HandbookPlotAxis<ID>)getJComboPlotCategory().getSelectedItem();
		HandbookPlotAxis<ID> serieAxis = (HandbookPlotAxis<ID>)getJComboPlotSerie().getSelectedItem();
		HandbookPlotSortBy sortBy = (HandbookPlotSortBy)getJComboPlotSortBy().getSelectedItem();

		// get the plot min / max limits
		int topN = getPlotLimitsEditor().getTopN();
		int nbPointsMin = getPlotLimitsEditor().getNbPointsMin();

		// build the datasets
		HandbookPlotDatasetsBuilder<ID> builder = new HandbookPlotDatasetsBuilder<ID>(points, catAxis, serieAxis, sortBy, topN, nbPointsMin);
		DefaultStatisticalCategoryDataset valuesDataset = builder.getValuesDataset();
		IntervalCategoryDataset uncertaintiesDataset = builder.getUncertaintiesDataset();


		// update the x axis parameters (crowding, rotation of text)
		int nbCats = valuesDataset.getColumnCount();
		int nbSeries = valuesDataset.getRowCount();
		// The helper gets the category and series counts and both renderers, so it can choose
		// label layout for the current crowding.
		XCategoryAxisHelper.categoryAxisBestSettings(
				getJFCXAxis(), 
				nbCats, 
				nbSeries,
				true,
				new CategoryItemRenderer[] {
					getJFCRendererCOverE(),
					getJFCRendererMeasUncertainties()
				});

		// update the tooltip generator
		getJFCRendererCOverE().setBaseToolTipGenerator(
				builder.getTooltipGenerator());


		// take the option into account and add the marker below
		boolean displayBarsOveralls = getJRadioOverallBars().isSelected();
		double avg = displayBarsOveralls ? 
				builder.getOverallBarsAverage()
				: builder.getOverallPointsAverage();
		
		// A NaN or infinite average removes the dashed marker instead of leaving it drawn at a
		// stale value.
		if (Double.isNaN(avg) || Double.isInfinite(avg)) {
			getJFCCategoryPlot().removeRangeMarker(getJFCYMarkerCOEOverAll());
		} else {
			getJFCYMarkerCOEOverAll().setValue(avg);
			// Removed before it is added, so the plot holds the marker once whatever the refreshes.
			getJFCCategoryPlot().removeRangeMarker(getJFCYMarkerCOEOverAll());
			getJFCCategoryPlot().addRangeMarker(getJFCYMarkerCOEOverAll());
		}

		
		// take the option into account and add the chi-sq below
		getJFCChartCornerOverlay().clearLines();
		if (getJCheckReducedChiSquared().isSelected()) {
			
			double redChiSq = displayBarsOveralls ?
					builder.getOverallBarsReducedChiSquared() 					
					: builder.getOverallPointsReducedChiSquared(); 
			
			// Non-finite values are skipped; for example 1.2345 is shown as "1.23" with the "0.00"
			// pattern.
			if (!Double.isNaN(redChiSq) && !Double.isInfinite(redChiSq)) {
				DecimalFormat df = new DecimalFormat(HandbookPlotPanel.DECIMALFORMAT_PATTERN_CHI);
				getJFCChartCornerOverlay().addLine("goodness of fit reduced chi-squared = "+df.format(redChiSq));
			}
		}

		
		// apply the datasets to the plot
		getJFCCategoryPlot().setDataset(JFC_IDX_DATASET_COES, valuesDataset);
		getJFCCategoryPlot().setDataset(JFC_IDX_DATASET_UNCS, uncertaintiesDataset);
		// The legend shows only when a series axis is chosen and there are fewer than 50 series;
		// 49 series show it, 50 hide it.
		getJFCChart().getLegend().setVisible(!serieAxis.isNone() && (nbSeries < 50));
	}
	
	// --------------------------------------------------------------------------
	private Action getActionChooseSortingValue() {
		if (actionChooseSortingValue == null) {
			// Opens the dialog and reads its result once setVisible returns. A null result keeps
			// the previous criteria, and the action's name, which is the button text, follows the
			// current criteria label. refresh runs only when the criteria changed, compared with
			// equals.
			actionChooseSortingValue = new AbstractAction(ACTION_CHOOSE_SORTING_VALUE_DEFAULT_LABEL) {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						SortByValueCriteria previous = sortByValueCriteria;
						getJDialogPlotSortByValue().setVisible(true);
						SortByValueCriteria choice = getJDialogPlotSortByValue().getResult();
						if (choice != null) {
							sortByValueCriteria = choice;
						}
						if (sortByValueCriteria != null) {
							actionChooseSortingValue.putValue(Action.NAME, sortByValueCriteria.getLabel());
						} else {
							actionChooseSortingValue.putValue(Action.NAME, ACTION_CHOOSE_SORTING_VALUE_DEFAULT_LABEL);
						}
						boolean needRefresh = false;
						if (previous == null) {
							if (sortByValueCriteria != null) {
								needRefresh = true;
							}
						} else if (sortByValueCriteria == null) {
							needRefresh = true;
						} else {
							needRefresh = !sortByValueCriteria.equals(previous);
						}
						if (needRefresh) {
							refresh();
						}
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			// refreshSortBy enables it when OTHER_VALUE is selected and disables it otherwise.
			actionChooseSortingValue.setEnabled(false); // enabled only when sorting by value, see refreshSortBy()
		}
		return actionChooseSortingValue;
	}
	
	private HandbookPlotSortByValueDialog getJDialogPlotSortByValue() {
		if (jDialogPlotSortByValue == null) {
			// The parent window is taken from the panel's window ancestor at first use; the
			// subclass fills the dialog once.
			Window parent = SwingUtilities.getWindowAncestor(this);
			jDialogPlotSortByValue = new HandbookPlotSortByValueDialog(parent);
			buildSortByValueDialog(jDialogPlotSortByValue);
		}
		return jDialogPlotSortByValue;
	}
	
	
	

	/**
	 * Neither option on, or no list yet, gives an empty list. Sort by similarity without the
	 * filter checkbox gives copies made with notFiltering(), so the criteria still rank but stop
	 * filtering. Whenever the filter checkbox is on, the list is used as it is.
	 */
	private List<SimilarityCriteria> similarityCriteriaToApply() {
		boolean filterWithSimilarity = getJCheckFilterSimilarity().isSelected();
		boolean sortBySimilarity = HandbookPlotSortBy.SIMILARITY.equals(getJComboPlotSortBy().getSelectedItem());
		
		if (!filterWithSimilarity && !sortBySimilarity) {
			// nothing to apply
			return Collections.emptyList();
		} else {
			// one or the other is selected			
			if (similarityCriteriaList == null) {
				return Collections.emptyList();
			} else {
				// there is something to apply
				if (sortBySimilarity && !filterWithSimilarity) {
					// deselect the filtering from all similarity criterias
					List<SimilarityCriteria> r = new ArrayList<>(similarityCriteriaList.size());
					for (SimilarityCriteria sc : similarityCriteriaList) {
						r.add(sc.notFiltering());
					}
					return r;
				} else {
					// the list is ok
					return similarityCriteriaList;
				}
			}
		}
	}
	
	
	/**
	 * Throwable is caught so an error in the refresh is reported instead of escaping the Swing
	 * event handler.
	 */
	private void onCheckFilterSimilarity() {
		try {
			refreshSimilarityButtonAvailability();
			refresh();
		} catch(Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * The edit button and its action follow the same rule: available when the filter checkbox is
	 * on or the sort is SIMILARITY.
	 */
	private void refreshSimilarityButtonAvailability() {
		boolean filterWithSimilarity = getJCheckFilterSimilarity().isSelected();
		boolean sortBySimilarity = HandbookPlotSortBy.SIMILARITY.equals(getJComboPlotSortBy().getSelectedItem());
		boolean needButton = sortBySimilarity || filterWithSimilarity;
		getActionEditSimilarity().setEnabled(needButton);
		getJButtonEditSimilarity().setVisible(needButton);
	}
	
	// --------------------------------------------------------------------------
	private Action getActionEditSimilarity() {
		if (actionEditSimilarity == null) {
			// A null dialog result keeps the previous list; refresh runs even when nothing
			// changed.
			actionEditSimilarity = new AbstractAction("Edit rankings and thresholds") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						getJDialogEditSimilarity().setVisible(true);
						List<SimilarityCriteria> choice = getJDialogEditSimilarity().getResult();
						if (choice != null) {
							similarityCriteriaList = choice;
						}
						logger.debug("similarityCriteriaList="+similarityCriteriaList);
						refresh();
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			// Starting state follows the checkbox; refreshSimilarityButtonAvailability updates it
			// afterwards.
			actionEditSimilarity.setEnabled(getJCheckFilterSimilarity().isSelected());
		}
		return actionEditSimilarity;
	}
	
	private HandbookPlotSimilarDialog<ID, ConnImpl> getJDialogEditSimilarity() {
		if (jDialogEditSimilarity == null) {
			Window window = SwingUtilities.getWindowAncestor(this);
			// Built once with the similar panel class given to the constructor and reused on later
			// edits.
			jDialogEditSimilarity = new HandbookPlotSimilarDialog<>(window, statusBarInterface, findSimilarPanelClass);
		}
		return jDialogEditSimilarity;
	}

	
	// --------------------------------------------------------------------------
	
	
	

	protected abstract List<Criteria> buildCriteriaForPoint(PlotMeasCalcPoint<ID> point);
	
	/**
	 * iRow is a model row. The current filter tree criteria and the subclass criteria for that
	 * point are queried with the expanded columns, the current averaging and similarity, and no
	 * sort-by-value criteria. On error the problem is reported and an empty list is returned.
	 */
	private List<PlotMeasCalcPoint<ID>> getTableExpendedPointsForRow(int iRow) {
		try {
			PlotMeasCalcPoint<ID> point = resultsTableModel.getPointAtRow(iRow);
			
			// setup the query for this row
			List<Criteria> criteriaList = new ArrayList<Criteria>();
			// add the main query criteria
			criteriaList.addAll(getFilterTreeModel().buildQuery().getCriteriaList());
			// add the point specific criteria
			criteriaList.addAll(buildCriteriaForPoint(point));
			
			Query query = new Query(criteriaList);
			QueryColumns customColumns = getPlotService().getExpandedColumns();
			AverageMethod avgMethod = averagingOptionAvailable ? 
					(AverageMethod)getJComboAverage().getSelectedItem()
					: AverageMethod.ARITHMETIC;
			return getPlotService().getPoints(customColumns, query, similarityCriteriaToApply(), avgMethod, null);
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return Collections.emptyList();
		}
	}
	
	/**
	 * Each double click opens a new popup frame showing the expanded points for the row.
	 */
	private void onDoubleClickResultsTable(int iRow) {
		try {
			QueryColumns customColumns = getPlotService().getExpandedColumns();
			List<PlotMeasCalcPoint<ID>> points = getTableExpendedPointsForRow(iRow);
			HandbookPlotPopup<ID> popupFrame = new HandbookPlotPopup<>(versions, columnsLabels);
			popupFrame.display(customColumns, points, uncertaintiesInPercent);
			popupFrame.setVisible(true);
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}
	
	private void onDoubleClickChart(ChartEntity entity) {
		// double clicks on plot points are not handled yet
		if (entity instanceof CategoryItemEntity) { 
		}
	}


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		try {
			// The whole panel is built here through the lazy getters, starting from the main split
			// pane; failures go to the error handler.
			setLayout(new BorderLayout());
			add(getJSplitPaneMain(), BorderLayout.CENTER);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	
	private void handleException(Throwable t) {
		HandbookErrorHandler.errorHandler.catchError(t);
	}


	/**
	 * Filter and options on the left, table and chart on the right; a resize weight of 0.2 gives
	 * the left side 20% of any extra width.
	 */
	private JSplitPane getJSplitPaneMain() {
		if (jSplitPaneMain == null) {
			jSplitPaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			jSplitPaneMain.setLeftComponent(getJPanelCommands());
			jSplitPaneMain.setRightComponent(getJSplitPaneResults());
			jSplitPaneMain.setResizeWeight(0.2D);
		}
		return jSplitPaneMain;
	}

	private JPanel getJPanelCommands() {
		if (jPanelCommands == null) {
			jPanelCommands = new JPanel(new BorderLayout());
			jPanelCommands.add(getJPanelFilter(), BorderLayout.CENTER);
			// Options sit under the filter tree, which takes the remaining height.
			jPanelCommands.add(getJPanelOptions(), BorderLayout.SOUTH);
		}
		return jPanelCommands;
	}

	private JPanel getJPanelFilter() {
		if (jPanelFilter == null) {
			jPanelFilter = new JPanel(new BorderLayout());
			jPanelFilter.add(getJScrollFilterTree(), BorderLayout.CENTER);
			jPanelFilter.add(getJPanelFilterSimilarity(), BorderLayout.SOUTH);
		}
		return jPanelFilter;
	}

	private JPanel getJPanelFilterSimilarity() {
		if (jPanelFilterSimilarity == null) {
			jPanelFilterSimilarity = new JPanel(new BorderLayout());
			// Holds the similarity checkbox above its edit button.
			jPanelFilterSimilarity.setBorder(new EmptyBorder(5, 10, 10, 10));
			jPanelFilterSimilarity.add(getJCheckFilterSimilarity(), BorderLayout.NORTH);
			jPanelFilterSimilarity.add(getJButtonEditSimilarity(), BorderLayout.SOUTH);
		}
		return jPanelFilterSimilarity;
	}

	private JCheckBox getJCheckFilterSimilarity() {
		if (jCheckFilterSimilarity == null) {
			jCheckFilterSimilarity = new JCheckBox("Filter with 'Rank Similar' criteria");
			jCheckFilterSimilarity.addActionListener(eventHandler);
		}
		return jCheckFilterSimilarity;
	}

	private JButton getJButtonEditSimilarity() {
		if (jButtonEditSimilarity == null) {
			jButtonEditSimilarity = new JButton(getActionEditSimilarity());
			// Hidden until the filter checkbox or a SIMILARITY sort makes
			// refreshSimilarityButtonAvailability show it.
			jButtonEditSimilarity.setVisible(false);
		}
		return jButtonEditSimilarity;
	}

	private JScrollPane getJScrollFilterTree() {
		if (jScrollFilterTree == null) {
			// The filter tree scrolls only vertically.
			jScrollFilterTree = new JScrollPane(
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollFilterTree.setViewportView(getJTreeFilter());
		}
		return jScrollFilterTree;
	}

	/**
	 * This method initializes filterTreeModel	
	 * 	
	 * @return QueryFilterTreeModel	
	 */
	private QueryFilterTreeModel getFilterTreeModel() {
		// Lazily creates and listens to a model if refresh runs before refreshFilter;
		// refreshFilter later detaches the listener from it.
		if (filterTreeModel == null) {
			filterTreeModel = buildFilterTreeModel();
			filterTreeModel.addFilterListener(eventHandler);
		}
		return filterTreeModel;
	}

	/**
	 * This method initializes jTreeFilter	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTreeFilter() {
		if (jTreeFilter == null) {
			// Starts with a default-constructed model until refreshFilter installs the subclass
			// one; the check-box renderer highlights the selected node.
			jTreeFilter = new JTree(new QueryFilterTreeModel());
			CheckBoxTreeCellRenderer.install(
					jTreeFilter, 
					CheckBoxTreeCellRenderer.HighlightMode.SELECTED_NODE);
		}
		return jTreeFilter;
	}

	private JPanel getJPanelOptions() {
		if (jPanelOptions == null) {
			// Four-column grid: labels in column 0, right-aligned, controls spanning columns 1 to
			// 3; row 1 puts the chi-squared checkbox and the two radio buttons side by side, and
			// the limits editor spans all four columns.
			jPanelOptions = new JPanel(new GridBagLayout());
			jPanelOptions.setBorder(new TitledBorder("Plot options"));
			
			GridBagConstraints gbc;
			
			// ROW 0 : averaging method
			gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 0, 2, 4);
			JLabel labelAveraging = getJLabelAverage();
			// The label is hidden together with the combo when averaging is not offered.
			labelAveraging.setVisible(averagingOptionAvailable);
			jPanelOptions.add(labelAveraging, gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 0;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJComboAverage(), gbc);
			
			
			
			// ROW 1 : goodness of fit options
			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJCheckReducedChiSquared(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 2; gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJRadioOverallBars(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 3; gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJRadioOverallPoints(), gbc);
			

			// ROW 2 : plot by
			gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = 2;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 0, 2, 4);
			jPanelOptions.add(getJLabelPlotCategory(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 2;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJComboPlotCategory(), gbc);
			
			
			// ROW 3 : subplot by
			gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = 3;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 0, 2, 4);
			jPanelOptions.add(getJLabelPlotSerie(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 3;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJComboPlotSerie(), gbc);
			
			
			// ROW 4 : sort by
			gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = 4;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 0, 2, 4);
			jPanelOptions.add(getJLabelPlotSortBy(), gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 4;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJComboPlotSortBy(), gbc);
			
			
			// ROW 5 : choose sorting value button
			gbc = new GridBagConstraints();
			gbc.gridx = 1; gbc.gridy = 5;
			gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getJButtonPlotSortByValue(), gbc);

			
			// ROW 6 : plot limits
			gbc = new GridBagConstraints();
			gbc.gridx = 0; gbc.gridy = 6;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 4;
			gbc.weightx = 1;
			gbc.insets = new Insets(2, 0, 2, 0);
			jPanelOptions.add(getPlotLimitsEditor(), gbc);
			
		}
		return jPanelOptions;
	}

	/**
	 * This method initializes jLabelAverage	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelAverage() {
		if (jLabelAverage == null) {
			jLabelAverage = new JLabel("Averaging:");
			// The mnemonic focuses the linked averaging combo.
			jLabelAverage.setLabelFor(getJComboAverage());
			jLabelAverage.setDisplayedMnemonic(KeyEvent.VK_V);
		}
		return jLabelAverage;
	}


	private JComboBox<AverageMethod> getJComboAverage() {
		if (jComboAverage == null) {
			// Offers every AverageMethod value; the first one is selected at creation.
			jComboAverage = new JComboBox<AverageMethod>(AverageMethod.values());
			jComboAverage.addItemListener(eventHandler);
			jComboAverage.setRenderer(new GUIRenderableCellRenderer());
			jComboAverage.setVisible(averagingOptionAvailable);
		}
		return jComboAverage;
	}

  /**
   * This method initializes jCheckReducedChiSquared
   *
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJCheckReducedChiSquared() {
    if (jCheckReducedChiSquared == null) {
      jCheckReducedChiSquared = new JCheckBox("reduced chi-squared");
      jCheckReducedChiSquared.addActionListener(eventHandler);
      // Checked by default when nothing is stored; the key matches the one saved in
      // EventHandler.actionPerformed.
      boolean checked = true; // default
      String settingsKey = "trendplots.reduced-chi-squared." + getName();
      if (settings.hasValue(settingsKey)) {
        checked = settings.getBoolean(settingsKey);
      }
      jCheckReducedChiSquared.setSelected(checked);
    }
    return jCheckReducedChiSquared;
  }

  /**
   * This method initializes jRadioOverallBars
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRadioOverallBars() {
    if (jRadioOverallBars == null) {
      jRadioOverallBars = new JRadioButton("bars");
      jRadioOverallBars.addActionListener(eventHandler);
      // The button group keeps exactly one of bars and points selected, so refreshPlot only has to
      // test bars.
      getButtonGroupOverallValues().add(jRadioOverallBars);
    }
    return jRadioOverallBars;
  }

  /**
   * This method initializes jRadioOverallPoints
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRadioOverallPoints() {
    if (jRadioOverallPoints == null) {
      jRadioOverallPoints = new JRadioButton("points");
      // Points is the starting choice for the overall average and chi-squared.
      jRadioOverallPoints.setSelected(true);
      jRadioOverallPoints.addActionListener(eventHandler);
      getButtonGroupOverallValues().add(jRadioOverallPoints);
    }
    return jRadioOverallPoints;
  }
  
  /**
   * This method initializes buttonGroupOverallValues
   *
   * @return javax.swing.ButtonGroup
   */
  private ButtonGroup getButtonGroupOverallValues() {
    if (buttonGroupOverallValues == null) {
      buttonGroupOverallValues = new ButtonGroup();
    }
    return buttonGroupOverallValues;
  }

	/**
	 * This method initializes jLabelPlotCategory	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelPlotCategory() {
		if (jLabelPlotCategory == null) {
			jLabelPlotCategory = new JLabel("Group by:");
			jLabelPlotCategory.setLabelFor(getJComboPlotCategory());
			jLabelPlotCategory.setDisplayedMnemonic(KeyEvent.VK_G);
		}
		return jLabelPlotCategory;
	}

	/**
	 * This method initializes jComboPlotCategory	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<HandbookPlotAxis<?>> getJComboPlotCategory() {
		if (jComboPlotCategory == null) {
			// Empty placeholder model until refreshServiceConstants installs the service's axes.
			jComboPlotCategory = new JComboBox<HandbookPlotAxis<?>>(
					new HandbookPlotAxisComboModel(
							Collections.<HandbookPlotAxis<ID>>emptyList(),
							false,
							null
					));
			jComboPlotCategory.addItemListener(eventHandler);
		}
		return jComboPlotCategory;
	}

	/**
	 * This method initializes jLabelPlotSerie	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelPlotSerie() {
		if (jLabelPlotSerie == null) {
			jLabelPlotSerie = new JLabel("...and:");
			jLabelPlotSerie.setLabelFor(getJComboPlotSerie());
			jLabelPlotSerie.setDisplayedMnemonic(KeyEvent.VK_A);
		}
		return jLabelPlotSerie;
	}

	/**
	 * This method initializes jComboPlotSerie	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<HandbookPlotAxis<?>> getJComboPlotSerie() {
		if (jComboPlotSerie == null) {
			// Same placeholder pattern as the category combo, built with the flag set to true.
			jComboPlotSerie = new JComboBox<HandbookPlotAxis<?>>(
					new HandbookPlotAxisComboModel(
							Collections.<HandbookPlotAxis<ID>>emptyList(),
							true,
							null
					));
			jComboPlotSerie.addItemListener(eventHandler);
		}
		return jComboPlotSerie;
	}

	private JLabel getJLabelPlotSortBy() {
		if (jLabelPlotSortBy == null) {
			jLabelPlotSortBy = new JLabel("Sort by:");
			jLabelPlotSortBy.setLabelFor(getJComboPlotSortBy());
			jLabelPlotSortBy.setDisplayedMnemonic(KeyEvent.VK_S);
		}
		return jLabelPlotSortBy;
	}

	private JComboBox<HandbookPlotSortBy> getJComboPlotSortBy() {
		if (jComboPlotSortBy == null) {
			// Lists every HandbookPlotSortBy value; the renderer displays them through
			// GUIRenderableCellRenderer.
			jComboPlotSortBy = new JComboBox<HandbookPlotSortBy>(HandbookPlotSortBy.values());
			jComboPlotSortBy.setRenderer(new GUIRenderableCellRenderer());
			jComboPlotSortBy.addItemListener(eventHandler);
		}
		return jComboPlotSortBy;
	}

	private JButton getJButtonPlotSortByValue() {
		if (jButtonSortByValue == null) {
			jButtonSortByValue = new JButton(getActionChooseSortingValue());
			// Hidden until OTHER_VALUE is selected, see refreshSortBy.
			jButtonSortByValue.setVisible(false);
		}
		return jButtonSortByValue;
	}


	private HandbookPlotLimitsEditor getPlotLimitsEditor() {
		if (plotLimitsEditor == null) {
			plotLimitsEditor = new HandbookPlotLimitsEditor();
			// Only these two properties trigger a refresh; other property changes of the editor
			// are not listened to.
			plotLimitsEditor.addPropertyChangeListener("topN", eventHandler);
			plotLimitsEditor.addPropertyChangeListener("nbPointsMin", eventHandler);
		}
		return plotLimitsEditor;
	}

	private JSplitPane getJSplitPaneResults() {
		if (jSplitPaneResults == null) {
			// Table on top, chart below; a resize weight of 0.4 gives the table 40% of any extra
			// height.
			jSplitPaneResults = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			jSplitPaneResults.setTopComponent(getJScrollTableResults());
			jSplitPaneResults.setBottomComponent(getChartPanelResults());
			jSplitPaneResults.setResizeWeight(0.4d);
		}
		return jSplitPaneResults;
	}

	/**
	 * This method initializes jScrollTableResults	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollTableResults() {
		if (jScrollTableResults == null) {
			jScrollTableResults = new JScrollPane(
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollTableResults.setViewportView(getJTableResults());
		}
		return jScrollTableResults;
	}

	/**
	 * This method initializes jTableResults	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTableResults() {
		if (jTableResults == null) {
			jTableResults = new JTable();
			// Default renderer for Double columns; refreshTable overrides it per column where the
			// model supplies a format.
			jTableResults.setDefaultRenderer(Double.class, new DoubleRenderer());
			jTableResults.addMouseListener(eventHandler);
			
			InputMap im = jTableResults.getInputMap();
			ActionMap am = jTableResults.getActionMap();
			
			// Delete hides the selected rows, Ctrl+Insert and Ctrl+C copy the table, and the
			// context-menu key opens the popup; these work only while the table has focus.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_HIDE_SELECTED_ROWS);
			am.put(ACTION_HIDE_SELECTED_ROWS, getActionHideSelectedRows());
			
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY		);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY		);
			am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy());
			
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), ACTION_CONTEXT_MENU);
			am.put(ACTION_CONTEXT_MENU, getActionContextMenu());
			
		}
		return jTableResults;
	}

	private Action getActionHideSelectedRows() {
		if (actionHideSelectedRows == null) {
			actionHideSelectedRows = new AbstractAction("Hide selected row(s)") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if (resultsTableModelSorter == null) 
							throw new IllegalStateException("No TableSorter");
						
						int[] selectedRows = getJTableResults().getSelectedRows();
						
						// The sorter's model is the filter, so these "model rows" are filter rows,
						// which is what hideRows expects.
						int[] modelRows = resultsTableModelSorter.sortedRowsToModelRows(selectedRows);
						hideRows(modelRows);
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
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if (resultsTableModelSorter == null) 
							throw new IllegalStateException("No TableSorter");

						// Hiding every unselected row leaves only the selection visible.
						int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTableResults());
						int[] modelRows = resultsTableModelSorter.sortedRowsToModelRows(unselectedRows);
						hideRows(modelRows);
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
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if (resultsTableModelSorter == null) 
							throw new IllegalStateException("No TableSorter");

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
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Copies the table through the inherited clipboard helper.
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
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						int selectedRow = getJTableResults().getSelectedRow();
						// With no selection the popup is anchored at the first row's cell, but
						// showPopupMenu itself returns without showing anything while no row is
						// selected.
						if (selectedRow < 0) 
							selectedRow = 0;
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
		// The menu opens only when at least one row is selected.
		if (nbRowsSelected <= 0) {
			return;
		}

		// Updated on every opening because the menu is cached: unhide is enabled only while some
		// rows are hidden.
		getActionUnhideAllRows().setEnabled(!resultsTableModelFilter.isShowingAllRows());

		// Built once, so custom actions are read once; the separator appears only when a subclass
		// supplies actions.
		if (jTableResultsPopupMenu == null) {
			jTableResultsPopupMenu = new JPopupMenu();
			jTableResultsPopupMenu.add(new JMenuItem(getActionHideSelectedRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionHideUnselectedRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionUnhideAllRows()));
			jTableResultsPopupMenu.add(new JMenuItem(getActionClipboardCopy()));			
			List<CustomTableAction> customActions = getCustomTableActions();
			if (!customActions.isEmpty()) {
				jTableResultsPopupMenu.add(new JSeparator());
				for(Action action : customActions) {
					jTableResultsPopupMenu.add(new JMenuItem(action));
				}
			}
		}
		jTableResultsPopupMenu.show(getJTableResults(), x, y);
	}

	/**
	 * This method initializes chartPanelResults	
	 * 	
	 * @return ChartPanel	
	 */
	private ChartPanel getChartPanelResults() {
		if (chartPanelResults == null) {
			chartPanelResults = new ChartPanel(getJFCChart());
			// Double clicks on the chart reach onDoubleClickChart through the event handler.
			chartPanelResults.addChartMouseListener(eventHandler);
			// maximum drawing size of the chart
			chartPanelResults.setMaximumDrawWidth(2000);
			chartPanelResults.setMaximumDrawHeight(1600);
			// The corner overlay draws the chi-squared line that refreshPlot fills.
			chartPanelResults.addOverlay(getJFCChartCornerOverlay());
		}
		return chartPanelResults;
	}


}
