/*
 * Configures the shared GenericBox with the application name as title, the given message key, a
 * short top panel and a bottom panel that is either OK only or OK plus do-not-show-anymore. It
 * supplies no HTML message and no custom bottom panel of its own.
 */
package org.brametro.handbook.app.gui;

import javax.swing.JPanel;

import org.brametro.handbook.Versions;
import org.brametro.settings.Settings;

public class MessageBox extends GenericBox {

    public MessageBox(Versions versions, String messagesResource, Settings settings, String messageKey,
            boolean doNotShowAnymoreCheckbox) {
        super(
                versions,
                messagesResource,
                settings,
                versions.getAppName(),
                true,
                messageKey,
                GenericBox.ETopPanel.SHORT,
                doNotShowAnymoreCheckbox ? GenericBox.EBottomPanel.OK_DONOTSHOWANYMORE : GenericBox.EBottomPanel.OK);
    }

    @Override
    protected String getHTMLMessage() {
        return null;
    }

    @Override
    protected JPanel getBottomPanelImpl() {
        return null;
    }
}
