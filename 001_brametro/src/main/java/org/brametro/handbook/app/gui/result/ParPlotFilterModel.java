/*
 * Turns a result TableModel into input for a parallel plot. It keeps one Column per plottable
 * table column, holding its value type, its ParPlot axis and a check state, and builds a
 * ParPlotModel from the checked ones. setResultsTableModel must be called before refreshColumns or
 * buildParPlotModel, because both read the stored table. Check states survive rebuilds by matching
 * column names, and updateParamCheckByName changes them on behalf of the filter panel. At most six
 * columns start checked, and at least two are needed to plot.
 */
package org.brametro.handbook.app.gui.result;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

import org.brametro.handbook.domain.files.HandbookFileLink;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.parplot.DefaultParPlotModel;
import org.parplot.ParPlotColumn;
import org.parplot.ParPlotModel;

public class ParPlotFilterModel {

    private TableModel resultsTableModel;
    /**
     * Table column indexes left unchecked when a column is first seen.
     */
    private Set<Integer> columnsPosToUncheck;

    /**
     * Chooses how each cell value is converted in obtainParPlotRows.
     */
    private enum ColumnType {
        SKIPPED, INTEGER, DOUBLE, DATE, OTHER
    };

    /**
     * modelIndex is the column's index in the table; it differs from the position in columns once
     * text and file-link columns are left out.
     */
    public static class Column {

        private final int modelIndex;
        private final String label;
        private final ColumnType type;
        private final ParPlotColumn<?> parPlotColumn;
        private boolean selected;

        public Column(int modelIndex, String label, ColumnType type, ParPlotColumn<?> parPlotColumn, boolean selected) {
            this.modelIndex = modelIndex;
            this.label = label;
            this.type = type;
            this.parPlotColumn = parPlotColumn;
            this.selected = selected;
        }

        public int getModelIndex() {
            return modelIndex;
        }

        public String getLabel() {
            return label;
        }

        public ColumnType getType() {
            return type;
        }

        public ParPlotColumn<?> getParPlotColumn() {
            return parPlotColumn;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    };
    /**
     * Starts empty so canDisplayParPlot and refreshColumns work before any table is set.
     */
    private Column[] columns = new Column[0];
    private static final int PARPLOT_MAX_COLUMN = 6;

    public void setResultsTableModel(TableModel resultsTableModel, Set<Integer> columnsPosToUncheck) {
        this.resultsTableModel = resultsTableModel;
        this.columnsPosToUncheck = columnsPosToUncheck;
        refreshColumns();
    }

    public TableModel getResultsTableModel() {
        return resultsTableModel;
    }

    /**
     * Stops as soon as two checked columns are found; zero or one checked column gives false, and
     * refreshView then shows the label.
     */
    public boolean canDisplayParPlot() {
        int nbSelected = 0;
        for (Column col : columns) {
            if (col.isSelected()) {
                nbSelected++;
            }
            if (nbSelected >= 2) {
                return true;
            }
        }
        return false;
    }

    public void refreshColumns() {
        List<Column> columnsList = new ArrayList<>();
        for (int i = 0; i < resultsTableModel.getColumnCount(); i++) {
            String columnName = resultsTableModel.getColumnName(i);
            Class<?> clazz = resultsTableModel.getColumnClass(i);
            // The default comes from columnsPosToUncheck, but a known column with the same label
            // keeps its earlier state, so reloading the same query does not reset the user's
            // choices; with duplicate labels the first match wins.
            boolean selected = !columnsPosToUncheck.contains(i);
            if (columns != null) {
                for (int j = 0; j < columns.length; j++) {
                    if (columns[j].getLabel().equals(columnName)) {
                        selected = columns[j].isSelected();
                        break;
                    }
                }
            }
            Column col;
            // Text and file-link columns cannot sit on a numeric axis and are dropped. Integer and
            // Short are tested before Number because both are Numbers; Long and other Numbers
            // become double axes, and any other type gets an object axis.
            if (String.class.isAssignableFrom(clazz) || HandbookFileLink.class.isAssignableFrom(clazz)) {
                col = null;
            } else if (Integer.class.isAssignableFrom(clazz) || Short.class.isAssignableFrom(clazz)) {
                col = new Column(i, columnName, ColumnType.INTEGER, ParPlotColumn.createIntegerColumn(columnName), selected);
            } else if (BigDecimalValue.class.isAssignableFrom(clazz) || Long.class.isAssignableFrom(clazz) || Number.class.isAssignableFrom(clazz)) {
                col = new Column(i, columnName, ColumnType.DOUBLE, ParPlotColumn.createDoubleColumn(columnName), selected);
            } else if (Date.class.isAssignableFrom(clazz)) {
                col = new Column(i, columnName, ColumnType.DATE, ParPlotColumn.createDateColumn(columnName), selected);
            } else {
                col = new Column(i, columnName, ColumnType.OTHER, ParPlotColumn.createObjectColumn(columnName), selected);
            }
            if (col != null) {
                columnsList.add(col);
            }
        }
        unselectLastColumns(columnsList);
        columns = columnsList.toArray(new Column[0]);
    }

    /**
     * Counts checked columns in table order and unchecks every column after the sixth checked one.
     * For example, with eight checked columns the seventh and eighth become unchecked.
     */
    private void unselectLastColumns(List<Column> columnsList) {
        int nbSelectedColumns = 0;
        for (Column column : columnsList) {
            if (column.isSelected()) {
                nbSelectedColumns++;
            }
            if (nbSelectedColumns > PARPLOT_MAX_COLUMN) {
                column.setSelected(false);
            }
        }
    }

    /**
     * Matches the first column with this label; an unknown label throws, so the filter panel and
     * the model must agree on labels.
     */
    public void updateParamCheckByName(String name, boolean selected) {
        for (int j = 0; j < columns.length; j++) {
            if (columns[j].getLabel().equals(name)) {
                columns[j].setSelected(selected);
                return;
            }
        }
        throw new IllegalArgumentException("Column [" + name + "] not found");
    }

    /**
     * Returns the internal array, so changing the check state of its elements changes this model.
     */
    public Column[] getColumns() {
        return columns;
    }

    /**
     * Columns and rows are both taken from the checked columns in the same order, so each row
     * array lines up with the axes; with no complete rows the model is built from the columns
     * alone.
     */
    public ParPlotModel buildParPlotModel() {
        final ParPlotColumn<?>[] parPlotColumns = obtainParPlotColumns();
        final ArrayList<Object[]> parPlotRows = obtainParPlotRows(parPlotColumns.length);
        if (parPlotRows.size() > 0) {
            return new DefaultParPlotModel(parPlotColumns, parPlotRows);
        } else {
            return new DefaultParPlotModel(parPlotColumns);
        }
    }

    private ParPlotColumn<?>[] obtainParPlotColumns() {
        List<ParPlotColumn<?>> parPlotColumnsList = new ArrayList<>();
        for (Column col : columns) {
            if (col.isSelected()) {
                parPlotColumnsList.add(col.getParPlotColumn());
            }
        }
        return parPlotColumnsList.toArray(new ParPlotColumn<?>[0]);
    }

    private ArrayList<Object[]> obtainParPlotRows(int columnsLength) {
        final ArrayList<Object[]> parPlotRows = new ArrayList<>();
        final int nbRows = resultsTableModel.getRowCount();
        final Unit[] units = new Unit[columnsLength];
        // Build parPlotRows
        for (int r = 0; r < nbRows; r++) {
            // columnIdx advances only for checked columns, keeping each value at the same position
            // as its axis from obtainParPlotColumns.
            final Object[] parPlotRow = new Object[columnsLength];
            int columnIdx = 0;
            boolean skipRow = false;
            for (Column col : columns) {
                if (col.isSelected()) {
                    final Object v = resultsTableModel.getValueAt(r, col.getModelIndex());
                    // A null in any checked column drops the whole row; for example, a row with a
                    // null in its third checked column is not added even if the other cells are
                    // filled.
                    if (v == null) {
                        skipRow = true;
                        break;
                    }
                    switch (col.getType()) {
                        case SKIPPED:
                            break;
                        case INTEGER:
                            parPlotRow[columnIdx++] = v;
                            break;
                        case DOUBLE:
                            // A BigDecimalValue is read in the unit of the column's first one, so
                            // that one axis has one unit; other numbers are widened to double, so a
                            // Long of 5 becomes 5.0.
                            if (v instanceof BigDecimalValue && units[columnIdx] == null) {
                                units[columnIdx] = ((BigDecimalValue) v).getUnit();
                            }
                            parPlotRow[columnIdx] = v instanceof BigDecimalValue ? ((BigDecimalValue) v).doubleValue(units[columnIdx]) : ((Number) v).doubleValue();
                            columnIdx++;
                            break;
                        case DATE:
                            parPlotRow[columnIdx++] = v;
                            break;
                        default:
                            parPlotRow[columnIdx++] = v;
                            break;
                    }
                }
            }
            if (!skipRow) {
                parPlotRows.add(parPlotRow);
            }
        }
        return parPlotRows;
    }
}
