/*
 * Names two column paths that a ColumnAccessorVisitor reads as a pair when it builds SQL. The
 * one-argument constructor uses the same path for both. Both paths are final. Equality compares
 * both paths, and either one may be null.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class PairColumnAccessor implements ColumnAccessor {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final String columnPathFirst;
	private final String columnPathSecond;
	
	public PairColumnAccessor(String columnPath) {
		// Both slots get the same path, so this accessor equals one built with two identical
		// paths.
		this(columnPath, columnPath);
	}

	public PairColumnAccessor(String columnPathFirst, String columnPathSecond) {
		this.columnPathFirst = columnPathFirst;
		this.columnPathSecond = columnPathSecond;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A 31-based hash over both paths, counting null as 0, to match the null-tolerant equals
		// below.
		result = prime * result + ((columnPathFirst == null) ? 0 : columnPathFirst.hashCode());
		result = prime * result + ((columnPathSecond == null) ? 0 : columnPathSecond.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PairColumnAccessor))
			return false;
		PairColumnAccessor other = (PairColumnAccessor) obj;
		if (columnPathFirst == null) {
			if (other.columnPathFirst != null)
				return false;
		} else if (!columnPathFirst.equals(other.columnPathFirst))
			return false;
		if (columnPathSecond == null) {
			if (other.columnPathSecond != null)
				return false;
		} else if (!columnPathSecond.equals(other.columnPathSecond))
			return false;
		return true;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.SQLQuery sqlQuery) {
		visitor.visitPair(this, sqlQuery);
	}

	public String getColumnPathFirst() {
		return columnPathFirst;
	}

	public String getColumnPathSecond() {
		return columnPathSecond;
	}

}
