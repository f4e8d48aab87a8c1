package org.brametro.handbook.app.gui.plots;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.brametro.handbook.HandbookSerialVersionUID;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultIntervalCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.tools.Stats;

/**
 * Utility class to prepare the datasets needed by the handbook plots.
 *
 * @param <ID> the identifiers objects type ; for instance Long if IDs are longs
 */
public class HandbookPlotDatasetsBuilder<ID> {

    /** Logger */
    private static final Logger logger = Logger.getLogger(HandbookPlotDatasetsBuilder.class);

    /** If the final number of tooltips would be above this value, no tooltips are generated */
    private static final int MAX_GENERATED_TOOLTIPS = 1000;

    /** Key for series dataset when only one series is needed. */
    private static final String SINGLE_SERIE_KEY = "SingleSerie";


    /** Dataset of values for the plot bars */
    private final DefaultStatisticalCategoryDataset valuesDataset;
    /** Dataset of uncertainties for the plot error bars */
    private final IntervalCategoryDataset uncertaintiesDataset;
    /** Tooltip generator for the plot bars */
    private final CategoryToolTipGenerator tooltipGenerator;
    /** Overall average of bar values */
    private final double overallBarsAverage;
    /** Overall chi-squared with error bars */
    private final double overallBarsChiSquared;
    /** Overall reduced chi-squared with error bars */
    private final double overallBarsReducedChiSquared;
    /** Overall average of raw points values */
    private final double overallPointsAverage;
    /** Overall chi-squared on raw points */
    private final double overallPointsChiSquared;
    /** Overall reduced chi-squared on raw points */
    private final double overallPointsReducedChiSquared;


    /**
     * Construct a new instance of HandbookPlotDatasetsBuilder from a list of points
     * and using the given axes.
     *
     * @param points the list of points to use to prepare the plot datasets
     * @param categoriesAxis the axis to use for the x-axis categories ; must not be NONE
     * @param seriesAxis the axis to use for the multiple series in categories ; can be NONE
     * if only one serie per category is desired
     * @param sortBy how categories should be sorted
     * @param topN limits the number of displayed categories to the largest topN if
     * positive or to the smallest and largest abs(topN) split in halves if negative ;
     * can be larger than the list size ; zero means no limit
     * @param nbPointsMin the minimum number of points in a category to display it
     */
    public HandbookPlotDatasetsBuilder(List<PlotMeasCalcPoint<ID>> points,
            HandbookPlotAxis<ID> categoriesAxis, HandbookPlotAxis<ID> seriesAxis,
            HandbookPlotSortBy sortBy, int topN, int nbPointsMin) {
        if (categoriesAxis.isNone()) {
            throw new IllegalArgumentException("categoriesAxis is HandbookPlotAxis.NONE");
        }

        long t0 = System.nanoTime();


        /* Prepare points feeding database */
        Map<Comparable<?>, Map<Comparable<?>, PointsArrays>> catsSeriesPointsMap = new HashMap<>();
        // We distribute raw points into categories and series
        for (PlotMeasCalcPoint<ID> pt : points) {
            Comparable<?> cat = categoriesAxis.getPointValue(pt);
            // Without a series axis, every point shares the one series key, which the tooltip
            // recognizes so it can leave the series name out.
            Comparable<?> ser = seriesAxis.isNone() ? SINGLE_SERIE_KEY : seriesAxis.getPointValue(pt);

            Map<Comparable<?>, PointsArrays> seriesPointsMap = catsSeriesPointsMap.get(cat);
            if (seriesPointsMap == null)
                catsSeriesPointsMap.put(cat, seriesPointsMap = new HashMap<>());

            PointsArrays arrays = seriesPointsMap.get(ser);
            if (arrays == null)
                seriesPointsMap.put(ser, arrays = new PointsArrays());

            arrays.add(pt);
        }
        long t1 = System.nanoTime();


        /* Compute values per series and categories */
        Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap =
                                                            new HashMap<>();

        // we calculate values for the plot
        for (Map.Entry<Comparable<?>, Map<Comparable<?>, PointsArrays>> enCat : catsSeriesPointsMap.entrySet()) {
            Comparable<?> cat = enCat.getKey();
            Map<Comparable<?>, PointsArrays> seriesPointsMap = enCat.getValue();

            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap = new HashMap<>();

            for (Map.Entry<Comparable<?>, PointsArrays> enSer : seriesPointsMap.entrySet()) {
                Comparable<?> ser = enSer.getKey();
                PointsArrays arrays = enSer.getValue();

                // Compute mean, standard deviation and uncertainty
                double[] coeAvgVals = arrays.getCoeAvgVals();
                double[] coeRMSUncs = arrays.getCoeRMSUncs();
                double avg = Stats.mean(coeAvgVals);
                double stddev = Stats.standardDeviation(coeAvgVals); // TODO use standardDeviation(weigh)
                double uncertainty = Stats.mean(coeRMSUncs);  // TODO use max, mean(weigh), or std deviation ?
                // nb of collapsed points = nb of points
                int nbCollapsedPoints = arrays.getNbPoints();

                // compute chi-squared ; pay attention to points with zero uncertainty ;
                // they are skipped to avoid dividing by zero
                double chiSquared = 0.0;
                int nbCollapsedPointsWithNonZeroUnc = 0;
                for (int i=0 ; i < coeAvgVals.length ; i++) {
                    final double obs = coeAvgVals[i];
                    final double rmsUnc = coeRMSUncs[i];
                    // Points with zero uncertainty are left out of both the sum and the count, so
                    // they change neither chi-squared nor its degrees of freedom, while avg still
                    // includes them.
                    if (rmsUnc != 0.0) {
                        chiSquared += (obs - avg) * (obs - avg) / (rmsUnc * rmsUnc);
                        nbCollapsedPointsWithNonZeroUnc++;
                    }
                }

                // the degrees of freedom are the number of points minus two
                final double reducedChiSquared
                    = nbCollapsedPointsWithNonZeroUnc > 2 ?
                                            chiSquared / (nbCollapsedPointsWithNonZeroUnc-1 - 1) :
                                            Double.NaN;

                // any sorting value to keep for this series
                double averagedSortingValue = Stats.mean(arrays.getSortingValues());

                // average similarity values into one value
                float averagedSimilarity = Stats.mean(arrays.getSimilarityValues());

                // let's memorize these informations
                seriesDatasetsPointsMap.put(ser,
                        new DatasetsPoint(avg, stddev, uncertainty, nbCollapsedPoints,
                                chiSquared, reducedChiSquared,
                                averagedSortingValue, averagedSimilarity));
            }
            catsSeriesDatasetsPointsMap.put(cat, seriesDatasetsPointsMap);
        }
        long t2 = System.nanoTime();


        /* Tooltip generator */
        this.tooltipGenerator = new TooltipGenerator(catsSeriesDatasetsPointsMap, sortBy);
        long t3 = System.nanoTime();


        /* Categories sorting */
        // keep the ordered list of categories only
        List<Comparable<?>> cats = new ArrayList<>(catsSeriesPointsMap.keySet());
        // Sorting by name first gives a fixed starting order. Collections.sort is stable, so
        // categories that compare equal under the chosen comparator stay in name order.
        Collections.sort(cats, new CategoryComparator());

        Comparator<Comparable<?>> comparator;
        switch (sortBy) {
        case AVERAGE_INC:
            comparator = new YValueComparator(catsSeriesDatasetsPointsMap);
            break;
        case AVERAGE_DEC:
            comparator = Collections.reverseOrder(new YValueComparator(catsSeriesDatasetsPointsMap));
            break;
        case CATEGORY:
            comparator = new CategoryComparator();
            break;
        case NB_POINTS:
            comparator = new NbPointsComparator(catsSeriesDatasetsPointsMap);
            break;
        case OTHER_VALUE:
            comparator = new NumericalValueComparator(catsSeriesDatasetsPointsMap);
            break;
        case SIMILARITY:
            comparator = new SimilarityComparator(catsSeriesDatasetsPointsMap);
            break;
        default:
            throw new IllegalStateException("Unexpected sortBy : " + sortBy);
        }
        // All comparators sort ascending, except AVERAGE_DEC which is the reverse of
        // YValueComparator.
        Collections.sort(cats, comparator);
        // Apply nbPointsMin
        if (nbPointsMin > 0) {
            List<Comparable<?>> catsToKeep = new ArrayList<>();
            for (Comparable<?> cat : cats) {
                int nb = NbPointsComparator.countTotalNbPointsOverAllSeries(catsSeriesDatasetsPointsMap, cat);
                if (nb >= nbPointsMin)
                    catsToKeep.add(cat);
            }
            cats = catsToKeep;
        }
        // Apply topN if > 0, or bottom and top halves if < 0
        if (topN != 0 && cats.size() > Math.abs(topN)) {
            // Positive topN keeps the largest values: the tail of the list, as every comparator
            // sorts ascending, but the head for AVERAGE_DEC, which reverses that.
            if (topN > 0)
                cats = sortBy == HandbookPlotSortBy.AVERAGE_DEC ? cats.subList(0, topN)
                        : cats.subList(cats.size() - topN, cats.size()); // displays the ~topN largest values
            else {
                // A negative topN keeps both ends of the sorted list: for topN = -5, nbBottom = 2
                // and nbTop = 3, so the odd element goes to the top half.
                final int nbBottom = -topN / 2; // -topN/2 displays values in the bottom half
                final int nbTop = -topN - nbBottom; // -topN/2 displays values in the top half
                List<Comparable<?>> bottom = cats.subList(0, nbBottom);
                List<Comparable<?>> top = cats.subList(cats.size() - nbTop, cats.size());
                // subList returns a view backed by the sorted list; addAll on the bottom view
                // inserts the top elements into that backing list right after the bottom ones, so
                // the result is bottom then top. With 10 categories and topN = -5, the backing
                // list becomes the 2 bottom entries, the 3 top entries, then the 8 that were
                // already after the bottom view, and cats, as the view, holds the first 5.
                cats = bottom;
                cats.addAll(top);
            }
        }
        // convert into an array
        Comparable<?>[] catsArray = cats.toArray(new Comparable[0]);
        long t4 = System.nanoTime();


        /* Sort series (SortedSet will sort them, by their text as the categories: an axis may mix
           value kinds, e.g. "-" where a point has no value) */
        SortedSet<Comparable<?>> series = new TreeSet<>(new CategoryComparator());
        for (Comparable<?> cat : cats) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap =
                                                          catsSeriesDatasetsPointsMap.get(cat);
            series.addAll(seriesDatasetsPointsMap.keySet());
        }
        // convert into an array
        Comparable<?>[] seriesArray = series.toArray(new Comparable[0]);
        long t5 = System.nanoTime();


        /* Datasets building */
        // values dataset for the bars
        valuesDataset = new DefaultStatisticalCategoryDataset();
        // Every category and series cell is filled, with nulls where there is no point, so row and
        // column indices match those of the uncertainties dataset built below.
        for (int c=0 ; c < catsArray.length ; c++) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap =
                                                          catsSeriesDatasetsPointsMap.get(catsArray[c]);
            for (int s=0 ; s < seriesArray.length ; s++) {
                DatasetsPoint p = seriesDatasetsPointsMap.get(seriesArray[s]);
                if (p != null)
                    valuesDataset.add(p.getValue(), p.getStddev(), seriesArray[s], catsArray[c]);
                else
                    // add null values so that dataset indices are not shifted
                    valuesDataset.add(null, null, seriesArray[s], catsArray[c]);
            }
        }

        // uncertainties dataset for the error bars
        Double[][] starts = new Double[seriesArray.length][catsArray.length];
        Double[][] ends = new Double[seriesArray.length][catsArray.length];
        for (int c=0 ; c < catsArray.length ; c++) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap =
                                                          catsSeriesDatasetsPointsMap.get(catsArray[c]);
            for (int s=0 ; s < seriesArray.length ; s++) {
                DatasetsPoint p = seriesDatasetsPointsMap.get(seriesArray[s]);
                if (p != null) {
                    double unc = p.getUncertainty();
                    // The error bars are centred on 1 with a width of plus or minus the mean RMS
                    // uncertainty, not on the bar value. An uncertainty of 0.05 gives the interval
                    // [0.95, 1.05].
                    starts[s][c] = 1 - unc;
                    ends[s][c] = 1 + unc;
                } else {
                    starts[s][c] = null;
                    ends[s][c] = null;
                }
            }
        }
        // Rows of starts and ends are indexed by series and columns by category, in the same order
        // as seriesArray and catsArray.
        uncertaintiesDataset = new DefaultIntervalCategoryDataset(seriesArray, catsArray, starts, ends);
        long t6 = System.nanoTime();


        /* Overall values (calculated on the bars mean values) */
        double valuesSum = 0;
        double chiSquaredSum = 0;
        int totalNbCollapsedPoints = 0;
        int nbValues = 0;
        for (int c=0 ; c < catsArray.length ; c++) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap =
                                                          catsSeriesDatasetsPointsMap.get(catsArray[c]);
            for (int s=0 ; s < seriesArray.length ; s++) {
                DatasetsPoint p = seriesDatasetsPointsMap.get(seriesArray[s]);
                if (p != null) {
                    valuesSum += p.getValue();
                    chiSquaredSum += p.getChiSquared();
                    totalNbCollapsedPoints += p.getNbCollapsedPoints();
                    nbValues++;
                }
            }
        }
        // nbValues counts only bars that exist, so empty category and series cells do not pull the
        // average down; with no bars it is NaN.
        overallBarsAverage = nbValues > 0 ?
                valuesSum / nbValues : Double.NaN;
        overallBarsChiSquared = chiSquaredSum;

        // The degrees of freedom here are total collapsed points minus one fitted mean per bar
        // minus one. With 3 bars of 4 points each, ndof = 12 - 3 - 1 = 8; a result of zero or less
        // gives NaN.
        overallBarsReducedChiSquared = totalNbCollapsedPoints - nbValues - 1 > 0 ?
                chiSquaredSum / (totalNbCollapsedPoints - nbValues - 1) : Double.NaN; // ndof = nb_points - nb_fitted_params
        long t7 = System.nanoTime();


        /* Overall values on the raw points */
        int overallPointsNb = 0;
        double overallValuesSum = 0;
        // The raw-point totals use only the categories and series kept after filtering, so they
        // match the bars shown.
        for (Comparable<?> cat : catsArray) {
            Map<Comparable<?>, PointsArrays> seriesPointsMap = catsSeriesPointsMap.get(cat);
            for (Comparable<?> ser : seriesArray) {
                PointsArrays arrays = seriesPointsMap.get(ser);
                if (arrays != null) {
                    double[] coeAvgVals = arrays.getCoeAvgVals();
                    for (int i=0 ; i < coeAvgVals.length ; i++)
                        overallValuesSum += coeAvgVals[i];
                    overallPointsNb += arrays.getNbPoints();
                }
            }
        }
        // This average weights each raw point equally, unlike the bars average, which weights each
        // bar equally.
        overallPointsAverage = overallPointsNb > 0 ? overallValuesSum / overallPointsNb : Double.NaN;

        int overallPointsNbWithNonZeroUnc = 0;
        double overallPointsChiSquaredSum = 0;
        for (Comparable<?> cat : catsArray) {
            Map<Comparable<?>, PointsArrays> seriesPointsMap = catsSeriesPointsMap.get(cat);
            for (Comparable<?> ser : seriesArray) {
                PointsArrays arrays = seriesPointsMap.get(ser);
                if (arrays != null) {
                    double[] coeAvgVals = arrays.getCoeAvgVals();
                    double[] coeRMSUncs = arrays.getCoeRMSUncs();
                    for (int i=0 ; i < coeAvgVals.length ; i++) {
                        final double obs = coeAvgVals[i];
                        final double rmsUnc = coeRMSUncs[i];
                        // pay attention to points with zero uncertainty !
                        if (rmsUnc != 0.0) {
                            // Deviations are measured from the overall raw-point average rather
                            // than from each bar's mean, and points with zero uncertainty are
                            // skipped as they are for each bar.
                            overallPointsChiSquaredSum += (obs - overallPointsAverage)
                                                                * (obs-overallPointsAverage)
                                                                / (rmsUnc * rmsUnc);
                            overallPointsNbWithNonZeroUnc++;
                        }
                    }
                }
            }
        }
        overallPointsChiSquared = overallPointsChiSquaredSum;
        overallPointsReducedChiSquared = overallPointsNbWithNonZeroUnc > 2 ?
                                              overallPointsChiSquared / (overallPointsNbWithNonZeroUnc-1 - 1) :
                                              Double.NaN;
        long t8 = System.nanoTime();


        // Log debugging infos
        if (logger.isDebugEnabled()) {
            logger.debug("HandbookPlotDatasetsBuilder overall values:");
            logger.debug("  bars average=" + overallBarsAverage);
            logger.debug("   pts average=" + overallPointsAverage);
            logger.debug("  bars chi-squared=" + overallBarsChiSquared);
            logger.debug("   pts chi-squared=" + overallPointsChiSquared);
            logger.debug("  bars reduced chi-squared=" + overallBarsReducedChiSquared);
            logger.debug("   pts reduced chi-squared=" + overallPointsReducedChiSquared);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("HandbookPlotDatasetsBuilder timers:");
            logger.debug(String.format("   dispatch points : %8.3f ms", (t1-t0) / 1e6));
            logger.debug(String.format("    compute values : %8.3f ms", (t2-t1) / 1e6));
            logger.debug(String.format("          tooltips : %8.3f ms", (t3-t2) / 1e6));
            logger.debug(String.format("     sort & limits : %8.3f ms", (t4-t3) / 1e6));
            logger.debug(String.format("      build series : %8.3f ms", (t5-t4) / 1e6));
            logger.debug(String.format("    build datasets : %8.3f ms", (t6-t5) / 1e6));
            logger.debug(String.format("    overall values : %8.3f ms", (t7-t6) / 1e6));
            logger.debug(String.format("  overall filtered : %8.3f ms", (t8-t7) / 1e6));
            logger.debug(String.format("             TOTAL : %8.3f ms", (t8-t0) / 1e6));
        }
    }


    /**
     * Get the dataset of values needed to plot bars.
     * The series and categories are already sorted & filtered.
     *
     * @return DefaultStatisticalCategoryDataset
     */
    public DefaultStatisticalCategoryDataset getValuesDataset() {
        return valuesDataset;
    }

    /**
     * Get the dataset of uncertainties needed to plot error bars.
     * The series and categories are already sorted & filtered.
     *
     * @return IntervalCategoryDataset
     */
    public IntervalCategoryDataset getUncertaintiesDataset() {
        return uncertaintiesDataset;
    }

    /**
     * Get the things-to-be-ploted average of bar values.
     *
     * @return double average
     */
    public double getOverallBarsAverage() {
        return overallBarsAverage;
    }

    /**
     * Get the things-to-be-ploted overall chi-squared with error bars.
     *
     * @return double chi-squared
     */
    public double getOverallBarsChiSquared() {
        return overallBarsChiSquared;
    }


    /**
     * Get the things-to-be-ploted overall reduced chi-squared with error bars.
     *
     * @return double reduced chi-squared
     */
    public double getOverallBarsReducedChiSquared() {
        return overallBarsReducedChiSquared;
    }

    /**
     * Get the things-to-be-plotted average of all raw points values we collapsed into bars.
     *
     * @return double average
     */
    public double getOverallPointsAverage() {
        return overallPointsAverage;
    }

    /**
     * Get the things-to-be-ploted overall chi-squared on raw points.
     *
     * @return double chi-squared
     */
    public double getOverallPointsChiSquared() {
        return overallPointsChiSquared;
    }

    /**
     * Get the things-to-be-ploted overall reduced chi-squared on raw points.
     *
     * @return double reduced chi-squared
     */
    public double getOverallPointsReducedChiSquared() {
        return overallPointsReducedChiSquared;
    }

    /**
     * Get the tooltip generator for the Y values plot
     *
     * @return CategoryToolTipGenerator
     */
    public CategoryToolTipGenerator getTooltipGenerator() {
        return tooltipGenerator;
    }





    /** Utility class used while scanning points and accumulating their values */
    private static class PointsArrays {
        /** Initial length */
        private static final int INITIAL_LENGTH = 10;

        /** Average of values at one measurement conditions point */
        private double[] coeAvgVals;
        /** Average RMS uncertainty at one measurement conditions point */
        private double[] coeRMSUncs;
        /** Any sorting value */
        private double[] sortingValues;
        /** Similarity values */
        private float[] similarityValues;
        /** Index of next free slot */
        private int currIndex = 0;

        // Note : the 4 double or float arrays should be equally sized
        //        so a simple int currIndex is enough

        /** Constructor */
        public PointsArrays() {
            this.coeAvgVals = new double[INITIAL_LENGTH];
            this.coeRMSUncs = new double[INITIAL_LENGTH];
            this.sortingValues = new double[INITIAL_LENGTH];
            this.similarityValues = new float[INITIAL_LENGTH];
            this.currIndex = 0;
        }

        /**
         * Add a point in our accumulators.
         */
        public void add(PlotMeasCalcPoint<?> pt) {
            // Growth happens when one slot is left rather than when the arrays are full, so add
            // never writes past the end. With the initial length of 10, growth happens before the
            // tenth point and the arrays become 15 long.
            if (currIndex == coeAvgVals.length - 1) // must always have one free slot
                growth();
            coeAvgVals[currIndex] = pt.getCOverEMean();
            coeRMSUncs[currIndex] = pt.getCOverEUncertaintiesRMS();
            // A point with no sorting value counts as 0 in the averaged sorting value.
            sortingValues[currIndex] = pt.getSortingValue() == null ? 0 : pt.getSortingValue().doubleValue();
            similarityValues[currIndex] = pt.getSimilarityValue();
            currIndex++;
        }

        /** Grow arrays */
        private void growth() {
            // All four arrays are copied to the same new length so one currIndex stays valid for
            // them all.
            int currLength = coeAvgVals.length;
            // The factor 3/2 in integer arithmetic only grows arrays of length 2 or more;
            // INITIAL_LENGTH keeps this true.
            final int newLength = currLength * 3 / 2;
            coeAvgVals = Arrays.copyOf(coeAvgVals, newLength);
            coeRMSUncs = Arrays.copyOf(coeRMSUncs, newLength);
            sortingValues = Arrays.copyOf(sortingValues, newLength);
            similarityValues = Arrays.copyOf(similarityValues, newLength);
        }

        /** Get the number of points */
        public int getNbPoints() {
            return currIndex;
        }

        /** Export as a compact array of the correct size */
        public double[] getCoeAvgVals() {
            return Arrays.copyOf(coeAvgVals, currIndex);
        }

        /** Export as a compact array of the correct size */
        public double[] getCoeRMSUncs() {
            return Arrays.copyOf(coeRMSUncs, currIndex);
        }

        /** Export as a compact array of the correct size */
        public double[] getSortingValues() {
            return Arrays.copyOf(sortingValues, currIndex);
        }

        /** Export as a compact array of the correct size */
        public float[] getSimilarityValues() {
            return Arrays.copyOf(similarityValues, currIndex);
        }
    }


    /** Small collection of values and uncertainty we get for each displayed point of the plot */
    private static class DatasetsPoint implements Serializable  {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private final double value;
        private final double stddev;
        private final double uncertainty;
        private final int nbCollapsedPoints;
        private final double chiSquared;
        private final double reducedChiSquared;
        private final double averagedSortingValue;
        private final float averagedSimilarity;

        public DatasetsPoint(double value, double stddev,
                double uncertainty, int nbCollapsedPoints,
                double chiSquared, double reducedChiSquared,
                double averagedSortingValue, float averagedSimilarity) {
            this.value = value;
            this.stddev = stddev;
            this.uncertainty = uncertainty;
            this.nbCollapsedPoints = nbCollapsedPoints;
            this.chiSquared = chiSquared;
            this.reducedChiSquared = reducedChiSquared;
            this.averagedSortingValue = averagedSortingValue;
            this.averagedSimilarity = averagedSimilarity;
        }

        public double getValue() {
            return value;
        }

        public double getStddev() {
            return stddev;
        }

        public double getUncertainty() {
            return uncertainty;
        }

        public int getNbCollapsedPoints() {
            return nbCollapsedPoints;
        }

        public double getChiSquared() {
            return chiSquared;
        }

        public double getReducedChiSquared() {
            return reducedChiSquared;
        }

        public double getAveragedSortingValue() {
            return averagedSortingValue;
        }

        public float getAveragedSimilarity() {
            return averagedSimilarity;
        }
    }


    /** Comparator of categories by average value over all their series */
    private static class YValueComparator implements Comparator<Comparable<?>>, Serializable {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private final Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap;

        public YValueComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap) {
            this.catsSeriesDatasetsPointsMap = catsSeriesDatasetsPointsMap;
        }

        @Override
        public int compare(Comparable<?> cat1, Comparable<?> cat2) {
            double d1 = getAverageValueOverAllSeries(cat1);
            double d2 = getAverageValueOverAllSeries(cat2);
            return Double.compare(d1, d2);
        }

        private double getAverageValueOverAllSeries(Comparable<?> cat) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap = catsSeriesDatasetsPointsMap.get(cat);
            double sum = 0;
            for (DatasetsPoint p : seriesDatasetsPointsMap.values())
                sum += p.getValue();
            // Averages the bar values over the series present in this category, so each series
            // counts once whatever its number of points.
            return sum / seriesDatasetsPointsMap.size();
        }
    }


    /** Comparator of categories by string */
    private static class CategoryComparator implements Comparator<Comparable<?>>, Serializable {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        @Override
        public int compare(Comparable<?> cat1, Comparable<?> cat2) {
            // Compares the text forms of the categories, so numeric categories sort as text: "10"
            // comes before "9".
            String s1 = String.valueOf(cat1);
            String s2 = String.valueOf(cat2);
            return s1.compareTo(s2);
        }
    }


    /** Comparator of categories by number of points */
    private static class NbPointsComparator implements Comparator<Comparable<?>>, Serializable {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private final Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap;

        public NbPointsComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap) {
            this.catsSeriesDatasetsPointsMap = catsSeriesDatasetsPointsMap;
        }

        @Override
        public int compare(Comparable<?> cat1, Comparable<?> cat2) {
            int nb1 = getTotalNbPointsOverAllSeries(cat1);
            int nb2 = getTotalNbPointsOverAllSeries(cat2);
            // Compares in ascending order of total point count over all series of the category.
            if (nb1 < nb2)
                return -1;
            if (nb1 > nb2)
                return 1;
            return 0;
        }

        private int getTotalNbPointsOverAllSeries(Comparable<?> cat) {
            return countTotalNbPointsOverAllSeries(catsSeriesDatasetsPointsMap, cat);
        }

        /**
         * Also used by the constructor to apply nbPointsMin, so the filter and this sort count
         * points the same way.
         */
        public static int countTotalNbPointsOverAllSeries(
                Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap,
                Comparable<?> cat) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap = catsSeriesDatasetsPointsMap.get(cat);
            int total = 0;
            for (DatasetsPoint p : seriesDatasetsPointsMap.values())
                total += p.getNbCollapsedPoints();
            return total;
        }
    }


    /**
     * Comparator of categories by an averaged value of their series points.
     */
    private static abstract class AbstractValueComparator implements Comparator<Comparable<?>>, Serializable {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private final Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap;

        public AbstractValueComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap) {
            this.catsSeriesDatasetsPointsMap = catsSeriesDatasetsPointsMap;
        }

        @Override
        public int compare(Comparable<?> cat1, Comparable<?> cat2) {
            double avg1 = getAveragedSortingValue(cat1);
            double avg2 = getAveragedSortingValue(cat2);
            return Double.compare(avg1, avg2);
        }

        /** Get this category mean sorting value across all its series points */
        private double getAveragedSortingValue(Comparable<?> cat) {
            Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap = catsSeriesDatasetsPointsMap.get(cat);
            int nb = 0;
            double total = 0;
            for (DatasetsPoint p : seriesDatasetsPointsMap.values()) {
                final int n = p.getNbCollapsedPoints();
                total += getPointsAveragedValue(p) * n;
                nb += n;
            }
            // Each series' averaged value is weighted by its number of points. A category with no
            // points sorts as 0.
            return nb > 0 ? total / nb : 0;
        }

        /** Get the correct type of averaged sorting values */
        public abstract double getPointsAveragedValue(DatasetsPoint p);
    }


    /**
     * Comparator of categories by their numerical sorting value.
     */
    private static class NumericalValueComparator extends AbstractValueComparator {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private NumericalValueComparator(
                Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap) {
            super(catsSeriesDatasetsPointsMap);
        }

        /** Get the correct type of averaged sorting values */
        @Override
        public double getPointsAveragedValue(DatasetsPoint p) {
            return p.getAveragedSortingValue();
        }
    }


    /**
     * Comparator of categories by their similarity value.
     */
    private static class SimilarityComparator extends AbstractValueComparator {
        public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

        private SimilarityComparator(
                Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap) {
            super(catsSeriesDatasetsPointsMap);
        }

        /** Get the correct type of averaged sorting values */
        @Override
        public double getPointsAveragedValue(DatasetsPoint p) {
            return p.getAveragedSimilarity();
        }
    }


    /** Custom tooltip generator to have interesting stats in tooltips */
    private class TooltipGenerator implements CategoryToolTipGenerator {
        private final Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap;
        private final HandbookPlotSortBy sortBy;
        private final DecimalFormat df = new DecimalFormat("0.00");

        public TooltipGenerator(
                Map<Comparable<?>, Map<Comparable<?>, DatasetsPoint>> catsSeriesDatasetsPointsMap,
                HandbookPlotSortBy sortBy) {
            this.catsSeriesDatasetsPointsMap = catsSeriesDatasetsPointsMap;
            this.sortBy = sortBy;
        }

        @Override
        public String generateToolTip(CategoryDataset dataset, int row, int column) {
            // limit the number of generated tooltips to avoid problems
            final int nbCats = valuesDataset.getColumnCount();
            final int nbSeries = valuesDataset.getRowCount();
            final int nbTooltips = nbCats * nbSeries;
            if (nbTooltips > MAX_GENERATED_TOOLTIPS)
                return null;

            // extract series & category
            final Comparable<?> cat = (Comparable<?>) dataset.getColumnKeys().get(column);
            final Comparable<?> serie = (Comparable<?>) dataset.getRowKeys().get(row);
            final Map<Comparable<?>, DatasetsPoint> seriesDatasetsPointsMap = catsSeriesDatasetsPointsMap.get(cat);
            // Returns null for cells with no data, so empty cells have no tooltip.
            if (seriesDatasetsPointsMap == null)
                return null;
            final DatasetsPoint p = seriesDatasetsPointsMap.get(serie);
            if (p == null)
                return null;

            // now create the tooltip
            final StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append(cat);
            if (!SINGLE_SERIE_KEY.equals(serie))
                sb.append(" - ").append(serie);
            sb.append("<br>mean = ").append(p.getValue());
            sb.append("<br>std dev = ").append(p.getStddev());
            sb.append("<br>nb points = ").append(p.getNbCollapsedPoints());
            double redChiSq = p.getReducedChiSquared();
            // Reduced chi-squared is NaN when there are too few points with non-zero uncertainty,
            // and infinite when a finite sum is divided by zero; either way it is not shown.
            if (!Double.isNaN(redChiSq) && !Double.isInfinite(redChiSq))
                sb.append("<br>reduced chi-squared = ").append(df.format(redChiSq));
            // The averaged sort value or similarity is shown only when it is the value being
            // sorted on.
            if (sortBy == HandbookPlotSortBy.OTHER_VALUE)
                sb.append("<br>sort = ").append(p.getAveragedSortingValue());
            if (sortBy == HandbookPlotSortBy.SIMILARITY)
                sb.append("<br>avg similarity = ").append(p.getAveragedSimilarity());
            sb.append("</html>");
            return sb.toString();
        }
    }
}
