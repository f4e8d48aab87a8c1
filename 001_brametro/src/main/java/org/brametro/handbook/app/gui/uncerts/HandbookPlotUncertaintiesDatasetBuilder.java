package org.brametro.handbook.app.gui.uncerts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.brametro.handbook.app.gui.plots.HandbookPlotSortBy;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.UncertaintiesPart;
import org.brametro.handbook.domain.plots.UncertaintiesPlotType;
import org.brametro.tools.Stats;

/**
 * Builder of a jFreeChart statistical category dataset (see {@link DefaultStatisticalCategoryDataset})
 * to plot the uncertainties of a list of cases grouped by categories.
 *
 * <p> Actually this class builds a {@link DefaultStatisticalCategoryDataset} (and the corresponding
 * {@link CategoryToolTipGenerator}) to plot the uncertainties of cases (given as a list of 
 * {@link PlotUncertaintyPoint}) grouped by {@link HandbookPlotAxis} categories.
 * 
 * <p> The special {@link HandbookPlotAxis#NONE} categorical axis is not accepted by this builder.
 * The cases are grouped by categories and series and, within each category and series,
 * the mean uncertainty is computed.
 * The dataset then contains one point per category and series.
 *
 *
 * @param <ID>  The types of identifiers used to identify the processed cases (Integer, Class, ...)
 */
public class HandbookPlotUncertaintiesDatasetBuilder<ID> {

	/**
	 * Maximum number of tooltips to provide : if the number of points is
	 * greater than this value the tooltip generator returns null tooltips
	 * to avoid having a very slow graphical interface.
	 */
	private static final int MAX_GENERATED_TOOLTIPS = 1000;
	
	/** Series key when mode is TOTAL. */
	private static final String SINGLE_SERIE_KEY = "SingleSerie";
	
	
	/** Dataset built by this dataset builder. */
	private final DefaultStatisticalCategoryDataset valuesDataset;
	
	/** {@link CategoryToolTipGenerator} for the new dataset. */
	private final CategoryToolTipGenerator tooltipGenerator;
	
	
	
	
	
	/**
	 * Simple record holding useful informations for a data point
	 * to create.
	 */
	private static class DatasetPoint implements Serializable {

		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;


		/**	Mean calculated uncertainty (PCM). */
		private final double value;

		/**	Standard deviation of calculated uncertainties (PCM). */
		private final double stddev;
		
		/** Number of collapsed points in this DatasetPoint. */
		private final int nbCollapsedPoints;
		
		private final double averagedSortingValue;
		
		/**
		 * Builds this record.
		 */
		public DatasetPoint(double value, double stddev, int nbCollapsedPoints, double averagedSortingValue) {
			this.value = value;
			this.stddev = stddev;
			this.nbCollapsedPoints = nbCollapsedPoints;
			this.averagedSortingValue = averagedSortingValue;
		}

		/** Gets the mean calculated uncertainty (PCM). */
		public double getValue() { return value; }

		/** Gets the standard deviation of calculated uncertainties (PCM). */
		public double getStddev() { return stddev; }
		
		/** Gets the number of collapsed points in this DatasetPoint. */
		public int getNbCollapsedPoints() { return nbCollapsedPoints; }

		/** 
		 * Gets the averaged sorting value for the collapsed cases of this point.
		 */
		public double getAveragedSortingValue() { return averagedSortingValue; }
	}
	
	
	
	
	
	/** 
	 * Comparator of categories using their values over all series
	 * (the total series value if present, otherwise the root mean square of the series values). 
	 */
	private static class YValueComparator implements Comparator<Comparable<?>>, Serializable {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		
		/** 
		 * Mapping category -> serie -> dataset point, used to calculate the value
		 * of each category from the mean values of its series.
		 */
		private final Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap;
		
		/**
		 * Builds this comparator.
		 */
		public YValueComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap) {
			this.catsSeriesDatasetPointsMap = catsSeriesDatasetPointsMap;
		}
		
		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			double d1 = getAverageValueOverAllSeries(cat1);
			double d2 = getAverageValueOverAllSeries(cat2);
			return Double.compare(d1, d2);
		}
		
		
		private double getAverageValueOverAllSeries(Comparable<?> cat) {
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = catsSeriesDatasetPointsMap.get(cat);
			double sumSq = 0d;
			// Where a TOTAL series exists its value is returned directly; otherwise the root mean
			// square of the series means is used: 3 and 4 give about 3.54.
			for (Map.Entry<Comparable<?>, DatasetPoint> en : seriesDatasetPointsMap.entrySet()) {
				Comparable<?> key = en.getKey();
				DatasetPoint p = en.getValue();
				if (UncertaintyTypeSet.TOTAL.equals(key) || 
					UncertaintyRegionSet.TOTAL.equals(key)) 
				{
					// cat has already its total over all series
					return p.getValue();
				}
				sumSq += p.getValue() * p.getValue();
			}
			// This divides by the map size; a category always has at least one series when built
			// by the constructor.
			return Math.sqrt(sumSq / (double)seriesDatasetPointsMap.size());
		}
	}
	
	
	
	
	
	/** Comparator of categories using their labels. */
	private static class CategoryComparator implements Comparator<Comparable<?>>, Serializable {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			String s1 = String.valueOf( cat1);
			String s2 = String.valueOf( cat2);
			return s1.compareTo( s2);
		}
	}
	
	
	
	
	
	/** Comparator of categories based on the total nb of points. */
	private static class NbPointsComparator implements Comparator<Comparable<?>>, Serializable {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
		
		private final Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap;
		
		/**
		 * Builds this comparator.
		 */
		public NbPointsComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap) {
			this.catsSeriesDatasetPointsMap = catsSeriesDatasetPointsMap;
		}
		
		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			int nb1 = getTotalNbPointsOverAllSeries(catsSeriesDatasetPointsMap, cat1);
			int nb2 = getTotalNbPointsOverAllSeries(catsSeriesDatasetPointsMap, cat2);
			if (nb1 < nb2)
				return -1;
			if (nb1 > nb2)
				return 1;
			return 0;
		}
		
		/**
		 * Gets the total number of points over all series of the given category.
		 */
		public static int getTotalNbPointsOverAllSeries(
			Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetsPointsMap, 
			Comparable<?> cat) 
		{
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = catsSeriesDatasetsPointsMap.get(cat);
			int total = 0;
			for (DatasetPoint p : seriesDatasetPointsMap.values()) {
				total += p.getNbCollapsedPoints();
			}
			return total;
		}
	}
	
	
	
	/** Comparator of categories based on their average sorting value. */
	private static class NumericalValueComparator implements Comparator<Comparable<?>>, Serializable {
		
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		private final Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetsPointsMap;
		
		public NumericalValueComparator(Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetsPointsMap) {
			this.catsSeriesDatasetsPointsMap = catsSeriesDatasetsPointsMap;
		}
		
		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			double avg1 = getAveragedSortingValue(catsSeriesDatasetsPointsMap, cat1);
			double avg2 = getAveragedSortingValue(catsSeriesDatasetsPointsMap, cat2);
			return Double.compare(avg1, avg2);
		}
		
		/**
		 * Gets the averaged sorting value for the given category.
		 */
		public static double getAveragedSortingValue(
			Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetsPointsMap, 
			Comparable<?> cat) 
		{
			Map<Comparable<?>, DatasetPoint> seriesDatasetsPointsMap = catsSeriesDatasetsPointsMap.get(cat);
			int nb = 0;
			double total = 0d;
			for (DatasetPoint p : seriesDatasetsPointsMap.values()) {
				int n = p.getNbCollapsedPoints();
				total += p.getAveragedSortingValue() * n;
				nb += n;
			}
			// Point counts weight the average, so series holding more cases weigh more.
			return nb > 0 ? total/nb : 0d;
		}
	}
	
	
	
	
	
	/** Tooltip generator for the new dataset. */
	private class TooltipGenerator implements CategoryToolTipGenerator {

		/** 
		 * Mapping category -> serie -> dataset point, used to generate tooltips
		 * by category. 
		 */
		private final Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap;
		
		/** Indicates to display the averaged sorting value (if a sort by value was asked). */
		private final boolean displaySortingValue;
		
		/**
		 * Builds this tooltip generator.
		 * @param catsSeriesDatasetPointsMap  map build by the main class
		 * @param displaySortingValue  indicates to display the averaged sorting value (if a sort by value was asked)
		 */
		public TooltipGenerator(
			Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap, 
			boolean displaySortingValue) 
		{
			this.catsSeriesDatasetPointsMap = catsSeriesDatasetPointsMap;
			this.displaySortingValue = displaySortingValue;
		}
		
		
		@Override
		public String generateToolTip(CategoryDataset dataset, int row, int column) {

			// The limit counts all categories times series: 50 categories by 25 series already
			// goes past 1000 and disables every tooltip.
			int nbCats = valuesDataset.getColumnCount();
			int nbSeries = valuesDataset.getRowCount();
			int nbTooltips = nbCats * nbSeries; 
			if (nbTooltips > MAX_GENERATED_TOOLTIPS) {
				// avoid making interface too slow
				return null;
			}

			Comparable<?> cat = (Comparable<?>) dataset.getColumnKeys().get( column);
			Comparable<?> serie = (Comparable<?>) dataset.getRowKeys().get( row);
			// A category or series with no point yields no tooltip.
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = catsSeriesDatasetPointsMap.get(cat);
			if (seriesDatasetPointsMap == null)
				return null;
			DatasetPoint p = seriesDatasetPointsMap.get(serie);
			if (p == null)
				return null;
			
			/*
			 * generate tooltip
			 */
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(cat);
			// In TOTAL mode the series key is internal and kept out of the tooltip.
			if (! SINGLE_SERIE_KEY.equals(serie))	
				sb.append(" - ").append(serie);		// "- serie" only when not in TOTAL mode
			sb.append("<br>");
			sb.append("mean = ").append(p.getValue()).append("<br>");
			sb.append("std dev = ").append(p.getStddev()).append("<br>");
			sb.append("nb points = ").append(p.getNbCollapsedPoints());
			if (displaySortingValue)
				sb.append("<br>sort = ").append(p.getAveragedSortingValue());
			sb.append("</html>");
			return sb.toString();
		}
		
	}
	

	
	
	
	
	/**
	 * Builds this dataset builder.
	 * <p> The special {@link HandbookPlotAxis#NONE} variable is not accepted as categories axis.
	 * 
	 * @param uncerts   the uncertainties of the cases to plot (cases result of the filtering)
	 * @param categoriesAxis  the variable to use as X axis
	 * @param plotType  plot mode (total or by type/region)
	 * @param part  uncertainties part (NEG, POS or AVG)
	 * @param sortBy  how categories (= X axis values) have to be sorted
	 * @param topN   indicates to display only the N categories of largest values (positive),
	 *                  the N first and last categories (negative) or all (0)
	 * @param nbPointsMin  minimum number of cases to display a category (X value)
	 *                     (0 for no min)
	 */
	public HandbookPlotUncertaintiesDatasetBuilder(
		List<PlotUncertaintyPoint<ID>> uncerts, 
		HandbookPlotAxis<ID> categoriesAxis, 
		UncertaintiesPlotType plotType, 
		UncertaintiesPart part,
		HandbookPlotSortBy sortBy,
		int topN,
		int nbPointsMin) 
	{
		// NONE gives no category value, so it is rejected before any grouping.
		if (categoriesAxis.isNone()) {
			throw new IllegalArgumentException("categoriesAxis is HandbookPlotAxis.NONE");
		}
		
		/*
		 * Map  category -> series -> case key -> list of values (usually only one value)
		 * that can be collapsed in a single plotted data point.
		 */
		Map<Comparable<?>, Map<Comparable<?>, Map<ID, List<Double>>>> catsSeriesCasesValuesMap = new HashMap<>();
		for (PlotUncertaintyPoint<ID> unc : uncerts) {
			
			// get category
			Comparable<?> cat = categoriesAxis.getUncertValue(unc);
			
			// get series key
			Comparable<?> ser;
			switch (plotType) {
			case TOTAL: ser = SINGLE_SERIE_KEY; break;
			case BY_TYPE: ser = unc.getTypeSet(); break;
			case BY_REGION: ser = unc.getRegionSet(); break;
			default: throw new IllegalArgumentException("Unexpected plotType : " + plotType); 
			}

			// get returned value
			double val;
			switch (part) {
			case AVERAGE: val = (unc.getPcmNeg() + unc.getPcmPos())/2d; break;
			case NEG: val = unc.getPcmNeg(); break;
			case POS: val = unc.getPcmPos(); break;
			default: throw new IllegalArgumentException("Unexpected part : " + part); 
			}
			
			// In TOTAL mode a TOTAL-region point is kept only when its case has no other point.
			// Otherwise every N-series case would count twice, and one of the two values would
			// compare the uncertainty with itself.
			if (plotType == UncertaintiesPlotType.TOTAL && 
				UncertaintyRegionSet.TOTAL.equals(unc.getRegionSet())) 
			{
				/*
				 * If we are in TOTAL mode (total series), we take by default only the
				 * points with region sets different from UncertaintyRegionSet.TOTAL :
				 * if we would take all points we would have 2 values for each case
				 * (via points with UncertaintyRegionSet.TOTAL and points with other 
				 * region sets) for any N-series uncertainty (like regional uncertainty) and 
				 * then we would have half points that are errors in prediction 
				 * and half points that compare the N-series uncertainty to 
				 * itself and that are always 0).
				 * 
				 * If a case has ONLY a point with UncertaintyRegionSet.TOTAL
				 * we must keep this point in TOTAL mode (it is for example 
				 * a general uncertainty).
				 */  
				if (! isSingleValue( unc.getKey(), uncerts))
					continue;
			}
			
			Map<Comparable<?>, Map<ID, List<Double>>> seriesMap = catsSeriesCasesValuesMap.get(cat);
			if (seriesMap == null)
				catsSeriesCasesValuesMap.put(cat, seriesMap = new HashMap<Comparable<?>, Map<ID,List<Double>>>());
			Map<ID, List<Double>> casesVals = seriesMap.get(ser);
			if (casesVals == null)
				seriesMap.put(ser, casesVals = new HashMap<ID, List<Double>>());
			// The list is created after the TOTAL filter, so a case whose values are all skipped
			// leaves no empty list in a category.
			List<Double> vals = casesVals.get(unc.getKey());
			if (vals == null)
				casesVals.put(unc.getKey(), vals = new ArrayList<Double>());

			vals.add(val);
		}
		
		
		// build a map to find a case sorting value quickly
		Map<ID, Number> sortingValues = new HashMap<>();
		for (PlotUncertaintyPoint<ID> unc : uncerts) {
			// If a key appears more than once, the last point's sorting value wins.
			sortingValues.put( unc.getKey(), unc.getSortingValue());
		}
		

		/*
		 * Map category -> serie -> DatasetPoint
		 * Collapse points to plot by series .
		 * A single point by series and category is kept.
		 */
		Map<Comparable<?>, Map<Comparable<?>, DatasetPoint>> catsSeriesDatasetPointsMap = new HashMap<>();
		for (Map.Entry<Comparable<?>, Map<Comparable<?>, Map<ID, List<Double>>>> catsEn : catsSeriesCasesValuesMap.entrySet()) {
			Comparable<?> cat = catsEn.getKey();
			Map<Comparable<?>, Map<ID, List<Double>>> seriesMap = catsEn.getValue();
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = new HashMap<>();
			for (Map.Entry<Comparable<?>, Map<ID, List<Double>>> seriesEn : seriesMap.entrySet()) {
				Comparable<?> serie = seriesEn.getKey();
				Map<ID, List<Double>> casesVals = seriesEn.getValue();
				
				List<Double> casesQuadSums = new ArrayList<>(casesVals.size());
				for (List<Double> vals : casesVals.values()) {
					double sumSq = 0d;
					for (Double v : vals) {
						sumSq += v * v;
					}
					// type/region uncerts are added in quadrature for each case
					double quadSum = Math.sqrt(sumSq);
					casesQuadSums.add( quadSum);
				}
				// mean and std dev of plotted point 
				// is computed over all cases of the category
				double[] casesSumsArr = Stats.toArray( casesQuadSums);
				double avg = Stats.mean( casesSumsArr);
				double std = Stats.standardDeviation( casesSumsArr);
				
				int nbCollapsedPoints = casesVals.size();

				double sortingValuesSum = 0d;
				for (ID id : casesVals.keySet()) {
					Number sortingValue = sortingValues.get( id);
					if (sortingValue != null) {
						sortingValuesSum += sortingValue.doubleValue();
					}
				}
				// Cases with no sorting value add 0 but still count in the divisor: sorting values
				// 10 and missing give 5.
				double averagedSortingValue = sortingValuesSum / (double)casesVals.size();
				
				seriesDatasetPointsMap.put(
					serie, new DatasetPoint(avg, std, nbCollapsedPoints, averagedSortingValue));
			}
			catsSeriesDatasetPointsMap.put(cat, seriesDatasetPointsMap);
		}
		
		
		// construct tooltip generator
		tooltipGenerator = new TooltipGenerator(
			catsSeriesDatasetPointsMap, sortBy == HandbookPlotSortBy.OTHER_VALUE);


		/*
		 * Sorting of categories.
		 */
		List<Comparable<?>> cats = new ArrayList<Comparable<?>>( catsSeriesDatasetPointsMap.keySet());
		// first sort them alphabetically
		Collections.sort( cats, new CategoryComparator());
		
		// re-sort them depending on their values
		Comparator<Comparable<?>> comparator;
		switch (sortBy) {
		case AVERAGE_INC  : comparator = new YValueComparator(catsSeriesDatasetPointsMap);	break;
		case AVERAGE_DEC  : comparator = Collections.reverseOrder(
			new YValueComparator(catsSeriesDatasetPointsMap)); break;
		case CATEGORY     : comparator = new CategoryComparator(); 	 	break;
		case NB_POINTS    : comparator = new NbPointsComparator(catsSeriesDatasetPointsMap); break;
		case OTHER_VALUE  : comparator = new NumericalValueComparator(catsSeriesDatasetPointsMap); break;
		default: throw new IllegalStateException("Unexpected sortBy : " + sortBy);
		}
		Collections.sort( cats, comparator);

		
		// The category filter runs after sorting, so the topN selection below applies only to the
		// categories that remain.
		if (nbPointsMin > 0) {
			// remove categories with not enough cases
			List<Comparable<?>> catsToKeep = new ArrayList<>();
			for (Comparable<?> cat : cats) {
				int nb = NbPointsComparator.getTotalNbPointsOverAllSeries(catsSeriesDatasetPointsMap, cat);
				if (nb >= nbPointsMin)
					catsToKeep.add(cat);
			}
			cats = catsToKeep;
		}

		
		// Nothing is cut when topN is 0 or there are not more than |topN| categories.
		if (topN != 0 && 
			cats.size() > Math.abs( topN))
		{
			if (topN > 0) {
				// keep only the topN categories of largest values, at the head for AVERAGE_DEC
				cats = sortBy == HandbookPlotSortBy.AVERAGE_DEC ? cats.subList( 0, topN)
					: cats.subList( cats.size()-topN, cats.size());
			} else { // topN < 0
				// A negative topN is split with the extra one at the top: -5 keeps the first 2 and
				// the last 3.
				int nbBottom = (-topN)/2;
				int nbTop = -topN - nbBottom;
				// keep only the bottomN and topN categories
				List<Comparable<?>> bottom = cats.subList(0, nbBottom);
				List<Comparable<?>> top = cats.subList( cats.size()-nbTop, cats.size());
				cats = bottom;
				// subList is a view backed by cats; addAll on it writes into that backing list
				// while top is a live view of the same list.
				cats.addAll( top);
			}
		}
		
		
		/*
		 * Find series that are the ones remaining for the final categories.
		 */
		SortedSet<Comparable<?>> series = new TreeSet<Comparable<?>>();
		for (Comparable<?> cat : cats) {
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = catsSeriesDatasetPointsMap.get(cat);
			series.addAll( seriesDatasetPointsMap.keySet());
		}
		
		
		/*
		 * Construct the dataset to display.
		 * Use the series covering all the remaining categories.
		 */
		valuesDataset = new DefaultStatisticalCategoryDataset();
		for (Comparable<?> cat : cats) {
			Map<Comparable<?>, DatasetPoint> seriesDatasetPointsMap = catsSeriesDatasetPointsMap.get(cat);
			for (Comparable<?> serie : series) {
				DatasetPoint p = seriesDatasetPointsMap.get(serie);
				if (p != null) {
					valuesDataset.add( p.getValue(), p.getStddev(), serie, cat);
				} else {
					// Missing category and series pairs get null entries so every category has the
					// same set of series.
					valuesDataset.add(null, null, serie, cat);
				}
			}
		}
		
	}
	
	/** Gets the builded statistical category dataset. */
	public DefaultStatisticalCategoryDataset getValuesDataset() { return valuesDataset; }
	
	/** Gets the tooltip generator of the builded dataset. */
	public CategoryToolTipGenerator getTooltipGenerator() { return tooltipGenerator; }
	
	
	
	/** Indicates if the given ID is present once in the given list. */
	private static <ID> boolean isSingleValue(ID id, List<PlotUncertaintyPoint<ID>> uncerts) {
		// Counts every point with this key across all categories, series and region sets; a key
		// absent from the list returns false.
		int nb = 0;
		for (PlotUncertaintyPoint<ID> unc: uncerts) {
			if (id.equals( unc.getKey())) {
				nb++;
			}
		}
		return nb == 1;
	}

	
}
