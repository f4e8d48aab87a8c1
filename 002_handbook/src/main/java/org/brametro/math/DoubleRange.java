package org.brametro.math;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Immutable closed interval [min, max] of doubles. The empty range has min &gt; max.
 */
public final class DoubleRange implements Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	/**
	 * The empty range, neutral element of {@link #union(DoubleRange)}.
	 */
	public static final DoubleRange EMPTY = new DoubleRange(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);

	private final double min;
	private final double max;

	public DoubleRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public boolean isEmpty() {
		return !(min <= max);
	}

	/**
	 * @return true if min &lt;= value &lt;= max (bounds included)
	 */
	public boolean isInRange(double value) {
		return min <= value && value <= max;
	}

	/**
	 * Smallest range holding both ranges.
	 */
	public DoubleRange union(DoubleRange other) {
		if (other.isEmpty())
			return this;
		if (isEmpty())
			return other;
		return new DoubleRange(Math.min(min, other.min), Math.max(max, other.max));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DoubleRange))
			return false;
		DoubleRange other = (DoubleRange) obj;
		if (isEmpty())
			return other.isEmpty();
		return Double.compare(min, other.min) == 0 && Double.compare(max, other.max) == 0;
	}

	@Override
	public int hashCode() {
		return isEmpty() ? 0 : 31 * Double.hashCode(min) + Double.hashCode(max);
	}

	@Override
	public String toString() {
		return isEmpty() ? "[]" : "[" + min + ", " + max + "]";
	}

	/**
	 * Builds the smallest range holding all added values.
	 */
	public static class Builder {

		private double min = Double.POSITIVE_INFINITY;
		private double max = Double.NEGATIVE_INFINITY;

		/**
		 * Widens the range to hold the value; NaN is ignored.
		 */
		public void addInRange(double value) {
			if (value < min)
				min = value;
			if (value > max)
				max = value;
		}

		/**
		 * @return the range of the added values, empty if none was added
		 */
		public DoubleRange getResult() {
			return min <= max ? new DoubleRange(min, max) : EMPTY;
		}
	}
}
