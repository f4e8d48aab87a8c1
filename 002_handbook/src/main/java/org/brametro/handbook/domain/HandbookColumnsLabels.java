package org.brametro.handbook.domain;

/**
 * Interface to various labels in the data table with/in data editor.
 *
 */
public interface HandbookColumnsLabels {

  /**
   * Returns the display label for a column path.
   */
  String getLabel(String columnPath);

}
