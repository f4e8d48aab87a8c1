/*
 * A Swing panel for the side of a file chooser that lets the user pick a column delimiter (tab,
 * semicolon, comma or free text) and an output encoding. The constructor builds the components
 * through lazy getters and lays them out in two titled panels. It then preselects buttons from two
 * settings keys. Callers read getColumnsSeparator and getEncoding once the dialog closes. An inner
 * handler links the "Other" button to its text field: choosing the button moves focus to the
 * field, and any key event in the field selects the button.
 */
package org.brametro.handbook.app.gui.result.export;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;

public class ExportFileChooserAccessory extends JPanel {
	private JPanel jPanelDelimiter = null; // @jve:decl-index=0:visual-constraint="49,11"
	private ButtonGroup buttonGroupDelimiters = null; // @jve:decl-index=0:
	private JRadioButton jRadioButtonTab = null;
	private JRadioButton jRadioButtonSemicolon = null;
	private JRadioButton jRadioButtonComma = null;
	private JRadioButton jRadioButtonOther = null;
	/**
	 * Its text is used as the delimiter only when none of the Tab, Semicolon or Comma buttons is
	 * selected.
	 */
	private JTextField jTextFieldOther = null;
	private JPanel jPanelEncoding = null; // @jve:decl-index=0:visual-constraint="49,226"
	private ButtonGroup buttonGroupEncodings = null; // @jve:decl-index=0:
	private JRadioButton jRadioButtonASCII = null;
	private JRadioButton jRadioButtonUnicode = null; // @jve:decl-index=0:visual-constraint="160,11"

	/**
	 * A single instance is registered both as the action listener of the "Other" button and as the
	 * key listener of the text field.
	 */
	private class EventHandler implements ActionListener, KeyListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// A click fires an action event even on a button that is already selected, so focus
			// moves to the field whenever the click leaves "Other" selected.
			if (source == getJRadioButtonOther() && getJRadioButtonOther().isSelected()) {
				getJTextFieldOther().requestFocusInWindow();
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Pressing, releasing and typing all select "Other", so navigation keys that do not
			// change the text select it too.
			getJRadioButtonOther().setSelected(true);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			getJRadioButtonOther().setSelected(true);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			getJRadioButtonOther().setSelected(true);
		}
	};

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * initialize reaches getJRadioButtonOther and registers it.
	 */
	private final EventHandler eventHandler = new EventHandler();

	private final Settings settings;

	public ExportFileChooserAccessory(final Settings settings) {
		super();
		this.settings = settings;
		// initialValues runs after initialize, so its selections replace the default Tab selection
		// made in getJRadioButtonTab.
		initialize();
		initialValues();
	}

	/**
	 * Each getter creates its component on first call and returns the same instance afterwards, so
	 * the components added here are the ones that initialValues and the public getters later read.
	 * A failure is passed to handleException, and the panel is left only partly built.
	 */
	private void initialize() {
		try {
			setName("ExportFileChooserAccessory");
			setLayout(new GridBagLayout());
			getJPanelDelimiter().setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelDelimiter().add(getJRadioButtonTab(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelDelimiter().add(getJRadioButtonSemicolon(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelDelimiter().add(getJRadioButtonComma(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelDelimiter().add(getJRadioButtonOther(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelDelimiter().add(getJTextFieldOther(), gbc);
			getJPanelEncoding().setLayout(new GridBagLayout());
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelEncoding().add(getJRadioButtonASCII(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			getJPanelEncoding().add(getJRadioButtonUnicode(), gbc);

			// The outer grid places the delimiter panel in row 0 and the encoding panel in row 1.
			// Both fill vertically.
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(getJPanelDelimiter(), gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			add(getJPanelEncoding(), gbc);
		} catch (Throwable t) {
			handleException(t);
		}
	}

	/**
	 * This method initializes jPanelDelimiter
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDelimiter() {
		if (jPanelDelimiter == null) {
			jPanelDelimiter = new JPanel();
			jPanelDelimiter.setName("JPanelDelimiter");
			jPanelDelimiter.setBorder(BorderFactory.createTitledBorder("Delimiter"));
		}
		return jPanelDelimiter;
	}

	/**
	 * This method initializes buttonGroupDelimiters
	 * 
	 * @return javax.swing.ButtonGroup
	 */
	private ButtonGroup getButtonGroupDelimiters() {
		// The group makes its buttons mutually exclusive: selecting one deselects the others.
		if (buttonGroupDelimiters == null) {
			buttonGroupDelimiters = new ButtonGroup();
		}
		return buttonGroupDelimiters;
	}

	/**
	 * This method initializes jRadioButtonTab
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonTab() {
		if (jRadioButtonTab == null) {
			try {
				jRadioButtonTab = new JRadioButton();
				jRadioButtonTab.setName("JRadioButtonTab");
				jRadioButtonTab.setText("Tab");
				// This default holds only until initialValues selects another delimiter button in
				// the same group.
				jRadioButtonTab.setSelected(true);
				getButtonGroupDelimiters().add(jRadioButtonTab);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonTab;
	}

	/**
	 * This method initializes jRadioButtonSemicolon
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonSemicolon() {
		if (jRadioButtonSemicolon == null) {
			try {
				jRadioButtonSemicolon = new JRadioButton();
				jRadioButtonSemicolon.setName("JRadioButtonSemicolon");
				jRadioButtonSemicolon.setText("Semicolon");
				getButtonGroupDelimiters().add(jRadioButtonSemicolon);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonSemicolon;
	}

	/**
	 * This method initializes jRadioButtonComma
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonComma() {
		if (jRadioButtonComma == null) {
			try {
				jRadioButtonComma = new JRadioButton();
				jRadioButtonComma.setName("JRadioButtonComma");
				jRadioButtonComma.setText("Comma");
				getButtonGroupDelimiters().add(jRadioButtonComma);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonComma;
	}

	/**
	 * This method initializes jRadioButtonOther
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonOther() {
		if (jRadioButtonOther == null) {
			try {
				jRadioButtonOther = new JRadioButton();
				jRadioButtonOther.setName("JRadioButtonOther");
				jRadioButtonOther.setText("Other: ");
				jRadioButtonOther.addActionListener(eventHandler);
				getButtonGroupDelimiters().add(jRadioButtonOther);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonOther;
	}

	/**
	 * This method initializes jTextFieldOther
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getJTextFieldOther() {
		if (jTextFieldOther == null) {
			try {
				jTextFieldOther = new JTextField();
				jTextFieldOther.setName("JTextFieldColumnsSeparator");
				// A fixed preferred size of 50 by 21 pixels keeps the field narrow, because it
				// usually holds only a short delimiter.
				jTextFieldOther.setPreferredSize(new Dimension(50, 21));
				jTextFieldOther.setHorizontalAlignment(SwingConstants.CENTER);
				// Typing into the text field selects the "Other" radio button.
				jTextFieldOther.addKeyListener(eventHandler);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jTextFieldOther;
	}

	/**
	 * This method initializes jPanelEncoding
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEncoding() {
		if (jPanelEncoding == null) {
			jPanelEncoding = new JPanel();
			jPanelEncoding.setName("JPanelEncoding");
			jPanelEncoding.setBorder(BorderFactory.createTitledBorder("Encoding"));
		}
		return jPanelEncoding;
	}

	/**
	 * This method initializes buttonGroupEncodings
	 * 
	 * @return javax.swing.ButtonGroup
	 */
	private ButtonGroup getButtonGroupEncodings() {
		// Neither encoding button is selected on creation. initialValues selects exactly one of
		// the two.
		if (buttonGroupEncodings == null) {
			buttonGroupEncodings = new ButtonGroup();
		}
		return buttonGroupEncodings;
	}

	/**
	 * This method initializes jRadioButtonASCII
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonASCII() {
		if (jRadioButtonASCII == null) {
			try {
				jRadioButtonASCII = new JRadioButton();
				jRadioButtonASCII.setName("JRadioButtonASCII");
				jRadioButtonASCII.setText("ASCII");
				jRadioButtonASCII.setToolTipText("When checked, non-ASCII characters are converted, e.g. '\u03B4' becomes 'delta'");
				getButtonGroupEncodings().add(jRadioButtonASCII);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonASCII;
	}

	/**
	 * This method initializes jRadioButtonUnicode
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonUnicode() {
		if (jRadioButtonUnicode == null) {
			try {
				jRadioButtonUnicode = new JRadioButton();
				jRadioButtonUnicode.setName("JRadioButtonUnicode");
				jRadioButtonUnicode.setText("Unicode");
				jRadioButtonUnicode.setToolTipText("No character conversion");
				getButtonGroupEncodings().add(jRadioButtonUnicode);
			} catch (Throwable t) {
				handleException(t);
			}
		}
		return jRadioButtonUnicode;
	}

	/**
	 * Default action when an exception is caught.
	 * 
	 * @param exception
	 */
	private void handleException(final Throwable exception) {
		// Every caught failure in this panel is routed to the application's shared error handler
		// instead of being rethrown.
		HandbookErrorHandler.errorHandler.catchError(exception);
	}

	/**
	 * Returns the column delimiter string
	 * 
	 * @return
	 */
	public String getColumnsSeparator() {
		// Buttons are checked in the order Tab, Semicolon, Comma. Otherwise the field text is
		// returned unchanged, so it may be empty or longer than one character, such as "||".
		String delimiterStr;
		if (getJRadioButtonTab().isSelected())
			delimiterStr = "\t";
		else if (getJRadioButtonSemicolon().isSelected())
			delimiterStr = ";";
		else if (getJRadioButtonComma().isSelected())
			delimiterStr = ",";
		else
			delimiterStr = getJTextFieldOther().getText();
		return delimiterStr;
	}

	/**
	 * Returns a charset name. "US-ASCII" is returned only when the ASCII button is selected, and
	 * "UTF-8" in every other case, including when neither button is selected.
	 */
	public String getEncoding() {
		if (getJRadioButtonASCII().isSelected())
			return "US-ASCII";
		return "UTF-8";
	}

	private void initialValues() {
		// An empty value selects Tab. A single tab, ';' or ',' selects its own button. Any other
		// single character or longer string selects "Other" and fills the field: "|" and "::" both
		// end up there as typed.
		String delimiterStr = settings.getString("export.table.columns_separator");
		if (delimiterStr.length() <= 0)
			getJRadioButtonTab().setSelected(true);
		else if (delimiterStr.length() == 1) {
			switch (delimiterStr.charAt(0)) {
			case '\t':
				getJRadioButtonTab().setSelected(true);
				break;
			case ';':
				getJRadioButtonSemicolon().setSelected(true);
				break;
			case ',':
				getJRadioButtonComma().setSelected(true);
				break;
			default:
				getJRadioButtonOther().setSelected(true);
				getJTextFieldOther().setText(delimiterStr);
				break;
			}
		} else {
			// A multi-character value always goes to "Other", even when it begins with a known
			// delimiter. For example ";;" is not mapped to Semicolon.
			getJRadioButtonOther().setSelected(true);
			getJTextFieldOther().setText(delimiterStr);
		}

		// Only the exact value "UTF-8" selects Unicode. Any other value, including an empty one,
		// selects ASCII, so values written back from getEncoding come back to the same button.
		String exportEncoding = settings.getString("export.encoding");
		if ("UTF-8".equals(exportEncoding))
			getJRadioButtonUnicode().setSelected(true);
		else
			getJRadioButtonASCII().setSelected(true);
	}

} // @jve:decl-index=0:visual-constraint="0,0"
