/*
 * Orders DataValues by value when their two units are homogeneous, and otherwise by unit symbol,
 * so values whose units differ are grouped by symbol text.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;
import java.util.Comparator;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.math.units.Unit;

public class DataValueComparator implements Comparator<DataValue>, Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  /*
   * Values with homogeneous units are compared by value, otherwise by unit symbol.
   */
  @Override
  public int compare(DataValue o1, DataValue o2) {
    Unit unit1 = o1.getValue().getUnit();
    Unit unit2 = o2.getValue().getUnit();
    // Both units must be non-null. Non-homogeneous units are never compared numerically.
    if (unit1.isHomogeneous(unit2)) {
      return o1.compareTo(o2);
    } else {
      return unit1.getSymbol().compareTo(unit2.getSymbol());
    }
  }

}
