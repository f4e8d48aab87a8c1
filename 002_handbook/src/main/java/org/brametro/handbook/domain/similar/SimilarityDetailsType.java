/*
 * Kinds that a details table column can have, given per column.
 */
package org.brametro.handbook.domain.similar;

public enum SimilarityDetailsType {
    TEXT,
    NUMERICAL,
    SIMILARITY_LIN,
    SIMILARITY_LOG;
}
