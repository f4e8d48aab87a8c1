package org.brametro.handbook.app.gui;

import javax.swing.JPanel;

/**
 * Panels displayed in the tabs of the main frame should extends this class.
 */
public abstract class HandbookMainFramePanel extends JPanel {

    protected final StatusBarInterface statusBarInterface;

    public HandbookMainFramePanel(StatusBarInterface statusBarInterface) {
        super();
        this.statusBarInterface = statusBarInterface;
    }

    public StatusBarInterface getStatusBarInterface() {
        return statusBarInterface;
    }

    /**
     * @return the title of the tab
     */
    public abstract String getHandbookTabTitle();

    public abstract void storeSettings();
}
