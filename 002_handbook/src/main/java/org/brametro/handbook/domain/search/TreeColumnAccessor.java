/*
 * Holds the path of a column whose values are items of a tree (for example dictionary entries
 * with parents); an item is matched by its id. Visitors reach it through visitTree.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class TreeColumnAccessor<T extends HandbookTreeItem<?>> implements ColumnAccessor {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String columnPath;

    public TreeColumnAccessor(final String columnPath) {
        this.columnPath = columnPath;
    }

    public String getColumnPath() {
        return columnPath;
    }

    public Object getSqlValue(final T item) {
        return item.getId();
    }

    @Override
    public int hashCode() {
        return columnPath.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TreeColumnAccessor)) {
            return false;
        }
        return columnPath.equals(((TreeColumnAccessor<?>) obj).columnPath);
    }

    @Override
    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitTree(this, sqlQuery);
    }

}
