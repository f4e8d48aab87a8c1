/*
 * Names one pivot column, whose values become new columns, and the columns whose values are spread
 * across them. The array is kept as passed.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.schema.Column;

public class PivotColumnSet {
	
	private final Column pivotColumn;
	private final Column[] columnsToPivot;
	
	public PivotColumnSet(Column pivotColumn, Column... columnsToPivot) {
		this.pivotColumn = pivotColumn;
		this.columnsToPivot = columnsToPivot;
	}
	
	public Column getPivotColumn() {
		return pivotColumn;
	}

	public Column[] getColumnsToPivot() {
		return columnsToPivot;
	}

	/**
	 * A linear scan that compares with equals.
	 */
	public boolean isColumnToBePivoted(Column column) {
		for (Column c : columnsToPivot) {
			if (c.equals(column)) return true;
		}
		return false;
	}
}
