/*
 * Checks that ResultsCategoryMultiValueDataset converts each error into the unit of the first
 * value before computing range bounds. 200 kg ± 5 % spans 190 to 210 kg, and 500 g ± 100 g becomes
 * 0.5 ± 0.1 kg, spanning 0.4 to 0.6. The bounds are therefore 0.4 and 210.
 */
package org.brametro.handbook.app.gui.result;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import javax.swing.table.DefaultTableModel;

import org.brametro.handbook.domain.DataValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.jfree.data.Range;
import org.junit.jupiter.api.Test;

class ResultsCategoryMultiValueDatasetTest {

	/**
	 * Builds a DataValue from a value in a parsed unit and an error in the given unit; the third
	 * argument is null.
	 */
	private static DataValue dv(String value, String unit, String error, Unit errorUnit) {
		Unit u = Units.getInstance().parseUnit(unit);
		return new DataValue(new BigDecimalValue(new BigDecimal(value), u), new BigDecimalValue(new BigDecimal(error), errorUnit), null);
	}

	/**
	 * Errors go to the unit of the first value: 200 kg +/- 5 % is 200 +/- 10 kg, 500 g +/- 100 g is
	 * 0.5 +/- 0.1 kg.
	 */
	@Test
	void errorsInTheValuesUnit() {
		DefaultTableModel model = new DefaultTableModel(new Object[][] {
				{ "A", "S", dv("200", "kg", "5", Unit.PERCENT) },
				{ "B", "S", dv("500", "g", "100", Units.getInstance().parseUnit("g")) } },
				new Object[] { "category", "series", "y" });

		ResultsCategoryMultiValueDataset dataset = new ResultsCategoryMultiValueDataset(model, 0, 2, 1, false);

		Range range = dataset.getRangeBounds(true);
		assertEquals(0.4, range.getLowerBound(), 1e-9);
		assertEquals(210, range.getUpperBound(), 1e-9);
	}
}
