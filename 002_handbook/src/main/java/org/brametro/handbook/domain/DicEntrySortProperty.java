/*
 * Sort properties with lower-case web names. fromWeb upper-cases its input before valueOf, which
 * throws for unknown names.
 */
package org.brametro.handbook.domain;

public enum DicEntrySortProperty {

  DIC_NAME, DESCR, DIC_KEY;

  public static String[] alwaysPresent() {
    return new String[] { DIC_KEY.toWeb() };
  }

  public String toWeb() {
    return name().toLowerCase();
  }

  public static DicEntrySortProperty fromWeb(String str) {
    return valueOf(str.toUpperCase());
  }
}
