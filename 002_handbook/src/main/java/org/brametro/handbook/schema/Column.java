/*
 * Describes one column of a schema table: its id, a type string, the Java class of its values, and
 * optional scale, unit and error details. Scale and unit may be read from companion columns named
 * by id, and getSQLIds lists this column together with those companions. The owning table is the
 * only mutable field. AbstractTable sets it when the column is added, and equality, hashing and
 * the dotted path all depend on it. defaultFormat builds a number format from the scale and the
 * percentage flag.
 */
package org.brametro.handbook.schema;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.PercentageFormat;
import org.brametro.math.units.Unit;

public class Column implements Serializable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final String id;
    private final String type;
    private final Class<?> columnClass;

    /**
     * Null marks a virtual column; the field is not final because tables rebind it when the column
     * is added.
     */
    private AbstractTable table;
    private final String scaleColumnId;
    private final String unitColumnId;
    private final ErrorDefinition errorDefinition;
    private final Unit unit;
    private final Integer scale;
    private final boolean percentage;

    public Column(final String id, final String type, final Class<?> columnClass, final AbstractTable table,
        final String scaleColumnId, final String unitColumnId, final Unit unit,
        final ErrorDefinition errorDefinition, final Integer scale, boolean percentage)
    {
        // The unit is either fixed here or read from another column, never both; leaving both null
        // is allowed.
        if (unitColumnId != null && unit != null) {
            throw new IllegalArgumentException("Cannot provide both unitColumnId and unit");
        }
        this.id = id;
        this.type = type;
        this.columnClass = columnClass;
        this.table = table;
        this.scaleColumnId = scaleColumnId;
        this.unitColumnId = unitColumnId;
        this.errorDefinition = errorDefinition;
        this.unit = unit;
        this.scale = scale;
        this.percentage = percentage;
    }

    public Column(final String id, final String type, final Class<?> columnClass, final AbstractTable table) {
        this(id, type, columnClass, table, null, null, null, null, null, false);
    }

    public Column(final String id, final String type, final Class<?> columnClass) {
        this(id, type, columnClass, null);
    }

    /*
     * Returns copy of this with new class.
     */
    public Column newClass(final Class<?> newColumnClass) {
        // The copy keeps the current table and all other fields, and it is equal to this column
        // because equality ignores the class.
        return new Column(id, type, newColumnClass, table, scaleColumnId, unitColumnId, unit, errorDefinition, scale,
            percentage);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Column)) {
            return false;
        }
        Column other = (Column) o;
        // Class, unit, scale and the other fields are ignored, so two columns with the same id on
        // tables with equal ids are equal.
        return id.equals(other.id) && (table == null ? other.table == null : table.equals(other.table));
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since a table's hash is its id's hash.
        return id.hashCode() + (table == null ? 0 : table.hashCode());
    }

    @Override
    public String toString() {
        return getColumnPath();
    }

    public void setTable(final AbstractTable table) {
        this.table = table;
    }

    public String getId() {
        return id;
    }

    public List<String> getSQLIds() {
        List<String> list = new ArrayList<String>();
        // The order is always this id, then the scale column, then the unit column. For example,
        // id "temp" with unit column "temp_unit" and no scale column gives [temp, temp_unit].
        list.add(id);
        if (scaleColumnId != null) {
            list.add(scaleColumnId);
        }
        if (unitColumnId != null) {
            list.add(unitColumnId);
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    public AbstractTable getTable() {
        return table;
    }

    public String getColumnPath() {
        // For example, column "power" on table "reactor" gives "reactor.power".
        return (table == null ? id : table.getId() + "." + id);
    }

    public boolean isVirtual() {
        return table == null;
    }

    public String getScaleColumnId() {
        return scaleColumnId;
    }

    public String getUnitColumnId() {
        return unitColumnId;
    }

    public Unit getUnit() {
        return unit;
    }

    public ErrorDefinition getErrorDefinition() {
        return errorDefinition;
    }

    public Integer getScale() {
        return scale;
    }

    public boolean isPercentage() {
        return percentage;
    }

    // Return default format (or null if none)
    public Format defaultFormat(final Locale locale) {
        // Non-numeric classes get no format, even when a scale is set.
        if (!Number.class.isAssignableFrom(columnClass)) {
            return null;
        }
        if (scale != null) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);
            StringBuilder sb = new StringBuilder();
            sb.append("#,##0");
            // For a percentage, scale counts digits of the stored fraction, and the percent
            // pattern multiplies by 100, so two digits move before the point. Scale 4 with
            // percentage gives "#,##0.00%", showing 0.1234 as 12.34%. Scale 3 without
            // percentage gives "#,##0.000".
            int displayScale = percentage ? scale - 2 : scale;
            // A displayScale of zero or below, such as a percentage with scale 2 or less, adds no
            // decimal point, and the loop below adds no zeros.
            if (displayScale > 0) {
                sb.append('.');
            }
            for (int i = 0; i < displayScale; i++) {
                sb.append('0');
            }
            if (percentage) {
                sb.append(dfs.getPercent());
            }
            String fmtStr = sb.toString();
            return new DecimalFormat(fmtStr, dfs);
        } else {
            // Without a scale, percentages get a PercentageFormat fixed to Locale.US whatever
            // locale is passed; other numbers get null.
            return percentage ? new PercentageFormat(Locale.US) : null;
        }
    }
}
