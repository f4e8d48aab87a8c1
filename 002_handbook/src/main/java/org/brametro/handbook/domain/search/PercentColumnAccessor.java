/*
 * Holds one column path, compares by that path, and hands itself to a ColumnAccessorVisitor
 * through visitPercent.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

/**
 * Access a column that stores percentage values as simple numbers in DB, but that 
 * is statistically interpreted as a percentage (e.g. 1.0 = 100%).
 */
public class PercentColumnAccessor implements ColumnAccessor {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final String columnPath;
	
	public PercentColumnAccessor(String columnPath) {
		this.columnPath = columnPath;
	}
	
	public String getColumnPath() {
		return columnPath;
	}

	@Override
	public int hashCode() {
		// The hash is just the path's hash, or 0 when the path is null, which matches equals.
		return columnPath == null ? 0 : columnPath.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PercentColumnAccessor))
			return false;
		PercentColumnAccessor other = (PercentColumnAccessor) obj;
		if (columnPath == null) {
			if (other.columnPath != null)
				return false;
		} else if (!columnPath.equals(other.columnPath))
			return false;
		return true;
	}

	@Override
	public void accept(ColumnAccessorVisitor visitor, SearchHelper.SQLQuery sqlQuery) {
		visitor.visitPercent(this, sqlQuery);
	}
	
	/**
	 * Divides the domain number by 100 as a double, so 50 becomes 0.5 and 100 becomes 1.0. A null
	 * value throws NullPointerException.
	 */
	public Number getSqlValue(Number domainValue) {
		return domainValue.doubleValue() / 100;
	}

}
