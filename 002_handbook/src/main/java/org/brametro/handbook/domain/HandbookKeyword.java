/*
 * Immutable keyword wrapping a non-null string that serves as both its SQL id and its description;
 * equality, hashing and ordering all follow the string.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public class HandbookKeyword implements Comparable<HandbookKeyword>, Serializable, Renderable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final String kw;

  public HandbookKeyword(String kw) {
    if (kw == null)
      throw new IllegalArgumentException("kw is null");
    this.kw = kw;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // keyword.
    if (getClass() != obj.getClass()) return false;
    HandbookKeyword other = (HandbookKeyword) obj;
    return kw.equals(other.kw);
  }

  @Override
  public int hashCode() {
    return kw.hashCode();
  }

  @Override
  public int compareTo(HandbookKeyword o) {
    return kw.compareTo(o.kw);
  }

  @Override
  public Object getSQLId() {
    return kw;
  }

  @Override
  public String getDescr() {
    return kw;
  }
}
