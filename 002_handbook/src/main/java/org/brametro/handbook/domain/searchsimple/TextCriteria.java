/*
 * Wraps a non-empty search text. The factory returns null for null or empty input, so an instance
 * always has text.
 */
package org.brametro.handbook.domain.searchsimple;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Criteria for a text.
 */
public class TextCriteria implements Criteria {
    
    private static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final String text;
    
    
    private TextCriteria(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("text is null");
        }
        if (text.isEmpty()) {
            throw new IllegalArgumentException("text is empty");
        }
        this.text = text;
    }
    
    
    public static TextCriteria fromText(final String text) {
        return text == null || text.isEmpty() ? null : new TextCriteria(text);
    }
    
    
    public String toUIString(final String label) {
        final StringBuilder sb = new StringBuilder();
        // Example: label Name and text abc give "Name=abc".
        sb.append(label).append('=');
        sb.append(text);
        return sb.toString();
    }
    
    
    /**
     * Always returns false.
     */
    @Override
    public boolean isEmpty() {
        // There's always a text
        return false;
    }
    
    
    public String getText() {
        return text;
    }
    
}
