package org.brametro.handbook.domain;

/**
 * Objects shown by their description and searched by their SQL id.
 */
public interface Renderable {

  /**
   * The value bound in SQL for this object.
   */
  Object getSQLId();

  /**
   * Display text.
   */
  String getDescr();

}
