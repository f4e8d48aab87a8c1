/*
 * Gives database-backed Handbook services a shared DataSource, a StreamingJdbcTemplate built from
 * it, helpers that read nullable or specially encoded ResultSet columns, and a
 * TransactionTemplate. The transaction manager and template are created lazily from the current
 * DataSource, and setDatasource discards them so they are rebuilt from the new one on next use.
 */
package org.brametro.handbook.service.impl.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.brametro.handbook.domain.search.StreamingJdbcTemplate;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base class for Handbook services operating on a DB schema.
 */
public abstract class ServiceBase
{
  protected DataSource datasource;
  protected StreamingJdbcTemplate jdbcTemplate;
  private PlatformTransactionManager transactionManager;
  private TransactionTemplate transactionTemplate;

  protected ServiceBase()
  {
  }

  /**
   * Also builds the streaming template and clears the transaction objects, so subclasses must not
   * use jdbcTemplate before this is called.
   */
  @Required
  public void setDatasource(DataSource datasource)
  {
    this.datasource = datasource;
    this.jdbcTemplate = new StreamingJdbcTemplate(datasource);
    this.transactionManager = null;
    this.transactionTemplate = null;
  }

  //========================================================== Data Loading Helpers ==

  protected Integer getInteger(ResultSet rs, int columnIndex)
    throws SQLException
  {
    // getInt returns 0 for SQL NULL, so wasNull is needed to tell a real 0 from a missing value.
    int i = rs.getInt(columnIndex);
    if (rs.wasNull())
      return null;
    else
      return i;
  }
  
  /**
   * Invokes <tt>rs.getBoolean(columnIndex)</tt> but taking care of NULL values which are interpreted as null Boolean.
   * @param rs the RS to read the value from
   * @param columnIndex the column index (starting at 1)
   * @return the boolean value
   * @throws SQLException if such thing occurs
   */
  protected Boolean getBoolean_number(ResultSet rs, int columnIndex)
    throws SQLException
  {
    boolean b = rs.getBoolean(columnIndex);
    return rs.wasNull() ? null : b;
  }


  /**
   * Reads a boolean value stored in a CHAR field.
   * @param rs the RS to read the value from
   * @param columnIndex the column index (starting at 1)
   * @return the boolean value
   */
  protected Boolean getBoolean_char(ResultSet rs, int columnIndex)
    throws SQLException
  {
    // Only the exact string "Y" reads as true; null, lowercase "y" and any other content all read
    // as false, never null.
    String s = rs.getString(columnIndex);
    if ("Y".equals(s))
      return Boolean.TRUE;
    else
      return Boolean.FALSE;
  }

  /**
   * Reads a {@link BigDecimal} value whose scale is stored in the following column.
   * 
   * @param rs the RS to read the value from
   * @param columnIndex the column index (starting at 1)
   * @return the value with its scale applied, or null
   * @throws SQLException if such thing occurs, or if the scale is null for a non-null value
   */
  protected BigDecimal getBigDecimalWithScale(ResultSet rs, int columnIndex)
    throws SQLException
  {
    // The scale is read from the column just after the value, which must therefore be selected
    // next to it. Example: 1.2345 with scale 2 becomes 1.23, and 1.235 with scale 2 becomes 1.24
    // under HALF_UP.
    BigDecimal bd = rs.getBigDecimal(columnIndex);
    if (bd == null)
      return null;
    
    int scale = rs.getInt(columnIndex+1);
    if (rs.wasNull())
      throw new SQLException("null scale encountered with non-null BigDecimal");

    return bd.setScale(scale, RoundingMode.HALF_UP);
  }

  //=========================================================== Transaction Helpers ==

  private PlatformTransactionManager getTransactionManager()
  {
    // Built from the datasource current at first use; setDatasource resets it to null.
    if (transactionManager == null)
      transactionManager = new DataSourceTransactionManager(datasource);
    return transactionManager;
  }

  protected TransactionTemplate getTransactionTemplate()
  {
    if (transactionTemplate == null)
      transactionTemplate = new TransactionTemplate(getTransactionManager());
    return transactionTemplate;
  }
}
