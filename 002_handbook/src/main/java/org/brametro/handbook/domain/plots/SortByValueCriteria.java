/*
 * Holds an immutable triple of a display label, a schema column and a list of search criteria, all
 * checked non-null on construction. The two shorter constructors delegate to the list-taking one,
 * so validation happens in one place. Equality and hashing combine all three fields. Instances are
 * serializable.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.schema.Column;

public class SortByValueCriteria implements Serializable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String label;
    private final Column column;
    private final List<Criteria> criteriaList;

    public SortByValueCriteria(final String label, final Column column) {
        // With no criteria the list is an immutable empty list, so equality with another
        // criteria-less instance depends only on label and column.
        this(label, column, Collections.<Criteria> emptyList());
    }

    public SortByValueCriteria(final String label, final Column column, final Criteria... criterias) {
        // The varargs array is wrapped as a fixed-size list view backed by that array, so later
        // writes to the caller's array show through.
        this(label, column, Arrays.asList(criterias));
    }

    public SortByValueCriteria(
            final String label,
            final Column column,
            final List<Criteria> criteriaList) {

        if (label == null) {
            throw new IllegalArgumentException("label is null");
        }
        if (column == null) {
            throw new IllegalArgumentException("column is null");
        }
        if (criteriaList == null) {
            throw new IllegalArgumentException("criteriaList is null");
        }
        this.label = label;
        this.column = column;
        // The list is stored as given, not copied; getCriteriaList returns this same reference.
        this.criteriaList = criteriaList;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact-class test means an instance of a subclass never equals an instance of this
        // class, even with equal fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SortByValueCriteria other = (SortByValueCriteria) obj;
        return label.equals(other.label) && column.equals(other.column) && criteriaList.equals(other.criteriaList);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + label.hashCode();
        result = prime * result + column.hashCode();
        return prime * result + criteriaList.hashCode();
    }

    public String getLabel() {
        return label;
    }

    public Column getColumn() {
        return column;
    }

    public List<Criteria> getCriteriaList() {
        return criteriaList;
    }
}
