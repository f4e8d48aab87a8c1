/*
 * Holds an inclusive numeric range in which either bound may be open, but not both, and formats it
 * for display. The factory methods turn all-null input into a null result before the constructor's
 * checks can run, and convert Integer bounds to BigDecimal. A single value becomes a range whose
 * two bounds are equal.
 */
package org.brametro.handbook.domain.searchsimple;

import java.math.BigDecimal;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Criteria for a number.
 */
public class NumberCriteria implements Criteria {
    
    private static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final BigDecimal min;
    private final BigDecimal max;
    
    
    public NumberCriteria(final BigDecimal min, final BigDecimal max) {
        // compareTo ignores scale, so bounds of 5 and 5.00 count as equal and pass.
        if (min != null && max != null && min.compareTo(max) > 0) {
            throw new IllegalArgumentException("min > max");
        }
        // Because both-null is rejected here, isEmpty is false for every constructed instance.
        if (min == null && max == null) {
            throw new IllegalArgumentException("min and max are null");
        }
        this.min = min;
        this.max = max;
    }
    
    
    public static NumberCriteria fromValue(final Integer val) {
        if (val == null) {
            return null;
        }
        
        final BigDecimal bd = BigDecimal.valueOf(val.longValue());
        return new NumberCriteria(bd, bd);
    }
    
    
    public static NumberCriteria fromMinMaxValues(final Integer min, final Integer max) {
        if (min == null && max == null) {
            return null;
        }
        
        final BigDecimal bdMin = min == null ? null : BigDecimal.valueOf(min.longValue());
        final BigDecimal bdMax = max == null ? null : BigDecimal.valueOf(max.longValue());
        
        return new NumberCriteria(bdMin, bdMax);
    }
    
    
    public static NumberCriteria fromMinMaxValues(final BigDecimal min, final BigDecimal max) {
        if (min == null && max == null) {
            return null;
        }
        
        return new NumberCriteria(min, max);
    }
    
    
    public String toUIString(final String label) {
        final StringBuilder sb = new StringBuilder();
        
        if (min != null && max != null) {
            // Example: bounds 5 and 5 give "Size=5", bounds 1 and 10 give "1 ≤ Size ≤ 10", and a
            // min of 1 alone gives "1 ≤ Size".
            if (min.compareTo(max) == 0) {
                // min = max = value
                sb.append(label).append('=').append(min);
            } else {
                // min <= value <= max
                sb.append(min).append(" \u2264 ").append(label).append(" \u2264 ").append(max);
            }
            
        } else {
            if (min != null) {
                // min <= value
                sb.append(min).append(" \u2264 ").append(label);
            } else if (max != null) {
                // value <= max
                sb.append(label).append(" \u2264 ").append(max);
            }
        }
        
        return sb.toString();
    }
    
    
    /**
     * Returns true if both Min and Max are null
     */
    @Override
    public boolean isEmpty() {
        return min == null && max == null;
    }
    
    
    public BigDecimal getMin() {
        return min;
    }
    
    
    public BigDecimal getMax() {
        return max;
    }
    
}
