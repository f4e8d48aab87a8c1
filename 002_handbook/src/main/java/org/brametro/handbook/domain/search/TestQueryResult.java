/*
 * Builds a fixed query result from a two-dimensional array. The first array row holds the columns
 * and each later row holds that row's cell values.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.handbook.schema.Column;

/**
 * Simple QueryResult implementation for common test cases.
 */
@SuppressWarnings("unchecked")
/*package-local*/ class TestQueryResult implements BufferingQueryResult {
	public TestQueryResult(Object[][] cells) {
		// Needs at least the header row, because an empty array fails at cells[0].
		columns = new ArrayList(cells[0].length);
		for (int c = 0; c < cells[0].length; c++) {
			columns.add((Column)cells[0][c]);
		}
		rows = new ArrayList(cells.length - 1);
		for (int r = 0; r < cells.length - 1; r++) {
			QueryResultRow row = new QueryResultRow();
			// A data row shorter than the header leaves its trailing columns unset, and a longer
			// one fails at columns.get.
			for (int c = 0; c < cells[r + 1].length; c++) {
				// Null cells are skipped so they read as missing, so {{a,b},{1,null}} yields one
				// row holding only a=1.
				if (cells[r + 1][c] != null) {
					row.put(columns.get(c), (Comparable)cells[r + 1][c]);
				}
			}
			rows.add(row);
		}
	}

	@Override
	public List<Column> getColumns() {
		return columns;
	}

	@Override
	public Iterator<QueryResultRow> iterator() {
		return rows.iterator();
	}

	@Override
	public List<QueryResultRow> getRows() {
		// Hands out the stored list itself.
		return rows;
	}

	final private List<Column> columns;
	final private List<QueryResultRow> rows;
}
