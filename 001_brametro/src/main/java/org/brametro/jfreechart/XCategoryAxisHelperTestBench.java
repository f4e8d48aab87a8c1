/*
 * Builds a Swing window with a JFreeChart category plot that draws three datasets (interval bars,
 * plain bars and level marks) over one shared category axis. A control panel lets the user change
 * the number of categories and series, and either set the axis and renderer margins by hand with
 * sliders or let XCategoryAxisHelper choose them. Every control change goes through EventHandler
 * to refreshPlot, which rebuilds all three datasets and then pushes margins one way or the other
 * between the sliders and the chart. Each component is created lazily by its getter on first use,
 * so the getters can be called in any order.
 */
package org.brametro.jfreechart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LevelRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;
import org.brametro.jfreechart.axis.XCategoryAxis;

/**
 * Test Bench for XCategoryAxisHelper components
 *
 * @see XIntervalBarRenderer
 * @see XCategoryAxisHelper
 * @see XCategoryAxis
 */
public class XCategoryAxisHelperTestBench extends ApplicationFrame {

    /**
     * Sends every user change to refreshPlot, which rebuilds the whole chart. The checkbox reports
     * through ActionListener and the spinner and slider models through ChangeListener. Each source
     * is registered in its own getter, so a change fires only once the getter has run.
     */
    private class EventHandler implements ActionListener, ChangeListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The checkbox is the only ActionListener source, but the check keeps other sources
            // out if this handler is added to more components.
            if (e.getSource() == getJCheckBoxXCategoryHelper()) {
                refreshPlot();
            }
        }

        /**
         * Slider model events also fire when refreshPlot itself calls setValue in helper mode.
         * That gives a nested refreshPlot call whenever the new slider value differs from the old
         * one.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() == getSpinnerNbCatsModel()) {
                refreshPlot();
            } else if (e.getSource() == getSpinnerNbSeriesModel()) {
                refreshPlot();
            } else if (e.getSource() == getSliderLowUpMarginsModel()) {
                refreshPlot();
            } else if (e.getSource() == getSliderCategoryMarginModel()) {
                refreshPlot();
            } else if (e.getSource() == getSliderItemMarginModel()) {
                refreshPlot();
            }
        }

    } // End class EventHandler

    /**
     * One shared handler instance is added to the checkbox and to all five models.
     */
    private final EventHandler eventHandler = new EventHandler();

    // ////////////////////////////////////////////////////////////////////////
    // //////////////// Chart components /////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    /**
     * The chart panel
     */
    private ChartPanel jfcChartPanel;

    /**
     * The chart
     */
    private JFreeChart jfcChart;

    /**
     * The plot
     */
    private CategoryPlot jfcPlot;

    /**
     * The x axis
     */
    private CategoryAxis jfcXAxis;

    /**
     * The bar renderer, displayed on dataset 1
     */
    private BarRenderer jfcBarRenderer;

    /**
     * The level renderer, displayed on dataset 2
     */
    private LevelRenderer jfcLevelRenderer;

    /**
     * The interval bar renderer, displayed on dataset 0
     */
    private XIntervalBarRenderer jfcIntervalBarRenderer;

    /**
     * The index of the interval bar dataset
     */
    private static final int JFC_DATASET_INDEX_INTERVALS = 0;

    /**
     * The index of the bar dataset
     */
    private static final int JFC_DATASET_INDEX_BARS = 1;

    /**
     * The index of the level dataset
     */
    private static final int JFC_DATASET_INDEX_LEVELS = 2;

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////////////// Control Components ///////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Panel containing all controls
     */
    private JPanel jPanelControls;

    /**
     * First row of the control panel
     */
    private JPanel jPanelControlsRow0;

    /**
     * Checkbox to enable/disable use of XCategoryAxisHelper
     */
    private JCheckBox jCheckBoxXCategoryHelper;

    /**
     * Number of categories data model
     */
    private SpinnerNumberModel spinnerNbCatsModel;

    /**
     * Number of categories component
     */
    private JSpinner jSpinnerNbCats;

    /**
     * Number of series data model
     */
    private SpinnerNumberModel spinnerNbSeriesModel;

    /**
     * Number of series component
     */
    private JSpinner jSpinnerNbSeries;

    /**
     * Axis' lower/upper margins data model
     */
    private BoundedRangeModel sliderLowUpMarginsModel;

    /**
     * Axis' lower/upper margins component
     */
    private JSlider jSliderLowUpMargins;

    /**
     * Axis' category margin data model
     */
    private BoundedRangeModel sliderCategoryMarginModel;

    /**
     * Axis' category margin component
     */
    private JSlider jSliderCategoryMargin;

    /**
     * Renderer's item margin data model
     */
    private BoundedRangeModel sliderItemMarginModel;

    /**
     * Renderer's item margin component
     */
    private JSlider jSliderItemMargin;

    // ////////////////////////////////////////////////////////////////////////
    // //////////////////////// Implementation ///////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Runs the XCategoryAxisHelperTestBench application.
     *
     * @param args ignored.
     */
    public static void main(final String[] args) {
        // A failure during startup is printed to standard error rather than thrown. The window may
        // then never appear.
        try {
            // Look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // Test bench
            final XCategoryAxisHelperTestBench testbench = new XCategoryAxisHelperTestBench();
            // Layout
            testbench.pack();
            // pack() must run before centring, because centring uses the frame size that pack()
            // has just computed.
            RefineryUtilities.centerFrameOnScreen(testbench);
            // Show
            testbench.setVisible(true);
        } catch(Throwable t) {
            t.printStackTrace(System.err);
        }
    }

    /**
     * initialize() must come before refreshPlot(). It creates the spinners, sliders and checkbox
     * that refreshPlot reads. On this first call the checkbox is unselected, so the slider values
     * (taken from the axis and renderer defaults) are applied back to the chart.
     */
    public XCategoryAxisHelperTestBench() {
        super("XCategoryAxisHelperTestBench");
        // Init application
        initialize();
        // Init data
        refreshPlot();
    }

    /**
     * Rebuilds all three datasets from the current spinner counts and then syncs the margins. With
     * the checkbox selected, XCategoryAxisHelper sets the axis and renderers and the sliders are
     * updated to show the result. Otherwise the slider values are written into the axis and
     * renderers.
     */
    private void refreshPlot() {
        // SpinnerNumberModel keeps these counts between 1 and 100, so neither loop below is ever
        // empty.
        int nbCats = getSpinnerNbCatsModel().getNumber().intValue();
        int nbSeries = getSpinnerNbSeriesModel().getNumber().intValue();

        // Generate labels
        String[] cats = new String[]{"PU", "IEU", "U233", "MIX", "SPEC"};
        String[] series = new String[]{"MET", "SOL", "COMP", "MISC"};
        // Holds one empty suffix, ten digits and 26 letters, 37 entries in total. A label gets the
        // empty suffix on its first pass through the base names and the next suffix on each later
        // pass.
        String[] postfixes = new String[1 + 10 + 26];
        postfixes[0] = "";
        // A char loop variable lets i - '0' compute the array slot directly, for example '3' gives
        // slot 4.
        for(char i = '0'; i <= '9'; i++) {
            System.out.println(i);
            postfixes[1+(i-'0')] = Character.toString(i);
        }
        // Letters follow the digits, so 'a' lands in slot 11 and 'z' in slot 36.
        for(char i = 'a'; i <= 'z'; i++)
            postfixes[1+10+(i-'a')] = Character.toString(i);

        // Generate random data
        Random rand = new Random(0);
        DefaultCategoryDataset datasetBars = new DefaultCategoryDataset();
        DefaultCategoryDataset datasetLevels = new DefaultCategoryDataset();

        // Bars and levels share one random draw per cell, so each level mark tracks its bar. With
        // r in [-0.5, 0.5), bars fall in [0.9, 1.1) and levels in [0.85, 0.95).
        for(int c = 0; c < nbCats; c++) {
            for(int s = 0; s < nbSeries; s++) {
                // For example, category index 7 gives cats[2] + postfixes[1], that is "U233"
                // followed by "0". At the spinner maximum of 99 the suffix slot is 99/5 = 19, well
                // inside the 37 entries.
                String cat = cats[c%cats.length] + postfixes[c/cats.length];
                // Series cycle through four base names, so index 99 uses suffix slot 99/4 = 24.
                // Because the labels repeat with a new suffix, every series and category key is
                // unique.
                String serie = series[s%series.length] + postfixes[s/series.length];

                double r = rand.nextDouble() - 0.5;
                datasetBars.addValue(1.0 + r / 5, serie, cat);
                datasetLevels.addValue(0.9 + r / 10, serie, cat);
            }
        }

        // These labels are built with the same formula as the keys above, so the interval dataset
        // lines up with the bar and level datasets on the shared axis.
        String[] intervalCats = new String[nbCats];
        String[] intervalSeries = new String[nbSeries];
        for(int c = 0; c < nbCats; c++)
            intervalCats[c] = cats[c%cats.length] + postfixes[c/cats.length];
        for(int s = 0; s < nbSeries; s++)
            intervalSeries[s] = series[s%series.length] + postfixes[s/series.length];

        // DefaultIntervalCategoryDataset takes its start and end arrays indexed
        // [series][category], not [category][series].
        Double[][] starts = new Double[nbSeries][nbCats];
        Double[][] ends = new Double[nbSeries][nbCats];

        // These draws continue the same seeded sequence after the bar draws, so they also depend
        // on nbCats times nbSeries. Start and end share one r, which makes every interval exactly
        // 0.6 long, with its start in [0.5, 0.7).
        for(int c = 0; c < nbCats; c++) {
            for(int s = 0; s < nbSeries; s++) {
                double r = rand.nextDouble() - 0.5;
                starts[s][c] = 0.6 + r / 5;
                ends[s][c] = 1.2 + r / 5;
            }
        }

        IntervalCategoryDataset datasetIntervalBars = new DefaultIntervalCategoryDataset(intervalSeries, intervalCats, starts, ends);
        // Each dataset index matches the renderer index set up in getJFCPlot, which decides how
        // each dataset is drawn.
        getJFCPlot().setDataset(JFC_DATASET_INDEX_INTERVALS, datasetIntervalBars);
        getJFCPlot().setDataset(JFC_DATASET_INDEX_BARS, datasetBars);
        getJFCPlot().setDataset(JFC_DATASET_INDEX_LEVELS, datasetLevels);
        
        // In helper mode the sliders only show the chosen values. DefaultBoundedRangeModel clamps
        // setValue to 0..100, so a margin above 1.0 appears as 100 on its slider.
        if(getJCheckBoxXCategoryHelper().isSelected()) {
            XCategoryAxisHelper.categoryAxisBestSettings(getJFCXAxis(),
                    nbCats,
                    nbSeries,
                    true,
                    new CategoryItemRenderer[]{getJFCIntervalBarRenderer(), getJFCBarRenderer(), getJFCLevelRenderer()});

            // Only the lower margin is read back, and it is shown on the shared lower/upper
            // slider.
            int lowUpMargins = percentageDoubleToInt(getJFCXAxis().getLowerMargin());
            getSliderLowUpMarginsModel().setValue(lowUpMargins);

            int categoryMargin = percentageDoubleToInt(getJFCXAxis().getCategoryMargin());
            getSliderCategoryMarginModel().setValue(categoryMargin);

            // The item margin shown on the slider is the one from the bar renderer.
            int itemMargin = percentageDoubleToInt(getJFCBarRenderer().getItemMargin());
            getSliderItemMarginModel().setValue(itemMargin);
        } else{
            // The one slider value is written to both axis ends, so in manual mode the two margins
            // are always equal.
            double lowUpMargins = percentageIntToDouble(getSliderLowUpMarginsModel().getValue());
            getJFCXAxis().setLowerMargin(lowUpMargins);
            getJFCXAxis().setUpperMargin(lowUpMargins);

            double categoryMargin = percentageIntToDouble(getSliderCategoryMarginModel().getValue());
            getJFCXAxis().setCategoryMargin(categoryMargin);

            // The same item margin goes to all three renderers, so bars, levels and intervals
            // share the same slot width inside each category.
            double itemMargin = percentageIntToDouble(getSliderItemMarginModel().getValue());
            getJFCBarRenderer().setItemMargin(itemMargin);
            getJFCLevelRenderer().setItemMargin(itemMargin);
            getJFCIntervalBarRenderer().setItemMargin(itemMargin);
        }
    }    

    /**
     * Rounding rather than truncating keeps values exact. For example, 0.29 * 100 is
     * 28.999999999999996 in double arithmetic, which rounds to 29 but would truncate to 28.
     */
    private static int percentageDoubleToInt(double p) {
        return (int) Math.round(p * 100);
    }

    /**
     * Dividing by 100.0 forces floating-point division, so 5 becomes 0.05 and not 0.
     */
    private static double percentageIntToDouble(int p) {
        return p / 100.0;
    }

    /**
     * Creates the plot on first call and ties renderer indexes 0 to 2 to the dataset constants.
     * refreshPlot fills those dataset slots on every refresh.
     */
    private CategoryPlot getJFCPlot() {
        if(jfcPlot == null) {
            jfcPlot = new CategoryPlot();
            jfcPlot.setRenderer(JFC_DATASET_INDEX_INTERVALS, getJFCIntervalBarRenderer());
            jfcPlot.setRenderer(JFC_DATASET_INDEX_BARS, getJFCBarRenderer());
            jfcPlot.setRenderer(JFC_DATASET_INDEX_LEVELS, getJFCLevelRenderer());
            // Render datasets in index order
            jfcPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

            // The domain axis is the shared XCategoryAxis instance. The helper and the sliders
            // change that same object.
            jfcPlot.setDomainAxis(getJFCXAxis());
            jfcPlot.setRangeAxis(new NumberAxis("Value"));

            jfcPlot.setOrientation(PlotOrientation.VERTICAL);
            jfcPlot.setRangeGridlinesVisible(true);
            jfcPlot.setDomainGridlinesVisible(true);

            jfcPlot.setBackgroundPaint(Color.WHITE);
            jfcPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        }
        return jfcPlot;
    }

    /**
     * Builds the shared domain axis. Its starting margins also set the starting slider positions:
     * 0.05 becomes 5 and 0.2 becomes 20.
     */
    private CategoryAxis getJFCXAxis() {
        if(jfcXAxis == null) {
            jfcXAxis = new XCategoryAxis("Category");
            jfcXAxis.setCategoryMargin(0.2);
            jfcXAxis.setLowerMargin(0.05);
            jfcXAxis.setUpperMargin(0.05);
            jfcXAxis.setTickMarkOutsideLength(5.0f);
        }
        return jfcXAxis;
    }

    /**
     * The bar renderer's item margin of 0.4 is the starting value for the other two renderers and
     * for the item margin slider (40).
     */
    private BarRenderer getJFCBarRenderer() {
        if(jfcBarRenderer == null) {
            jfcBarRenderer = new BarRenderer();
            jfcBarRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
            jfcBarRenderer.setBarPainter(new StandardBarPainter());
            jfcBarRenderer.setShadowVisible(false);
            jfcBarRenderer.setItemMargin(.4);
        }
        return jfcBarRenderer;
    }

    /**
     * Only series 0 and 1 get the 2-pixel stroke, and any other series keeps the renderer default.
     * Because this calls getJFCBarRenderer(), the bar renderer is created first if it does not yet
     * exist.
     */
    private LevelRenderer getJFCLevelRenderer() {
        if(jfcLevelRenderer == null) {
            jfcLevelRenderer = new LevelRenderer();
            jfcLevelRenderer.setSeriesStroke(0, new BasicStroke(2f));
            jfcLevelRenderer.setSeriesStroke(1, new BasicStroke(2f));
            jfcLevelRenderer.setItemMargin(getJFCBarRenderer().getItemMargin());
            jfcLevelRenderer.setBaseSeriesVisibleInLegend(false);
        }
        return jfcLevelRenderer;
    }

    /**
     * Translucent blue is used as the base paint, and auto-populate is turned off. Series without
     * their own paint fall back to this one colour instead of getting palette colours, so the
     * intervals show as a faint band behind the other datasets.
     */
    private XIntervalBarRenderer getJFCIntervalBarRenderer() {
        if(jfcIntervalBarRenderer == null) {
            jfcIntervalBarRenderer = new XIntervalBarRenderer();
            jfcIntervalBarRenderer.setBarPainter(new StandardBarPainter());
            jfcIntervalBarRenderer.setShadowVisible(false);
            jfcIntervalBarRenderer.setItemMargin(getJFCBarRenderer().getItemMargin());
            jfcIntervalBarRenderer.setBarOverflow(0.5);
            jfcIntervalBarRenderer.setBasePaint(new Color(0, 0, 255, 64));
            jfcIntervalBarRenderer.setAutoPopulateSeriesPaint(false);
            jfcIntervalBarRenderer.setBaseSeriesVisibleInLegend(false);
        }
        return jfcIntervalBarRenderer;
    }

    /**
     * Any failure while building the layout is printed and ignored, so the frame can still be
     * packed and shown with whatever was added.
     */
    private void initialize() {
        try {
            this.setLayout(new BorderLayout());

            this.add(getJFCChartPanel(), BorderLayout.CENTER);
            this.add(getJPanelControls(), BorderLayout.SOUTH);
        } catch(Throwable t) {
            t.printStackTrace(System.err);
        }
    }

    /**
     * ChartPanel draws at full size only up to 2000 by 1600 pixels. Above that it scales a smaller
     * drawing.
     */
    private ChartPanel getJFCChartPanel() {
        if(jfcChartPanel == null) {
            jfcChartPanel = new ChartPanel(getJFCChart());
            jfcChartPanel.setPreferredSize(new Dimension(1200, 600));
            jfcChartPanel.setMaximumDrawWidth(2000);
            jfcChartPanel.setMaximumDrawHeight(1600);
        }
        return jfcChartPanel;
    }

    /**
     * Building the chart pulls in the plot, and the plot pulls in the axis and all three renderers
     * through their getters.
     */
    private JFreeChart getJFCChart() {
        if(jfcChart == null) {
            jfcChart = new JFreeChart(getJFCPlot());
        }
        return jfcChart;
    }

    /**
     * Lays out a grid of two columns. Row 0 spans both columns and holds the checkbox and
     * spinners. Rows 1 to 3 each pair a fixed-size label with a slider that takes all the extra
     * width.
     */
    private JPanel getJPanelControls() {
        if(jPanelControls == null) {
            jPanelControls = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.WEST;
            jPanelControls.add(getJPanelControlsRow0(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.NONE;
            jPanelControls.add(new JLabel("lower/upperMargins:"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            jPanelControls.add(getJSliderLowUpMargins(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.NONE;
            jPanelControls.add(new JLabel("categoryMargin:"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            jPanelControls.add(getJSliderCategoryMargin(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.fill = GridBagConstraints.NONE;
            jPanelControls.add(new JLabel("itemMargin:"), gbc);
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            jPanelControls.add(getJSliderItemMargin(), gbc);
        }
        return jPanelControls;
    }

    /**
     * FlowLayout keeps the checkbox, the two spinner labels and the two spinners on one line at
     * their preferred sizes.
     */
    private JPanel getJPanelControlsRow0() {
        if(jPanelControlsRow0 == null) {
            jPanelControlsRow0 = new JPanel(new FlowLayout());
            jPanelControlsRow0.add(getJCheckBoxXCategoryHelper());
            jPanelControlsRow0.add(new JLabel("Nb categories:"));
            jPanelControlsRow0.add(getJSpinnerNbCats());
            jPanelControlsRow0.add(new JLabel("Nb series:"));
            jPanelControlsRow0.add(getJSpinnerNbSeries());
        }
        return jPanelControlsRow0;
    }

    /**
     * The checkbox starts unselected, so the chart first opens in manual slider mode.
     */
    private JCheckBox getJCheckBoxXCategoryHelper() {
        if(jCheckBoxXCategoryHelper == null) {
            jCheckBoxXCategoryHelper = new JCheckBox("XCategoryHelper");
            jCheckBoxXCategoryHelper.addActionListener(eventHandler);
        }
        return jCheckBoxXCategoryHelper;
    }

    /**
     * The arguments are initial value 5, minimum 1, maximum 100 and step 1. The same bounds are
     * used for the series spinner.
     */
    private SpinnerNumberModel getSpinnerNbCatsModel() {
        if(spinnerNbCatsModel == null) {
            spinnerNbCatsModel = new SpinnerNumberModel(5, 1, 100, 1);
            spinnerNbCatsModel.addChangeListener(eventHandler);
        }
        return spinnerNbCatsModel;
    }

    private JSpinner getJSpinnerNbCats() {
        if(jSpinnerNbCats == null) {
            jSpinnerNbCats = new JSpinner(getSpinnerNbCatsModel());
        }
        return jSpinnerNbCats;
    }

    private SpinnerNumberModel getSpinnerNbSeriesModel() {
        if(spinnerNbSeriesModel == null) {
            spinnerNbSeriesModel = new SpinnerNumberModel(5, 1, 100, 1);
            spinnerNbSeriesModel.addChangeListener(eventHandler);
        }
        return spinnerNbSeriesModel;
    }

    private JSpinner getJSpinnerNbSeries() {
        if(jSpinnerNbSeries == null) {
            jSpinnerNbSeries = new JSpinner(getSpinnerNbSeriesModel());
        }
        return jSpinnerNbSeries;
    }

    /**
     * Its range is 0 to 100 with extent 0, matching the percentage conversion. The initial value
     * is read from the axis, so the axis is created first if it does not yet exist.
     */
    private BoundedRangeModel getSliderLowUpMarginsModel() {
        if(sliderLowUpMarginsModel == null) {
            sliderLowUpMarginsModel = new DefaultBoundedRangeModel(percentageDoubleToInt(getJFCXAxis().getLowerMargin()), 0, 0, 100);
            sliderLowUpMarginsModel.addChangeListener(eventHandler);
        }
        return sliderLowUpMarginsModel;
    }

    /**
     * Major ticks every 10 give labels at 0, 10, ..., 100. Minor ticks mark each single percent.
     * All three sliders use this same setup.
     */
    private JSlider getJSliderLowUpMargins() {
        if(jSliderLowUpMargins == null) {
            jSliderLowUpMargins = new JSlider(getSliderLowUpMarginsModel());
            jSliderLowUpMargins.setMajorTickSpacing(10);
            jSliderLowUpMargins.setMinorTickSpacing(1);
            jSliderLowUpMargins.setPaintTicks(true);
            jSliderLowUpMargins.setPaintLabels(true);
        }
        return jSliderLowUpMargins;
    }

    /**
     * Starts from the axis category margin, 20 with the default of 0.2.
     */
    private BoundedRangeModel getSliderCategoryMarginModel() {
        if(sliderCategoryMarginModel == null) {
            sliderCategoryMarginModel = new DefaultBoundedRangeModel(percentageDoubleToInt(getJFCXAxis().getCategoryMargin()), 0, 0, 100);
            sliderCategoryMarginModel.addChangeListener(eventHandler);
        }
        return sliderCategoryMarginModel;
    }

    private JSlider getJSliderCategoryMargin() {
        if(jSliderCategoryMargin == null) {
            jSliderCategoryMargin = new JSlider(getSliderCategoryMarginModel());
            jSliderCategoryMargin.setMajorTickSpacing(10);
            jSliderCategoryMargin.setMinorTickSpacing(1);
            jSliderCategoryMargin.setPaintTicks(true);
            jSliderCategoryMargin.setPaintLabels(true);
        }
        return jSliderCategoryMargin;
    }

    /**
     * Starts from the bar renderer's item margin, 40 with the default of 0.4.
     */
    private BoundedRangeModel getSliderItemMarginModel() {
        if(sliderItemMarginModel == null) {
            sliderItemMarginModel = new DefaultBoundedRangeModel(percentageDoubleToInt(getJFCBarRenderer().getItemMargin()), 0, 0, 100);
            sliderItemMarginModel.addChangeListener(eventHandler);
        }
        return sliderItemMarginModel;
    }

    private JSlider getJSliderItemMargin() {
        if(jSliderItemMargin == null) {
            jSliderItemMargin = new JSlider(getSliderItemMarginModel());
            jSliderItemMargin.setMajorTickSpacing(10);
            jSliderItemMargin.setMinorTickSpacing(1);
            jSliderItemMargin.setPaintTicks(true);
            jSliderItemMargin.setPaintLabels(true);
        }
        return jSliderItemMargin;
    }
}
