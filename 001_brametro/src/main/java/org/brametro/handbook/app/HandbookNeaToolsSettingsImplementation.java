/*
 * Adapts a Settings store to NeaToolsGuiSettingsInterface: integer reads, writes and presence
 * checks pass straight through with keys used exactly as given, sync saves the store, and
 * getPrefix always reports the fixed "window." prefix.
 */
package org.brametro.handbook.app;

import org.brametro.settings.Settings;
import org.brametro.tools.NeaToolsGuiSettingsInterface;

public class HandbookNeaToolsSettingsImplementation implements NeaToolsGuiSettingsInterface {
    private final Settings settings;

    public HandbookNeaToolsSettingsImplementation(final Settings settings) {
        this.settings = settings;
    }

    public int getInt(final String key) {
        return settings.getInt(key);
    }

    public String getPrefix() {
        return "window.";
    }

    public boolean hasValue(final String key) {
        return settings.hasValue(key);
    }

    public void setInt(final String key, final int value) {
        settings.setInt(key, value);
    }

    public void sync() {
        settings.save();
    }
}
