/*
 * Builds fixed-size, non-resizable information windows made of an optional header with application
 * details, an HTML text area with clickable links, and an optional button bar. The constructor
 * stores its configuration, then initialize() assembles the content through lazily created getters
 * and fills the text from getHTMLMessage(). When a message key is given, the resource-bundle
 * message then replaces that text. The same key, suffixed with ".show", is read from Settings by
 * setVisible to suppress the window, and written by the Ok button when "Do not show anymore" is
 * ticked.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;
import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * A generic JFrame, used for generic application display boxes, on startup,
 * etc...
 * This is the super-class of specific boxes for HandbookApplication.
 * 
 */
public abstract class GenericBox extends JFrame {

    /**
     * Used only to log failures to open clicked links.
     */
    private static final Logger logger = Logger.getLogger(GenericBox.class);

    /**
     * Given a ResourceBundle with messages, this is the key used
     * to get the "no connection" message
     */
    protected static final String MESSAGE_NO_CONNECTION = "no_connection.message";
    
    /**
     * Given a ResourceBundle with messages, this is the key used
     * to get the "startup" (i.e. greetings) message
     */
    public static final String MESSAGE_STARTUP = "startup.message";

    /**
     * Given a ResourceBundle with messages, this is the key used
     * to get the "disclaimer" message
     */
    public static final String MESSAGE_DISCLAIMER = "disclaimer.message";

    /**
     * Given a ResourceBundle with messages, this is the key used
     * to get the "export/import date" message
     */
    public static final String MESSAGE_EXPORT = "export.message";

    /**
     * Used if a resource is missing inside the message ResourceBundle
     */
    protected static final String MISSING_RESOURCE_HTML = "<html><head></head><body>Missing resource</body></html>";

    /**
     * The Postfix added to messageKeys, to be used as Settings' keys
     */
    private static final String SETTINGS_POSTFIX = ".show";
    
    /**
     * Supported ETopPanel values.
     * <ul>
     *  <li> NONE : no top panel</li>
     *  <li> SHORT : a shorter top panel (application name and edition only)</li>
     *  <li> LONG : a larger top panel displaying everything</li>
     * </ul>
     */
    public enum ETopPanel {
        NONE, SHORT, LONG 
    }
    

    /**
     * Supported EBottomPanel values.
     * <ul>
     *  <li> NONE : no bottom panel (no buttons)
     *  <li> CUSTOM : the bottom panel is created by getBottomPanelImpl()
     *  <li> OK : only an Ok button is added at the bottom
     *  <li> OK_DONOTSHOWANYMORE : an Ok button and a "Do not show any more" checkbox are added at the bottom
     * </ul>
     */
    public enum EBottomPanel {
        /**
         * NONE leaves the south area empty; CUSTOM defers to getBottomPanelImpl() during
         * construction.
         */
        NONE, CUSTOM, OK, OK_DONOTSHOWANYMORE
    }

    
    /** The main background color */
    private static final Color BACKGROUND_COLOR = Color.WHITE;

    /** The main text color in the top Panel */
    private static final Color TOP_TEXT_COLOR = new Color(5, 30, 120);

    /**
     * Every widget starts null and is built on first use by its getter, so each is created at most
     * once per box.
     */
    private JPanel jFrameContentPane = null;
    private JPanel topPanel = null;
    private JLabel jLabelCopyright = null;
    private JLabel jLabelAppName = null;
    private JLabel jLabelAppDescr = null;
    private JLabel jLabelEdition = null;
    private JLabel jLabelVersion = null;
    private JScrollPane jScrollPane = null;
    private JTextPane jTextPaneInfos = null;
    private JPanel bottomPanel = null;
    private JPanel jPanelActions = null;
    private JButton jButtonOk = null;
    private JCheckBox jCheckBoxDoNotShowAnymore = null;

    
    /**
     * The key in the ResourceBundle of the message
     * to display. This same key is also used
     * in settings (with a postfix) to save the 
     * "DoNotShowAnymore" option.
     */
    private final String messageKey;
    /**
     * Read by the panel getters while initialize() builds the layout, so the layout is fixed once
     * construction ends.
     */
    private final ETopPanel top;
    private final EBottomPanel bottom;

    /**
     * Given a ResourceBundle with messages, this is the base name
     * passed to ResourceBundle.getBundle().
     * The bundle must contain at least the used message keys.
     */
    protected final String messagesResource;

    /**
     * Versions
     */
    protected final Versions versions;

    /**
     * Settings
     */
    protected final Settings settings;


    /**
     * Constructor, initializes graphics and displays contents.
     * <p>
     * If <code>messageKey</code> is not <code>null</code> and the settings
     * hold a false value for it, the box will not be shown by setVisible(true).
     * 
     * @param versions Versions
     * @param messagesResource required basis of a ResourceBundle where the box message is located
     * @param settings application settings
     * @param title title of the box
     * @param installESCHandler true if the ESC key should close the box
     * @param messageKey can be null: the ResourceBundle key (if not null) of the message to display 
     * @param top top panel configuration
     * @param bottom bottom panel configuration
     * @throws HeadlessException if graphics are not allowed
     */
    public GenericBox(Versions versions, String messagesResource, Settings settings, 
            String title, boolean installESCHandler, String messageKey, 
            ETopPanel top, EBottomPanel bottom) throws HeadlessException {
        // The window title starts as the application name and is replaced below only when a title
        // is passed.
        super(versions.getAppName());

        this.versions = versions;
        this.messagesResource = messagesResource;
        this.settings = settings;
        this.messageKey = messageKey;
        this.top = top;
        this.bottom = bottom;
        
        // Runs after the fields above are set, because the panel getters read top, bottom,
        // versions and settings. It calls getHTMLMessage() and possibly getBottomPanelImpl() from
        // this constructor. Subclass overrides therefore execute before the subclass's own
        // constructor body and field initializers have run.
        initialize();

        if (title != null) {
            this.setTitle(title);
        }
        if (installESCHandler) {
            WindowToolbox.addESCHandler(this);
        }
        // Loaded last, so the bundle text replaces anything set from getHTMLMessage(); setMessage
        // overwrites the whole pane.
        if (messageKey != null) {
            setMessageFromResource(messageKey);
        }
    }
    
    
    /**
     * @see java.awt.Window#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        // Showing is suppressed only when a key is set and Settings holds an explicit false. For
        // example, messageKey "startup.message" reads "startup.message.show"; a missing entry or a
        // true value lets the window appear.
        if (visible) {
            if ((messageKey != null) && 
                    settings.hasValue(messageKey + SETTINGS_POSTFIX)) {
                final boolean showAgain = settings.getBoolean(messageKey + SETTINGS_POSTFIX);
                if (!showAgain) {
                    // A value is present in the settings 
                    // and the box should not be shown
                    // => no need to show the window
                    return;
                }
            }
            // Hiding is never filtered; only requests to show consult the settings.
            super.setVisible(true);
        } else {
            super.setVisible(false);
        }
    }


    /**
     * Implementation-defined way to create the bottom panel
     * (when EBottomPanel.CUSTOM is set).
     * @return the panel
     */
    protected abstract JPanel getBottomPanelImpl();


    
    /**
     * The HTML message to display. Must be fully computed.
     * @return the message
     */
    protected abstract String getHTMLMessage();
    

    /**
     * Add a keyListener the JPanelInfos
     * @param keyListener the keyListener
     */
    protected void addMyKeyListener(KeyListener keyListener) {
        // Attached to the text pane, so the listener receives key events only while that pane has
        // focus.
        getJTextPaneInfos().addKeyListener(keyListener);
    }
    
    
    /**
     * Clears previous message; sets the editor kit to HTML or styled text
     * @param html whether textPaneInfos must accept html text
     */
    public void clearMessage(boolean html) {
        // Switching the kit gives the pane a fresh document of the matching type. Text later
        // passed to setMessage is then parsed as HTML or taken as styled text accordingly.
        getJTextPaneInfos().setText("");
        if (html)
            getJTextPaneInfos().setEditorKit(new HTMLEditorKit());
        else
            getJTextPaneInfos().setEditorKit(new StyledEditorKit());
    }

    
    /**
     * Clears previous message and sets a new one in
     * the own JTextPane
     * @param content the new message to display
     */
    protected void setMessage(final String content) {
        getJTextPaneInfos().setText(content);
        // Moving the caret to 0 scrolls the view back to the start of the new text.
        getJTextPaneInfos().setCaretPosition(0);
    }

    

    /**
     * Sets the message read from the ResourceBundle in the JTextPane
     * 
     * @param messageKey a ResourceBundle key
     */
    protected void setMessageFromResource(final String messageKey) {
        try {
            // The bundle is looked up on every call for the default locale. A missing bundle or a
            // missing key both raise MissingResourceException.
            final ResourceBundle bundle = ResourceBundle
                    .getBundle(messagesResource);
            final String html = bundle.getString(messageKey);
            setMessage(html);
        } catch (MissingResourceException e) {
            // The fallback text replaces whatever the pane already shows.
            setMessage(MISSING_RESOURCE_HTML);
        }
    }
    

    /**
     * appends a new message in the own JTextPane.
     * 
     * @param content a message to display
     */
    public void appendMessage(String content) {
        final Document doc = getJTextPaneInfos().getDocument();
        try {
            // insertString adds the content at the end of the document as literal text, without
            // HTML parsing.
            doc.insertString(doc.getLength(), content, null);
        } catch (BadLocationException e) {
            // The failure is passed to the application error handler and the content is dropped.
            HandbookErrorHandler.errorHandler.catchError(e);
        }
    }
    
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // Any failure while building the window is passed to the error handler instead of being
        // thrown, so the constructor can complete with a partly built frame.
        try {
            this.setName("GenericBox");

            // Closing releases the window's resources instead of only hiding it.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            this.setSize(503, 329);
            this.setResizable(false);

            this.setContentPane(getJFrameContentPane());

            // A null message from the subclass leaves the pane empty; otherwise the HTML is shown
            // scrolled to the top.
            final String html = getHTMLMessage();
            if (html != null) {
                getJTextPaneInfos().setText(html);
                getJTextPaneInfos().setCaretPosition(0);
            }

            Frames.initializeJFrame(GenericBox.class, this, versions.getIconResourcePath());
            WindowToolbox.centerWindowOnScreen(this);
        } catch (Throwable t) {
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }


    /**
     * This method initializes jFrameContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJFrameContentPane() {
        if (jFrameContentPane == null) {
            jFrameContentPane = new JPanel();
            jFrameContentPane.setName("JFrameContentPane");
            jFrameContentPane.setBackground(BACKGROUND_COLOR);
            jFrameContentPane.setLayout(new BorderLayout());
            
            // The text area always fills the centre. The north and south areas are added only when
            // their configuration is not NONE, so the text pane takes up any space they leave.
            if (top != ETopPanel.NONE) {
                jFrameContentPane.add(getTopPanel(), BorderLayout.NORTH);
            }
            jFrameContentPane.add(getJScrollPane(), BorderLayout.CENTER);

            if (bottom != EBottomPanel.NONE) {
                jFrameContentPane.add(getBottomPanel(), BorderLayout.SOUTH);
            }
        }
        return jFrameContentPane;
    }


    /**
     * This method initializes topPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getTopPanel() {
        if (topPanel == null) {
            topPanel = new JPanel();
            topPanel.setName("TopPanel");
            topPanel.setBackground(BACKGROUND_COLOR);
            topPanel.setLayout(new GridBagLayout());
            int row = 0;
            GridBagConstraints gbc;
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row++;
            gbc.insets = new Insets(4, 4, 4, 4);
            topPanel.add(getJLabelAppName(), gbc);

            if (top == ETopPanel.LONG) {
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = row++;
                gbc.insets = new Insets(4, 4, 4, 4);
                topPanel.add(getJLabelAppDescr(), gbc);
            }

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = row++;
            gbc.insets = new Insets(4, 4, 4, 4);
            topPanel.add(getJLabelEdition(), gbc);

            
            if (top == ETopPanel.LONG) {
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = row++;
                gbc.insets = new Insets(4, 4, 4, 4);
                topPanel.add(getJLabelVersion(), gbc);

                gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = row++;
                gbc.insets = new Insets(4, 4, 4, 4);
                topPanel.add(getJLabelCopyright(), gbc);
            }
        }
        return topPanel;
    }


    /**
     * This method initializes jLabelAppName
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelAppName() {
        // Present in both the SHORT and LONG headers, in the largest font of the top panel.
        if (jLabelAppName == null) {
            jLabelAppName = new JLabel();
            jLabelAppName.setName("JLabelAppName");
            jLabelAppName.setFont(new Font("dialog.bold", Font.BOLD, 18));
            jLabelAppName.setForeground(TOP_TEXT_COLOR);
            jLabelAppName.setText(versions.getAppName());
        }
        return jLabelAppName;
    }


    /**
     * This method initializes jLabelAppDescr
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelAppDescr() {
        if (jLabelAppDescr == null) {
            jLabelAppDescr = new JLabel();
            jLabelAppDescr.setName("JLabelAppDescr");
            jLabelAppDescr.setForeground(TOP_TEXT_COLOR);
            jLabelAppDescr.setText(versions.getAppDescription());
        }
        return jLabelAppDescr;
    }


    /**
     * This method initializes jLabelEdition
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelEdition() {
        if (jLabelEdition ==  null) {
            jLabelEdition = new JLabel();
            jLabelEdition.setName("JLabelVersion");
            jLabelEdition.setFont(new Font("dialog.bold", Font.BOLD, 12));
            jLabelEdition.setForeground(TOP_TEXT_COLOR);
            jLabelEdition.setText(versions.getEditionName());
        }
        return jLabelEdition;
    }    


    /**
     * This method initializes jLabelVersion
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelVersion() {
        if (jLabelVersion == null) {
            jLabelVersion = new JLabel();
            jLabelVersion.setName("JLabelVersion2");
            jLabelVersion.setFont(new Font("dialog.bold", Font.BOLD, 12));
            jLabelVersion.setForeground(TOP_TEXT_COLOR);
            // The label is "build " followed by the version source; for example, a version source
            // of "123" shows "build 123".
            jLabelVersion.setText("build " + versions.getVersionSource());
        }
        return jLabelVersion;
    }


    /**
     * This method initializes jLabelCopyright
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJLabelCopyright() {
        if (jLabelCopyright == null) {
            jLabelCopyright = new JLabel();
            jLabelCopyright.setName("JLabelCopyright");
            jLabelCopyright.setFont(new Font("dialog", Font.PLAIN, 12));
            jLabelCopyright.setForeground(TOP_TEXT_COLOR);
            jLabelCopyright.setText(versions.getCopyright());
        }
        return jLabelCopyright;
    }


    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setName("JScrollPane");
            // Only vertical scrolling is offered for the message text.
            jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jScrollPane.setViewportView(getJTextPaneInfos());
        }
        return jScrollPane;
    }


    /**
     * This method initializes jTextPaneInfos
     * 
     * @return javax.swing.JTextPane
     */
    private JTextPane getJTextPaneInfos() {
        if (jTextPaneInfos == null) {
            jTextPaneInfos = new JTextPane();
            jTextPaneInfos.setName("JTextPaneInfos");
            jTextPaneInfos.setOpaque(true);
            jTextPaneInfos.setBackground(BACKGROUND_COLOR);
            // Keeping the pane read-only is also what lets HTMLEditorKit fire hyperlink events
            // when links are clicked.
            jTextPaneInfos.setEditable(false);
            jTextPaneInfos.setEditorKit(new HTMLEditorKit());
            jTextPaneInfos.addHyperlinkListener(new HyperlinkListener()
            {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent evt)
                {
                    // Only clicks (ACTIVATED) open a link; hover enter and exit events are
                    // ignored.
                    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    {
                        URL url=evt.getURL();
                        try
                        {
                            // Opens the link in the system browser. Any failure, such as an
                            // unsupported desktop or a link without a resolvable URL, is only
                            // logged.
                            Desktop.getDesktop().browse(url.toURI());
                        }
                        catch (Exception e)
                        {
                            logger.error("Cannot open link ["+url+"]", e);
                        }
                    }
                }
            });
            
        }
        return jTextPaneInfos;
    }


    /**
     * Copy message to clipboard
     */
    public void copyMessageToClipboard() {
        // Selecting everything is needed because copy() transfers only the current selection.
        // Resetting the caret afterwards clears the selection and returns the view to the top.
        getJTextPaneInfos().selectAll();
        getJTextPaneInfos().copy();
        getJTextPaneInfos().setCaretPosition(0);
        
        // The confirmation is a modal dialog positioned relative to this box.
        JOptionPane.showMessageDialog(this, "Message copied to clipboard",
            versions.getAppName(), JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * This method initializes jBottomPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel() {
        if (bottomPanel == null) {
            // CUSTOM calls the abstract getBottomPanelImpl() during construction. NONE never
            // reaches here because getJFrameContentPane skips it, and the default branch leaves
            // bottomPanel null.
            switch(bottom) {
                case CUSTOM: 
                    bottomPanel = getBottomPanelImpl();
                    break;
                case OK: 
                    bottomPanel = getBottomPanelOk(false);
                    break;
                case OK_DONOTSHOWANYMORE:
                    bottomPanel = getBottomPanelOk(true);
                    break;
                default:
                    break;
            }
            // The background is applied only when a panel was produced.
            if (bottomPanel != null) {
                bottomPanel.setBackground(BACKGROUND_COLOR);
            }
        }
        return bottomPanel;
    }


    /**
     * This method initializes jBottomPanelOk
     * 
     * @param checkbox if true, "Do not show anymore" will be displayed
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanelOk(boolean checkbox) {
        // The panel is cached on the first call, so the checkbox argument matters only that first
        // time.
        if (jPanelActions == null) {
            jPanelActions = new JPanel();
            jPanelActions.setName("JPanelActions");
            jPanelActions.setLayout(new FlowLayout());
            // Components are added with their names as constraints, which FlowLayout ignores; it
            // lays them out left to right in the order added.
            jPanelActions.add(getJButtonOk(), getJButtonOk().getName());
            if (checkbox) {
                jPanelActions.add(getJCheckBoxDoNotShowAnymore(), getJCheckBoxDoNotShowAnymore()
                        .getName());
            }
        }
        return jPanelActions;
    }

    
    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton();
            jButtonOk.setName("JButtonOk");
            jButtonOk.setText("Ok");
            jButtonOk.setOpaque(false);
            jButtonOk.setAction(new AbstractAction("Ok") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // In OK mode the checkbox is created here but never shown, so it stays
                        // unselected and nothing is saved. With OK_DONOTSHOWANYMORE, a ticked box
                        // stores false under the message key plus ".show", which setVisible reads
                        // later.
                        if (getJCheckBoxDoNotShowAnymore().isSelected()) {
                            settings.setBoolean(messageKey + SETTINGS_POSTFIX, false);
                        }
                        // The box is disposed whether or not a setting was stored.
                        dispose();
                    } catch (Throwable t) {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            });
        }
        return jButtonOk;
    }


    private JCheckBox getJCheckBoxDoNotShowAnymore() {
        if (jCheckBoxDoNotShowAnymore == null) {
            // Unticked by default, so pressing Ok without touching it keeps the box showing in
            // future.
            jCheckBoxDoNotShowAnymore = new JCheckBox("Do not show anymore");
            jCheckBoxDoNotShowAnymore.setName("JCheckBoxDoNotShowAnymore");
            jCheckBoxDoNotShowAnymore.setOpaque(false);
        }
        return jCheckBoxDoNotShowAnymore;
    }


}
