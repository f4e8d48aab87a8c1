/*
 * Shows the application's no-connection message, with the database connection manager's HTML
 * messages spliced in. It offers three buttons: copy the messages, edit the HTTP proxy settings,
 * and exit. The proxy editor reads the stored http.proxy settings into a ProxySettings value and
 * lets the user change them in a dialog. It then writes them back, saves, and asks the user to
 * restart. The message text is set in the constructor, while getBottomPanelImpl builds the button
 * panel once and caches it.
 */
package org.brametro.handbook.app.gui;

import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;

public class NoConnectionBox extends GenericBox {

    private JPanel jPanelBottom;

    private JButton jButtonSettings;

    private JButton jButtonCopyMessages;

    private JButton jButtonExit;

    public NoConnectionBox(Versions versions, String messagesResource, Settings settings,
            String dbConnectionManagerHTMLMessages) throws HeadlessException {
        super(
                versions,
                messagesResource,
                settings,
                versions.getAppName(),
                false,
                null,
                GenericBox.ETopPanel.LONG,
                GenericBox.EBottomPanel.CUSTOM);
        try {
            // Both getBundle and getString throw MissingResourceException, so a missing bundle and
            // a missing key both fall back to MISSING_RESOURCE_HTML. Every ${messages} placeholder
            // is replaced literally. A null message argument would throw from replace and is not
            // caught here.
            ResourceBundle bundle = ResourceBundle.getBundle(messagesResource);
            String html = bundle.getString(MESSAGE_NO_CONNECTION).replace("${messages}",
                    dbConnectionManagerHTMLMessages);
            setMessage(html);
        } catch (MissingResourceException e) {
            setMessage(MISSING_RESOURCE_HTML);
        }
    }

    /**
     * The stored proxy is used only when host and port are both present, the trimmed host is
     * non-empty, and the port parses to a non-negative number. Otherwise the dialog starts from a
     * default ProxySettings. Example: a port stored as abc or as an empty string fails to parse
     * and becomes -1, so the stored host is ignored.
     */
    private void onSetupProxyButton() {
        try {
            ProxySettings current;
            if (settings.hasValue("http.proxy.host") && settings.hasValue("http.proxy.port")) {
                String host = settings.getString("http.proxy.host").trim();
                String portStr = settings.getString("http.proxy.port");
                int port;
                try {
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException e) {
                    port = -1;
                }
                String username = null;
                if (settings.hasValue("http.proxy.username")) {
                    username = settings.getString("http.proxy.username");
                }
                String password = null;
                if (settings.hasValue("http.proxy.password")) {
                    password = settings.getString("http.proxy.password");
                }
                if (host.length() > 0 && port >= 0) {
                    current = new ProxySettings(host, port, username,
                            password != null ? password.toCharArray() : null);
                } else {
                    current = new ProxySettings();
                }
            } else {
                current = new ProxySettings();
            }
            ProxySettings ps = ProxySettingsDialog.prompt(current);
            // On a null result from the dialog, nothing is written or saved.
            if (ps != null) {
                if (ps.isUseProxy()) {
                    settings.setString("http.proxy.host", ps.getHost());
                    settings.setString("http.proxy.port", Integer.toString(ps.getPort()));
                    if (ps.getUsername() != null) {
                        settings.setString("http.proxy.username", ps.getUsername());
                    } else {
                        // A missing user name or password is stored as an empty string, so an old
                        // value is not left behind.
                        settings.setString("http.proxy.username", "");
                    }
                    if (ps.getPassword() != null) {
                        settings.setString("http.proxy.password", new String(ps.getPassword()));
                    } else {
                        settings.setString("http.proxy.password", "");
                    }
                } else {
                    // Turning the proxy off blanks all four keys instead of removing them.
                    settings.setString("http.proxy.host", "");
                    settings.setString("http.proxy.port", "");
                    settings.setString("http.proxy.username", "");
                    settings.setString("http.proxy.password", "");
                }
                settings.save();
                JOptionPane.showMessageDialog(null, "Restart " + versions.getAppName() + " to apply your settings",
                        versions.getAppName(), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Throwable t) {
            // Any Throwable, including one from the dialog or from saving, goes to the application
            // error handler.
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }

    @Override
    protected String getHTMLMessage() {
        return null;
    }

    @Override
    protected JPanel getBottomPanelImpl() {
        if (jPanelBottom == null) {
            jPanelBottom = new JPanel();
            jPanelBottom.setName("JPanelBottom");
            jPanelBottom.setLayout(new FlowLayout());
            // FlowLayout ignores the name passed as a constraint, so the call order alone sets the
            // left-to-right order: copy, proxy setup, exit.
            jPanelBottom.add(getJButtonCopyMessages(), getJButtonCopyMessages().getName());
            jPanelBottom.add(getJButtonSettings(), getJButtonSettings().getName());
            jPanelBottom.add(getJButtonExit(), getJButtonExit().getName());
        }
        return jPanelBottom;
    }

    private JButton getJButtonSettings() {
        if (jButtonSettings == null) {
            jButtonSettings = new JButton("Setup HTTP proxy...");
            jButtonSettings.setName("jButtonSettings");
            jButtonSettings.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onSetupProxyButton();
                }
            });
        }
        return jButtonSettings;
    }

    private JButton getJButtonCopyMessages() {
        if (jButtonCopyMessages == null) {
            jButtonCopyMessages = new JButton("Copy messages");
            jButtonCopyMessages.setToolTipText("Copy messages to clipboard");
            jButtonCopyMessages.setName("jButtonCopyMessages");
            jButtonCopyMessages.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    copyMessageToClipboard();
                }
            });
        }
        return jButtonCopyMessages;
    }

    private JButton getJButtonExit() {
        if (jButtonExit == null) {
            jButtonExit = new JButton("Exit");
            jButtonExit.setName("jButtonExit");
            jButtonExit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Only this box is disposed; nothing here ends the application.
                    dispose();
                }
            });
        }
        return jButtonExit;
    }
}
