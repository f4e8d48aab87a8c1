/*
 * Base of all search criteria: it stores the column accessor, an editor key and a label, and
 * leaves matching logic to subclasses. Subclasses must provide equals, hashCode and toString,
 * using equalsImpl and hashCodeImpl for the shared fields. Query building goes through accept,
 * which dispatches to the matching CriteriaVisitor method with the SQL query under construction.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public abstract class Criteria implements Serializable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final ColumnAccessor columnAccessor;
    private final String editorKey;
    private final String label;

    public Criteria(final ColumnAccessor columnAccessor, final String editorKey, final String label) {
        this.columnAccessor = columnAccessor;
        this.editorKey = editorKey;
        this.label = label;
    }

    @Override
    public abstract boolean equals(Object obj);

    protected boolean equalsImpl(final Criteria other) {
        // Calls equals on all three of this instance's fields, so they must be non-null whenever
        // criteria are compared.
        return columnAccessor.equals(other.columnAccessor) &&
                editorKey.equals(other.editorKey) &&
                label.equals(other.label);
    }

    @Override
    public abstract int hashCode();

    public int hashCodeImpl() {
        // Weights 13 and 7 keep the same strings in different fields from always hashing alike;
        // all three fields must be non-null.
        return (13 * columnAccessor.hashCode()) +
                (7 * editorKey.hashCode()) +
                label.hashCode();
    }

    public String getEditorKey() {
        return editorKey;
    }

    public String getLabel() {
        return label;
    }

    public abstract void accept(CriteriaVisitor visitor, SearchHelper.SQLQuery sqlQuery);

    /**
     * Tells whether the criterion currently restricts anything; subclasses decide, for example by
     * having no selected values.
     */
    public abstract boolean isEmpty();

    public abstract String getStringRepresentation();

    public ColumnAccessor getColumnAccessor() {
        return columnAccessor;
    }

    @Override
    public abstract String toString();

}
