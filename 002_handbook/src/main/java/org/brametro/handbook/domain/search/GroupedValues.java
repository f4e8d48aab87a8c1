/*
 * Sorted, duplicate-free collection of the values merged into one grouped cell, ignoring nulls. It
 * renders as a comma-separated list in sorted order. It compares to other groups by walking both
 * sorted sets element by element, so it can itself be sorted as a column value. Equality and
 * hashing follow the contained set.
 */
package org.brametro.handbook.domain.search;

import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.tools.StringToolbox;

public class GroupedValues implements Comparable<GroupedValues>, Serializable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    /**
     * The TreeSet orders elements by their natural ordering, so all added values must be mutually
     * comparable.
     */
    private final SortedSet<Comparable<?>> values = new TreeSet<Comparable<?>>();

    public GroupedValues(final Comparable<?> value) {
        // A null start value leaves the set empty, so a group of only nulls renders as an empty
        // string.
        if (value != null) {
            values.add(value);
        }
    }

    public void addValue(final Comparable<?> value) {
        if (value != null) {
            values.add(value);
        }
    }

    @Override
    public String toString() {
        return StringToolbox.join(", ", values);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GroupedValues)) {
            return false;
        }
        final GroupedValues other = (GroupedValues) obj;
        return values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public int compareTo(final GroupedValues other) {

        final Iterator<Comparable<?>> itThis = values.iterator();
        final Iterator<Comparable<?>> itOther = other.values.iterator();

        while (itThis.hasNext() && itOther.hasNext()) {
            final Comparable objThis = itThis.next();
            final Comparable objOther = itOther.next();

            // The first differing pair decides the order, for example {1, 5} sorts before {2}.
            final int r = objThis.compareTo(objOther);
            if (r != 0) {
                return r;
            }
        }

        if (itThis.hasNext()) {
            // When one set is a prefix of the other, the longer sorts later: {1, 2, 3} compared
            // with {1, 2} gives 1.
            return 1;
        }
        if (itOther.hasNext()) {
            return -1;
        }
        if (itThis.hasNext() || itOther.hasNext()) {
            throw new IllegalStateException("itThis and itOther .hasNext returns true ?");
        }
        return 0;
    }
}
