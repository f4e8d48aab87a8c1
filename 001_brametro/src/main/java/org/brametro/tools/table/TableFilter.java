package org.brametro.tools.table;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model showing the rows of another model that its filter lets through, in the same order.
 * It follows the changes of the decorated model.
 */
@SuppressWarnings("serial")
public class TableFilter extends AbstractTableModel {

    /**
     * Decides which rows of a model are shown.
     */
    public interface Filter {
        boolean isRowVisible(TableModel model, int modelRow);
    }

    /**
     * Hides a set of model rows; built from a previous one plus more rows, so that hidden rows add
     * up.
     */
    public static class HideRowsFilter implements Filter {

        private final int[] hiddenRows;

        /** Hides nothing. */
        public HideRowsFilter() {
            this.hiddenRows = new int[0];
        }

        public HideRowsFilter(HideRowsFilter previous, int[] modelRows) {
            final int[] rows = Arrays.copyOf(previous.hiddenRows, previous.hiddenRows.length + modelRows.length);
            System.arraycopy(modelRows, 0, rows, previous.hiddenRows.length, modelRows.length);
            Arrays.sort(rows);
            this.hiddenRows = rows;
        }

        @Override
        public boolean isRowVisible(TableModel model, int modelRow) {
            return Arrays.binarySearch(hiddenRows, modelRow) < 0;
        }
    }

    private final TableModel model;
    private Filter filter;
    /** The model row of each shown row. */
    private int[] rows;

    public TableFilter(TableModel model, Filter filter) {
        this.model = model;
        this.filter = filter;
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    refresh();
                    fireTableStructureChanged();
                } else {
                    refresh();
                    fireTableDataChanged();
                }
            }
        });
        refresh();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        refresh();
        fireTableDataChanged();
    }

    private void refresh() {
        final int nbRows = model.getRowCount();
        final int[] visible = new int[nbRows];
        int n = 0;
        for (int r = 0; r < nbRows; r++) {
            if (filter.isRowVisible(model, r)) {
                visible[n++] = r;
            }
        }
        rows = Arrays.copyOf(visible, n);
    }

    /**
     * @return the model rows of the given rows of this filter
     */
    public int[] filteredRowsToModelRows(int[] filteredRows) {
        final int[] result = new int[filteredRows.length];
        for (int i = 0; i < filteredRows.length; i++) {
            result[i] = rows[filteredRows[i]];
        }
        return result;
    }

    public boolean isShowingAllRows() {
        return rows.length == model.getRowCount();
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
