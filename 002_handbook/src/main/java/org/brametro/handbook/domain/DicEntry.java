/*
 * Base for dictionary entries, each identified by an integer id within a named dictionary, with a
 * description used for display and ordering. A VM-wide pool lets callers intern entries and update
 * pooled ones, and deserialization goes through the same pool. Subclasses supply their dictionary
 * through getDic.
 */
package org.brametro.handbook.domain;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.tools.pool.InternPool;

/**
 * Handbook abstract dictionary entry.
 */
public abstract class DicEntry implements Comparable<DicEntry>, Renderable, HandbookTreeItem<Integer>,
    Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  protected final int id;

  protected final String dicName;

  protected final String descr;

  /**
   * Static, so one pool serves every subclass in the VM.
   */
  private static InternPool<DicEntry> internPool = new InternPool<DicEntry>();

  public DicEntry(int id, String dicName, String descr) {
    this.id = id;
    this.dicName = dicName;
    this.descr = descr;
  }

  /**
   * Interning of dictionary entries for a VM.
   * 
   * <b>Dictionary entries to be interned have to override equals and hashcode !</b>
   */
  public static DicEntry intern(DicEntry de) {
    return internPool.intern(de);
  }

  /**
   * Update an already interned dictionary entries.
   */
  public static void internUpdate(DicEntry de) {
    internPool.update(de);
  }

  /**
   * Use {@link #intern(DicEntry)} when deserialized.
   */
  protected Object readResolve() throws ObjectStreamException {
    // Java serialization replaces the object just read with the one returned here, so a
    // deserialized entry gives way to the pool's result.
    return internPool.intern(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof DicEntry))
      return false;
    DicEntry other = (DicEntry) obj;
    return id == other.id && dicName.equals(other.dicName);
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public int compareTo(DicEntry o) {
    // The same id counts as equal here whatever the description. Otherwise entries sort by
    // description, with the id breaking ties; for example, ids 4 and 9 both described "Fe" give
    // -1.
    if (id == o.id)
      return 0;
    int r = descr.compareTo(o.descr);
    if (r != 0)
      return r;
    if (id < o.id)
      return -1;
    return 1;
  }

  @Override
  public Object getSQLId() {
    return id;
  }

  @Override
  public String getDescr() {
    return descr;
  }

  public abstract HandbookDictionary getDic();

  /**
   * The name of the dictionary.
   */
  public String getDicName() {
    return getDic().getDicName();
  }

  @Override
  public Integer getId() {
    return id;
  }

  @Override
  public String toString() {
    return descr;
  }

  @Override
  public String toDebugString() {
    return id + " (" + descr + ")";
  }

}
