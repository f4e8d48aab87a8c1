package org.brametro.tools;

/**
 * Where the tools GUI classes (e.g. {@link Frames}) keep their values: windows bounds, split
 * panes positions. The application registers its implementation.
 */
public interface NeaToolsGuiSettingsInterface {

    /**
     * @return the prefix put before every key built by the tools GUI classes
     */
    String getPrefix();

    boolean hasValue(String key);

    int getInt(String key);

    void setInt(String key, int value);

    /**
     * Makes the values persistent.
     */
    void sync();
}
