/*
 * Builds a small login form and shows it in a modal OK/Cancel box, so a caller can get a user name
 * and password for a named realm on a host. The static prompt method is the only entry point. It
 * constructs the panel, waits for the user's choice, then reads the two fields into a
 * PasswordAuthentication. Cancelling, closing the box, or leaving either field empty all yield
 * null. The password array read from the field is overwritten before the method returns.
 */
package org.brametro.handbook.app.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.PasswordAuthentication;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookErrorHandler;

public class HandbookAuthenticatorDialog extends JPanel {

    private static final Logger logger = Logger
            .getLogger(HandbookAuthenticatorDialog.class);

    private final String realm;

    private final String hostDescr;

    private JLabel jLabelMessage;

    private JTextField jTextFieldLogin;

    private JPasswordField jPasswordField;

    private HandbookAuthenticatorDialog(String realm, String hostDescr) {
        super();
        this.realm = realm;
        this.hostDescr = hostDescr;
        initialize();
    }

    /**
     * Blocks until the user answers, because showConfirmDialog is modal. Closing the window
     * returns CLOSED_OPTION, which takes the same dismiss branch as Cancel. A null result does not
     * tell the caller whether the user cancelled or pressed OK with a blank field; only the log
     * lines tell the two apart. Only the user name is logged, never the password.
     */
    public static PasswordAuthentication prompt(String realm, String hostDescr) {
        HandbookAuthenticatorDialog dialog = new HandbookAuthenticatorDialog(
                realm, hostDescr);
        int choice = JOptionPane.showConfirmDialog(null, dialog, "Access restricted",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
        if (choice == JOptionPane.OK_OPTION) {
            PasswordAuthentication credentials = dialog.getPasswordAuthentication();
            if (credentials == null) {
                logger.info("User has not entered credentials");
            } else {
                logger.info("User entered credentials : username="
                        + credentials.getUserName());
            }
            return credentials;
        } else {
            logger.info("User has dismissed dialog");
            return null;
        }
    }

    /**
     * The login is trimmed, so a name made only of spaces counts as empty, but the password is not
     * trimmed. Both must be non-empty: login bob with an empty password gives null. Wiping the
     * array afterwards does not touch the result, because PasswordAuthentication keeps its own
     * copy of the characters.
     */
    private PasswordAuthentication getPasswordAuthentication() {
        String login = getJTextFieldLogin().getText().trim();
        char[] password = getJPasswordField().getPassword();
        PasswordAuthentication result;
        if (login.length() > 0 && password.length > 0) {
            result = new PasswordAuthentication(login, password);
        } else {
            result = null;
        }
        // clear some sensitive datas from memory
        for (int i = 0; i < password.length; i++) {
            password[i] = ' ';
        }
        return result;
    }

    /**
     * Two-column grid. Row 0 holds the message, which spans both columns and stretches
     * horizontally. Rows 1 and 2 each pair a caption in column 0 with a west-anchored field in
     * column 1. Any exception goes to the application error handler instead of escaping the
     * constructor, so the panel may be left partly filled.
     */
    private void initialize() {
        try {
            setLayout(new java.awt.GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(10, 2, 10, 2);
            add(getJLabelMessage(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(5, 2, 2, 2);
            add(new JLabel("Username:"), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(5, 2, 2, 2);
            add(getJTextFieldLogin(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.insets = new Insets(2, 2, 5, 2);
            add(new JLabel("Password:"), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(2, 2, 5, 2);
            add(getJPasswordField(), gbc);
        } catch (Exception e) {
            HandbookErrorHandler.errorHandler.catchError(e);
        }
    }

    /**
     * Built once and cached. Realm and hostDescr are appended verbatim inside bold HTML tags, and
     * a null value would appear as the text null.
     */
    private JLabel getJLabelMessage() {
        if (jLabelMessage == null) {
            jLabelMessage = new JLabel();
            jLabelMessage.setName("jLabelMessage");
            StringBuilder sb = new StringBuilder();
            sb.append("<html>Enter your username and password <br/>to access <b>");
            sb.append(realm);
            sb.append("</b><br/>on <b>");
            sb.append(hostDescr);
            sb.append("</b></html>");
            jLabelMessage.setText(sb.toString());
        }
        return jLabelMessage;
    }

    private JTextField getJTextFieldLogin() {
        if (jTextFieldLogin == null) {
            // Twenty columns fixes the preferred width, and the password field uses the same width
            // so the two fields line up.
            jTextFieldLogin = new JTextField(20);
            jTextFieldLogin.setName("jTextFieldLogin");
            // this instruction allows to focus this component when the dialog
            // is shown
            jTextFieldLogin.requestFocus();
        }
        return jTextFieldLogin;
    }

    private JPasswordField getJPasswordField() {
        if (jPasswordField == null) {
            jPasswordField = new JPasswordField(20);
            jPasswordField.setName("jPasswordField");
        }
        return jPasswordField;
    }
}
