package org.brametro.tools.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model showing some columns of another model (a projection). With mergeIdenticalRows, rows
 * whose shown values are equal make one row, placed where the first of them is. A filter on the
 * rows of the decorated model restricts the rows taken: this is how a master table's selection
 * chooses the rows of a detail table. It follows the changes of the decorated model.
 */
@SuppressWarnings("serial")
public class TableModelHierachical extends AbstractTableModel {

    private final TableModel model;
    private final int[] columns;
    private final boolean mergeIdenticalRows;
    /** Whether only the rows of filterRows are taken. */
    private boolean filtered = false;
    private int[] filterRows;
    /** For each shown row, the decorated rows it stands for, in increasing order. */
    private List<int[]> rows;

    public TableModelHierachical(TableModel model, int[] columns, boolean mergeIdenticalRows) {
        this.model = model;
        this.columns = columns;
        this.mergeIdenticalRows = mergeIdenticalRows;
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                refresh();
                fireTableDataChanged();
            }
        });
        refresh();
    }

    /**
     * Takes only the given rows of the decorated model; null takes none.
     */
    public void setFilter(int[] decoratedRows) {
        this.filtered = true;
        this.filterRows = decoratedRows == null ? new int[0] : decoratedRows.clone();
        Arrays.sort(this.filterRows);
        refresh();
        fireTableDataChanged();
    }

    private void refresh() {
        final Map<List<Object>, List<Integer>> groups = new LinkedHashMap<List<Object>, List<Integer>>();
        final List<List<Integer>> single = new ArrayList<List<Integer>>();
        final int nbRows = model.getRowCount();
        for (int r = 0; r < nbRows; r++) {
            if (filtered && Arrays.binarySearch(filterRows, r) < 0) {
                continue;
            }
            if (mergeIdenticalRows) {
                final List<Object> key = new ArrayList<Object>(columns.length);
                for (int c : columns) {
                    key.add(model.getValueAt(r, c));
                }
                List<Integer> group = groups.get(key);
                if (group == null) {
                    groups.put(key, group = new ArrayList<Integer>());
                }
                group.add(r);
            } else {
                single.add(Arrays.asList(r));
            }
        }
        final List<int[]> newRows = new ArrayList<int[]>();
        for (List<Integer> group : mergeIdenticalRows ? groups.values() : single) {
            final int[] decorated = new int[group.size()];
            for (int i = 0; i < decorated.length; i++) {
                decorated[i] = group.get(i);
            }
            newRows.add(decorated);
        }
        this.rows = newRows;
    }

    /**
     * @return the rows of the decorated model that the given rows stand for, in increasing order
     */
    public int[] getDecoratedModelRows(int[] rowsOfThis) {
        int n = 0;
        for (int r : rowsOfThis) {
            n += rows.get(r).length;
        }
        final int[] result = new int[n];
        int i = 0;
        for (int r : rowsOfThis) {
            final int[] decorated = rows.get(r);
            System.arraycopy(decorated, 0, result, i, decorated.length);
            i += decorated.length;
        }
        Arrays.sort(result);
        return result;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(columns[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(columns[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(rows.get(row)[0], columns[column]);
    }
}
