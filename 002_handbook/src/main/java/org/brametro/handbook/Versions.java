package org.brametro.handbook;

/**
 * Abstract definition of versions numbers and related informations.
 */
public interface Versions {

  /**
   * Implementations provide the application name shown to users.
   */
  String getAppName();

  String getAppDescription();

  String getEditionName();

  String getCopyright();

  String getVersionSource();

  String getVersionSettings();

  String getVersionServlet();

  String getIconResourcePath();

}
