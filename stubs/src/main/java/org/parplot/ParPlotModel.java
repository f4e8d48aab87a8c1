/*
 * Stand-in for the model of a parallel-coordinates chart library that no registry serves,
 * written from its callers (ParPlotFilterModel, JResultViewParPlot).
 */
package org.parplot;

/**
 * The columns (axes) and the rows (one value per column) of a parallel plot.
 */
public interface ParPlotModel {

    int getColumnCount();

    ParPlotColumn<?> getColumn(int column);

    int getRowCount();

    Object getValueAt(int row, int column);
}
