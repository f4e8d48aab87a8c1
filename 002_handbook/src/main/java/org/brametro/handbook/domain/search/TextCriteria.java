/*
 * Matches a text column against a pattern with a TextOperator, with or without case. A null or
 * empty pattern makes the criterion empty.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

/**
 * Accepts only a SimpleColumnAccessor, so text matching applies to a plain column path and never
 * to a tagged side table.
 */
public class TextCriteria extends Criteria {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final TextOperator operator;
    private final String pattern;
    private final boolean caseSensitive;

    public TextCriteria(final SimpleColumnAccessor columnAccessor, final String editorKey, final String label,
        final TextOperator operator, final String pattern, final boolean caseSensitive)
    {
        super(columnAccessor, editorKey, label);
        this.operator = operator;
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    public TextOperator getOperator() {
        return operator;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Equals with columnAccessor, editorKey, label, operator, pattern and caseSensitive
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextCriteria)) {
            return false;
        }
        final TextCriteria other = (TextCriteria) obj;
        // The inherited fields are checked first by equalsImpl; then the operator is compared by
        // reference and the pattern by value, with null matching only null.
        return super.equalsImpl(other) && operator == other.operator
            && (pattern == null ? other.pattern == null : pattern.equals(other.pattern))
            && caseSensitive == other.caseSensitive;
    }

    @Override
    public int hashCode() {
        // Leaves out caseSensitive, so two criteria differing only in case share a hash code while
        // staying unequal, which keeps hashCode consistent with equals.
        return 13 * super.hashCodeImpl() + 7 * (pattern == null ? 0 : pattern.hashCode())
            + (operator == null ? 0 : operator.hashCode());
    }

    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        // Passes this criterion and the query to the visitor's text-specific method, so the
        // visitor picks the handling by type.
        visitor.visitTextCriteria(this, sqlQuery);
    }

    @Override
    public boolean isEmpty() {
        // A pattern made only of spaces counts as non-empty and is kept.
        return pattern == null || pattern.isEmpty();
    }

    @Override
    public String getStringRepresentation() {
        // Example: label Title, CONTAINS, "lattice" give "Title contains "lattice"".
        final StringBuilder sb = new StringBuilder();
        // Requires a non-null operator, since its description is read here.
        sb.append(getLabel()).append(' ').append(operator.getDescr());
        sb.append(" \"").append(pattern).append('"');
        if (caseSensitive) {
            // With case sensitivity the example becomes Title contains "lattice" (case sensitive).
            sb.append(" (case sensitive)");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TextCriteria[");
        // Unlike the string representation, this debug form shows the editor key and raw values,
        // with the pattern unquoted.
        sb.append(getEditorKey()).append(',');
        sb.append(operator).append(',');
        sb.append(pattern).append(',');
        sb.append(caseSensitive).append(']');
        return sb.toString();
    }

}
