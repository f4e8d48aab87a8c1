package org.brametro.math.units;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * A unit of measure: a symbol, a dimension (exponents of the SI base quantities m, kg, s, A, K,
 * mol) and the factor, kept as a fraction numerator/denominator, that converts a value in this
 * unit to the coherent SI unit of its dimension. Units are obtained from
 * {@link Units#parseUnit(String)}; two units are homogeneous when they have the same dimension.
 */
public final class Unit implements Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	static final int NB_BASE_DIMENSIONS = 6;

	/**
	 * Percent, the dimensionless 1/100.
	 */
	public static final Unit PERCENT = new Unit("%", new BigDecimal("0.01"), BigDecimal.ONE,
			new int[NB_BASE_DIMENSIONS]);

	private final String symbol;
	private final BigDecimal numerator;
	private final BigDecimal denominator;
	private final int[] dimension;

	Unit(String symbol, BigDecimal numerator, BigDecimal denominator, int[] dimension) {
		this.symbol = symbol;
		this.numerator = numerator;
		this.denominator = denominator;
		this.dimension = dimension;
	}

	/**
	 * @return the symbol as parsed, e.g. "MeV", "g/cm3"; empty for a dimensionless unit without
	 *         symbol
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * @return true if values in both units can be converted into each other
	 */
	public boolean isHomogeneous(Unit other) {
		return Arrays.equals(dimension, other.dimension);
	}

	BigDecimal getNumerator() {
		return numerator;
	}

	BigDecimal getDenominator() {
		return denominator;
	}

	int[] getDimension() {
		return dimension;
	}

	/**
	 * Converts a value in this unit into the target unit, exactly when the result has a finite
	 * decimal expansion, else rounded to 34 digits.
	 *
	 * @throws IllegalArgumentException if the units are not homogeneous
	 */
	BigDecimal convert(BigDecimal value, Unit target) {
		if (equals(target))
			return value;
		if (!isHomogeneous(target))
			throw new IllegalArgumentException("Unit [" + symbol + "] is not homogeneous with [" + target.symbol + "]");
		BigDecimal num = value.multiply(numerator).multiply(target.denominator);
		BigDecimal den = denominator.multiply(target.numerator);
		try {
			return num.divide(den);
		} catch (ArithmeticException e) {
			return num.divide(den, MathContext.DECIMAL128);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Unit))
			return false;
		Unit other = (Unit) obj;
		return symbol.equals(other.symbol) && isHomogeneous(other)
				&& numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator)) == 0;
	}

	@Override
	public int hashCode() {
		return symbol.hashCode();
	}

	@Override
	public String toString() {
		return symbol;
	}
}
