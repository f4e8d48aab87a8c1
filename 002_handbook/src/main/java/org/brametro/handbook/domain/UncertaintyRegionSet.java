package org.brametro.handbook.domain;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Uncertainty region set; {@link #TOTAL} is the set covering every region.
 */
public class UncertaintyRegionSet extends DicEntry {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  /**
   * Every UncertaintyRegionSet belongs to this dictionary.
   */
  public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.REGION_SET;

  /**
   * The total entry (id 901, the id the dictionary table gives it).
   */
  public static final UncertaintyRegionSet TOTAL = new UncertaintyRegionSet(901, "Total");

  public UncertaintyRegionSet(int id, String descr) {
    super(id, DIC.getDicName(), descr);
  }

  @Override
  public HandbookDictionary getDic() {
    return DIC;
  }

}
