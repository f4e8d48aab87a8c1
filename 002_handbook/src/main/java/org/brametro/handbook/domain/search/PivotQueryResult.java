/*
 * Reshapes a buffered query result so that each distinct value of the pivot column becomes its own
 * column for every column to pivot. Rows that agree on all other columns merge into one output
 * row. If the raw columns lack the pivot column, or lack every column to pivot, rows and columns
 * pass through unchanged. All the work happens in the constructor.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.schema.Column;

public class PivotQueryResult implements BufferingQueryResult {

	private List<Column> columns;
	private List<QueryResultRow> rows;
	
	public PivotQueryResult(BufferingQueryResult bqr, PivotColumnSet pivotColumnSet) {
		Column pivotColumn = pivotColumnSet.getPivotColumn();
		Column[] columnsToPivot = pivotColumnSet.getColumnsToPivot();
		List<Column> rawColumns = bqr.getColumns();
		boolean containsAtLeastOneColumnToPivot = false;
		for (Column c : columnsToPivot) {
			if (rawColumns.contains(c)) {
				containsAtLeastOneColumnToPivot = true;
				break;
			}
		}
		// Both conditions must hold; otherwise the else branch reuses the raw lists as they are.
		if (containsAtLeastOneColumnToPivot && rawColumns.contains(pivotColumn)) {
			// Constructing pivot data in memory
			Map<Column, SortedSet<Comparable<?>>> pivotValuesByPivotedColumn = new HashMap<>();
			Map<QueryResultRow, Map<PivotColumn, Comparable<?>>> newRowsBuffers = new LinkedHashMap<>();
			List<QueryResultRow> rawRows = bqr.getRows();
			for (QueryResultRow rawRow : rawRows) {
				Comparable<?> pivotValue = rawRow.get(pivotColumn);

				// Seperating the row in two part : pivoted values on one side, and other values on the other side
				QueryResultRow rawRowReminder = new QueryResultRow();
				for (Map.Entry<Column, Comparable<?>> entry : rawRow.entrySet()) {
					Column c = entry.getKey();
					if (!pivotColumn.equals(c) && ! pivotColumnSet.isColumnToBePivoted(c)) {
						rawRowReminder.put(entry.getKey(), entry.getValue());
					}
				}
				Map<PivotColumn, Comparable<?>> pivotedPart = newRowsBuffers.get(rawRowReminder);
				if (pivotedPart == null) {
					newRowsBuffers.put(rawRowReminder, pivotedPart = new HashMap<>());
				}
				for (Column c : columnsToPivot) {
					Comparable<?> val = rawRow.get(c);
					// A row with no pivot value may carry only nulls in the columns to pivot; any
					// other value throws IllegalStateException.
					if (pivotValue == null) {
						if (val != null) {
							throw new IllegalStateException("Found a value to pivot for column " + c 
									+ " on a row with no value for pivot column " + pivotColumn);
						}
					}
					else {
						PivotColumn pc = new PivotColumn(pivotValue, c);						
						Comparable<?> oldValue = pivotedPart.put(pc, val);
						// Two raw rows with the same remainder and the same pivot value would
						// overwrite each other, so an earlier non-null value throws instead.
						if (oldValue!=null) {
							throw new IllegalStateException("Value overriden while pivoting " + c);
						}
						// Only non-null values register a pivot value, so a pivot value seen only
						// with nulls gets no column. The TreeSet sorts the pivot values, which
						// must be mutually comparable.
						if (val != null) {
							SortedSet<Comparable<?>> pivotValues = pivotValuesByPivotedColumn.get(c);
							if (pivotValues == null) { 
								pivotValuesByPivotedColumn.put(c, pivotValues = new TreeSet<>());
							}
							pivotValues.add(pivotValue);
						}
					}
				}
			}
			
			// New rows with pivoted columns
			rows = new ArrayList<>(newRowsBuffers.size());
			for (Map.Entry<QueryResultRow, Map<PivotColumn, Comparable<?>>> entry: newRowsBuffers.entrySet()) {
				QueryResultRow key = entry.getKey();
				Map<PivotColumn, Comparable<?>> pivotedPart = entry.getValue();
				key.putAll(pivotedPart);
				rows.add(key);
			}
			
			// Calculating the new columns
			columns = new ArrayList<>();
			// Columns keep their raw order; each pivoted column expands in place into one column
			// per sorted pivot value.
			for (Column c : rawColumns) {
				if (pivotColumn.equals(c)) {
					// skipping pivot column
				}
				else if (pivotColumnSet.isColumnToBePivoted(c)) {
					SortedSet<Comparable<?>> pivotValues = pivotValuesByPivotedColumn.get(c);
					if (pivotValues != null) {
						for (Comparable<?> pivotValue : pivotValues) {
							columns.add(new PivotColumn(pivotValue, c));
						}
					}
				}
				else {
					// normal column, not to be pivoted
					columns.add(c);
				}
			}
		}
		else {
			rows = bqr.getRows();
			columns = rawColumns;
		}
	}

	public List<Column> getColumns() {
		return columns;
	}

	public List<QueryResultRow> getRows() {
		return rows;
	}

	public Iterator<QueryResultRow> iterator() {
		return rows.iterator();
	}
	
}
