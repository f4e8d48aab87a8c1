package org.brametro.tools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A one-line status bar shown at the bottom of a window.
 */
public class StatusBar extends JPanel {

    private final JLabel jLabel;

    public StatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createLoweredBevelBorder());
        this.jLabel = new JLabel(" ");
        this.jLabel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        add(this.jLabel, BorderLayout.CENTER);
    }

    /**
     * @param text the text to show; null or empty clears the bar
     */
    public void setText(String text) {
        // A blank keeps the bar's height when there is no text.
        this.jLabel.setText(text == null || text.length() == 0 ? " " : text);
    }

    public void clearText() {
        setText(null);
    }
}
