/*
 * Identifies one similarity axis by its display label alone. equals, hashCode and compareTo all
 * use only that label, so axes with the same label are interchangeable as map keys. Axes sort in
 * the case-sensitive lexicographic order of String.compareTo.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public class SimilarityAxis implements Comparable<SimilarityAxis>, Serializable {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final String guiLabel;
    
    
    /**
     * Axis for similarity
     */
    public SimilarityAxis(final String guiLabel) {
        this.guiLabel = guiLabel;
    }
    
    
    /**
     * Equals with guiLabel
     * <p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof SimilarityAxis) {
            final SimilarityAxis other = (SimilarityAxis)obj;
            return guiLabel.equals(other.guiLabel);
        } else {
            return false;
        }
    }
    
    
    /**
     * HashCode with guiLabel
     * <p>
     */
    @Override
    public int hashCode() {
        return guiLabel.hashCode();
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SimilarityAxis[").append(guiLabel).append(']');
        return sb.toString();
    }
    
    
    /**
     * Compare with guiLabel
     * <p>
     */
    @Override
    public int compareTo(final SimilarityAxis o) {
        // Example: "Age" sorts before "age" because uppercase letters have lower char values.
        return guiLabel.compareTo(o.guiLabel);
    }
    
    
    public String getGUILabel() {
        return guiLabel;
    }
    
}
