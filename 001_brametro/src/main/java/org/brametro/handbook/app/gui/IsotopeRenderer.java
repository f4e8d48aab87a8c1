/*
 * Renders table cells as an isotope's description, an empty string for null, and String.valueOf
 * for any other value, with no tooltip.
 */
package org.brametro.handbook.app.gui;

import org.brametro.handbook.domain.Isotope;

public class IsotopeRenderer extends HandbookRenderer {

    public IsotopeRenderer(boolean centered) {
        super(centered);
    }

    @Override
    public String getValueText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Isotope) {
            Isotope iso = (Isotope) value;
            return iso.getDescr();
        }
        return String.valueOf(value);
    }

    @Override
    public String getValueTooltip(Object value) {
        return null;
    }
}
