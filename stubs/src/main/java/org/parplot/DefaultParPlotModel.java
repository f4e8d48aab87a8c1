/*
 * Stand-in for the default model of a parallel-coordinates chart library that no registry serves,
 * written from its callers (ParPlotFilterModel).
 */
package org.parplot;

import java.util.ArrayList;
import java.util.List;

/**
 * A parallel plot model over an array of columns and a list of rows.
 */
public class DefaultParPlotModel implements ParPlotModel {

    private final ParPlotColumn<?>[] columns;
    private final List<Object[]> rows;

    /** A model with the columns and no rows. */
    public DefaultParPlotModel(ParPlotColumn<?>[] columns) {
        this(columns, new ArrayList<Object[]>());
    }

    /** A model with the columns and the rows, each row holding one value per column. */
    public DefaultParPlotModel(ParPlotColumn<?>[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public ParPlotColumn<?> getColumn(int column) {
        return columns[column];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
