/*
 * Marks simple search criteria as serializable and able to report emptiness.
 */
package org.brametro.handbook.domain.searchsimple;

import java.io.Serializable;

public interface Criteria extends Serializable {
    boolean isEmpty();
}
