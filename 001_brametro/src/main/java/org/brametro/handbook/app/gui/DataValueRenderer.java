/*
 * Supplies cell and tooltip text for DataValue objects to HandbookRenderer: the value and, if
 * present, the error joined by a plus-minus sign. The tooltip and the cell text are always
 * identical.
 */
package org.brametro.handbook.app.gui;

import org.brametro.handbook.domain.DataValue;

/**
 * A dedicated Renderer for DataValue.
 * 
 */
public class DataValueRenderer extends HandbookRenderer {

    /**
     * Constructor
     * 
     * @param centered
     *            true if should be centered
     */
    public DataValueRenderer(boolean centered) {
        super(centered);
    }


    /*
     * (non-Javadoc)
     * @see org.brametro.handbook.app.gui.HandbookRenderer#getValueText(java.lang.Object)
     */
    @Override
    public String getValueText(Object value) {

        // A null cell yields null text instead of failing on the cast. Any value that is not a
        // DataValue throws ClassCastException.
        if (value == null) {
            return null;
        }

        DataValue dv = (DataValue)value;
        
        final StringBuilder sb = new StringBuilder();
        // Relies on the objects' own string conversion, not on DataValueFormat, so no number style
        // is applied here.
        sb.append(dv.getValue());
        if (dv.getError() != null) {
            sb.append(" \u00b1 ").append(dv.getError());
        }

        return sb.toString();
    }


    /*
     * (non-Javadoc)
     * @see org.brametro.handbook.app.gui.HandbookRenderer#getValueTooltip(java.lang.Object)
     */
    @Override
    public String getValueTooltip(Object value) {
        return getValueText(value);
    }
}
