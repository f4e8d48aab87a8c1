/*
 * Lists the ways uncertainties can be plotted (total, by uncertainty type, by region) and gives
 * each a GUI label, with TOTAL shown as a dash.
 */
package org.brametro.handbook.domain.plots;

import org.brametro.handbook.domain.GUIRenderable;

public enum UncertaintiesPlotType implements GUIRenderable {
    TOTAL, BY_TYPE, BY_REGION;

    @Override
    public String toGUIString() {
        switch (this) {
            case TOTAL:
                return "-";
            case BY_TYPE:
                return "By uncertainty type";
            case BY_REGION:
                return "By region";
            default:
                return name();
        }
    }
}
