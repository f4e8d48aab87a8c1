/*
 * Opens a tab panel in its own window and gives it a status bar and a glass pane through the
 * StatusBarInterface methods the panel calls back on. The constructor sets up the frame, a content
 * pane with the status label in the south slot, and the glass pane. setHandbookMainFramePanel must
 * be called afterwards to place the panel in the centre, set the title and finish the frame setup.
 * Closing the window disposes it.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.HeadlessException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.tools.DisabledGlassPane;
import org.brametro.tools.Frames;

public class HandbookClonedPanelFrame extends JFrame implements
        StatusBarInterface {

    private final Versions versions;

    private JPanel jContentPane = null;

    private JLabel jLabelStatusBar = null;

    private DisabledGlassPane disabledGlassPane = null;

    public HandbookClonedPanelFrame(Versions versions) throws HeadlessException {
        super(versions.getAppName());
        this.versions = versions;
        initialize();
    }

    public void setHandbookMainFramePanel(HandbookMainFramePanel panel) {
        try {
            // The title becomes the application name, a dash and the tab title, e.g. Name - Tab.
            // Errors are routed to the error handler, so a failure leaves the frame without its
            // panel instead of throwing.
            setTitle(versions.getAppName() + " - " + panel.getHandbookTabTitle());
            // it is not necessary to store the reference to the dynamic panel
            // as the window will be closed and then the dynamic panel released
            getJContentPane().add(panel, BorderLayout.CENTER);
            Frames.initializeJFrame(HandbookClonedPanelFrame.class, this,
                    versions.getIconResourcePath(), null, null, false);
        } catch (Exception e) {
            HandbookErrorHandler.errorHandler.catchError(e);
        }
    }

    private void initialize() {
        try {
            setName("HandbookClonedPanelFrame");
            setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.setSize(1024, 768);
            this.setContentPane(getJContentPane());
            this.setGlassPane(getDisabledGlassPane());
        } catch (Exception e) {
            HandbookErrorHandler.errorHandler.catchError(e);
        }
    }

    protected JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJLabelStatusBar(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    private JLabel getJLabelStatusBar() {
        if (jLabelStatusBar == null) {
            jLabelStatusBar = new JLabel();
            jLabelStatusBar.setText(" ");
        }
        return jLabelStatusBar;
    }

    @Override
    public void clearStatusBarMessage() {
        getJLabelStatusBar().setText(" ");
    }

    @Override
    public void setStatusBarMessage(String msg) {
        // An empty message is replaced by a single space, as in the cleared state, so the label
        // keeps one line of height in the south slot instead of collapsing. msg must not be null,
        // since its length is read.
        getJLabelStatusBar().setText(msg.length() > 0 ? msg : " ");
    }

    protected DisabledGlassPane getDisabledGlassPane() {
        if (disabledGlassPane == null) {
            disabledGlassPane = new DisabledGlassPane(true);
        }
        return disabledGlassPane;
    }

    @Override
    public void glassPaneActivate(String text) {
        getDisabledGlassPane().activate(text);
    }

    @Override
    public void glassPaneDeactivate() {
        getDisabledGlassPane().deactivate();
    }
}
