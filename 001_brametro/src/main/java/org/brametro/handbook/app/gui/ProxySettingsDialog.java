/*
 * Collects proxy settings in a modal OK/Cancel confirm dialog and turns the entries into a
 * ProxySettings. The static prompt method builds the panel, whose private constructor lays out the
 * fields, then prefills it from existing settings and shows it. On OK it calls getProxyInfo to
 * parse the fields. Each field is created lazily by its getter, so initialize, the prefill code
 * and getProxyInfo all share the same instances. An empty host or a bad port yields a no-proxy
 * ProxySettings, and null comes back only when the dialog is dismissed.
 */
package org.brametro.handbook.app.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookErrorHandler;

/**
 * Modal dialog for setting http/https proxy. Expected usage, something like this:
 * <pre>
 *     <code>
        ProxySettings curr = new ProxySettings("host.domain", 3128, null, new char[]{'a','b','c'});
        ProxySettings ps = ProxySettingsDialog.prompt(curr);
     * </code>
 * </pre>
 *
 *
 */
public class ProxySettingsDialog extends JPanel {
	/**
	 * Records the outcome of each prompt; the settings are logged through ProxySettings.toString,
	 * which shows only the password length.
	 */
	private static final Logger logger = Logger.getLogger(ProxySettingsDialog.class);

	private JTextField jTextFieldHost;
	private JTextField jTextFieldPort;
	private JTextField jTextFieldUsername;
	private JPasswordField jPasswordField;

	/*
	Force prompt factory method
	 */
	private ProxySettingsDialog() {
		// The layout is built here, so the panel is complete before prompt writes into its fields.
		initialize();
	}

	/**
	 * Demo entry point that prompts with a sample proxy prefilled and prints the result, and
	 * prints any Throwable that comes up instead.
	 */
	public static void main(String[] args) {
		try {
			ProxySettings curr = new ProxySettings("host.domain", 3128, null, new char[]{'a', 'b', 'c'});
			ProxySettings ps = prompt(curr);
			System.out.println(ps);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Spawns a modal dialog in which the user can supply http/https proxy settings.
	 * If user chooses OK, then the user's values from the UI are parsed and used to create
	 * the necessary {@link ProxySettings} from which they can obtain settings.
	 * <p> For example, in an application, you may seek to do something like this:
	 * <pre>
	 * ProxySettings ps = ProxySettingsDialog.prompt(null);
	 * if (ps!=null) {
	 *      // something with proxy settings...
	 * }
	 * </pre>
	 *
	 * <i>Note that the method does not in any way actually do anything with proxy settings</i>
	 *
	 * @param currentSettings settings used to prefill the dialog, may be null
	 * @return Proxy settings obtained from the user unless the user dismisses the dialog.
	 * If the user dismisses the dialog (eg by cancelling, or pressing escape) the
	 * returned result will be null.
	 */
	public static ProxySettings prompt(ProxySettings currentSettings) {
		ProxySettingsDialog dlg = new ProxySettingsDialog();

		// The fields are prefilled only when a proxy is in use, so a null or no-proxy value leaves
		// every field blank. The port is shown as decimal text, for example 3128 becomes "3128".
		if (currentSettings != null && currentSettings.isUseProxy()) {
			dlg.getJTextFieldHost().setText(currentSettings.getHost());
			dlg.getJTextFieldPort().setText(Integer.toString(currentSettings.getPort()));

			if (currentSettings.getUsername() != null)
				dlg.getJTextFieldUsername().setText(currentSettings.getUsername());

			if (currentSettings.getPassword() != null)
				dlg.getJPasswordField().setText(new String(currentSettings.getPassword()));
		}

		// Any choice other than OK_OPTION, such as Cancel, Escape or closing the window, takes the
		// null branch below.
		int choice = JOptionPane.showConfirmDialog(null, dlg, "Enter HTTP/HTTPS proxy settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (choice == JOptionPane.OK_OPTION) {
			ProxySettings newSettings = dlg.getProxyInfo();
			logger.info("User entered proxy info : " + newSettings);
			return newSettings;
		} else {
			logger.info("User has dismissed dialog");
			return null;
		}
	}

	private ProxySettings getProxyInfo() {
		// A blank host means no proxy, so the result is returned at once and the port and
		// credentials are never looked at.
		String host = getJTextFieldHost().getText().trim();
		if (host.length() <= 0)
			return new ProxySettings();

		int port;
		try {
			// The port text is not trimmed, so " 3128" fails parseInt and is reported as illegal.
			// Both failures show an error box and fall back to no proxy. This check uses the same
			// range as the ProxySettings constructor, so that constructor will not throw on the
			// port.
			port = Integer.parseInt(getJTextFieldPort().getText());
			if (port < 0 || port > 65536) {
				JOptionPane.showMessageDialog(this, "Illegal port number : " + getJTextFieldPort().getText(), "Proxy settings", JOptionPane.ERROR_MESSAGE);
				return new ProxySettings();
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Illegal port number : " + getJTextFieldPort().getText(), "Proxy settings", JOptionPane.ERROR_MESSAGE);
			return new ProxySettings();
		}

		String username = getJTextFieldUsername().getText().trim();
		if (username.length() <= 0)
			username = null;

		// Unlike the username, the password is not trimmed, so a password made only of spaces is
		// kept.
		char[] password = getJPasswordField().getPassword();
		if (password.length <= 0)
			password = null;

		return new ProxySettings(host, port, username, password);
	}

	/**
	 * Lays the panel out as a four-column grid. Row 0 holds the host label and field, then the
	 * port label and field. In rows 1 and 2 the username and password fields span columns 1 to 3
	 * and are left-aligned beside right-aligned labels. Any exception goes to the application
	 * error handler, which may leave the panel partly built.
	 */
	private void initialize() {
		try {
			setLayout(new GridBagLayout());

			Insets ins = new Insets(2, 4, 2, 4);
			GridBagConstraints gbc;

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = ins;
			add(new JLabel("Host:"), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.insets = ins;
			add(getJTextFieldHost(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.insets = ins;
			add(new JLabel("Port:"), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 0;
			gbc.insets = ins;
			add(getJTextFieldPort(), gbc);


			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = ins;
			add(new JLabel("Username:"), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = ins;
			add(getJTextFieldUsername(), gbc);


			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = ins;
			add(new JLabel("Password:"), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = ins;
			add(getJPasswordField(), gbc);


		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

	/**
	 * Each lazy getter creates its field on the first call, with a column-width hint (16 here),
	 * and returns that same instance afterwards.
	 */
	private JTextField getJTextFieldHost() {
		if (jTextFieldHost == null) {
			jTextFieldHost = new JTextField(16);
		}
		return jTextFieldHost;
	}

	private JTextField getJTextFieldPort() {
		if (jTextFieldPort == null) {
			// Five columns fit a five-digit port such as 65535.
			jTextFieldPort = new JTextField(5);
		}
		return jTextFieldPort;
	}

	private JTextField getJTextFieldUsername() {
		if (jTextFieldUsername == null) {
			jTextFieldUsername = new JTextField(20);
			jTextFieldUsername.setToolTipText("Optional, can be left empty");
		}
		return jTextFieldUsername;
	}

	private JPasswordField getJPasswordField() {
		if (jPasswordField == null) {
			jPasswordField = new JPasswordField(20);
			jPasswordField.setToolTipText("Optional, can be left empty");
		}
		return jPasswordField;
	}
}
