/*
 * Wraps one non-null enum constant as a search criteria and renders it through a label map that
 * the caller supplies.
 */
package org.brametro.handbook.domain.searchsimple;

import java.util.EnumMap;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Criteria for an enum.
 */
public class EnumCriteria<T extends Enum<T>> implements Criteria {
    
    private static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final T value;
    
    
    private EnumCriteria(final T value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        this.value = value;
    }
    
    
    public static <T extends Enum<T>> EnumCriteria<T> fromValue(final T value) {
        // Null input yields no criteria at all rather than an exception, so callers must test the
        // result for null.
        return value == null ? null : new EnumCriteria<>(value);
    }
    
    
    public String toUIString(final EnumMap<T, String> labelsMap) {
        // Constants missing from the map show as "?".
        return labelsMap.getOrDefault(value, "?");
    }
    
    
    /**
     * Always returns false.
     */
    @Override
    public boolean isEmpty() {
        // There's always a value
        return false;
    }
    
    
    public T getValue() {
        return value;
    }
    
}
