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
 * Dataset for histogram (horizontal bars) of uncertainties.
 * 
 * */
public class HandbookPlotUncertaintiesCategoryDataset<ID> extends
		DefaultStatisticalCategoryDataset implements CategoryToolTipGenerator {

	private static final String SINGLE_SERIE_KEY = "SingleSerie";

	/** Map[category key, map[series key, nb points]] */
	private final Map<Comparable<?>, Map<Comparable<?>, Integer>>	catsSeriesNbPointsMap;
	private final List<Comparable<?>>								categories, series;

	/**
	 * Simple inner class to compare two category keys according to their
	 * respective y values from a Map<category key, y value>.
	 * **/
	private static class YValueComparator implements Comparator<Comparable<?>> {

		private final Map<Comparable<?>, Double>	catsYMap;

		public YValueComparator(Map<Comparable<?>, Double> catsYMap) {
			this.catsYMap = catsYMap;
		}

		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			Double d1 = catsYMap.get(cat1);
			Double d2 = catsYMap.get(cat2);
			// Throws NullPointerException if either key is missing from the map; every sorted
			// category has an entry because the map is filled for each key of the average map.
			return d1.compareTo(d2);
		}
	}

	/**
	 * Simple inner Class to compare two categories according to their string
	 * representations.
	 * **/
	private static class CategoryComparator implements
			Comparator<Comparable<?>>, Serializable {

		public static final long	serialVersionUID	= HandbookSerialVersionUID.SERIAL_VERSION_UID;

		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			String s1 = String.valueOf(cat1);
			String s2 = String.valueOf(cat2);
			// Sorts on String.valueOf, so numeric keys order lexically, e.g. "10" before "9", and
			// null sorts as "null".
			return s1.compareTo(s2);
		}
	}

	/**
	 * Simple inner class to compare two category keys according to their
	 * respective number of points from a Map<category key, nb points>.
	 */
	private static class NbPointsComparator implements Comparator<Comparable<?>> {

		private final Map<Comparable<?>, Integer>	catsNbPointsMap;

		public NbPointsComparator(Map<Comparable<?>, Integer> catsNbPointsMap) {
			this.catsNbPointsMap = catsNbPointsMap;
		}

		@Override
		public int compare(Comparable<?> cat1, Comparable<?> cat2) {
			Integer nb1 = catsNbPointsMap.get(cat1);
			Integer nb2 = catsNbPointsMap.get(cat2);
			// Same precondition as YValueComparator: both keys must be present in the map.
			return nb1.compareTo(nb2);
		}
	}

	/**
	 * Builds the graphic dataset of uncertainties.
	 * 
	 * @param uncerts points of uncertainties
	 * @param categoriesAxis to use for the X axis
	 * @param plotType to use
	 * @param topN keep only the last N categories of the sorted order
	 * @param nbPointsMin min number of points in a category to keep it in the
	 *        dataset
	 * @param sortBy sort category keys
	 * @param part use the positive or negative or mean part of uncertainties
	 * **/
	public HandbookPlotUncertaintiesCategoryDataset(
			List<PlotUncertaintyPoint<ID>> uncerts,
			HandbookPlotAxis<ID> categoriesAxis,
			UncertaintiesPlotType plotType, UncertaintiesPart part,
			HandbookPlotSortBy sortBy, int topN, int nbPointsMin) {

		// Map[category key, map[series key, map[case key, list of values]]]
		Map<Comparable<?>, Map<Comparable<?>, Map<ID, List<Double>>>> catsSeriesCasesValuesMap = new HashMap<Comparable<?>, Map<Comparable<?>, Map<ID, List<Double>>>>();

		// First we fill the previous map with values for each case and category
		// and series
		for (PlotUncertaintyPoint<ID> unc : uncerts) {
			// We use the appropriate axis
			Comparable<?> cat = categoriesAxis.getUncertValue(unc);
			Comparable<?> serie;
			switch (plotType) {
				case TOTAL:
					// One shared key gathers all points of a category into a single series; the
					// tooltip relies on this key to omit the series name.
					serie = SINGLE_SERIE_KEY; // single default series
					break;
				case BY_TYPE:
					serie = unc.getTypeSet();
					break;
				case BY_REGION:
					serie = unc.getRegionSet();
					break;
				default:
					throw new IllegalArgumentException("Unexpected plotType : "
							+ plotType);
			}
			// We compute the appropriate value according to the required part
			// of the uncertainty
			double val;
			switch (part) {
				case AVERAGE:
					// The mean of both parts, e.g. neg 2 and pos 4 give 3.
					val = (unc.getPcmNeg() + unc.getPcmPos()) / 2.;
					break;
				case NEG:
					val = unc.getPcmNeg();
					break;
				case POS:
					val = unc.getPcmPos();
					break;
				default:
					throw new IllegalArgumentException("Unexpected part : "
							+ part);
			}
			Map<Comparable<?>, Map<ID, List<Double>>> seriesMap = catsSeriesCasesValuesMap
					.get(cat);
			if (seriesMap == null) {
				// Nested maps are created lazily so that only category, series and case
				// combinations that occur get entries.
				catsSeriesCasesValuesMap.put(cat, seriesMap = new HashMap<Comparable<?>, Map<ID, List<Double>>>());
			}
			Map<ID, List<Double>> casesVals = seriesMap.get(serie);
			if (casesVals == null) {
				seriesMap.put(serie,
						casesVals = new HashMap<ID, List<Double>>());
			}
			List<Double> vals = casesVals.get(unc.getKey());
			if (vals == null) {
				casesVals.put(unc.getKey(), vals = new ArrayList<Double>());
			}
			// We add the value here.
			// For the total series, a point of the total uncert region is only
			// used when it is the single point for its key (the case entry is
			// still created otherwise)
			if (plotType != UncertaintiesPlotType.TOTAL
					|| !UncertaintyRegionSet.TOTAL.equals(unc.getRegionSet())
					|| isSingleValue(unc.getKey(), uncerts)) {
				// A TOTAL-region point is skipped when its key has other points, yet its case
				// entry stays, so it still counts as a case with quadratic sum 0 and pulls the
				// mean down.
				vals.add(val);
			}
		}

		// Map that will contain average values for every kind of series boxes
		// of
		// a given category: Map[category key, map[series key : average value]]
		Map<Comparable<?>, Map<Comparable<?>, Double>> catsSeriesAvgMap = new HashMap<Comparable<?>, Map<Comparable<?>, Double>>();

		// Same but for standard deviations
		Map<Comparable<?>, Map<Comparable<?>, Double>> catsSeriesStdMap = new HashMap<Comparable<?>, Map<Comparable<?>, Double>>();

		// Dealing with the cases
		SortedSet<Comparable<?>> seriesSet = new TreeSet<Comparable<?>>(); // to
																			// have
																			// a
																			// sorted
																			// set
																			// of
																			// series
																			// keys

		this.catsSeriesNbPointsMap = new HashMap<Comparable<?>, Map<Comparable<?>, Integer>>();

		// Series keys are collected into a TreeSet, so they must be mutually comparable; mixing
		// the single key with set keys would fail, which cannot happen because plotType fixes one
		// kind per dataset.
		for (Map.Entry<Comparable<?>, Map<Comparable<?>, Map<ID, List<Double>>>> catsEn : catsSeriesCasesValuesMap
				.entrySet()) {
			Comparable<?> cat = catsEn.getKey(); // category
			Map<Comparable<?>, Map<ID, List<Double>>> seriesMap = catsEn
					.getValue();
			Map<Comparable<?>, Double> seriesAvgMap;
			catsSeriesAvgMap.put(cat, seriesAvgMap = new HashMap<Comparable<?>, Double>());
			Map<Comparable<?>, Double> seriesStdMap;
			catsSeriesStdMap.put(cat, seriesStdMap = new HashMap<Comparable<?>, Double>());

			// Now we compute the global average of all cases for each series
			for (Map.Entry<Comparable<?>, Map<ID, List<Double>>> seriesEn : seriesMap
					.entrySet()) {
				Comparable<?> serie = seriesEn.getKey(); // series key
				Map<ID, List<Double>> casesVals = seriesEn.getValue();
				seriesSet.add(serie);

				// Compute the quadratic sum for each case of the current
				// series,
				// and we collect them in an array
				List<Double> casesQuadSums = new ArrayList<Double>();
				for (List<Double> vals : casesVals.values()) { // list of values
																// for a given
																// case of the
																// category and
																// series
					double quadSum = 0;
					double sumSq = 0;
					for (Double v : vals) {
						sumSq += v * v;
					}
					// Each case collapses to the root of its sum of squares, e.g. values 3 and 4
					// give 5; the series average is then taken over cases, not over raw points.
					quadSum = Math.sqrt(sumSq);
					casesQuadSums.add(quadSum);
				}
				// All right! We can now compute the average value of this array
				double[] casesSumsArr = Stats.toArray(casesQuadSums);
				// A series whose cases have one value each still yields a mean; the standard
				// deviation for a single case depends on Stats.
				double avg = Stats.mean(casesSumsArr);
				// same for standard deviation
				double std = Stats.standardDeviation(casesSumsArr);
				// Member that keep these values
				seriesAvgMap.put(serie, avg);
				seriesStdMap.put(serie, std);

				// We compute the nb of PLOT POINTS* that were considered in the
				// mean and std dev calculation (i.e. the number of cases)
				// *NOT uncert points
				Map<Comparable<?>, Integer> seriesNbPointsMap = catsSeriesNbPointsMap
						.get(cat);
				if (seriesNbPointsMap == null) {
					catsSeriesNbPointsMap.put(cat,
							seriesNbPointsMap = new HashMap<Comparable<?>, Integer>());
				}
				Integer nb = seriesNbPointsMap.get(serie);
				// Counts case keys, not uncertainty points: three points sharing one key add 1,
				// and a key whose values were all skipped still adds 1.
				int nbPointsToAdd = casesVals.size(); // number of case keys in
														// the map
				seriesNbPointsMap.put(serie, nb == null ? nbPointsToAdd : nb
						+ nbPointsToAdd);
			}
		}

		// We compute the total average point for each category, used to sort
		// the categories
		Map<Comparable<?>, Double> catsAvgTotalMap = new HashMap<Comparable<?>, Double>();

		// We also compute the total number of points for each category
		// that will be use for the "NbPointsComparator"
		Map<Comparable<?>, Integer> catsNbPointsMap = new HashMap<Comparable<?>, Integer>();

		for (Map.Entry<Comparable<?>, Map<Comparable<?>, Double>> catsEn : catsSeriesAvgMap
				.entrySet()) {
			Comparable<?> cat = catsEn.getKey();
			Map<Comparable<?>, Double> seriesMap = catsEn.getValue();
			Double totalAvg;
			switch (plotType) {
				case TOTAL:
					totalAvg = seriesMap.get(SINGLE_SERIE_KEY);
					break;
				case BY_TYPE:
					totalAvg = seriesMap.get(UncertaintyTypeSet.TOTAL);
					break;
				case BY_REGION:
					totalAvg = seriesMap.get(UncertaintyRegionSet.TOTAL);
					break;
				default:
					throw new IllegalArgumentException("Unexpected plotType : "
							+ plotType);
			}
			// A category with no TOTAL series, which is always the case for BY_TYPE or BY_REGION
			// when no point carries the TOTAL set, sorts as if its average were 0.
			catsAvgTotalMap.put(cat, totalAvg == null ? new Double(0)
					: totalAvg);

			// Never null here, because every category in the average map also received a
			// point-count entry in the same loop.
			Map<Comparable<?>, Integer> seriesNbPointsMap = catsSeriesNbPointsMap
					.get(cat);
			int catTotalNbPoints = 0;
			// The category total adds up case counts over all series, so a case appearing in
			// several series is counted once per series.
			for (Integer nb : seriesNbPointsMap.values()) {
				catTotalNbPoints += nb;
			}
			catsNbPointsMap.put(cat, catTotalNbPoints);
		}

		// Now we sort the category keys according to the required way
		Comparator<Comparable<?>> comparator;
		switch (sortBy) {
			case AVERAGE_INC:
				comparator = new YValueComparator(catsAvgTotalMap);
				break;
			case AVERAGE_DEC:
				// Reversed order puts the largest total averages first.
				comparator = Collections
						.reverseOrder(new YValueComparator(catsAvgTotalMap));
				break;
			case CATEGORY:
				comparator = new CategoryComparator();
				break;
			case NB_POINTS:
				// Reversed so that categories with the most cases come first.
				comparator = Collections.reverseOrder(new NbPointsComparator(
						catsNbPointsMap));
				break;
			default:
				throw new IllegalStateException("Unexpected sortBy : " + sortBy);
		}
		List<Comparable<?>> categoriesTmp = new ArrayList<Comparable<?>>(
				catsSeriesAvgMap.keySet());
		Collections.sort(categoriesTmp, comparator);
		// Series are kept in their natural sorted order, independent of sortBy.
		this.series = new ArrayList<Comparable<?>>(seriesSet);

		// If necessary, we only keep the categories that have at least a
		// given number of points
		if (nbPointsMin > 0) {
			List<Comparable<?>> catsToKeep = new ArrayList<Comparable<?>>();
			for (Comparable<?> cat : categoriesTmp) {
				int nb = catsNbPointsMap.get(cat);
				// Applied after sorting, so the order of the kept categories is unchanged;
				// nbPointsMin of 0 or less keeps every category.
				if (nb >= nbPointsMin) {
					catsToKeep.add(cat);
				}
			}
			categoriesTmp = catsToKeep;
		}

		// If necessary, we only keep the last N categories of the sorted list
		if (topN > 0 && categoriesTmp.size() > topN) {
			// Keeps the tail of the sorted list, so with AVERAGE_INC the N largest averages
			// survive and with NB_POINTS, which sorts descending, the N smallest counts survive;
			// the result is a view backed by the filtered list.
			categoriesTmp = categoriesTmp.subList(categoriesTmp.size() - topN,
					categoriesTmp.size());
		}
		this.categories = categoriesTmp;

		// Now we can feed the stat dataset
		for (Comparable<?> cat : this.categories) {
			Map<Comparable<?>, Double> seriesAvgMap = catsSeriesAvgMap
					.get(cat);
			Map<Comparable<?>, Double> seriesStdMap = catsSeriesStdMap
					.get(cat);
			for (Comparable<?> serie : this.series) {
				Double avgD = seriesAvgMap.get(serie);
				Double stdD = seriesStdMap.get(serie);
				// Every category gets a cell for every series; a series absent from a category is
				// stored as NaN so row and column keys stay rectangular.
				double avg = avgD == null ? Double.NaN : avgD;
				double std = stdD == null ? Double.NaN : stdD;
				this.add(avg, std, serie, cat);
			}
		}
	}

	/**
	 * @return  categories keys sorted accordingly to the 'sortBy' argument of the constructor
	 */
	public List<Comparable<?>> getCategories() {
		return this.categories;
	}

	/**
	 * @return series keys
	 */
	public List<Comparable<?>> getSeries() {
		return this.series;
	}

	/** Whether the given id is associated to a single point (only 1) or more */
	private boolean isSingleValue(ID id,
			List<PlotUncertaintyPoint<ID>> uncerts) {
		int nb = 0;
		for (PlotUncertaintyPoint<ID> unc : uncerts) {
			// A linear scan over all points per call, so the build loop is quadratic in the number
			// of points.
			if (id.equals(unc.getKey())) {
				nb++;
			}
		}
		return nb == 1;
	}

	@Override
	public String generateToolTip(CategoryDataset dataset, int row, int column) {
		HandbookPlotUncertaintiesCategoryDataset<?> dset = (HandbookPlotUncertaintiesCategoryDataset<?>) dataset;
		Comparable<?> cat = (Comparable<?>) dset.getColumnKeys().get(column);
		Comparable<?> serie = (Comparable<?>) dset.getRowKeys().get(row);
		// A category dropped by the filters still has counts here, so the tooltip shows only for
		// keys never seen during building.
		if (this.catsSeriesNbPointsMap.get(cat) == null)
			return "";
		Integer nbPoints = this.catsSeriesNbPointsMap.get(cat).get(serie);
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append(cat);
		if (!SINGLE_SERIE_KEY.equals(serie)) {
			sb.append(" - ").append(serie);
		}
		sb.append("<br>");
		sb.append("mean = ").append(dset.getMeanValue(serie, cat)).append("<br>");// use
																					// DefaultStatisticalCategoryDataset
		sb.append("std dev = ").append(dset.getStdDevValue(serie, cat))
				.append("<br>");// use DefaultStatisticalCategoryDataset
		// Shows the number of cases, matching the count used for the mean and standard deviation,
		// not the raw point count.
		sb.append("nb points = ").append(nbPoints);
		sb.append("</html>");
		return sb.toString();
	}


}
