/*
 * Pairs a similarity axis and a parameter with a range of accepted similarity values. notFiltering
 * gives a copy whose range is 0 to 1. isFilteringRange tells whether a range differs from exactly
 * those bounds.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.math.DoubleRange;

public class SimilarityCriteria implements Serializable {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final SimilarityAxis axis;
    private final Object parameter;
    private final DoubleRange range;
    
    
    /**
     * Similarity criteria (threshold)
     */
    public SimilarityCriteria(final SimilarityAxis axis, final Object parameter, final DoubleRange range) {
        this.axis = axis;
        this.parameter = parameter;
        this.range = range;
    }
    
    
    public SimilarityCriteria notFiltering() {
        // The copy shares the axis and parameter. This instance stays unchanged, since its fields
        // are final.
        return new SimilarityCriteria(axis, parameter, new DoubleRange(0.0, 1.0));
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SimilarityCriteria[").append(axis.getGUILabel()).append(',').append(
                        parameter).append(',').append(range).append(']');
        return sb.toString();
    }


    public SimilarityAxis getAxis() {
        return axis;
    }


    public Object getParameter() {
        return parameter;
    }


    public DoubleRange getRange() {
        return range;
    }
    
    
    public static boolean isFilteringRange(final DoubleRange range) {
        // Uses exact double comparison: min 0 with max 1 counts as not filtering, while min 0.5
        // with max 1 counts as filtering.
        return range.getMin() != 0 || range.getMax() != 1;
    }
    
}
