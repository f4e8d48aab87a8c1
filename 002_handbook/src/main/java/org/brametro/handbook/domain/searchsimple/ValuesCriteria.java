/*
 * Holds a set of accepted values for one search field and renders them as alternatives. The only
 * factory wraps one non-null value in an immutable singleton set and returns null for null input.
 */
package org.brametro.handbook.domain.searchsimple;

import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Criteria for values.
 */
public class ValuesCriteria<T> implements Criteria {
    
    private static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final Set<T> values;
    
    
    private ValuesCriteria(final Set<T> values) {
        this.values = values;
    }
    
    
    public static <T> ValuesCriteria<T> fromValue(final T val // can be null
    ) {
        return val == null ? null : new ValuesCriteria<>(Collections.singleton(val));
    }
    
    
    public String toUIString(final String label, final Function<T, String> valueLabelMapper) {
        final StringBuilder sb = new StringBuilder();
        
        sb.append(label).append('=');
        
        // The mapper labels each value and the labels are joined with " or ". Example: label Color
        // and value RED mapped to Red give "Color=Red".
        sb.append(values.stream().map(valueLabelMapper).collect(Collectors.joining(" or ")));
        return sb.toString();
    }
    
    
    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }
    
    
    public Set<T> getValues() {
        return values;
    }
    
    
    public Stream<T> stream() {
        return values.stream();
    }
    
}
