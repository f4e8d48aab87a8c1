/*
 * Records how many items out of a total have data, and expresses that as a percentage rounded to
 * three significant digits.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.brametro.handbook.HandbookSerialVersionUID;

public class Coverage implements Serializable {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    private final int total;
    private final int withData;
    
    
    /**
     * Coverage
     */
    public Coverage(final int total, final int withData) {
        this.total = total;
        this.withData = withData;
    }


    public int getTotal() {
        return total;
    }


    public int getWithData() {
        return withData;
    }

    
    public BigDecimal getPercCoverage() {
        // The division is done in float: withData 1 and total 3 give about 33.33, rounded
        // half-even to 33.3. A total of 0 covers nothing, 0%.
        if (total == 0) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(100F * withData / total, new MathContext(3, RoundingMode.HALF_EVEN));
    }
    
    
    public String toStringGUI() {
        return "Coverage: " + getPercCoverage() + "% (" + withData + " / " + total +
               ")";
    }

    
}
