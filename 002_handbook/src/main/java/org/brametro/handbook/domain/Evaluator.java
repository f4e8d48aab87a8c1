package org.brametro.handbook.domain;

public class Evaluator extends DicEntry {

  public static final long serialVersionUID = 3048450144849904170L;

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
