/*
 * Holds three values fixed at construction, any possibly null. They are compared and hashed by all
 * three, so equal triplets give equal hash codes. toString shows them as "(left, middle, right)".
 */
package org.brametro.tools;

import java.io.Serializable;
import java.util.Objects;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Immutable triplet whose values may be null; equality and hash code come from the three values.
 */
public class TripletNulls<L, M, R> implements Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final L left;
	private final M middle;
	private final R right;

	public TripletNulls(L left, M middle, R right) {
		this.left = left;
		this.middle = middle;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public M getMiddle() {
		return middle;
	}

	public R getRight() {
		return right;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match: instances of different subclasses are never equal even with equal
		// values, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		TripletNulls<?, ?, ?> other = (TripletNulls<?, ?, ?>) obj;
		return Objects.equals(left, other.left) && Objects.equals(middle, other.middle)
				&& Objects.equals(right, other.right);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, in the same order.
		return Objects.hash(left, middle, right);
	}

	@Override
	public String toString() {
		return "(" + left + ", " + middle + ", " + right + ")";
	}
}
