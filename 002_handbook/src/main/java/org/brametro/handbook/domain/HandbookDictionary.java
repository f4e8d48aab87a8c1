package org.brametro.handbook.domain;

/**
 * Dictionary in the meaning of the Handbook application.
 */
public interface HandbookDictionary {

  /**
   * Dictionary identifier used for entry equality.
   */
  String getDicName();
  
  /**
   * Display label.
   */
  String getLabel();

}
