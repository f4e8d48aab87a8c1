/*
 * Keys a similarity value by case id, calculation id and axis, stored as the left, middle and
 * right parts of the triplet it extends.
 */
package org.brametro.handbook.domain.similar;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.CalculationId;
import org.brametro.tools.TripletNulls;

public class SimilarityValueKey<ID extends Comparable<? super ID>, SIM_AXIS extends Comparable<? super SIM_AXIS>> extends TripletNulls<ID, CalculationId, SIM_AXIS> {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    
    public SimilarityValueKey(final ID id, final CalculationId calcId, final SIM_AXIS simAxis) {
        super(id, calcId, simAxis);
        // The checks run after super, so only id and simAxis must be non-null; this constructor
        // accepts a null calcId.
        if (id == null) {
            throw new NullPointerException("id is null");
        }
        if (simAxis == null) {
            throw new NullPointerException("simAxis is null");
        }
    }
    
    
    public ID getCaseId() {
        return getLeft();
    }
    
    
    public CalculationId getCalculationId() {
        return getMiddle();
    }
    
    
    public SIM_AXIS getSimilarityAxis() {
        return getRight();
    }
    
}
