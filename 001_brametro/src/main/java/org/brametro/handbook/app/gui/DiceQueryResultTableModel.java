/*
 * Presents a search query result as a read-only Swing table. The constructor copies each result
 * row into an array ordered by the given columns. The table methods then serve values, column
 * classes and labels by index from those arrays.
 */
package org.brametro.handbook.app.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.search.QueryResult;
import org.brametro.handbook.schema.Column;

public class DiceQueryResultTableModel extends AbstractTableModel
{


  /**
   * Labels are matched to columns by index, so labels needs at least as many entries as columns.
   */
  private String[] labels;
  private Column[] columns;
  private List<Object[]> cells;

  public DiceQueryResultTableModel(QueryResult queryResult,
                                   List<String> labels,
                                   List<Column> columns) {
    this.labels = labels.toArray(new String[0]);
    this.columns = columns.toArray(new Column[0]);
    this.cells = new ArrayList<>();

    for (Map<Column, Comparable> row : queryResult.getRows()) {
      final Object[] r = new Object[this.columns.length];
      for (int c=0; c<this.columns.length; c++)
      {
        // A column absent from this row's map leaves null in the cell.
        r[c] = row.get(this.columns[c]);
      }
      cells.add(r);
    }
  }

  public Column getColumn(int columnIndex) {
    return columns[columnIndex];
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    Column column = columns[columnIndex];
    Class<?> clazz = column.getColumnClass();
    // A column whose class is any subtype of DicEntry reports DicEntry itself; other classes pass
    // through unchanged.
    if (DicEntry.class.isAssignableFrom(clazz)) {
      return DicEntry.class;
    }
    return clazz;
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return labels[columnIndex];
  }

  @Override
  public int getRowCount() {
    return cells.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    final Object[] row = cells.get(rowIndex);
    return row[columnIndex];
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Writes throw instead of being silently ignored, matching isCellEditable.
    throw new IllegalStateException("TableModel is not editable");
  }
}
