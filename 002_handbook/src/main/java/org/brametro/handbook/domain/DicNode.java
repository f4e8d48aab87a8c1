/*
 * Node of a dictionary hierarchy that wraps one non-null entry with mutable lists of parent and
 * child nodes. Callers build the graph by calling addParent and addChild on each side, as neither
 * method sets the reverse link. The recursive queries walk these lists to collect ancestors,
 * descendants and leaves as entries. Equality and hashing look only at the entry and at the
 * entries one level away.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.HandbookSerialVersionUID;

public class DicNode<DE extends DicEntry> implements HandbookNode<DE>, Serializable {

  public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

  private final DE dicEntry;
  private final List<DicNode<DE>> parents;
  private final List<DicNode<DE>> childrens;

  public DicNode(DE dicEntry) {
    super();
    if (dicEntry == null)
      throw new NullPointerException("dicEntry is null");
    this.dicEntry = dicEntry;
    this.parents = new ArrayList<>();
    this.childrens = new ArrayList<>();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof DicNode)) return false;
    DicNode<?> other = (DicNode<?>) obj;
    // Compares the entries of the children and parents, not the nodes, so links both ways do not
    // recurse.
    if (!dicEntry.equals(other.dicEntry)) return false;
    // List equality is order-sensitive, so the same children linked in another order make two
    // nodes unequal.
    if (!getChildrenEntries().equals(other.getChildrenEntries())) return false;
    if (!getParentsEntries().equals(other.getParentsEntries())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + dicEntry.hashCode();
    // Hashes the linked entries as well, as equals compares them, so mutating links changes the
    // hash.
    result = prime * result + getChildrenEntries().hashCode();
    result = prime * result + getParentsEntries().hashCode();
    return result;
  }

  @Override
  public int compareTo(HandbookNode<DE> o) {
    return dicEntry.compareTo(o.getItem());
  }

  @Override
  public DE getItem() {
    return dicEntry;
  }

  /**
   * Add a parent.
   */
  public void addParent(DicNode<DE> parent) {
    // Appends without checks, so duplicates are kept, and the other node's children list is left
    // untouched.
    parents.add(parent);
  }

  /**
   * Add a child.
   */
  public void addChild(DicNode<DE> child) {
    childrens.add(child);
  }

  @Override
  public List<DicNode<DE>> getParents() {
    // Returns the live list, so changes made by callers alter this node's links and its hash.
    return parents;
  }

  @Override
  public List<DicNode<DE>> getChildrens() {
    return childrens;
  }

  public List<DE> getParentsEntries() {
    List<DE> result = new ArrayList<>(parents.size());
    for (DicNode<DE> parent : parents)
      result.add(parent.getItem());
    return result;
  }

  public List<DE> getChildrenEntries() {
    List<DE> result = new ArrayList<>(childrens.size());
    for (DicNode<DE> child : childrens)
      result.add(child.getItem());
    return result;
  }

  /**
   * Recurses up through every parent and unions their ancestors; duplicate paths collapse in the
   * HashSet.
   */
  public Set<DE> getAncestorsEntries() {
    Set<DE> result = new HashSet<>();
    for (DicNode<DE> parent : parents) {
      result.add(parent.getItem());
      result.addAll(parent.getAncestorsEntries());
    }
    return result;
  }

  public SortedSet<DE> getDescendantEntries() {
    return getDescendantEntries(false);
  }

  /**
   * With includeRoot false the node itself is left out, but each child passes true, so every node
   * below is collected. The TreeSet sorts by DicEntry order and drops entries that compare as 0.
   */
  public SortedSet<DE> getDescendantEntries(boolean includeRoot) {
    SortedSet<DE> result = new TreeSet<>();
    if (includeRoot) result.add(getItem());
    for (DicNode<DE> child : childrens)
      result.addAll(child.getDescendantEntries(true));
    return result;
  }

  /**
   * A node with no children is its own leaf. For example, a root with children A and B, where only
   * B has children C and D, yields A, C and D.
   */
  public SortedSet<DE> getLeavesEntries() {
    SortedSet<DE> result = new TreeSet<>();
    if (childrens.isEmpty()) {
      result.add(getItem());
    } else {
      for (DicNode<DE> child : childrens)
        result.addAll(child.getLeavesEntries());
    }
    return result;
  }

  /**
   * Depth-first search downward that returns the first node whose entry id matches, or null;
   * parents are never searched.
   */
  public DicNode<DE> findNode(int id) {
    if (dicEntry.getId() == id) return this;
    for (DicNode<DE> child : childrens) {
      DicNode<DE> r = child.findNode(id);
      if (r != null) return r;
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append('(');
    sb.append(dicEntry.getDicName());
    sb.append(',');
    sb.append(dicEntry.getId());
    sb.append('=');
    sb.append(dicEntry.getDescr());
    sb.append(',');
    sb.append(parents.size()).append('p');
    sb.append(',');
    sb.append(childrens.size()).append("c)");
    return sb.toString();
  }
}
