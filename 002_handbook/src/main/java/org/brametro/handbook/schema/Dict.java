/*
 * A table kind carrying a type string and a factory class name. It may be constrained to one
 * column path having one value. When constrained, getTableName cuts the id at its first dot, and
 * addColumn type-checks a column whose id matches the constraint column.
 */
package org.brametro.handbook.schema;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Dict extends AbstractTable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String type;
    private final String factoryClassName;

    // If set, DICT table is constrained to certain columns having certain values
    private String constraintColumnPath;
    private Object constraintValue;

    public Dict(final String id, final String type, final String factoryClassName) {
        super(id);
        this.type = type;
        this.factoryClassName = factoryClassName;
    }

    public String getType() {
        return type;
    }

    public String getFactoryClassName() {
        return factoryClassName;
    }

    /*
     * Returns the id, cut at the first '.' when this Dict is constrained.
     */
    public String getTableName() {
        String tableName = getId();
        if (!isConstrained()) {
            return tableName;
        }
        // For example, a constrained Dict with id "codes.active" gives "codes". A constrained id
        // must contain a dot, or indexOf returns -1 and substring throws.
        return tableName.substring(0, tableName.indexOf('.'));

    }

    @Override
    public void addColumn(final Column column) {
        // Check type for constrained columns
        if (constraintValue != null && column.getId().equals(constraintColumnPath)) {
            if (!constraintValue.getClass().isAssignableFrom(column.getColumnClass())) {
                throw new IllegalArgumentException("Type mismatch for " + column.getId());
            }
        }
        super.addColumn(column);
    }

    public void addConstraint(final String constraintColumnPath, final Object constraintValue) {
        // Either argument left null keeps isConstrained false. Columns added before this call are
        // not checked against the value.
        this.constraintColumnPath = constraintColumnPath;
        this.constraintValue = constraintValue;
    }

    public boolean isConstrained() {
        return constraintColumnPath != null && constraintValue != null;
    }

    public String getConstraintColumnPath() {
        return constraintColumnPath;
    }

    public Object getConstraintValue() {
        return constraintValue;
    }

}
