package org.brametro.tools;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Windows icon, and windows bounds and split panes positions kept between runs through the
 * registered {@link NeaToolsGuiSettingsInterface}. Values are keyed by the class of the window or
 * panel, e.g. "window.HandbookMainFrame.width" or "window.SomePanel.split.0".
 */
public class Frames {

    private static final Logger logger = Logger.getLogger(Frames.class);

    private static NeaToolsGuiSettingsInterface settings;

    private Frames() {
    }

    /**
     * Registers where the values are kept; until then nothing is restored nor saved.
     */
    public static void setSettings(NeaToolsGuiSettingsInterface settings) {
        Frames.settings = settings;
    }

    /**
     * Sets the icon and restores the saved bounds of the frame.
     */
    public static void initializeJFrame(Class<?> clazz, JFrame frame, String iconResourcePath) {
        initializeJFrame(clazz, frame, iconResourcePath, null, null, true);
    }

    /**
     * Sets the icon of the frame, restores its saved split panes positions (null split panes are
     * skipped) and, when restoreBounds is true, its saved bounds and maximized state.
     */
    public static void initializeJFrame(Class<?> clazz, JFrame frame, String iconResourcePath,
            JSplitPane splitPane1, JSplitPane splitPane2, boolean restoreBounds) {
        final URL iconUrl = Frames.class.getResource(iconResourcePath);
        if (iconUrl != null) {
            frame.setIconImage(new ImageIcon(iconUrl).getImage());
        } else {
            logger.warn("No icon resource " + iconResourcePath);
        }
        if (settings == null) {
            return;
        }
        final String key = buildKey(clazz);
        if (restoreBounds && settings.hasValue(key + ".x") && settings.hasValue(key + ".y")
                && settings.hasValue(key + ".width") && settings.hasValue(key + ".height")) {
            frame.setBounds(settings.getInt(key + ".x"), settings.getInt(key + ".y"),
                    settings.getInt(key + ".width"), settings.getInt(key + ".height"));
            if (settings.hasValue(key + ".state")) {
                frame.setExtendedState(settings.getInt(key + ".state"));
            }
        }
        restoreSplitPanes(key, splitPane1, splitPane2);
    }

    /**
     * Restores the saved positions of the component's split panes.
     */
    public static void initialValues(Component component, JSplitPane... splitPanes) {
        if (settings == null) {
            return;
        }
        restoreSplitPanes(buildKey(component.getClass()), splitPanes);
    }

    /**
     * Saves the bounds and maximized state when the component is a window, and the positions of
     * the split panes (null ones are skipped), then makes them persistent.
     */
    public static void saveValues(Component component, JSplitPane... splitPanes) {
        if (settings == null) {
            return;
        }
        final String key = buildKey(component.getClass());
        if (component instanceof Window) {
            int state = Frame.NORMAL;
            if (component instanceof Frame) {
                state = ((Frame) component).getExtendedState() & Frame.MAXIMIZED_BOTH;
                settings.setInt(key + ".state", state);
            }
            // The maximized bounds are not kept, so the normal bounds come back on restore.
            if (state == Frame.NORMAL) {
                final Rectangle bounds = component.getBounds();
                settings.setInt(key + ".x", bounds.x);
                settings.setInt(key + ".y", bounds.y);
                settings.setInt(key + ".width", bounds.width);
                settings.setInt(key + ".height", bounds.height);
            }
        }
        for (int i = 0; i < splitPanes.length; i++) {
            if (splitPanes[i] != null) {
                settings.setInt(key + ".split." + i, splitPanes[i].getDividerLocation());
            }
        }
        settings.sync();
    }

    private static void restoreSplitPanes(String key, JSplitPane... splitPanes) {
        for (int i = 0; i < splitPanes.length; i++) {
            if (splitPanes[i] != null && settings.hasValue(key + ".split." + i)) {
                splitPanes[i].setDividerLocation(settings.getInt(key + ".split." + i));
            }
        }
    }

    private static String buildKey(Class<?> clazz) {
        return settings.getPrefix() + clazz.getSimpleName();
    }
}
