package org.brametro.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Text field helpers.
 */
public class JTextFieldToolbox {

    private JTextFieldToolbox() {
    }

    /**
     * Selects the whole text each time the field gains the focus, so typing replaces it.
     */
    public static void selectAllOnFocusGained(final JTextComponent textField) {
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Later, because a formatted field resets its text (and the selection) on focus.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        textField.selectAll();
                    }
                });
            }
        });
    }
}
