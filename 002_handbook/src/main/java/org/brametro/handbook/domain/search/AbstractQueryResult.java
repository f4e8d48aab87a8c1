/*
 * Holds a tabular query result: the columns given at construction, plus rows appended in order by
 * addRow, which getRows, rowAt and the iterator all read from one list.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.schema.Column;

public class AbstractQueryResult implements QueryResult{
  
  
  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
  private List<Column> columns;
  private List<QueryResultRow> rows;

  public AbstractQueryResult(List<Column> columns){
    // The caller's list is kept as given, so later changes to it show through getColumns.
    this.columns = columns;
    this.rows = new ArrayList<>();
  }
  
  
  public void addRow(QueryResultRow row) {
    rows.add(row);
  }
  
  @Override
  public List<Column> getColumns() {
    return columns;
  }
  
  public List<QueryResultRow> getRows(){
    return rows;
  }
  
  public int getNbRows(){
    return rows.size();
  }
  
  public Map<Column, Comparable<?>> rowAt(int index){
    // An index outside 0 to getNbRows()-1 throws IndexOutOfBoundsException.
    return rows.get(index);
  }

  @Override
  public Iterator<QueryResultRow> iterator() {
    return rows.iterator();
  }


}
