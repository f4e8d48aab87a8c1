package org.brametro.tools;

import java.io.Serializable;

/**
 * Immutable pair of two non-null values; equality and hash code come from both values.
 */
public class Pair<L, R> implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final L left;
	private final R right;

	public Pair(L left, R right) {
		if (left == null)
			throw new NullPointerException("left is null");
		if (right == null)
			throw new NullPointerException("right is null");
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
		if (obj == null || getClass() != obj.getClass())
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return left.equals(other.left) && right.equals(other.right);
	}

	@Override
	public int hashCode() {
		return 31 * left.hashCode() + right.hashCode();
	}

	@Override
	public String toString() {
		return "(" + left + ", " + right + ")";
	}
}
