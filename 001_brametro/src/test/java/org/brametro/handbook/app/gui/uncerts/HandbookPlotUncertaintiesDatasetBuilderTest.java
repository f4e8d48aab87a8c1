package org.brametro.handbook.app.gui.uncerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brametro.handbook.app.gui.plots.HandbookPlotSortBy;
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
			return null;
		}

		@Override
		public Comparable<?> getUncertValue(PlotUncertaintyPoint<Integer> point) {
			return "C" + point.getKey();
		}
	};

	private static PlotUncertaintyPoint<Integer> point(int id, double neg, double pos, Number sortingValue) {
		return new PlotUncertaintyPoint<>(id, null, null, neg, pos, sortingValue);
	}

	@Test
	void otherValueSortsByTheSortingValueAndANegativeTopNKeepsBothEnds() {
		List<PlotUncertaintyPoint<Integer>> points = List.of(point(1, 2, 4, 5), point(2, 1, 1, 1), point(3, 1, 1, 4),
				point(4, 1, 1, 2), point(5, 1, 1, 3));

		// sorted by value: C2 C4 C5 C3 C1; -3 keeps the first one and the last two
		HandbookPlotUncertaintiesDatasetBuilder<Integer> b = new HandbookPlotUncertaintiesDatasetBuilder<>(points, CASE_AXIS,
				UncertaintiesPlotType.TOTAL, UncertaintiesPart.AVERAGE, HandbookPlotSortBy.OTHER_VALUE, -3, 0);
		DefaultStatisticalCategoryDataset ds = b.getValuesDataset();
		assertEquals(List.of("C2", "C3", "C1"), ds.getColumnKeys());
		assertEquals(3.0, ds.getMeanValue(0, 2).doubleValue(), 1e-9);
		assertTrue(b.getTooltipGenerator().generateToolTip(ds, 0, 2).contains("sort = 5.0"));

		// a positive topN keeps the last ones only
		b = new HandbookPlotUncertaintiesDatasetBuilder<>(points, CASE_AXIS, UncertaintiesPlotType.TOTAL, UncertaintiesPart.NEG,
				HandbookPlotSortBy.OTHER_VALUE, 2, 0);
		assertEquals(List.of("C3", "C1"), b.getValuesDataset().getColumnKeys());
		assertEquals(2.0, b.getValuesDataset().getMeanValue(0, 1).doubleValue(), 1e-9);
	}
}
