/*
 * Renders a DataValue as text by formatting its value and, when present, its error with one shared
 * BigDecimalValueFormat, separated by a plus-minus sign. The static factories choose which number
 * format is wrapped. format() is the only working path, and parsing always throws.
 */
package org.brametro.handbook.app.gui;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import org.brametro.handbook.domain.DataValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.BigDecimalValueFormat;

/**
 * Formats a DataValue as its value, followed by its error (if any).
 * Parsing is not supported.
 */
public class DataValueFormat extends Format {

    /**
     * Applied to both the value and the error, so the two always share the same number style.
     */
    private final BigDecimalValueFormat bdvFormat;


    public static DataValueFormat plain() {
        return new DataValueFormat(BigDecimalValueFormat.plain());
    }


    public static DataValueFormat scientific() {
        return new DataValueFormat(BigDecimalValueFormat.scientific());
    }


    public static DataValueFormat pattern(String pattern, DecimalFormatSymbols symbols) {
        return new DataValueFormat(BigDecimalValueFormat.pattern(pattern, symbols));
    }


    public static DataValueFormat pattern(String pattern) {
        return new DataValueFormat(BigDecimalValueFormat.pattern(pattern));
    }


    /**
     * Constructor.
     */
    private DataValueFormat(BigDecimalValueFormat bdvFormat) {
        this.bdvFormat = bdvFormat;
    }


    /**
     * Marks the whole appended text in pos. For example, if the buffer already holds 4 chars and
     * bdvFormat yields "1.5" and "0.2", it appends "1.5 ± 0.2" and pos spans 4 to 13.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Null also fails this test, so null input raises IllegalArgumentException rather than
        // NullPointerException.
        if (!(obj instanceof DataValue)) {
            throw new IllegalArgumentException("Cannot format given Object as a DataValue");
        }
        
        DataValue dv = (DataValue)obj;
        
        pos.setBeginIndex(toAppendTo.length());
        
        BigDecimalValue bdvVal = dv.getValue();
        BigDecimalValue bdvErr = dv.getError();
        
        toAppendTo.append(bdvFormat.format(bdvVal));
        // Without an error, only the value is written, with no separator.
        if (bdvErr != null) {
            toAppendTo.append(" \u00b1 ");
            toAppendTo.append(bdvFormat.format(bdvErr));
        }
        
        pos.setEndIndex(toAppendTo.length());
        return toAppendTo; 
    }


    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
