/*
 * Marker type for similarity parameters that requires implementations to be Serializable.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

public interface SimilarityParam extends Serializable {
}
