/*
 * Holds two values fixed at construction, either possibly null. equals and hashCode both apply
 * Objects helpers to the same two values, so they stay consistent. toString shows them as "(left,
 * right)".
 */
package org.brametro.tools;

import java.io.Serializable;
import java.util.Objects;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Immutable pair whose values may be null; equality and hash code come from both values.
 */
public class PairNulls<L, R> implements Serializable {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final L left;
	private final R right;

	public PairNulls(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Exact class match, so a PairNulls never equals a Pair holding the same values.
		if (obj == null || getClass() != obj.getClass())
			return false;
		PairNulls<?, ?> other = (PairNulls<?, ?>) obj;
		return Objects.equals(left, other.left) && Objects.equals(right, other.right);
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}
