/*
 * Represents an equality filter on one simple column, turned into SQL by the visitor that accept
 * calls. A value is always present, so it never counts as empty. Equality and hashing combine the
 * base fields with the value.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

/**
 * Searches for columns in DB whose value is equal to a very specific value,
 * in other words compares '=' in the column to the value.
 */
public class ValueCriteria extends Criteria {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final Serializable value;
    
    
    public ValueCriteria(final SimpleColumnAccessor columnAccessor, final String editorKey, final String label, final Serializable value) {
        super(columnAccessor, editorKey, label);
        this.value = value;
    }


    public SimpleColumnAccessor getSimpleColumnAccessor() {
        // The cast holds because the only constructor takes a SimpleColumnAccessor.
        return (SimpleColumnAccessor) getColumnAccessor();
    }


    public Object getValue() {
        return value;
    }

    /**
     * Equals with columnAccessor, editorKey, label and value
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ValueCriteria) {
            final ValueCriteria other = (ValueCriteria)obj;
            // value.equals is called directly, here and in hashCode, so the value is expected to
            // be non-null.
            return super.equalsImpl(other) && value.equals(other.value);
        } else {
            return false;
        }
    }
    
    
    @Override
    public int hashCode() {
        return 13 * super.hashCodeImpl() +
               7 * value.hashCode();
    }


    /**
     * @see org.brametro.handbook.domain.search.Criteria#accept(org.brametro.handbook.domain.search.CriteriaVisitor,
     * 				org.brametro.handbook.service.impl.db.SearchHelper.SQLQuery)
     */
    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitValueCriteria(this, sqlQuery);
    }


    @Override
    public boolean isEmpty() {
        // We always have something in the 'value'
        return false;
    }


    @Override
    public String getStringRepresentation() {
        final StringBuilder sb = new StringBuilder();
        // Example: label Status and value 3 give "Status = 3".
        sb.append(getLabel()).append(" = ").append(value);
        return sb.toString();
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ValueCriteria[");
        sb.append(getEditorKey()).append('=');
        sb.append(value).append(']');
        return sb.toString();
    }

}
