/*
 * Criterion that matches a set of selected renderable values, combined with AND or OR according to
 * a mode. It also carries a second simple column accessor and an associated value used for the
 * selected entries. Query building goes through the visitor's visitCombinedCriteria. The text and
 * debug representations walk the selected set in its own iteration order.
 */
package org.brametro.handbook.domain.search;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class CombinedCriteria<T extends Renderable> extends Criteria {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final SimpleColumnAccessor columnAccessorForSelected;
    /**
     * Starts as an immutable empty set, so isEmpty is true until setSelectedValues is called.
     */
    private Set<T> selectedValues = Collections.emptySet();
    private Object valueForSelected;
    /**
     * Left null until setMode is called.
     */
    private ListCriteria.Mode mode;

    public CombinedCriteria(
            final ColumnAccessor columnAccessor,
            final SimpleColumnAccessor columnAccessorForSelected,
            final String editorKey,
            final String label) {
        super(columnAccessor,
                editorKey,
                label);

        this.columnAccessorForSelected = columnAccessorForSelected;
    }

    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitCombinedCriteria(this, sqlQuery);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CombinedCriteria)) {
            return false;
        }
        final CombinedCriteria<?> other = (CombinedCriteria<?>) obj;
        // Uses instanceof, so subclasses can compare equal to this class; all selection state
        // takes part, not just the base fields.
        return super.equalsImpl(other) &&
                Objects.equals(columnAccessorForSelected, other.columnAccessorForSelected) &&
                selectedValues.equals(other.selectedValues) &&
                Objects.equals(valueForSelected, other.valueForSelected) &&
                Objects.equals(mode, other.mode);
    }

    @Override
    public int hashCode() {
        // The base hash is weighted 13 and each added field 7, so swapping values between two of
        // those fields yields the same hash.
        return 13 * super.hashCodeImpl() +
                7 * Objects.hashCode(columnAccessorForSelected) +
                7 * selectedValues.hashCode() +
                7 * Objects.hashCode(valueForSelected) +
                7 * Objects.hashCode(mode);
    }

    @Override
    public boolean isEmpty() {
        return selectedValues.isEmpty();
    }

    @Override
    public String getStringRepresentation() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getLabel());
        // With an empty selection the result is just the label followed by a space.
        sb.append(' ');
        boolean first = true;
        for (final T entry : selectedValues) {
            if (first) {
                // The first entry is preceded by "= " and the rest by the mode word: label Region,
                // values X and Y, mode OR gives "Region = X or Y".
                sb.append("= ");
            } else {
                switch (mode) {
                    case AND:
                        sb.append(" and ");
                        break;
                    case OR:
                        sb.append(" or ");
                        break;
                    // Any other mode adds no separator, so descriptions run together.
                    default:
                        break;
                }
            }
            sb.append(entry.getDescr());
            first = false;
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CombinedCriteria[");
        sb.append(getEditorKey());
        sb.append(',');
        sb.append(mode);
        sb.append(',');
        boolean first = true;
        for (final T entry : selectedValues) {
            if (!first) {
                sb.append(',');
            }
            // Each entry renders as R[sqlId,descr], for example
            // CombinedCriteria[key,AND,R[1,X],R[2,Y]].
            sb.append("R[").append(entry.getSQLId()).append(',').append(entry.getDescr()).append(']');
            first = false;
        }
        sb.append(']');
        return sb.toString();
    }

    public SimpleColumnAccessor getColumnAccessorForSelected() {
        return columnAccessorForSelected;
    }

    public void setSelectedValues(final Set<T> values) {
        // Stores the caller's set itself; later changes to that set change this criterion,
        // including its hash.
        selectedValues = values;
    }

    public Set<T> getSelectedValues() {
        return selectedValues;
    }

    public void setValueForSelected(final Object value) {
        valueForSelected = value;
    }

    public Object getValueForSelected() {
        return valueForSelected;
    }

    public ListCriteria.Mode getMode() {
        return mode;
    }

    public void setMode(final ListCriteria.Mode mode) {
        this.mode = mode;
    }

    public boolean isShowSiblings() {
        // Always true for this criterion type.
        return true;
    }
}
