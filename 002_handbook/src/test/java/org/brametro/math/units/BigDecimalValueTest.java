/*
 * Exercises unit parsing through Units and conversion of BigDecimalValue between units of one
 * dimension, including SI-prefixed, compound and non-SI units. The tests also cover homogeneity
 * checks and their failures, and comparison and equality across scales and units. Formatting in
 * plain and scientific notation is checked last.
 */
package org.brametro.math.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class BigDecimalValueTest {

	private static Unit unit(String symbol) {
		return Units.getInstance().parseUnit(symbol);
	}

	private static BigDecimalValue value(String value, String symbol) {
		return new BigDecimalValue(new BigDecimal(value), unit(symbol));
	}

	@Test
	void convertsBetweenHomogeneousUnits() {
		// compareTo is used instead of equals because BigDecimal.equals also compares scale, so a
		// converted 15.0 would not equal 15.
		assertEquals(0, new BigDecimal("15").compareTo(value("1.5", "cm").bigDecimalValue(unit("mm"))));
		assertEquals(0, new BigDecimal("2000").compareTo(value("2", "MeV").bigDecimalValue(unit("keV"))));
		assertEquals(0, new BigDecimal("1000").compareTo(value("1", "g/cm3").bigDecimalValue(unit("kg/m3"))));
		assertEquals(0, new BigDecimal("500").compareTo(value("0.5", "%").bigDecimalValue(unit("pcm"))));
		assertEquals(0, new BigDecimal("60").compareTo(value("1", "1/min").bigDecimalValue(unit("1/h"))));
		// Tolerances are set a dozen orders below each expected value, for example 1e-25 against
		// about 1.6e-13 J.
		assertEquals(1.602176634e-13, value("1", "MeV").doubleValue(unit("J")), 1e-25);
		assertEquals(365.25, value("1", "years").doubleValue(unit("d")), 1e-12);
		assertEquals(1e-24, value("1", "b").doubleValue(unit("cm2")), 1e-36);
	}

	@Test
	void homogeneityFollowsDimension() {
		assertTrue(unit("pcm").isHomogeneous(Unit.PERCENT));
		assertTrue(unit("").isHomogeneous(Unit.PERCENT));
		// kg·m²·s⁻² has the dimension of energy, so it matches eV; cm^-1 and 1/m are both inverse
		// length, while cm and cm2 differ.
		assertTrue(unit("kg.m2.s-2").isHomogeneous(unit("eV")));
		assertTrue(unit("cm^-1").isHomogeneous(unit("1/m")));
		assertFalse(unit("cm").isHomogeneous(unit("cm2")));
		assertEquals(Unit.PERCENT, unit("%"));
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> value("1", "cm").bigDecimalValue(unit("MeV")));
		assertTrue(e.getMessage().contains("not homogeneous"));
		assertThrows(IllegalArgumentException.class, () -> unit("furlong"));
	}

	@Test
	void comparesAndEqualsAcrossScalesAndUnits() {
		assertTrue(value("1", "cm").compareTo(value("9", "mm")) > 0);
		assertEquals(0, value("10", "mm").compareTo(value("1", "cm")));
		// Within one unit, equals and hashCode ignore scale, yet 10 mm and 1 cm are not equal
		// although compareTo gives 0, so equals also requires the same unit.
		assertEquals(value("2", "cm"), value("2.00", "cm"));
		assertEquals(value("2", "cm").hashCode(), value("2.00", "cm").hashCode());
		assertFalse(value("10", "mm").equals(value("1", "cm")));
		assertThrows(IllegalArgumentException.class, () -> value("1", "cm").compareTo(value("1", "g")));
	}

	@Test
	void formats() {
		// plain keeps the value's own scale, including the trailing zero, while scientific keeps
		// its significant digits, so 1200 with four digits gives 1.200E3.
		assertEquals("0.00150 g/cm3", BigDecimalValueFormat.plain().format(value("0.00150", "g/cm3")));
		assertEquals("1.50E-3 g/cm3", BigDecimalValueFormat.scientific().format(value("0.00150", "g/cm3")));
		assertEquals("1.200E3 pcm", BigDecimalValueFormat.scientific().format(value("1200", "pcm")));
		assertEquals("0.998", BigDecimalValueFormat.plain().format(value("0.998", "")));
	}
}
