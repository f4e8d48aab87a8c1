/*
 * Dictionary entry tied to the LIBRARY dictionary: its name is passed to DicEntry at construction,
 * and getDic returns the same constant.
 */
package org.brametro.handbook.domain;

import org.brametro.handbook.HandbookSerialVersionUID;

public class DataLibrary extends DicEntry {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.LIBRARY;

  public DataLibrary(int id, String descr) {
    super(id, DIC.getDicName(), descr);
  }
  
  @Override
  public HandbookDictionary getDic() {
    return DIC;
  }
  
}
