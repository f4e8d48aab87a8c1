/*
 * Immutable measured value with an optional error and an optional confidence level; only the value
 * is required. Ordering uses the value alone, while equality and hashing also take the error and
 * confidence into account. A null in either of those two matches only another null.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.math.units.BigDecimalValue;

/**
 * FIXME: Ensure a consistency (value,error) unit-wise
 */
public final class DataValue implements Serializable, Comparable<DataValue> {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final BigDecimalValue value;
  private final BigDecimalValue error;
  private final Integer confidence;

  /**
   * The error and confidence may be null, but a null value is rejected, because compareTo,
   * toString and hashCode all dereference it.
   */
  public DataValue(BigDecimalValue value, BigDecimalValue error, Integer confidence) {
    if (value == null)
      throw new IllegalArgumentException("value can not be null");

    this.value = value;
    this.error = error;
    this.confidence = confidence;
  }

  /**
   * Orders by the value alone, delegating to BigDecimalValue; the error and confidence play no
   * part here.
   */
  @Override
  public int compareTo(DataValue o) {
    return value.compareTo(o.value);
  }

  public BigDecimalValue getValue() {
    return value;
  }

  public BigDecimalValue getError() {
    return error;
  }

  /**
   * @return the confidence
   */
  public Integer getConfidence() {
    return confidence;
  }

  @Override
  public String toString() {
    return value.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof DataValue))
      return false;
    DataValue other = (DataValue) o;
    boolean bValue = value.equals(other.value);
    boolean bError = error == null ? other.error == null : error.equals(other.error);
    boolean bConfidence = confidence == null ? other.confidence == null : confidence
        .equals(other.confidence);
    return bValue && bError && bConfidence;
  }

  @Override
  public int hashCode() {
    // Sums the hashes of the parts that are set, so a null error or confidence adds nothing. Equal
    // objects always sum the same parts.
    int result = value.hashCode();
    if (error != null)
      result += error.hashCode();
    if (confidence != null)
      result += confidence.hashCode();
    return result;
  }
}
