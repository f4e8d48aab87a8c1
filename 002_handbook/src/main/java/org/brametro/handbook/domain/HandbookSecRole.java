package org.brametro.handbook.domain;

/**
 * Handbook security role interface.
 */
public interface HandbookSecRole {

  /**
   * The value stored in the database for this role.
   */
  int getDbValue();

}
