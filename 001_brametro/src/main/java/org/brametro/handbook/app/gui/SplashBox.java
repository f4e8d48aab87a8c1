/*
 * Splash window built on GenericBox, with a long top panel and a custom bottom panel holding an
 * indeterminate progress bar. When there is no database connection, noDbConnection stops and hides
 * the bar and replaces the message with bundle text that embeds the given HTML messages.
 */
package org.brametro.handbook.app.gui;

import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.brametro.handbook.Versions;
import org.brametro.settings.Settings;

public class SplashBox extends GenericBox {

	private JPanel jPanelBottom;
	private JProgressBar jProgressBar;

	public SplashBox(Versions versions, String messagesResource, Settings settings) throws HeadlessException {
		// The application name is passed as the title, and the disclaimer's key as the message
		// key.
		super(versions, messagesResource, settings, versions.getAppName(), false, MESSAGE_DISCLAIMER, ETopPanel.LONG, EBottomPanel.CUSTOM);		
	}

	/**
	 * @return always null
	 */
	protected String getHTMLMessage() {
		return null;
	}
	
	@Override
	protected JPanel getBottomPanelImpl() {
		// The panel is built once, so repeated calls return the same panel holding the same
		// progress bar.
		if (jPanelBottom == null) {
			jPanelBottom = new JPanel();
			jPanelBottom.setName("JPanelBottom");
			jPanelBottom.setLayout(new FlowLayout());
			jPanelBottom.add(getJProgressBar(), getJProgressBar().getName());
		}
		return jPanelBottom;
	}
	
	
	public void noDbConnection(String htmlMessages) {
		// Display appropriate error message
		getJProgressBar().setIndeterminate(false);
		getJProgressBar().setVisible(false);
		clearMessage(true);

		try {
			ResourceBundle prb = ResourceBundle.getBundle(messagesResource);
			// The "${messages}" placeholder is replaced literally. A missing bundle or key throws
			// MissingResourceException, which shows a fallback text instead.
			String html = prb.getString(MESSAGE_NO_CONNECTION).replace("${messages}", htmlMessages);
			setMessage(html);
		} catch (MissingResourceException e) {
			setMessage(MISSING_RESOURCE_HTML);
		}
	}

	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			// The bar starts indeterminate, since no progress values are ever set.
			jProgressBar.setIndeterminate(true);
		}
		return jProgressBar;
	}
}
