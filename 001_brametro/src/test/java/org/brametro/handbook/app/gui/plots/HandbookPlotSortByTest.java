/*
 * Checks how HandbookPlotDatasetsBuilder orders and trims category groups for each
 * HandbookPlotSortBy choice. Six points fall into groups A, B and C through one custom string
 * column read by GROUP_AXIS. order builds a dataset with the series combo's default "none" axis
 * and returns its column keys, the groups in plot order. topN and nbPointsMin then cut groups from
 * the sorted list. A last check builds series keys that mix a string and a CodeName.
 */
package org.brametro.handbook.app.gui.plots;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.plots.HandbookPlotAxis;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.PlotPointCustomColumns;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;
import org.brametro.handbook.schema.Column;
import org.junit.jupiter.api.Test;

class HandbookPlotSortByTest {

	/**
	 * The single custom column; GROUP_AXIS is built with index 0 and reads this column's value
	 * from each point.
	 */
	private static final List<Column> CUSTOM = List.of(new Column("grp", "string", String.class));

	private static final HandbookPlotAxis<String> GROUP_AXIS = new HandbookPlotAxis<String>(0, "Group") {
		@Override
		public Comparable<?> getPointValue(PlotMeasCalcPoint<String> point) {
			return point.getCustomColumns().getValue(getCustomColumnIndex());
		}

		@Override
		public Comparable<?> getUncertValue(PlotUncertaintyPoint<String> point) {
			return null;
		}
	};

	/**
	 * Case ids come from the list size, so the first point added is case0, which the mixed-series
	 * check relies on.
	 */
	private static void add(List<PlotMeasCalcPoint<String>> points, String group, double coe, double sortingValue, float similarity) {
		points.add(new PlotMeasCalcPoint<>("case" + points.size(), new PlotPointCustomColumns(CUSTOM, List.<Comparable<?>>of(group)),
				1, sortingValue, similarity, 1, 0, 0.01, new CodeName(1, "code"), new DataLibrary(2, "lib"), coe, 0, 0.01, coe, 0, 0.01));
	}

	/**
	 * The combo model is built with true, and its initially selected item serves as the series
	 * axis that yields a single series.
	 */
	private static List<?> order(List<PlotMeasCalcPoint<String>> points, HandbookPlotSortBy sortBy, int topN, int nbPointsMin) {
		HandbookPlotAxisComboModel series = new HandbookPlotAxisComboModel(List.of(GROUP_AXIS), true, null);
		@SuppressWarnings("unchecked")
		HandbookPlotAxis<String> none = (HandbookPlotAxis<String>) series.getSelectedItem();
		return new HandbookPlotDatasetsBuilder<>(points, GROUP_AXIS, none, sortBy, topN, nbPointsMin).getValuesDataset().getColumnKeys();
	}

	@Test
	void eachSortByChoiceOrdersTheGroupsAndTheLimitsCutThem() {
		// A: mean 1.00, 2 points, value 3, similarity 0.2; B: 1.05, 1, 1, 0.9; C: 0.95, 3, 2, 0.5
		List<PlotMeasCalcPoint<String>> points = new ArrayList<>();
		add(points, "A", 0.99, 3, 0.2f);
		add(points, "A", 1.01, 3, 0.2f);
		add(points, "B", 1.05, 1, 0.9f);
		add(points, "C", 0.94, 2, 0.5f);
		add(points, "C", 0.95, 2, 0.5f);
		add(points, "C", 0.96, 2, 0.5f);

		// Means of A = (0.99 + 1.01) / 2 = 1.00, B = 1.05 and C = (0.94 + 0.95 + 0.96) / 3 = 0.95;
		// ascending gives C, A, B.
		assertEquals(List.of("C", "A", "B"), order(points, HandbookPlotSortBy.AVERAGE_INC, 0, 0));
		assertEquals(List.of("B", "A", "C"), order(points, HandbookPlotSortBy.AVERAGE_DEC, 0, 0));
		assertEquals(List.of("A", "B", "C"), order(points, HandbookPlotSortBy.CATEGORY, 0, 0));
		// Point counts B 1, A 2, C 3, in ascending order.
		assertEquals(List.of("B", "A", "C"), order(points, HandbookPlotSortBy.NB_POINTS, 0, 0));
		// Sorting values B 1, C 2, A 3, ascending.
		assertEquals(List.of("B", "C", "A"), order(points, HandbookPlotSortBy.OTHER_VALUE, 0, 0));
		// Similarities A 0.2, C 0.5, B 0.9, ascending.
		assertEquals(List.of("A", "C", "B"), order(points, HandbookPlotSortBy.SIMILARITY, 0, 0));

		// the serie combo's "none" axis gives one serie; the category combo offers no "none"
		assertEquals(1, new HandbookPlotAxisComboModel(List.of(GROUP_AXIS), false, null).getSize());

		// limits: top 2 keeps the two largest, in either order, -2 the first and the last, at least 2 points drops B
		assertEquals(List.of("A", "B"), order(points, HandbookPlotSortBy.AVERAGE_INC, 2, 0));
		// The same two groups, A and B, in descending order.
		assertEquals(List.of("B", "A"), order(points, HandbookPlotSortBy.AVERAGE_DEC, 2, 0));
		// -2 under increasing average keeps the first of C, A, B and the last: C and B.
		assertEquals(List.of("C", "B"), order(points, HandbookPlotSortBy.AVERAGE_INC, -2, 0));
		// A minimum of 2 points drops B, which has one point, and leaves C, A in
		// increasing-average order.
		assertEquals(List.of("C", "A"), order(points, HandbookPlotSortBy.AVERAGE_INC, 0, 2));

		// series of mixed kinds (a dictionary entry, and "-" where a point has none) sort by their text
		HandbookPlotAxis<String> codeOrNone = new HandbookPlotAxis<String>(0, "Code") {
			@Override
			public Comparable<?> getPointValue(PlotMeasCalcPoint<String> point) {
				// case0, in group A, gets the string "-"; every other point gets the CodeName, so
				// the series keys are of two kinds.
				return point.getCaseId().equals("case0") ? "-" : point.getCodeName();
			}

			@Override
			public Comparable<?> getUncertValue(PlotUncertaintyPoint<String> point) {
				return null;
			}
		};
		assertEquals(List.of("-", new CodeName(1, "code")), new HandbookPlotDatasetsBuilder<>(points, GROUP_AXIS, codeOrNone,
				HandbookPlotSortBy.CATEGORY, 0, 0).getValuesDataset().getRowKeys());
	}
}
