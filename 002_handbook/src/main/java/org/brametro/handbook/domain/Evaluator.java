package org.brametro.handbook.domain;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Evaluator extends DicEntry {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  /**
   * Every Evaluator belongs to the evaluator dictionary.
   */
  public final static HandbookCommonDictionary DIC = HandbookCommonDictionary.EVALUATOR;

  public Evaluator(int id, String descr) {
    super(id, DIC.getDicName(), descr);
  }

  @Override
  public HandbookDictionary getDic() {
    return DIC;
  }

}
