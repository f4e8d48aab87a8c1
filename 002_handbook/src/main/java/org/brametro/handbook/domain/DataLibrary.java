package org.brametro.handbook.domain;

public class DataLibrary extends DicEntry {

  public static final long serialVersionUID = 3048450144849904170L;

  /**
   * Every DataLibrary belongs to the library dictionary.
   */
  public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.LIBRARY;

  public DataLibrary(int id, String descr) {
    super(id, DIC.getDicName(), descr);
  }
  
  @Override
  public HandbookDictionary getDic() {
    return DIC;
  }
  
}
