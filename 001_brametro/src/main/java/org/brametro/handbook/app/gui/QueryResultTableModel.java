/*
 * Read-only Swing table model that copies a buffered query result into an in-memory grid when it
 * is constructed. Each row's values are fetched once per Column, in the order given, and
 * getValueAt reads only from this copy. Column headers come from the labels list, matched to the
 * columns by index.
 */
package org.brametro.handbook.app.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.search.BufferingQueryResult;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.schema.Column;

public class QueryResultTableModel extends AbstractTableModel {

	private final String[] labels;
	private final Column[] columns;
	private final List<Object[]> cells;

	public QueryResultTableModel(BufferingQueryResult queryResult, List<String> labels, List<Column> columns) {
		// The labels are expected in the same order as the columns and at least as many, because
		// getColumnName indexes labels by column index.
		this.labels = labels.toArray(new String[0]);
		this.columns = columns.toArray(new Column[0]);

		cells = new ArrayList<Object[]>();

		// The whole result is read once here, and an empty result gives a model with zero rows.
		for (QueryResultRow row : queryResult) {
			Object[] r = new Object[this.columns.length];
			for (int c = 0; c < this.columns.length; c++) {
				r[c] = row.get(this.columns[c]);
			}
			cells.add(r);
		}
	}

	public Column getColumn(int columnIndex) {
		return columns[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		Column column = columns[columnIndex];
		Class<?> clazz = column.getColumnClass();
		// Any class implementing DicEntry is reported as DicEntry, so that
		// renderers registered for DicEntry apply to it.
		if (DicEntry.class.isAssignableFrom(clazz))
			return DicEntry.class;
		return clazz;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int columnIndex) {
		return labels[columnIndex];
	}

	public int getRowCount() {
		return cells.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
        Object[] row = cells.get(rowIndex);
        return row[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

	/**
	 * isCellEditable is always false, so a JTable does not route edits here, and a direct call
	 * throws.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		throw new IllegalStateException("TableModel is not editable");
    }
}
