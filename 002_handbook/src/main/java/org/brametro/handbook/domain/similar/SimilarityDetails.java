/*
 * Stores a table that explains one similarity result, keyed by case id, calculation id and axis,
 * plus free text lines. The constructor checks that the row labels, column labels, column types
 * and cell matrix agree in size before storing them. The getters either read parts of the key or
 * return the arrays. Arrays are kept and returned without copying, so changes made through a
 * getter alter this object.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.CalculationId;

public class SimilarityDetails<ID extends Comparable<? super ID>, SIM_AXIS extends SimilarityAxis> implements Serializable {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final SimilarityValueKey<ID, SIM_AXIS> key;
    
    private final String[] rows;
    private final String[] columns;
    private final SimilarityDetailsType[] columnsTypes;
    private final Object[][] values;
    private final String[] detailsLines;
    
    
    public SimilarityDetails(final SimilarityValueKey<ID, SIM_AXIS> key) {
        // Builds an empty table with zero rows and zero columns, which passes every size check,
        // and with no details lines.
        this(key, new String[0], new String[0], new SimilarityDetailsType[0], new Object[0][0]);
    }
    
    
    /**
     * Details of similarity calculation
     */
    public SimilarityDetails(final SimilarityValueKey<ID, SIM_AXIS> key,
                             final String[] rows,
                             final String[] columns,
                             final SimilarityDetailsType[] columnsTypes,
                             final Object[][] values,
                             final String... detailsLines) {
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        // Example: two row labels and three columns need values made of two rows of three cells
        // each, plus three column types. Any mismatch throws with both lengths in the message. A
        // null array fails here with NullPointerException.
        if (rows.length != values.length) {
            throw new IllegalArgumentException(
                            "rows.length (" + rows.length + ") != values.length (" +
                                            values.length + ")");
        }
        if (columns.length != columnsTypes.length) {
            throw new IllegalArgumentException(
                            "columns.length (" + columns.length + ") != columnsTypes.length (" +
                                            columnsTypes.length + ")");
        }
        int iRow = 0;
        // Checks each row in turn; iRow names the first row whose width differs from the column
        // count.
        for (final Object[] row : values) {
            if (row.length != columns.length) {
                throw new IllegalArgumentException(
                                "values[" + iRow + "].length (" + row.length + ") != columns.length (" +
                                                columns.length +
                                                ")");
            }
            iRow++;
        }
        this.key = key;
        this.rows = rows;
        this.columns = columns;
        this.columnsTypes = columnsTypes;
        this.values = values;
        this.detailsLines = detailsLines;
    }
    
    
    public ID getId() {
        return key.getCaseId();
    }
    
    
    public CalculationId getCalcId() {
        return key.getCalculationId();
    }
    
    
    public SimilarityAxis getSimAxis() {
        return key.getSimilarityAxis();
    }
    
    
    public String[] getRows() {
        return rows;
    }
    
    
    public String[] getColumns() {
        return columns;
    }
    
    
    public SimilarityDetailsType[] getColumnsTypes() {
        return columnsTypes;
    }
    
    
    public Object[][] getValues() {
        return values;
    }
    
    
    public String[] getDetailsLines() {
        return detailsLines;
    }
    
}
