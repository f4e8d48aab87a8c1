package org.brametro.tools.filechooser;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Builder of file dialogs: <code>JFileChooserHelper.dialog(parent).settings(key).addFilter(...).saveAs()</code>.
 * With a settings key the dialog opens in the folder last chosen under that key (kept in the
 * user's preferences).
 */
public class JFileChooserHelper {

    private static final Preferences preferences = Preferences.userNodeForPackage(JFileChooserHelper.class);

    private final Component parent;
    private final JFileChooser chooser = new JFileChooser();
    private String settingsKey;

    private JFileChooserHelper(Component parent) {
        this.parent = parent;
    }

    public static JFileChooserHelper dialog(Component parent) {
        return new JFileChooserHelper(parent);
    }

    public JFileChooserHelper settings(String key) {
        this.settingsKey = key;
        final String dir = preferences.get(key, null);
        if (dir != null) {
            chooser.setCurrentDirectory(new File(dir));
        }
        return this;
    }

    /**
     * Adds a filter on the extensions; the first filter added is the one selected.
     */
    public JFileChooserHelper addFilter(String description, String... extensions) {
        final FileNameExtensionFilter filter = new FileNameExtensionFilter(description, extensions);
        chooser.addChoosableFileFilter(filter);
        if (!(chooser.getFileFilter() instanceof FileNameExtensionFilter)) {
            chooser.setFileFilter(filter);
        }
        return this;
    }

    public JFileChooserHelper setAccessory(JComponent accessory) {
        chooser.setAccessory(accessory);
        return this;
    }

    /**
     * Shows a save dialog. A name without an extension of the selected filter gets its first
     * extension; replacing an existing file is confirmed.
     *
     * @return the chosen file, or null when the user cancels
     */
    public File saveAs() {
        while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            final FileFilter filter = chooser.getFileFilter();
            if (filter instanceof FileNameExtensionFilter && !filter.accept(file)) {
                file = new File(file.getPath() + "." + ((FileNameExtensionFilter) filter).getExtensions()[0]);
            }
            if (settingsKey != null) {
                preferences.put(settingsKey, file.getAbsoluteFile().getParent());
            }
            if (!file.exists() || JOptionPane.showConfirmDialog(parent, file + " exists. Replace it?", "Save As",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                return file;
            }
        }
        return null;
    }
}
