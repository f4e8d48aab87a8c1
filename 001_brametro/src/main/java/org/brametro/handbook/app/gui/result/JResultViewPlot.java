/*
 * A Swing panel that plots the columns of a result table with JFreeChart and lets the user pick
 * the X column, the Y column and the column that splits rows into series. setQueryResult attaches
 * a table model, rebuilds the three combo boxes and keeps earlier choices where a column of the
 * same name and class still exists. Every control and table change leads to refreshPlot. It shows
 * a lazily built XY chart when the X column is numerical and a category chart otherwise. Both
 * charts share one colour supplier, their axes are swapped between linear and log variants, and
 * their look is restored from and stored to the panel settings.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.StandardTickUnitSource;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.domain.DataValue;
import org.brametro.jfreechart.axis.NEALogAxis2;
import org.brametro.jfreechart.settings.JFreeChartSettingsPersistence;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.settings.Settings;
import org.brametro.tools.swing.FlowWrapLayout;

/**
 * Widgets, axes, plots and charts are all created lazily by their getters and then reused, so code
 * must go through the getters, never the fields. The one exception is chartPanel, which initialize
 * builds before anything else runs.
 */
public class JResultViewPlot extends JResultView {
   private static final Logger logger = Logger.getLogger(JResultViewPlot.class);
   
   /**
    * One combo-box entry for a table column. It records the model column index used to read data,
    * the column's class that decides numerical versus category handling, its display format, and
    * whether it carries errors.
    */
   private static class AxisOrSerieComboBoxItem
   {
      private final int modelColumn;
      private final String modelColumnName;
      private final Class<?> modelColumnClass;
      private final Format format;
      private final boolean hasError;
      
      public AxisOrSerieComboBoxItem(int modelColumn, String modelColumnName, Class<?> modelColumnClass, Format format, boolean hasError)
      {
         this.modelColumn = modelColumn;
         this.modelColumnName = modelColumnName;
         this.modelColumnClass = modelColumnClass;
         this.format = format;
         this.hasError = hasError;
      }
      
      /**
       * Two items are equal when name and class match; the column index is ignored, so a selection
       * still matches after the same column moves to another position in a new result.
       */
      @Override
      public boolean equals(Object obj)
      {
         if (obj == this)
            return true;
         if (! (obj instanceof AxisOrSerieComboBoxItem))
            return false;
         
         AxisOrSerieComboBoxItem other = (AxisOrSerieComboBoxItem)obj;
         return (this.modelColumnClass.equals(other.modelColumnClass) && 
                 this.modelColumnName.equals(other.modelColumnName));
      }
      
      /**
       * Hashes only the name, which stays consistent with equals because equal items always share
       * a name.
       */
      @Override
      public int hashCode()
      {
         return modelColumnName.hashCode();
      }
      
      @Override
      public String toString()
      {
         return modelColumnName;
      }
      
      public int getModelColumn()
      {
         return modelColumn;
      }
      
      public String getModelColumnName()
      {
         return modelColumnName;
      }
      
      public Format getFormat()
      {
         return format;
      }
      
      public boolean hasError()
      {
         return hasError;
      }
      
      /**
       * Numerical means Number, DataValue or BigDecimalValue (or subclasses). Only numerical X
       * columns give an XY chart, and only numerical columns get a log check box.
       */
      public boolean isNumerical()
      {
         return Number.class.isAssignableFrom(modelColumnClass) ||
         DataValue.class.isAssignableFrom(modelColumnClass) ||
         BigDecimalValue.class.isAssignableFrom(modelColumnClass);
      }
   }

   /**
    * Fills the list from the table's columns in model order, skipping String columns. With
    * allowsNumber=true and allowOthers=false (Y axis) only numerical columns enter. With true/true
    * (X axis) every non-String column enters. With false/true (series) numerical columns still
    * enter through the allowOthers branch. DefaultComboBoxModel selects the first element added,
    * and a match with the earlier selection then overrides that.
    */
   private static class AxisOrSerieComboBoxModel extends DefaultComboBoxModel<AxisOrSerieComboBoxItem>
   {
      /**
       * build a combo-box model 
       * @param resultsTableModel : provides data types and names of columns
       * @param formaters : provides the format of each column
       * @param allowsNumber: if true, add numerical columns
       * @param allowOthers: if true, add non-numerical columns and numerical columns if allowNumber=false
       * @param previousSelection: previous selection to recover selected item
       */
      public AxisOrSerieComboBoxModel(TableModel resultsTableModel, List<Format> formaters, boolean allowsNumber, boolean allowOthers, AxisOrSerieComboBoxItem previousSelection)
      {
         int nbColumns = resultsTableModel.getColumnCount();
         for (int c = 0; c < nbColumns; c++)
         {
            Class<?> clazz = resultsTableModel.getColumnClass(c);
            Format format = formaters.get(c);
            // Only DataValue columns count as having errors; this drives the visibility of the
            // "errors" check boxes.
            boolean hasError = DataValue.class.isAssignableFrom(clazz);
            AxisOrSerieComboBoxItem item = new AxisOrSerieComboBoxItem(c,resultsTableModel.getColumnName(c),clazz,format, hasError);
            // Ensure the class is not String
            
            if (!String.class.isAssignableFrom(clazz))
            {
               // Example: a Double column passes here when allowsNumber is true; for the series
               // list it falls through to allowOthers and is added anyway.
               if ((allowsNumber && Number.class.isAssignableFrom(clazz)) ||
                   (allowsNumber && DataValue.class.isAssignableFrom(clazz)) ||
                   (allowsNumber && BigDecimalValue.class.isAssignableFrom(clazz)))
               {
                  addElement(item);
               }
               else if (allowOthers)
               {
                  addElement(item);
               }
               // Selects by equality (name and class), so with Y previously on "mass" of class
               // DataValue, the new list's "mass" DataValue column becomes selected even at a new
               // index.
               if (item.equals(previousSelection)) setSelectedItem(item);
            }
         }
      }
   }

   /**
    * Handles all events
    */
   private class EventHandler implements ItemListener, TableModelListener
   {
      /**
       * One listener serves every combo and check box. Combos go to handlers that ignore
       * deselection events, while check-box toggles redraw straight away.
       */
      @Override
      public void itemStateChanged(ItemEvent e) 
      {
         if (e.getSource().equals(getJComboXAxis()))
            JResultViewPlot.this.onComboXAxis(e);
         else if (e.getSource().equals(getJCheckBoxXErrors()))
            JResultViewPlot.this.refreshPlot();
         else if (e.getSource().equals(getJCheckBoxXLog()))
            JResultViewPlot.this.refreshPlot();
         else if (e.getSource().equals(getJComboYAxis()))
            JResultViewPlot.this.onComboYAxis(e);
         else if (e.getSource().equals(getJCheckBoxYErrors()))
            JResultViewPlot.this.refreshPlot();
         else if (e.getSource().equals(getJCheckBoxYLog()))
            JResultViewPlot.this.refreshPlot();
         else if (e.getSource().equals(getJComboSeries()))
            JResultViewPlot.this.onComboSeries(e);
         else if (e.getSource().equals(getJCheckBoxLegend()))
            JResultViewPlot.this.refreshPlot();
      }

      /**
       * Any change to the data, including row edits or additions, rebuilds the dataset from
       * scratch through refreshPlot.
       */
      @Override
      public void tableChanged(TableModelEvent e)
      {
         JResultViewPlot.this.refreshPlot();
      }
         
   }

   private final EventHandler eventHandler = new EventHandler();
   /**
    * Series colours, handed out in this order by the shared drawing supplier; an eighth series
    * starts again at blue.
    */
   private static final Color[] defaultColors = { Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.DARK_GRAY,
                                                  Color.ORANGE };
   private Action actionSaveAs;

   // components
   private ChartPanel chartPanel;
   /**
    * Shared by the XY plot and the category plot so both use the same colour sequence.
    */
   private DrawingSupplier jfcDrawingSupplier;
   /**
    * Each plot keeps one linear and one log axis instance per direction, and refreshXYPlot
    * installs whichever the log check box asks for. Keeping both instances preserves each one's
    * label, format and zoom between toggles.
    */
   private NumberAxis jfcXYPlotXAxisLin;
   private NEALogAxis2 jfcXYPlotXAxisLog;
   private NumberAxis jfcXYPlotYAxisLin;
   private NEALogAxis2 jfcXYPlotYAxisLog;
   private XYErrorRenderer jfcXYPlotRenderer;
   private XYPlot jfcXYPlot;
   private JFreeChart jfcXYChart;

   private CategoryAxis jfcCatPlotXAxis;
   private NumberAxis jfcCatPlotYAxisLin;
   private NEALogAxis2 jfcCatPlotYAxisLog;
   private ScatterRendererTooltips jfcCatPlotRenderer;
   private CategoryPlot jfcCatPlot;
   private JFreeChart jfcCatChart;

   private JPanel jPanelControls;
   private JPanel jPanelXAxis;
   private JLabel jLabelXAxis;
   private JComboBox<AxisOrSerieComboBoxItem> jComboXAxis;
   private JCheckBox jCheckBoxXErrors;
   private JCheckBox jCheckBoxXLog;
   private JPanel jPanelYAxis;
   private JLabel jLabelYAxis;
   private JComboBox<AxisOrSerieComboBoxItem> jComboYAxis;
   private JCheckBox jCheckBoxYErrors;
   private JCheckBox jCheckBoxYLog;
   private JPanel jPanelSeries;
   private JLabel jLabelSeries;
   private JComboBox<AxisOrSerieComboBoxItem> jComboSeries;
   private JCheckBox jCheckBoxLegend;

   /**
    * The model currently plotted. This view registers eventHandler on it, and setQueryResult moves
    * that registration when the model changes.
    */
   private TableModel resultsTableModel;

   public JResultViewPlot(final AbstractThemeResultPanel themeResultPanel)
   {
      // "plot" is passed to the superclass with the panel; the settings keys built from
      // getSettingsId() in this class depend on what that yields.
      super(themeResultPanel,"plot");
      initialize();
   }

   private void initialize()
   {
      // Any failure while building the UI goes to the application error handler, so the
      // constructor itself does not throw.
      try
      {
         setLayout(new BorderLayout());
         add(getChartPanel(),BorderLayout.CENTER);
         add(getJPanelControls(),BorderLayout.SOUTH);

         InputMap im = getInputMap();
         ActionMap am = getActionMap();

         // Binds Ctrl+S to Save As in this component's WHEN_FOCUSED input map, so the shortcut
         // only fires while this panel holds focus. Swing checks the action's isEnabled before
         // running it.
         im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_DOWN_MASK),AbstractMainFrame.ACTION_FILE_SAVE_AS);
         am.put(AbstractMainFrame.ACTION_FILE_SAVE_AS,getSaveAsAction());
      }
      catch (Throwable t)
      {
         HandbookErrorHandler.errorHandler.catchError(t);
      }
   }

   private JPanel getJPanelControls()
   {
      if (jPanelControls == null)
      {
         // Wrapping flow layout lets the three control groups drop to new lines when the panel is
         // narrow, with 20 px between groups.
         jPanelControls = new JPanel(new FlowWrapLayout(FlowLayout.CENTER,20,0));
         jPanelControls.add(getJPanelXAxis());
         jPanelControls.add(getJPanelYAxis());
         jPanelControls.add(getJPanelSeries());
      }
      return jPanelControls;
   }

   private JPanel getJPanelXAxis()
   {
      if (jPanelXAxis == null)
      {
         jPanelXAxis = new JPanel(new FlowLayout(FlowLayout.LEADING,5,2));
         jPanelXAxis.add(getJLabelXAxis());
         jPanelXAxis.add(getJComboXAxis());
         jPanelXAxis.add(getJCheckBoxXErrors());
         jPanelXAxis.add(getJCheckBoxXLog());
      }
      return jPanelXAxis;
   }

   private JLabel getJLabelXAxis()
   {
      if (jLabelXAxis == null)
      {
         jLabelXAxis = new JLabel(" X axis:");
         jLabelXAxis.setLabelFor(getJComboXAxis());
         // Alt+X moves focus to the X combo through setLabelFor; the Y and series labels do the
         // same with Y and S.
         jLabelXAxis.setDisplayedMnemonic(KeyEvent.VK_X);
      }
      return jLabelXAxis;
   }

   private JComboBox<AxisOrSerieComboBoxItem> getJComboXAxis()
   {
      if (jComboXAxis == null)
      {
         jComboXAxis = new JComboBox<>();
         jComboXAxis.addItemListener(eventHandler);
      }
      return jComboXAxis;
   }
   private JCheckBox getJCheckBoxXErrors()
   {
      if (jCheckBoxXErrors == null)
      {
         // Starts disabled but selected, so once refreshControls reveals it for a DataValue
         // column, error bars are drawn by default.
         jCheckBoxXErrors = new JCheckBox("errors");
         jCheckBoxXErrors.setEnabled(false);
         jCheckBoxXErrors.setSelected(true);
         jCheckBoxXErrors.addItemListener(eventHandler);
      }
      return jCheckBoxXErrors;
   }
   
   private JCheckBox getJCheckBoxXLog()
   {
      if (jCheckBoxXLog == null)
      {
         jCheckBoxXLog = new JCheckBox("log");
         jCheckBoxXLog.setSelected(false);
         jCheckBoxXLog.addItemListener(eventHandler);
      }
      return jCheckBoxXLog;
   }

   private JPanel getJPanelYAxis()
   {
      if (jPanelYAxis == null)
      {
         jPanelYAxis = new JPanel(new FlowLayout(FlowLayout.LEADING,5,2));
         jPanelYAxis.add(getJLabelYAxis());
         jPanelYAxis.add(getJComboYAxis());
         jPanelYAxis.add(getJCheckBoxYErrors());
         jPanelYAxis.add(getJCheckBoxYLog());
      }
      return jPanelYAxis;
   }

   private JLabel getJLabelYAxis()
   {
      if (jLabelYAxis == null)
      {
         jLabelYAxis = new JLabel(" Y axis:");
         jLabelYAxis.setLabelFor(getJComboYAxis());
         jLabelYAxis.setDisplayedMnemonic(KeyEvent.VK_Y);
      }
      return jLabelYAxis;
   }

   private JComboBox<AxisOrSerieComboBoxItem> getJComboYAxis()
   {
      if (jComboYAxis == null)
      {
         jComboYAxis = new JComboBox<>();
         jComboYAxis.addItemListener(eventHandler);
      }
      return jComboYAxis;
   }
   private JCheckBox getJCheckBoxYErrors()
   {
      if (jCheckBoxYErrors == null)
      {
         jCheckBoxYErrors = new JCheckBox("errors");
         jCheckBoxYErrors.setEnabled(false);
         jCheckBoxYErrors.setSelected(true);
         jCheckBoxYErrors.addItemListener(eventHandler);
      }
      return jCheckBoxYErrors;
   }

   private JCheckBox getJCheckBoxYLog()
   {
      if (jCheckBoxYLog == null)
      {
         jCheckBoxYLog = new JCheckBox("log");
         jCheckBoxYLog.setSelected(false);
         jCheckBoxYLog.addItemListener(eventHandler);
      }
      return jCheckBoxYLog;
   }

   private JPanel getJPanelSeries()
   {
      if (jPanelSeries == null)
      {
         jPanelSeries = new JPanel(new FlowLayout(FlowLayout.LEADING,5,2));
         jPanelSeries.add(getJLabelSeries());
         jPanelSeries.add(getJComboSeries());
         jPanelSeries.add(getJCheckBoxLegend());
      }
      return jPanelSeries;
   }

   private JLabel getJLabelSeries()
   {
      if (jLabelSeries == null)
      {
         jLabelSeries = new JLabel(" Series:");
         jLabelSeries.setLabelFor(getJComboSeries());
         jLabelSeries.setDisplayedMnemonic(KeyEvent.VK_S);
      }
      return jLabelSeries;
   }

   private JComboBox<AxisOrSerieComboBoxItem> getJComboSeries()
   {
      if (jComboSeries == null)
      {
         jComboSeries = new JComboBox<>();
         jComboSeries.addItemListener(eventHandler);
      }
      return jComboSeries;
   }

   private JCheckBox getJCheckBoxLegend()
   {
      if (jCheckBoxLegend == null)
      {
         jCheckBoxLegend = new JCheckBox("Legend");
         jCheckBoxLegend.setSelected(true);
         jCheckBoxLegend.addItemListener(eventHandler);
      }
      return jCheckBoxLegend;
   }

   private ChartPanel getChartPanel()
   {
      if (chartPanel == null)
      {
         // Created with no chart; refreshPlot supplies one. Mouse-wheel zoom is on. Above
         // 2000x1600 px the chart is drawn at that size and scaled rather than redrawn at full
         // resolution.
         chartPanel = new ChartPanel(null);
         chartPanel.setMouseWheelEnabled(true);
         chartPanel.setMaximumDrawWidth(2000);
         chartPanel.setMaximumDrawHeight(1600);
      }
      return chartPanel;
   }

   /**
    * Entry point for new results: the combo lists are rebuilt from the model's columns and
    * formaters. It must be given a non-null model, and formaters needs an entry for each column
    * index, because the combo models index it by column number.
    */
   public void setQueryResult(final TableModel model, final List<Format> formaters)
   {
      // The listener moves from the previous model to this one, so each model has it once.
      if (this.resultsTableModel != null)
         this.resultsTableModel.removeTableModelListener(eventHandler);
      // The old model is detached first so it stops triggering redraws of a view that no longer
      // shows it.
      this.resultsTableModel = model;

      resultsTableModel.addTableModelListener(eventHandler);

      // Save previous selection
      AxisOrSerieComboBoxItem oldXItem = (AxisOrSerieComboBoxItem)getJComboXAxis().getSelectedItem();
      AxisOrSerieComboBoxItem oldYItem = (AxisOrSerieComboBoxItem)getJComboYAxis().getSelectedItem();
      AxisOrSerieComboBoxItem oldSeriesItem = (AxisOrSerieComboBoxItem)getJComboSeries().getSelectedItem();

      // X accepts any non-String column, Y only numerical ones, and series any non-String column,
      // so the series can be numerical or a category.
      AxisOrSerieComboBoxModel xAxisComboModel = new AxisOrSerieComboBoxModel(model,formaters,true,true,oldXItem);
      AxisOrSerieComboBoxModel yAxisComboModel = new AxisOrSerieComboBoxModel(model,formaters,true,false,oldYItem);
      AxisOrSerieComboBoxModel seriesComboModel = new AxisOrSerieComboBoxModel(model,formaters,false,true,oldSeriesItem);

      getJComboXAxis().setModel(xAxisComboModel);
      getJComboYAxis().setModel(yAxisComboModel);
      getJComboSeries().setModel(seriesComboModel);
      refreshControls();

      // New data means old zoom ranges no longer fit, so all axes return to auto-range before
      // drawing.
      resetPlotsAxesAutoRanges();
      refreshPlot();
   }

   /**
    * The plot offers no row selection to other components, so it always returns an empty list and
    * claims no column class.
    */
   @Override
   public <T> List<T> getSelectedObject(Class<T> clazz)
   {
      return Collections.emptyList();
   }

   @Override
   public boolean hasColumnClass(Class<?> clazz)
   {
      return false;
   }

   /**
    * An empty combo has no selection; that case counts as no errors here and as non-numerical
    * below, which hides the matching check boxes.
    */
   private boolean selectedAxisItemHasError(JComboBox<AxisOrSerieComboBoxItem> jCombo)
   {
      AxisOrSerieComboBoxItem item = (AxisOrSerieComboBoxItem) jCombo.getSelectedItem();
      return item == null ? false : item.hasError();
   }

   private boolean selectedAxisItemIsNumerical(JComboBox<AxisOrSerieComboBoxItem> jCombo)
   {
      AxisOrSerieComboBoxItem item = (AxisOrSerieComboBoxItem) jCombo.getSelectedItem();
      return item == null ? false : item.isNumerical();
   }

   private void onComboXAxis(ItemEvent e)
   {
      // A combo change fires DESELECTED for the old item and SELECTED for the new one; acting only
      // on SELECTED avoids drawing twice. Switching column resets auto-range because the old zoom
      // belongs to different data.
      if (e.getStateChange() != ItemEvent.SELECTED) return;
      resetPlotsAxesAutoRanges();
      refreshControls();
      refreshPlot();
   }

   private void onComboYAxis(ItemEvent e)
   {
      if (e.getStateChange() != ItemEvent.SELECTED) return;
      resetPlotsAxesAutoRanges();
      refreshControls();
      refreshPlot();
   }

   private void onComboSeries(ItemEvent e)
   {
      // Changing the series column keeps the axis ranges, since X and Y data are unchanged.
      if (e.getStateChange() == ItemEvent.SELECTED) refreshPlot();
   }

   // Settings
   @Override
   public void storeSettings()
   {
      super.storeSettings();

      // Only charts that were actually built are saved, each under its own prefix, matching the
      // keys used when they are restored in getJFCXYChart and getJFCCatChart.
      if (jfcCatChart != null)
         JFreeChartSettingsPersistence.storeSettings(themeResultPanel.getSettings(),"jfreechart.results." + getSettingsId() + ".catPlot.",jfcCatChart);

      if (jfcXYChart != null)
         JFreeChartSettingsPersistence.storeSettings(themeResultPanel.getSettings(),"jfreechart.results." + getSettingsId() + ".xyPlot.",jfcXYChart);
      super.storeSettings();
   }

   /**
    * Error check boxes appear and are enabled only for DataValue columns, and log check boxes only
    * for numerical columns. Example: choosing a Long X column hides "errors" and shows "log".
    */
   private void refreshControls()
   {
      getJCheckBoxXErrors().setVisible(selectedAxisItemHasError(getJComboXAxis()));
      getJCheckBoxXErrors().setEnabled(selectedAxisItemHasError(getJComboXAxis()));
      getJCheckBoxXLog().setVisible(selectedAxisItemIsNumerical(getJComboXAxis()));

      getJCheckBoxYErrors().setVisible(selectedAxisItemHasError(getJComboYAxis()));
      getJCheckBoxYErrors().setEnabled(selectedAxisItemHasError(getJComboYAxis()));
      getJCheckBoxYLog().setVisible(selectedAxisItemIsNumerical(getJComboYAxis()));
   }

   /**
    * Reads the three selections and both error check boxes, builds the dataset for the right chart
    * type, rebuilds the legend and installs the chart. Errors are reported to the handler, not
    * thrown to the Swing caller.
    */
   private void refreshPlot()
   {
      try
      {
         logger.debug("refreshPlot");
         AxisOrSerieComboBoxItem xItem = (AxisOrSerieComboBoxItem)getJComboXAxis().getSelectedItem();
         AxisOrSerieComboBoxItem yItem = (AxisOrSerieComboBoxItem)getJComboYAxis().getSelectedItem();
         AxisOrSerieComboBoxItem seriesItem = (AxisOrSerieComboBoxItem)getJComboSeries().getSelectedItem();
         boolean showXErrors = getJCheckBoxXErrors().isSelected();
         boolean showYErrors = getJCheckBoxYErrors().isSelected();

         // An empty combo, for example a result with no numerical column for Y, leaves the panel
         // with no chart, which also disables Save As.
         if (xItem==null || yItem==null || seriesItem==null)
         {
            chartPanel.setChart(null);
            return;
         }
         
         final Plot plotToDisplay;
         final JFreeChart chartToDisplay;

         // The X column's class picks the chart: numerical X gives an XY chart with optional X
         // errors and X log scale; otherwise X values become categories, where X errors and X log
         // do not apply.
         if (xItem.isNumerical())
         {
            boolean xLog = getJCheckBoxXLog().isSelected();
            boolean yLog = getJCheckBoxYLog().isSelected();
            refreshXYPlot(xItem, yItem, seriesItem, showXErrors, showYErrors, xLog, yLog);
            plotToDisplay = getJFCXYPlot();
            chartToDisplay = getJFCXYChart();
         }

         else // x is not numerical
         {
            boolean yLog = getJCheckBoxYLog().isSelected();
            refreshCategoryPlot(xItem,yItem,seriesItem,showYErrors,yLog);
            plotToDisplay = getJFCCatPlot();
            chartToDisplay = getJFCCatChart();
         }

         // All subtitles are cleared and the legend is rebuilt on each refresh, so toggling the
         // Legend box adds or removes it without leaving duplicates.
         chartToDisplay.clearSubtitles();
         boolean createLegend = getJCheckBoxLegend().isSelected();
         if (createLegend)
         {
            LegendTitle legend = new LegendTitle(plotToDisplay);
            legend.setMargin(new RectangleInsets(1,1,1,1));
            legend.setFrame(new LineBorder());
            legend.setBackgroundPaint(Color.WHITE);
            legend.setPosition(RectangleEdge.BOTTOM);
            chartToDisplay.addLegend(legend);
         }
         chartPanel.setChart(chartToDisplay);
      }
      catch (Throwable t)
      {
         HandbookErrorHandler.errorHandler.catchError(t);
      }
   }

   /**
    * Provides color sequence. Same for both plots.
    */
   private DrawingSupplier getJFCDrawingSupplier()
   {
      if (jfcDrawingSupplier == null)
      {
         // Custom paint sequence with JFreeChart's default fill, outline, stroke and shape
         // sequences.
         jfcDrawingSupplier = new DefaultDrawingSupplier(defaultColors,DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                                                                       DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                                                                       DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
      }
      return jfcDrawingSupplier;
   }

   /**
    * Prefers the column's own NumberFormat so axis ticks and tooltips match the table. Otherwise
    * it uses up to eight fraction digits with no grouping; for example 3.14159265358 shows as
    * 3.14159265.
    */
   private NumberFormat buildNumberFormat(AxisOrSerieComboBoxItem item)
   {
      if (item.getFormat() instanceof NumberFormat)
         return (NumberFormat)item.getFormat();
      else
         return new DecimalFormat("#.########");
   }
   
   /**
    * Turning auto-range back on drops any mouse zoom. The category X axis has no numeric range and
    * is not touched.
    */
   private void resetPlotsAxesAutoRanges()
   {
      getJFCXYPlotXAxisLin().setAutoRange(true);
      getJFCXYPlotXAxisLog().setAutoRange(true);
      getJFCXYPlotYAxisLin().setAutoRange(true);
      getJFCXYPlotYAxisLog().setAutoRange(true);
      
      getJFCCatPlotYAxisLin().setAutoRange(true);
      getJFCCatPlotYAxisLog().setAutoRange(true);
   }

   /**
    * XY numerical plot axis and renderer
    */
   private NumberAxis getJFCXYPlotXAxisLin()
   {
      if (jfcXYPlotXAxisLin == null)
      {
         jfcXYPlotXAxisLin = new NumberAxis();
         jfcXYPlotXAxisLin.setAutoRange(true);
         // Without this the linear axes would stretch to include zero; data around 1000 to 1010
         // would then be squeezed into a thin band.
         jfcXYPlotXAxisLin.setAutoRangeIncludesZero(false);
         jfcXYPlotXAxisLin.setStandardTickUnits(new StandardTickUnitSource());
      }
      return jfcXYPlotXAxisLin;
   }

   private NEALogAxis2 getJFCXYPlotXAxisLog()
   {
      if (jfcXYPlotXAxisLog == null)
      {
         // NEALogAxis2 is built with the given label text; refreshXYPlot replaces that label
         // before the axis is shown.
         jfcXYPlotXAxisLog = new NEALogAxis2("X");
         jfcXYPlotXAxisLog.setMinorTickMarksVisible(true);
      }
      return jfcXYPlotXAxisLog;
   }
   
   private NumberAxis getJFCXYPlotYAxisLin()
   {
      if (jfcXYPlotYAxisLin == null)
      {
         jfcXYPlotYAxisLin = new NumberAxis();
         jfcXYPlotYAxisLin.setAutoRange(true);
         jfcXYPlotYAxisLin.setAutoRangeIncludesZero(false);
         jfcXYPlotYAxisLin.setStandardTickUnits(new StandardTickUnitSource());
      }
      return jfcXYPlotYAxisLin;
   }

   private NEALogAxis2 getJFCXYPlotYAxisLog()
   {
      if (jfcXYPlotYAxisLog == null)
      {
         jfcXYPlotYAxisLog = new NEALogAxis2("Y");
         jfcXYPlotYAxisLog.setMinorTickMarksVisible(true);
      }
      return jfcXYPlotYAxisLog;
   }

   private XYErrorRenderer getJFCXYPlotRenderer()
   {
      if (jfcXYPlotRenderer == null)
      {
         // One renderer draws the points and, when enabled, the X and Y error bars of the dataset.
         jfcXYPlotRenderer = new XYErrorRenderer();
      }
      return jfcXYPlotRenderer;
   }

   private XYPlot getJFCXYPlot()
   {
      if (jfcXYPlot == null)
      {
         jfcXYPlot = new XYPlot();
         // The first axis choice follows the log check boxes as they stand at creation;
         // refreshXYPlot sets the axes again on every redraw anyway.
         jfcXYPlot.setDomainAxis(getJCheckBoxXLog().isSelected() ? getJFCXYPlotXAxisLog() : getJFCXYPlotXAxisLin());
         jfcXYPlot.setRangeAxis(getJCheckBoxYLog().isSelected() ? getJFCXYPlotYAxisLog() : getJFCXYPlotYAxisLin());
         jfcXYPlot.setDomainGridlinesVisible(true);
         jfcXYPlot.setRangeGridlinesVisible(true);
         jfcXYPlot.setRenderer(getJFCXYPlotRenderer());
         jfcXYPlot.setDrawingSupplier(getJFCDrawingSupplier());
      }
      return jfcXYPlot;
   }

   private JFreeChart getJFCXYChart()
   {
      if (jfcXYChart == null)
      {
         jfcXYChart = new JFreeChart(getJFCXYPlot());
         jfcXYChart.setAntiAlias(true);
         // Saved chart settings under the xyPlot prefix are applied once, right after creation, so
         // later redraws keep any user changes made to the chart.
         JFreeChartSettingsPersistence.restoreSettings(themeResultPanel.getSettings(),
                                                       "jfreechart.results." + getSettingsId() + ".xyPlot.",
                                                       jfcXYChart);
      }
      return jfcXYChart;
   }

   private void refreshXYPlot(AxisOrSerieComboBoxItem xItem,
                              AxisOrSerieComboBoxItem yItem,
                              AxisOrSerieComboBoxItem seriesItem,
                              boolean showXErrors,
                              boolean showYErrors,
                              boolean xLog,
                              boolean yLog)
   {
      // A new dataset is built from the whole table on each refresh using the selected column
      // indices, the log flags and the sigma setting.
      ResultsXYDataset xyDataset = new ResultsXYDataset(resultsTableModel,
                                                        xItem.getModelColumn(),
                                                        yItem.getModelColumn(),
                                                        seriesItem.getModelColumn(),
                                                        xLog,
                                                        yLog,
                                                        getSigmaPlot());

      NumberFormat xFormat = buildNumberFormat(xItem);
      NumberFormat yFormat = buildNumberFormat(yItem);

      String xLabel = xItem.getModelColumnName();
      // Appends the unit symbol when the dataset reports a non-empty one, for example "length
      // (m)"; otherwise the label is just the column name.
      if (xyDataset.getXUnit() != null && ! xyDataset.getXUnit().getSymbol().isEmpty()) xLabel += " (" + xyDataset.getXUnit().getSymbol() + ")";
      if (xLog)
      {
         getJFCXYPlotXAxisLog().setLabel(xLabel);
         getJFCXYPlotXAxisLog().setNumberFormatOverride(xFormat);
         getJFCXYPlot().setDomainAxis(getJFCXYPlotXAxisLog());
      }
      else
      {
         getJFCXYPlotXAxisLin().setLabel(xLabel);
         getJFCXYPlotXAxisLin().setNumberFormatOverride(xFormat);
         getJFCXYPlot().setDomainAxis(getJFCXYPlotXAxisLin());
      }

      String yLabel = yItem.getModelColumnName();
      if (xyDataset.getYUnit() != null && ! xyDataset.getYUnit().getSymbol().isEmpty()) yLabel += " (" + xyDataset.getYUnit().getSymbol() + ")";
      if (yLog)
      {
         getJFCXYPlotYAxisLog().setLabel(yLabel);
         getJFCXYPlotYAxisLog().setNumberFormatOverride(yFormat);
         getJFCXYPlot().setRangeAxis(getJFCXYPlotYAxisLog());
      }
      else
      {
         getJFCXYPlotYAxisLin().setLabel(yLabel);
         getJFCXYPlotYAxisLin().setNumberFormatOverride(yFormat);
         getJFCXYPlot().setRangeAxis(getJFCXYPlotYAxisLin());
      }

      // Error bars can only appear when the dataset carries them, which refreshControls ties to
      // DataValue columns. The tooltip shows series name, X and Y formatted like the axes.
      getJFCXYPlotRenderer().setDrawXError(showXErrors);
      getJFCXYPlotRenderer().setDrawYError(showYErrors);
      getJFCXYPlotRenderer().setBaseToolTipGenerator(new StandardXYToolTipGenerator("<html>{0}, <br>"+xItem.getModelColumnName()+"={1}, <br>"+yItem.getModelColumnName()+"={2} </html>",
            xFormat,yFormat));
      getJFCXYPlot().setDataset(xyDataset);
   }
   
   /**
    * Reads "sigma.plot" from the panel settings. A missing or empty value gives 1, which the debug
    * message links to how error bars are plotted. A non-empty value must parse as an integer
    * through getInt.
    */
   private Integer getSigmaPlot() {
	   Integer sigmaPlot = null;
	   Settings s = themeResultPanel.getSettings();
	   // The length check treats a stored empty string as unset, so it falls back to 1 instead of
	   // parsing "".
	   if (s.hasValue("sigma.plot") && s.getString("sigma.plot").length() != 0) {
		   sigmaPlot = s.getInt("sigma.plot");
	   }
	   else {
		   sigmaPlot = 1;
		   logger.debug("use default sigma = 1 to plot error bars");
	   }
	   return sigmaPlot;
   }

   /**
    * Categories axis plot axis and renderer
    */
   private CategoryAxis getJFCCatPlotXAxis()
   {
      if (jfcCatPlotXAxis == null)
      {
         jfcCatPlotXAxis = new CategoryAxis();
         jfcCatPlotXAxis.setTickLabelsVisible(true);
         jfcCatPlotXAxis.setTickMarksVisible(true);
         // Small gaps between categories (2% of the axis) and up to four lines for wrapped labels.
         jfcCatPlotXAxis.setCategoryMargin(0.02);
         jfcCatPlotXAxis.setMaximumCategoryLabelLines(4);
      }
      return jfcCatPlotXAxis;
   }

   private NumberAxis getJFCCatPlotYAxisLin()
   {
      if (jfcCatPlotYAxisLin == null)
      {
         jfcCatPlotYAxisLin = new NumberAxis();
         jfcCatPlotYAxisLin.setAutoRange(true);
         jfcCatPlotYAxisLin.setAutoRangeIncludesZero(false);
         jfcCatPlotYAxisLin.setStandardTickUnits(new StandardTickUnitSource());
      }
      return jfcCatPlotYAxisLin;
   }

   private NEALogAxis2 getJFCCatPlotYAxisLog()
   {
      if (jfcCatPlotYAxisLog == null)
      {
         jfcCatPlotYAxisLog = new NEALogAxis2("Y");
         jfcCatPlotYAxisLog.setMinorTickMarksVisible(true);
      }
      return jfcCatPlotYAxisLog;
   }

   private ScatterRendererTooltips getJFCCatPlotRenderer()
   {
      if (jfcCatPlotRenderer == null)
      {
         jfcCatPlotRenderer = new ScatterRendererTooltips();
         // Series points for a category are drawn at the category centre, not side by side with an
         // offset.
         jfcCatPlotRenderer.setUseSeriesOffset(false);
         jfcCatPlotRenderer.setItemMargin(0.05);
      }
      return jfcCatPlotRenderer;
   }

   private CategoryPlot getJFCCatPlot()
   {
      if (jfcCatPlot == null)
      {
         jfcCatPlot = new CategoryPlot();
         jfcCatPlot.setDomainAxis(getJFCCatPlotXAxis());
         // Starts on the linear Y axis; refreshCategoryPlot replaces it with the log axis when Y
         // log is selected.
         jfcCatPlot.setRangeAxis(getJFCCatPlotYAxisLin());
         jfcCatPlot.setDomainGridlinesVisible(true);
         jfcCatPlot.setRangeGridlinesVisible(true);
         jfcCatPlot.setRenderer(getJFCCatPlotRenderer());
         jfcCatPlot.setDrawingSupplier(getJFCDrawingSupplier());
      }
      return jfcCatPlot;
   }

   private JFreeChart getJFCCatChart()
   {
      if (jfcCatChart == null)
      {
         jfcCatChart = new JFreeChart(getJFCCatPlot());
         jfcCatChart.setAntiAlias(true);
         JFreeChartSettingsPersistence.restoreSettings(themeResultPanel.getSettings(),
                                                       "jfreechart.results." + getSettingsId() + ".catPlot.",
                                                       jfcCatChart);
      }
      return jfcCatChart;
   }

   private void refreshCategoryPlot(AxisOrSerieComboBoxItem xItem, AxisOrSerieComboBoxItem yItem, AxisOrSerieComboBoxItem seriesItem, boolean showYErrors, boolean yLog)
   {
      // Rebuilt from the table on each refresh; X values become categories and the series column
      // splits the points. No sigma value is passed for this chart type.
      ResultsCategoryMultiValueDataset catDataset = new ResultsCategoryMultiValueDataset(resultsTableModel,
            xItem.getModelColumn(),
            yItem.getModelColumn(),
            seriesItem.getModelColumn(),
            yLog);
      NumberFormat yFormat = buildNumberFormat(yItem);

      // X Axis
      getJFCCatPlotXAxis().setLabel(xItem.getModelColumnName());

      // turn off tick labels if there are too many categories 
      if (catDataset.getColumnCount() > 50)
      {
         // Above 50 categories the labels would overlap, so labels and tick marks are hidden, and
         // the grid lines are turned off below for the same reason.
         getJFCCatPlotXAxis().setTickLabelsVisible(false);
         getJFCCatPlotXAxis().setTickMarksVisible(false);
      }
      else if (catDataset.getColumnCount() > 10)
      {
         // 11 to 50 categories: labels are rotated 45 degrees to fit. For example 30 categories
         // get slanted labels and 8 get the standard ones.
         getJFCCatPlotXAxis().setTickLabelsVisible(true);
         getJFCCatPlotXAxis().setTickMarksVisible(true);
         getJFCCatPlotXAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_45);
      }
      
      else
      {
         // These branches must set visibility back on, because an earlier result with over 50
         // categories will have switched it off on this shared axis.
         getJFCCatPlotXAxis().setTickLabelsVisible(true);
         getJFCCatPlotXAxis().setTickMarksVisible(true);
         getJFCCatPlotXAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
      }

      // Y Axis
      String yLabel = yItem.getModelColumnName();
      // Unit handling matches the XY plot: the symbol is appended in parentheses only when
      // non-empty.
      if (catDataset.getYUnit() != null && ! catDataset.getYUnit().getSymbol().isEmpty()) yLabel += " (" + catDataset.getYUnit().getSymbol() + ")";
      if (yLog)
      {
         getJFCCatPlotYAxisLog().setLabel(yLabel);
         getJFCCatPlotYAxisLog().setNumberFormatOverride(yFormat);
         getJFCCatPlot().setRangeAxis(getJFCCatPlotYAxisLog());
      }
      else
      {
         getJFCCatPlotYAxisLin().setLabel(yLabel);
         getJFCCatPlotYAxisLin().setNumberFormatOverride(yFormat);
         getJFCCatPlot().setRangeAxis(getJFCCatPlotYAxisLin());
      }

      // turn off grid lines if tick marks are invisible
      getJFCCatPlot().setDomainGridlinesVisible(getJFCCatPlotXAxis().isTickMarksVisible());
      getJFCCatPlotRenderer().setDrawYError(showYErrors);
      // Chart entities drive tooltips and mouse hits; at 1000 points or more none are created, so
      // redraws stay fast but tooltips disappear. Example: 999 points keep tooltips, 1000 do not.
      getJFCCatPlotRenderer().setBaseCreateEntities(catDataset.getNbDataPoints() < 1000);
      // Tooltip shows series, category and the Y value in the Y axis format.
      getJFCCatPlotRenderer().setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("<html>{0}, <br>{1}, <br>"+yItem.getModelColumnName()+"={2} </html>",yFormat));
      getJFCCatPlot().setDataset(0,catDataset);
   }

   private Action getSaveAsAction()
   {
      if (actionSaveAs == null)
      {
         // Saves the chart shown in the chart panel through JFreeChart's own save dialog; failures
         // go to the application error handler.
         actionSaveAs = new AbstractAction("Save As...")
         {
            @Override
            public boolean isEnabled()
            {
               // Enabled only while a chart is shown; refreshPlot clears the chart when a
               // selection is missing.
               return JResultViewPlot.this.getChartPanel().getChart() != null;
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  JResultViewPlot.this.getChartPanel().doSaveAs();
               }
               catch (Throwable t)
               {
                  HandbookErrorHandler.errorHandler.catchError(t);
               }
            }
         };
      }
      return actionSaveAs;
   }
}
