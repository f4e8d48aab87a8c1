package org.brametro.handbook.domain;

/**
 * Handbook security object interface.
 */
public interface HandbookSecObject {

}
