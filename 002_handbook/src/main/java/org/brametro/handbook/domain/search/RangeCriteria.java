/*
 * Matches values between a minimum and a maximum, both inclusive; a null bound is open, and both
 * null make the criterion empty. The values may be compared by their absolute value. An optional
 * Format renders the bounds in the string representation.
 */
package org.brametro.handbook.domain.search;

import java.text.Format;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class RangeCriteria<T extends Comparable<?>> extends Criteria {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final T min;
    private final T max;
    private final boolean useAbsoluteValue;
    private final Format format;

    public RangeCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label,
        final T min, final T max)
    {
        this(columnAccessor, editorKey, label, min, max, false, null);
    }

    public RangeCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label,
        final T min, final T max, final boolean useAbsoluteValue, final Format format)
    {
        super(columnAccessor, editorKey, label);
        this.min = min;
        this.max = max;
        this.useAbsoluteValue = useAbsoluteValue;
        this.format = format;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public boolean useAbsoluteValue() {
        return useAbsoluteValue;
    }

    /**
     * Equals with columnAccessor, editorKey, label, min, max and useAbsoluteValue
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RangeCriteria)) {
            return false;
        }
        final RangeCriteria<?> other = (RangeCriteria<?>) obj;
        return super.equalsImpl(other) && (min == null ? other.min == null : min.equals(other.min))
            && (max == null ? other.max == null : max.equals(other.max))
            && useAbsoluteValue == other.useAbsoluteValue;
    }

    @Override
    public int hashCode() {
        return 13 * super.hashCodeImpl() + 7 * (min == null ? 0 : min.hashCode()) + (max == null ? 0 : max.hashCode());
    }

    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitRangeCriteria(this, sqlQuery);
    }

    @Override
    public boolean isEmpty() {
        return min == null && max == null;
    }

    @Override
    public String getStringRepresentation() {
        // Example: label Year, bounds 1990 and 2000 give "Year from 1990 to 2000"; with the
        // absolute value, "|Bias| to 500".
        final StringBuilder sb = new StringBuilder();
        sb.append(useAbsoluteValue ? "|" + getLabel() + "|" : getLabel());
        if (min != null) {
            sb.append(" from ").append(format(min));
        }
        if (max != null) {
            sb.append(" to ").append(format(max));
        }
        return sb.toString();
    }

    private String format(final T value) {
        return format == null ? String.valueOf(value) : format.format(value);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RangeCriteria[");
        sb.append(getEditorKey()).append(',');
        sb.append(min).append(',').append(max);
        if (useAbsoluteValue) {
            sb.append(",abs");
        }
        sb.append(']');
        return sb.toString();
    }

}
