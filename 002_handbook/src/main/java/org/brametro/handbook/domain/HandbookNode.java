package org.brametro.handbook.domain;

import java.util.List;

/**
 * Simple interface for unique id DAG (HandbookDAG). (In fact, a directed rooted tree).
 * 
 */
public interface HandbookNode<T extends HandbookTreeItem<?>> extends Comparable<HandbookNode<T>> {

  T getItem();
  
  /**
   * Parents are kept as a list although the graph is described as a rooted tree.
   */
  List<? extends HandbookNode<T>> getParents();

  List<? extends HandbookNode<T>> getChildrens();

}
