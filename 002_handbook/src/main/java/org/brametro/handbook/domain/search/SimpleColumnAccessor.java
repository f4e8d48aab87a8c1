/*
 * Holds one column path whose values are compared as they are (a Renderable by its SQL id), and
 * hands itself to a ColumnAccessorVisitor through visitSimple.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class SimpleColumnAccessor implements ColumnAccessor {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String columnPath;

    public SimpleColumnAccessor(final String columnPath) {
        this.columnPath = columnPath;
    }

    public String getColumnPath() {
        return columnPath;
    }

    @Override
    public int hashCode() {
        return columnPath == null ? 0 : columnPath.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SimpleColumnAccessor)) {
            return false;
        }
        final SimpleColumnAccessor other = (SimpleColumnAccessor) obj;
        return columnPath == null ? other.columnPath == null : columnPath.equals(other.columnPath);
    }

    @Override
    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitSimple(this, sqlQuery);
    }

}
