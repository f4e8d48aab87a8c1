/*
 * Checks how the uncertainty dataset builder turns uncertainty points into a one-row statistical
 * category dataset. Five points over three cases are built once and then run through the builder
 * three ways: by case with a decreasing sort, the same with a top count of 2, and by region with a
 * category sort. The expected means check that a case's components add in quadrature and that a
 * Total-region point is used only when its case has nothing else.
 */
package org.brametro.handbook.app.gui.uncerts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.brametro.handbook.app.gui.plots.HandbookPlotSortBy;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.domain.plots.UncertaintiesPart;
import org.brametro.handbook.domain.plots.UncertaintiesPlotType;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.junit.jupiter.api.Test;

class HandbookPlotUncertaintiesDatasetBuilderTest {

	/** One category per case: "C" and the case id. */
	private static final HandbookPlotAxis<Integer> CASE_AXIS = new HandbookPlotAxis<Integer>("Case") {
		@Override
		public Comparable<?> getPointValue(PlotMeasCalcPoint<Integer> point) {
			// The builder here gets only uncertainty points, so the measured or calculated point
			// value is never needed.
			return null;
		}

		@Override
		public Comparable<?> getUncertValue(PlotUncertaintyPoint<Integer> point) {
			return "C" + point.getKey();
		}
	};

	/**
	 * A non-Total region set shared by the component points, so that case 1 has two components to
	 * combine.
	 */
	private static final UncertaintyRegionSet CORE = new UncertaintyRegionSet(501, "Core / reflector");

	/**
	 * The same pcm value fills both numeric constructor arguments, so the test holds whichever of
	 * them the builder reads.
	 */
	private static PlotUncertaintyPoint<Integer> point(int id, UncertaintyRegionSet regionSet, double pcm) {
		return new PlotUncertaintyPoint<>(id, null, regionSet, pcm, pcm, null);
	}

	/**
	 * The total of a case adds its components in quadrature; a Total-region point counts only for a
	 * case that has no other; the top N are the largest.
	 */
	@Test
	void totalAddsTheComponentsAndKeepsALoneTotalRegionPoint() {
		// Expected totals: case 1 is sqrt(3² + 4²) = 5 and its own Total point of 5 is dropped;
		// case 2 has only its Total point, so 2; case 3 is 1.
		List<PlotUncertaintyPoint<Integer>> points = List.of(point(1, CORE, 3), point(1, CORE, 4), point(1, UncertaintyRegionSet.TOTAL, 5),
				point(2, UncertaintyRegionSet.TOTAL, 2), point(3, CORE, 1));

		// With a top count of 0, all three cases come back.
		DefaultStatisticalCategoryDataset ds = new HandbookPlotUncertaintiesDatasetBuilder<>(points, CASE_AXIS, UncertaintiesPlotType.TOTAL,
				UncertaintiesPart.AVERAGE, HandbookPlotSortBy.AVERAGE_DEC, 0, 0).getValuesDataset();
		// Sorting 5, 2, 1 in decreasing order keeps C1, C2, C3.
		assertEquals(List.of("C1", "C2", "C3"), ds.getColumnKeys());
		assertEquals(5.0, ds.getMeanValue(0, 0).doubleValue(), 1e-9);
		assertEquals(2.0, ds.getMeanValue(0, 1).doubleValue(), 1e-9);

		// the top 2 of a decreasing sort are the two largest
		assertEquals(List.of("C1", "C2"), new HandbookPlotUncertaintiesDatasetBuilder<>(points, CASE_AXIS, UncertaintiesPlotType.TOTAL,
				UncertaintiesPart.AVERAGE, HandbookPlotSortBy.AVERAGE_DEC, 2, 0).getValuesDataset().getColumnKeys());

		// by region, the Total-region point that case 1 leaves out counts nowhere
		HandbookPlotAxis<Integer> regionAxis = new HandbookPlotAxis<Integer>("Region") {
			@Override
			public Comparable<?> getPointValue(PlotMeasCalcPoint<Integer> point) {
				return null;
			}

			@Override
			public Comparable<?> getUncertValue(PlotUncertaintyPoint<Integer> point) {
				return point.getRegionSet();
			}
		};
		ds = new HandbookPlotUncertaintiesDatasetBuilder<>(points, regionAxis, UncertaintiesPlotType.TOTAL, UncertaintiesPart.AVERAGE,
				HandbookPlotSortBy.CATEGORY, 0, 0).getValuesDataset();
		// The TOTAL column holds only case 2's value of 2, because case 1's Total point was left
		// out.
		assertEquals(2.0, ds.getMeanValue(0, ds.getColumnIndex(UncertaintyRegionSet.TOTAL)).doubleValue(), 1e-9);
	}
}
