/*
 * Names the columns that hold a measurement's error: a required error column, its unit either read
 * from another column or fixed, and an optional confidence error column. The constructor enforces
 * these rules, and every field is final, so the rules hold for the object's whole life.
 */
package org.brametro.handbook.schema;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.math.units.Unit;

public class ErrorDefinition implements Serializable {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    // At most one of errorUnitColumnId and errorUnit is set
    private final String errorColumnId;
    private final String errorUnitColumnId;
    private final Unit errorUnit;

    /**
     * Optional and may be null; the constructor does not check it.
     */
    private final String confidenceErrorColumnId;

    public ErrorDefinition(final String errorColumnId, final String errorUnitColumnId, final Unit errorUnit,
        final String confidenceErrorColumnId)
    {
        if (errorColumnId == null) {
            throw new IllegalArgumentException("errorColumnId == null");
        }
        // As in Column, a fixed unit and a unit column cannot both be given, though both may be
        // null.
        if (errorUnitColumnId != null && errorUnit != null) {
            throw new IllegalArgumentException("errorUnitColumnId != null && errorUnit != null");
        }
        this.errorColumnId = errorColumnId;
        this.errorUnitColumnId = errorUnitColumnId;
        this.errorUnit = errorUnit;
        this.confidenceErrorColumnId = confidenceErrorColumnId;
    }

    public String getErrorColumnId() {
        return errorColumnId;
    }

    public String getErrorUnitColumnId() {
        return errorUnitColumnId;
    }

    public Unit getErrorUnit() {
        return errorUnit;
    }

    public String getConfidenceErrorColumnId() {
        return confidenceErrorColumnId;
    }

}
