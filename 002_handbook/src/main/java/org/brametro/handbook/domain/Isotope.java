/*
 * Describes an isotope whose identity for comparing, equality and hashing is the triple of
 * element, nucleon count and mass state. The id serves only as the SQL value and the label only as
 * display text. Two objects with different ids or labels but the same triple are therefore equal
 * and sort together, and equals agrees with compareTo.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * An isotope, identified either by its label (e.g. "U235", "Am242m") or by its element, nucleon
 * count and mass state (0 for the ground state). Ordered by element, nucleons, then mass state.
 */
public class Isotope implements Comparable<Isotope>, Renderable, Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final int id;
  private final String label;
  private final int elementId;
  private final int nucleons;
  private final int massState;

  public Isotope(int id, String label, int elementId, int nucleons, int massState) {
    this.id = id;
    this.label = label;
    this.elementId = elementId;
    this.nucleons = nucleons;
    this.massState = massState;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public Object getSQLId() {
    return id;
  }

  @Override
  public String getDescr() {
    return label;
  }

  @Override
  public int compareTo(Isotope o) {
    if (elementId != o.elementId)
      return Integer.compare(elementId, o.elementId);
    if (nucleons != o.nucleons)
      return Integer.compare(nucleons, o.nucleons);
    return Integer.compare(massState, o.massState);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof Isotope))
      return false;
    Isotope other = (Isotope) obj;
    return elementId == other.elementId && nucleons == other.nucleons && massState == other.massState;
  }

  @Override
  public int hashCode() {
    // Packs the triple into one number, e.g. element 92, 235 nucleons, ground state gives (92000 +
    // 235) * 10 + 0 = 922350; distinct triples give distinct codes while nucleons stay under 1000
    // and mass state under 10.
    return (elementId * 1000 + nucleons) * 10 + massState;
  }

  @Override
  public String toString() {
    return label;
  }

}
