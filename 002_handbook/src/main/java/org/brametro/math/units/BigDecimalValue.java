package org.brametro.math.units;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Immutable decimal value with its unit. Values in homogeneous units are equal and compare by
 * their converted values; the value keeps the scale it was built with.
 */
public final class BigDecimalValue implements Comparable<BigDecimalValue>, Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final BigDecimal value;
	private final Unit unit;

	public BigDecimalValue(BigDecimal value, Unit unit) {
		if (value == null)
			throw new NullPointerException("value is null");
		if (unit == null)
			throw new NullPointerException("unit is null");
		this.value = value;
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	/**
	 * @return the value converted into the given unit
	 * @throws IllegalArgumentException if the unit is not homogeneous with this value's unit
	 */
	public BigDecimal bigDecimalValue(Unit targetUnit) {
		return unit.convert(value, targetUnit);
	}

	/**
	 * @return the value converted into the given unit
	 * @throws IllegalArgumentException if the unit is not homogeneous with this value's unit
	 */
	public double doubleValue(Unit targetUnit) {
		return bigDecimalValue(targetUnit).doubleValue();
	}

	/**
	 * Compares after converting the other value into this value's unit.
	 *
	 * @throws IllegalArgumentException if the units are not homogeneous
	 */
	@Override
	public int compareTo(BigDecimalValue o) {
		return value.compareTo(o.bigDecimalValue(unit));
	}

	/**
	 * Equal when the units are equal and the values are numerically equal (2.0 cm equals 2 cm).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BigDecimalValue))
			return false;
		BigDecimalValue other = (BigDecimalValue) obj;
		return unit.equals(other.unit) && value.compareTo(other.value) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * unit.hashCode() + value.stripTrailingZeros().hashCode();
	}

	/**
	 * Plain value then unit symbol, e.g. "2.5 MeV", or "0.9981" for an empty symbol.
	 */
	@Override
	public String toString() {
		return BigDecimalValueFormat.plain().format(this);
	}
}
