/*
 * Pair of a CodeName on the left and a DataLibrary on the right that identifies a calculation,
 * with three string forms built from the two entries: a debug text, an id-based code and a
 * description-based display label.
 */
package org.brametro.handbook.domain;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.tools.Pair;

public class CalculationId extends Pair<CodeName, DataLibrary> {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  public CalculationId(CodeName codename, DataLibrary library) {
    super(codename, library);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("code=").append(getCodeName());
    sb.append(" library=").append(getDataLibrary());
    return sb.toString();
  }

  /**
   * Code (from 2 components id) as a string.
   */
  public String getStringCode() {
    // Joins the two integer ids with an underscore; for example, code id 12 and library id 3 give
    // "12_3". Both parts must be non-null.
    StringBuilder sb = new StringBuilder();
    sb.append(getCodeName().getId());
    sb.append('_');
    sb.append(getDataLibrary().getId());
    return sb.toString();
  }

  public String getUIString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getCodeName().getDescr());
    sb.append(" - ");
    sb.append(getDataLibrary().getDescr());
    return sb.toString();
  }

  public CodeName getCodeName() {
    return getLeft();
  }

  public DataLibrary getDataLibrary() {
    return getRight();
  }

}
