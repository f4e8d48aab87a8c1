package org.brametro.handbook.domain;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Uncertainty type set; {@link #TOTAL} is the set holding every type.
 */
public class UncertaintyTypeSet extends DicEntry {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  /**
   * Every UncertaintyTypeSet belongs to this dictionary.
   */
  public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.TYPE_SET;

  /**
   * The total entry (id 900, the id the dictionary table gives it).
   */
  public static final UncertaintyTypeSet TOTAL = new UncertaintyTypeSet(900, "Total");

  public UncertaintyTypeSet(int id, String descr) {
    super(id, DIC.getDicName(), descr);
  }

  @Override
  public HandbookDictionary getDic() {
    return DIC;
  }

}
