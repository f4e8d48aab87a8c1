/*
 * Names the three parts of an uncertainty that can be selected (average of both sides, negative
 * side, positive side) and supplies their GUI labels.
 */
package org.brametro.handbook.domain.plots;

import org.brametro.handbook.domain.GUIRenderable;

public enum UncertaintiesPart implements GUIRenderable {
    AVERAGE, NEG, POS;

    @Override
    public String toGUIString() {
        switch (this) {
            case AVERAGE:
                return "Average of -δ and +δ";
            case NEG:
                return "-δ";
            case POS:
                return "+δ";
            // Unreachable for the current constants; a new constant without a case falls back to
            // its enum name.
            default:
                return name();
        }
    }
}
