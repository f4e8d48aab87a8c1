/*
 * Property editor that converts dictionary entries to and from their id text. An empty string maps
 * to null in both directions, and any other text is parsed as an int and loaded through the
 * lookups service.
 */
package org.brametro.handbook.domain;

import java.beans.PropertyEditorSupport;

import org.brametro.handbook.service.HandbookLookupsService;

public class DicEntryEditor extends PropertyEditorSupport {

  private final HandbookLookupsService lookupsService;

  public DicEntryEditor(HandbookLookupsService lookupsService) {
    this.lookupsService = lookupsService;
  }

  @Override
  public String getAsText() {
    DicEntry entry = (DicEntry) getValue();
    if (entry == null)
      return "";
    return String.valueOf(entry.getId());
  }

  @Override
  public void setAsText(String text) {
    if ("".equals(text)) {
      setValue(null);
    } else {
      // Non-numeric text makes parseInt throw NumberFormatException.
      setValue(lookupsService.loadDicEntry(Integer.parseInt(text)));
    }
  }
}
