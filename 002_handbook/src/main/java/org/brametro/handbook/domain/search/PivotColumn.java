/*
 * A column derived from another column for one pivot value, with an id of the form base{value}.
 * Static helpers recognize such ids and split them apart.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.schema.Column;

public class PivotColumn extends Column {
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	

	private final Column pivotedColumn;

	public PivotColumn(Comparable<?> pivotValue, Column pivotedColumn) {
		// Type, class and table are copied from the pivoted column; for example, base id "price"
		// with pivot value "A" gives the id "price{A}".
		super(pivotedColumn.getId()+"{"+pivotValue+"}", 
				pivotedColumn.getType(), pivotedColumn.getColumnClass(), pivotedColumn.getTable());
		if (pivotValue == null) {
			throw new NullPointerException("pivotValue is null");
		}
		this.pivotedColumn = pivotedColumn;
	}

	public boolean equals(Object o) {
		return super.equals(o);
	}

	public int hashCode() {
		return super.hashCode();
	}
	
	public Column getPivotedColumn() {
		return pivotedColumn;
	}
	
	public static boolean isPivotColumn(Column column) {
		return isPivotColumnId(column.getId());
	}

	public static boolean isPivotColumnId(String columnId) {
		// A '{' must appear after the first character, so "{x}" does not count as a pivot id.
		return columnId.endsWith("}") && columnId.indexOf('{') > 0;
	}
	
	public static String getPivotedColumnId(String columnId) {
		// lastIndexOf splits at the final brace, so "a{b}{c}" gives the base "a{b}" and the value
		// "c".
		int idx = columnId.lastIndexOf('{');
		if (idx < 0 || !columnId.endsWith("}")) {
			throw new IllegalArgumentException("[" + columnId + "] is not a valid PivotColumn id");
		}
		return columnId.substring(0, idx);
	}

	public static String getPivotedValue(String columnId) {
		int idx = columnId.lastIndexOf('{');
		if (idx < 0 || !columnId.endsWith("}")) {
			throw new IllegalArgumentException("[" + columnId + "] is not a valid PivotColumn id");
		}
		return columnId.substring(idx+1, columnId.length()-1);
	}

}
