package org.brametro.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A glass pane that, while active, greys the window, shows a message in its middle and blocks
 * mouse and key input.
 */
public class DisabledGlassPane extends JComponent {

    private static final Color BACKGROUND = new Color(128, 128, 128, 96);

    private final boolean waitCursor;
    private final JLabel message;

    /**
     * @param waitCursor true to show the wait cursor while active
     */
    public DisabledGlassPane(boolean waitCursor) {
        this.waitCursor = waitCursor;
        setOpaque(false);
        setLayout(new GridBagLayout());
        this.message = new JLabel();
        this.message.setOpaque(true);
        this.message.setBackground(Color.WHITE);
        this.message.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(8, 12, 8, 12)));
        add(this.message);
        // Listeners make the pane the target of every mouse event while it is visible.
        final MouseAdapter mouseBlocker = new MouseAdapter() {
        };
        addMouseListener(mouseBlocker);
        addMouseMotionListener(mouseBlocker);
        addMouseWheelListener(mouseBlocker);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                e.consume();
            }

            public void keyReleased(KeyEvent e) {
                e.consume();
            }

            public void keyTyped(KeyEvent e) {
                e.consume();
            }
        });
        setFocusTraversalKeysEnabled(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Shows the pane with the message (HTML allowed); an empty message hides the message box.
     */
    public void activate(String text) {
        this.message.setText(text);
        this.message.setVisible(text != null && text.length() > 0);
        if (this.waitCursor) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        setVisible(true);
        requestFocusInWindow();
    }

    public void deactivate() {
        setCursor(null);
        setVisible(false);
    }
}
