/*
 * Restyles a button in place by deriving a new font from its current one, and optionally sets a
 * blue foreground.
 */
package org.brametro.handbook.app.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;

/**
 * Emphasises a button with bold, bigger or blue text.
 */
public class HighlightButton {

    private HighlightButton() {
    }

    public static void highlight(AbstractButton button, boolean bold,
            boolean blue, boolean bigger) {
        if (bold) {
            Font font = button.getFont();
            if (bigger) {
                // Existing style bits are kept by OR-ing in bold, and the size grows by half, e.g.
                // 12 to 18 points. Each call starts from the current font, so calling twice gives
                // 27.
                button.setFont(font.deriveFont(font.getStyle() | Font.BOLD,
                        font.getSize() * 1.5f));
            } else {
                button.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
            }
        } else if (bigger) {
            Font font = button.getFont();
            button.setFont(font.deriveFont(font.getSize() * 1.5f));
        }
        if (blue) {
            button.setForeground(Color.BLUE);
        }
    }
}
