package org.brametro.tools.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Table model showing the rows of another model sorted. A click on a column header of a table
 * showing the sorter sorts the rows by that column, ascending, and a second click on the same
 * column reverses the order; rows with equal values keep their previous order. The sort is applied
 * again when the decorated model changes.
 */
@SuppressWarnings("serial")
public class TableSorter extends AbstractTableModel {

    /** Sorting by all the columns, from the first to the last. */
    private static final int ALL_COLUMNS = -1;

    private final TableModel model;
    /** The model row of each shown row. */
    private Integer[] rows;
    private int sortColumn = ALL_COLUMNS;
    private boolean ascending = true;
    private final Map<JTable, MouseListener> headerListeners = new HashMap<JTable, MouseListener>();

    public TableSorter(TableModel model) {
        this.model = model;
        this.rows = identity();
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                rows = identity();
                sort();
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    fireTableStructureChanged();
                } else {
                    fireTableDataChanged();
                }
            }
        });
    }

    private Integer[] identity() {
        final Integer[] result = new Integer[model.getRowCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * Sorts the rows by all the columns: by the first one, then the second for equal firsts...
     */
    public void sortByAllColumns(boolean ascending) {
        this.sortColumn = ALL_COLUMNS;
        this.ascending = ascending;
        sort();
        fireTableDataChanged();
    }

    /**
     * Sorts the rows by the model column; the same column again reverses the order.
     */
    private void sortByColumn(int column) {
        if (column == sortColumn) {
            ascending = !ascending;
        } else {
            sortColumn = column;
            ascending = true;
        }
        sort();
        fireTableDataChanged();
    }

    private void sort() {
        final Comparator<Integer> comparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer r1, Integer r2) {
                int result = 0;
                if (sortColumn == ALL_COLUMNS) {
                    for (int c = 0; c < model.getColumnCount() && result == 0; c++) {
                        result = compareValues(model.getValueAt(r1, c), model.getValueAt(r2, c));
                    }
                } else {
                    result = compareValues(model.getValueAt(r1, sortColumn), model.getValueAt(r2, sortColumn));
                }
                return ascending ? result : -result;
            }
        };
        // Arrays.sort on objects is stable.
        Arrays.sort(rows, comparator);
    }

    /**
     * Nulls first, numbers by value, other comparable values of one class by their order, the
     * rest by their text.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static int compareValues(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number && o1.getClass() != o2.getClass()) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            return ((Comparable) o1).compareTo(o2);
        }
        return o1.toString().compareTo(o2.toString());
    }

    /**
     * @return the rows of the decorated model shown at the given rows
     */
    public int[] sortedRowsToModelRows(int[] sortedRows) {
        final int[] result = new int[sortedRows.length];
        for (int i = 0; i < sortedRows.length; i++) {
            result[i] = rows[sortedRows[i]];
        }
        return result;
    }

    public void addTableHeaderMouseListener(final JTable table) {
        final MouseListener listener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final JTableHeader header = table.getTableHeader();
                final int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn >= 0) {
                    sortByColumn(table.convertColumnIndexToModel(viewColumn));
                }
            }
        };
        headerListeners.put(table, listener);
        table.getTableHeader().addMouseListener(listener);
    }

    public void removeTableHeaderMouseListener(JTable table) {
        final MouseListener listener = headerListeners.remove(table);
        if (listener != null) {
            table.getTableHeader().removeMouseListener(listener);
        }
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows[row], column);
    }
}
