/*
 * Defers loading a tab's data until the tab is first shown, and reloads it when the database
 * connection changes while the tab is visible. The panel registers as an Observer of the
 * connection manager in its constructor. It also listens to its own hierarchy changes while
 * attached to a displayable parent. Both paths run the subclass hook synchronously on the calling
 * thread, with a wait cursor set on the parent container.
 */
package org.brametro.handbook.app.gui;

import java.awt.Cursor;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.tools.ClipboardToolbox;

/**
 * Root class for tabs which initialize their data (refresh) only when
 * displayed.
 */
public abstract class HandbookMainFramePanelLazy<ConnImpl extends DBConnection>
        extends HandbookMainFramePanel implements HierarchyListener, Observer {

    private static final Logger logger = Logger.getLogger(HandbookMainFramePanelLazy.class);

    protected ClipboardToolbox clipboardToolbox;

    /**
     * Set only after handbookInitialDisplay returns, so if that hook throws, it is tried again the
     * next time the panel is shown.
     */
    private boolean initialRefreshCalled = false;

    public HandbookMainFramePanelLazy(StatusBarInterface statusBarInterface,
            DBConnectionManager<ConnImpl> connectionManager) {
        super(statusBarInterface);
        clipboardToolbox = new ClipboardToolbox();
        connectionManager.addObserver(this);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is added here and removed in removeNotify, so it is registered only while
        // the panel is part of a displayable hierarchy.
        addHierarchyListener(this);
    }

    @Override
    public void removeNotify() {
        removeHierarchyListener(this);
        super.removeNotify();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // once the panel is first shown, we refresh the data
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            logger.debug(getName() + (isShowing() ? " shown" : " hidden"));
            if (isShowing() && !initialRefreshCalled) {
                Cursor cursor = this.getCursor();
                this.getParent().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                handbookInitialDisplay();
                this.getParent().setCursor(cursor);
                initialRefreshCalled = true;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof DBConnectionManager) {
            // Changes that arrive while the panel is hidden are dropped and not replayed later.
            // Before the first display this does no harm, because handbookInitialDisplay loads the
            // data anyway.
            if (isShowing()) {
                logger.debug(getName() + " DB connection update");
                Cursor cursor = this.getCursor();
                this.getParent().setCursor(
                        Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                handbookConnectionChanged();
                this.getParent().setCursor(cursor);
            }
        }
    }

    /**
     * Called as soon as displayed for the first time.
     */
    protected abstract void handbookInitialDisplay();

    /**
     * Called when the connection has changed while the panel is shown.
     */
    protected abstract void handbookConnectionChanged();
}
