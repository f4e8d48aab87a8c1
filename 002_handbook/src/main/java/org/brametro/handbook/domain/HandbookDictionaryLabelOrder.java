package org.brametro.handbook.domain;

import java.util.Comparator;

/**
 * Comparator of {@link HandbookDictionary} using their label for order.
 *
 */
public class HandbookDictionaryLabelOrder implements Comparator<HandbookDictionary> {

  /**
   * Stateless, so one shared instance serves all callers.
   */
  public static final HandbookDictionaryLabelOrder INSTANCE = new HandbookDictionaryLabelOrder();

  private HandbookDictionaryLabelOrder() {
  }

  /*
   * (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(HandbookDictionary d1, HandbookDictionary d2) {
    // Sorts by display label, not by dictionary name.
    return d1.getLabel().compareTo(d2.getLabel());
  }

}
