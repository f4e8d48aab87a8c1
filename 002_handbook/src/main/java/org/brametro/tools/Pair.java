package org.brametro.tools;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Immutable pair of two non-null values; equality and hash code come from both values.
 */
public class Pair<L, R> extends PairNulls<L, R> {

	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public Pair(L left, R right) {
		super(left, right);
		if (left == null)
			throw new NullPointerException("left is null");
		if (right == null)
			throw new NullPointerException("right is null");
	}
}
