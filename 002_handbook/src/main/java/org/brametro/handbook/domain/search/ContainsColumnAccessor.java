/*
 * Column accessor whose values are checked by containment; it maps each domain value to an SQL
 * value and a match flag through parallel arrays. The constructor checks the array shapes and
 * fills every match flag with true when none are given. Lookups scan the domain values in order,
 * so the first equal entry wins and an unknown value is rejected. Visitors reach it through
 * visitContains.
 */
package org.brametro.handbook.domain.search;

import java.util.Arrays;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class ContainsColumnAccessor implements ColumnAccessor {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String columnPath;
    private final Object[] domainValues;
    private final Object[] sqlValues;
    /**
     * Same length as domainValues and sqlValues; index i in all three arrays describes one value.
     */
    private boolean[] matchFlags;

    private static boolean[] getDefaultMatchFlags(final int nbValues) {
        final boolean[] result = new boolean[nbValues];
        Arrays.fill(result, true);
        return result;
    }

    /**
     * @param values Object[2][] array : 0 -> domain values, 1 -> SQL values or Object[3][] array : 0 -> domain values, 1 -> SQL values, 2 -> match
     *            flags (Boolean). Without match flags, every value gets the flag <code>true</code>
     */
    public ContainsColumnAccessor(final String columnPath, final Object[][] values) {

        // Only two row arrays (domain, SQL) or three (plus flags) are accepted; the checks below
        // keep them the same length.
        if ((values.length != 2) && (values.length != 3)) {
            throw new IllegalArgumentException("values array first dimension must be 2 or 3");
        }
        if (values[0].length != values[1].length) {
            throw new IllegalArgumentException("Arrays mismatch");
        }
        // With three rows, values[2] must also match in length; a length-2 domain row with a
        // length-3 flag row is rejected.
        if ((values.length >= 3) && (values[0].length != values[2].length)) {
            throw new IllegalArgumentException("Arrays mismatch");
        }
        this.columnPath = columnPath;
        domainValues = values[0];
        sqlValues = values[1];
        if (values.length >= 3) {
            matchFlags = new boolean[values[0].length];
            for (int i = 0; i < values[0].length; i++) {
                // Each flag must be a Boolean; it is unboxed into the primitive array.
                matchFlags[i] = ((Boolean) values[2][i]).booleanValue();
            }
        } else {
            // With two rows every value gets flag true, for example three domain values give
            // {true, true, true}.
            matchFlags = getDefaultMatchFlags(values[0].length);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((columnPath == null) ? 0 : columnPath.hashCode());
        result = (prime * result) + Arrays.hashCode(domainValues);
        // Arrays are hashed by content, so two accessors built from equal arrays in the same order
        // hash alike; a different order gives a different hash.
        result = (prime * result) + Arrays.hashCode(matchFlags);
        return (prime * result) + Arrays.hashCode(sqlValues);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof ContainsColumnAccessor)) return false;
        final ContainsColumnAccessor other = (ContainsColumnAccessor) obj;
        if (columnPath == null) {
            if (other.columnPath != null) return false;
        } else if (!columnPath.equals(other.columnPath)) return false;
        // Content comparison is order-sensitive: {a, b} and {b, a} are not equal.
        if (!Arrays.equals(domainValues, other.domainValues)) return false;
        if (!Arrays.equals(matchFlags, other.matchFlags)) return false;
        if (!Arrays.equals(sqlValues, other.sqlValues)) return false;
        return true;
    }

    public String getColumnPath() {
        return columnPath;
    }

    @Override
    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitContains(this, sqlQuery);
    }

    private int getIndexOfDomainValue(final Object domainValue) {
        for (int i = 0; i < domainValues.length; i++) {
            // Calls equals on the stored element, so a null entry in domainValues fails here
            // rather than being skipped.
            if (domainValues[i].equals(domainValue)) {
                return i;
            }
        }
        // Any value not present in the domain array is rejected instead of mapping to a default.
        throw new IllegalArgumentException("Unexpected domain value [" + domainValue + "]");
    }

    public Object getSqlValue(final Object domainValue) {
        final int selectedIndex = getIndexOfDomainValue(domainValue);
        // For domain values {A, B} with SQL values {1, 2}, passing B finds index 1 and returns 2.
        return sqlValues[selectedIndex];
    }

    public boolean getMatchFlag(final Object domainValue) {
        final int selectedIndex = getIndexOfDomainValue(domainValue);
        return matchFlags[selectedIndex];
    }
}
