/*
 * Reaches the tags of a row, kept in a side table: the tags table has a column named as the key
 * column of the path, and a tag column. A tag matches when the side table holds it for the row.
 * Visitors reach it through visitTagged.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class TaggedColumnAccessor implements ColumnAccessor {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String columnPath;
    private final String tagsTable;
    private final String tagColumn;

    /**
     * @param columnPath the key column of the tagged table, e.g. "cases.case_id"
     * @param tagsTable the side table, e.g. "case_tags"
     * @param tagColumn the tag column of the side table, e.g. "tag"
     */
    public TaggedColumnAccessor(final String columnPath, final String tagsTable, final String tagColumn) {
        this.columnPath = columnPath;
        this.tagsTable = tagsTable;
        this.tagColumn = tagColumn;
    }

    public String getColumnPath() {
        return columnPath;
    }

    public String getTagsTable() {
        return tagsTable;
    }

    public String getTagColumn() {
        return tagColumn;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * columnPath.hashCode() + tagsTable.hashCode()) + tagColumn.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaggedColumnAccessor)) {
            return false;
        }
        final TaggedColumnAccessor other = (TaggedColumnAccessor) obj;
        return columnPath.equals(other.columnPath) && tagsTable.equals(other.tagsTable)
            && tagColumn.equals(other.tagColumn);
    }

    @Override
    public void accept(final ColumnAccessorVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitTagged(this, sqlQuery);
    }

}
