/*
 * Tests HandbookSimilarResultsTableModel and the range fields of HandbookSimilarSubpanel. Each
 * addValues call merges one axis's values, keyed by case and optional calculation, under a range;
 * cases outside the range are dropped. Every axis adds a column, and once there are two axes a
 * last column holds their product. The second test shows a case-level value on the row of a
 * calculation of that case. The third checks that setRange keeps a new range lying wholly above
 * the old one.
 */
package org.brametro.handbook.app.gui.similar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.handbook.service.HandbookSimilarityService;
import org.brametro.math.DoubleRange;
import org.junit.jupiter.api.Test;

class HandbookSimilarResultsTableModelTest {

	private static final SimilarityAxis A = new SimilarityAxis("A");
	private static final SimilarityAxis B = new SimilarityAxis("B");
	/**
	 * 0 to 1 keeps every value the tests use.
	 */
	private static final DoubleRange ALL = new DoubleRange(0.0, 1.0);

	/**
	 * Reads the varargs as alternating id and value pairs, all under one axis and calculation id;
	 * values may be null, and the map keeps insertion order.
	 */
	private static Map<SimilarityValueKey<Integer, SimilarityAxis>, Float> values(SimilarityAxis axis, CalculationId calcId, Object... idsAndValues)
	{
		Map<SimilarityValueKey<Integer, SimilarityAxis>, Float> m = new LinkedHashMap<>();
		for(int i = 0; i < idsAndValues.length; i += 2)
			m.put(new SimilarityValueKey<>((Integer) idsAndValues[i], calcId, axis), (Float) idsAndValues[i + 1]);
		return m;
	}

	@Test
	void eachAxisIsFilteredByItsRangeAndTheLastColumnIsTheirProduct()
	{
		HandbookSimilarResultsTableModel<Integer, SimilarityAxis> model = new HandbookSimilarResultsTableModel<>(Integer.class);
		// The range 0.2 to 1 keeps cases 1 (0.5) and 2 (0.9) and drops case 3 (0.1).
		model.addValues(values(A, null, 1, 0.5f, 2, 0.9f, 3, 0.1f), new DoubleRange(0.2, 1.0));
		assertEquals(4, model.getColumnCount()); // one axis: no product column
		// Case 2 has no value on B.
		model.addValues(values(B, null, 1, 0.8f, 2, null), ALL);

		assertEquals(2, model.getRowCount()); // case 3 is out of A's range
		assertEquals(6, model.getColumnCount());
		// Row 0 is case 1: its product is 0.5 on A × 0.8 on B = 0.4.
		assertEquals(0.4f, (Float) model.getValueAt(0, 5), 1e-6f);
		assertTrue(model.isCombinedValueCell(0, 5));
		// Row 1 is case 2: with B null, both the B cell and the product are empty.
		assertNull(model.getValueAt(1, 5)); // no data on B: no product
		assertFalse(model.isValueCell(1, 4));
		assertEquals(B, model.getSimilarityAxisAtColumn(4));
	}

	@Test
	void aCaseValueIsShownOnTheRowOfEachCalculationOfTheCase()
	{
		CalculationId calc = new CalculationId(new CodeName(110, "MCK 2.7"), new DataLibrary(210, "NDL-7.0"));
		HandbookSimilarResultsTableModel<Integer, SimilarityAxis> model = new HandbookSimilarResultsTableModel<>(Integer.class);
		// A's values carry no calculation; B's value for case 7 comes with calc.
		model.addValues(values(A, null, 7, 0.3f, 8, 0.6f), ALL);
		model.addValues(values(B, calc, 7, 0.5f), ALL);

		// Case 7 with calc is row 0 and case 8 is row 1; row 0's product is 0.3 × 0.5 = 0.15.
		assertEquals(2, model.getRowCount());
		assertEquals(7, model.getIDAtRow(0));
		assertEquals(calc, model.getCalculationIdAtRow(0));
		assertEquals(0.5f, (Float) model.getValueAt(0, 4), 1e-6f);
		assertEquals(0.3f, (Float) model.getValueAt(0, 3), 1e-6f); // A is computed per case
		assertEquals(0.15f, (Float) model.getValueAt(0, 5), 1e-6f);
	}

	/** A range set above the current one is kept whole, not clamped to the old bounds. */
	@Test
	void theRangeFieldsKeepTheRangeSetByCode()
	{
		// The overrides do the minimum needed to build the subpanel; only its range fields are
		// exercised.
		HandbookSimilarSubpanel<Object, Integer, SimilarityAxis> panel = new HandbookSimilarSubpanel<Object, Integer, SimilarityAxis>(A)
		{
			@Override
			protected JPanel buildJPanelParams()
			{
				return new JPanel();
			}

			@Override
			public String getSimilarLabel()
			{
				return "A";
			}

			@Override
			public HandbookSimilarityService<Object, Integer, SimilarityAxis> getSimilarityService()
			{
				return null;
			}

			@Override
			public Object buildSimilarityParam()
			{
				return null;
			}
		};
		panel.setRange(new DoubleRange(0.1, 0.3));
		// 0.5 to 0.9 lies wholly above 0.1 to 0.3, so clamping to the old bounds would change it.
		panel.setRange(new DoubleRange(0.5, 0.9));
		assertEquals(new DoubleRange(0.5, 0.9), panel.getRange());
	}
}
