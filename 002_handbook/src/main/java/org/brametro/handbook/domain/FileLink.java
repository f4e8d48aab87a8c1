package org.brametro.handbook.domain;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * A result cell value that links to a file; double-clicking it in a result view opens the file.
 * Links are equal and ordered by their values.
 */
public abstract class FileLink<T> implements Comparable<FileLink<T>>, Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final T value;

  public FileLink(T value) {
    if (value == null)
      throw new NullPointerException("value is null");
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  /**
   * The values must be Comparable.
   */
  @SuppressWarnings("unchecked")
  @Override
  public int compareTo(FileLink<T> o) {
    return ((Comparable<Object>) value).compareTo(o.value);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null || obj.getClass() != getClass())
      return false;
    return value.equals(((FileLink<?>) obj).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

}
