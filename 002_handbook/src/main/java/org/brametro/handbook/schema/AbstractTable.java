/*
 * Describes a schema table as an id plus two column lists, one for primary-key columns and one for
 * the rest, with a map that indexes both lists by column id. Adding a column also points that
 * column back at this table, so the column's path, equality and hash follow the table it was last
 * added to. A table may have a parent table: findColumn searches up the parent chain, while
 * getColumn looks only at this table. getPkColumns can put the parent's key columns first. Tables
 * compare and hash by id alone.
 */
package org.brametro.handbook.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.HandbookSerialVersionUID;

public abstract class AbstractTable implements Serializable {

    public static enum JoinType {
        INNER, LEFT_OUTER
    };

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String id;
    private final List<Column> pkColumns;
    private final List<Column> columns;
    /**
     * Holds key and non-key columns together; a second column with an id already present replaces
     * the first here, while both stay in their lists.
     */
    private final Map<String, Column> columnsMap;

    // Table on which this table is based (if any)
    private Table parentTable;
    /**
     * Starts false; once true, getPkColumns throws unless a parent table has been set.
     */
    private boolean inheritParentPkColumns;

    /**
     * Null means the alias is taken from the first character of the id.
     */
    private String preferredAlias;

    /**
     * The constructor sets INNER; this class stores the value but never reads it.
     */
    private JoinType joinType;

    public AbstractTable(final String id) {
        this.id = id;
        this.pkColumns = new ArrayList<Column>();
        this.columns = new ArrayList<Column>();
        this.columnsMap = new HashMap<String, Column>();
        this.joinType = JoinType.INNER;
        this.inheritParentPkColumns = false;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AbstractTable)) {
            return false;
        }
        AbstractTable other = (AbstractTable) o;
        // Only ids are compared, so any two AbstractTable instances with the same id are equal,
        // whatever their subclass.
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

    public void addPkColumn(final Column column) {
        pkColumns.add(column);
        columnsMap.put(column.getId(), column);
        // Rebinding changes the column's equals and hashCode, which include its table.
        column.setTable(this);
    }

    public void addColumn(final Column column) {
        columns.add(column);
        columnsMap.put(column.getId(), column);
        column.setTable(this);
    }

    /**
     * Succeeds through a parent even where getColumn, which reads only this table's map, would
     * throw for the same id.
     */
    public boolean findColumn(final String columnId) {
        if (columnsMap.containsKey(columnId)) {
            return true;
        }
        if (getParentTable() != null) {
            return getParentTable().findColumn(columnId);
        }
        return false;
    }

    public Column getColumn(final String columnId) {
        Column c = columnsMap.get(columnId);
        if (c == null) {
            throw new IllegalArgumentException("Unknown column [" + id + "." + columnId + "]");
        }
        return c;
    }

    /**
     * Builds the full key list on each call, inherited keys included, and matches by
     * Column.equals, that is by id and table.
     */
    public boolean isPkColumn(final Column column) {
        return getPkColumns().contains(column);
    }

    // If flag inheritParentPkColumns is true, the Pk columns of the parent table come first,
    // followed by this table's own Pk columns.
    public List<Column> getPkColumns() {
        // A new list is built each time, so callers cannot change the table through it. The
        // parent's call recurses, so a parent that itself inherits brings its own ancestors' keys.
        // For example, parent keys [A] and own keys [B] give [A, B].
        List<Column> result = new ArrayList<Column>();
        if (inheritParentPkColumns) {
            if (parentTable == null) {
                throw new IllegalStateException("inheritParentPkColumns=true but parentTable is null");
            }
            result.addAll(parentTable.getPkColumns());
        }
        result.addAll(pkColumns);
        return result;
    }

    public List<Column> getPkColumnsNoInheritance() {
        // Returns the internal list itself, so changes to it change this table's keys.
        return pkColumns;
    }

    public List<Column> getColumns() {
        // Key columns come first; inherited keys and parent columns are left out.
        List<Column> result = new ArrayList<Column>();
        result.addAll(pkColumns);
        result.addAll(columns);
        return result;
    }

    /*
     * Table alias
     */

    public String getPreferredAlias() {
        if (preferredAlias == null) {
            // For example, id "station" with no alias set gives "s".
            return Character.toString(id.charAt(0));
        }
        return preferredAlias;
    }

    public void setPreferredAlias(final String preferredAlias) {
        this.preferredAlias = preferredAlias;
    }

    /*
     * Parent table
     */

    public Table getParentTable() {
        return parentTable;
    }

    public void setParentTable(final Table parentTable) {
        this.parentTable = parentTable;
    }

    public void setInheritParentPkColumns(final boolean inheritParentPkColumns) {
        // With true, a parent must be set before getPkColumns is called.
        this.inheritParentPkColumns = inheritParentPkColumns;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public void setJoinType(final JoinType joinType) {
        this.joinType = joinType;
    }

}
