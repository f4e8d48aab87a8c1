package org.brametro.tools;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Helpers for windows.
 */
public class WindowToolbox {

    private static final String ACTION_ESC_CLOSE = "WindowToolbox.escClose";

    private WindowToolbox() {
    }

    /**
     * The ESC key closes the window as its close button does: a window closing event is sent,
     * so the window's default close operation and its listeners apply.
     */
    public static <W extends Window & RootPaneContainer> void addESCHandler(final W window) {
        final JComponent rootPane = window.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_ESC_CLOSE);
        rootPane.getActionMap().put(ACTION_ESC_CLOSE, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Centers the window on the usable area of its screen.
     */
    public static void centerWindowOnScreen(final Window window) {
        final Rectangle screen = window.getGraphicsConfiguration().getBounds();
        final Dimension size = window.getSize();
        window.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
    }
}
