package org.brametro.handbook.domain;

/**
 * Objects which can be rendered (only) in GUI (dedicated format).
 *
 */
public interface GUIRenderable {

  /**
   * Text in the GUI-specific format.
   */
  String toGUIString();

}
