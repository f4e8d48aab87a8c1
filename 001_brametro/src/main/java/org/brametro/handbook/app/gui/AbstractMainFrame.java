/*
 * Builds the application's main window: it creates one content panel per entry of getTabs(),
 * either directly or as tabs, and routes the File and Window menu actions to whichever panel is
 * selected. Panels are built by reflection and kept in two parallel lists, which the clone action
 * uses to find the selected panel's key. The frame also serves as the StatusBarInterface its
 * panels receive, and remembers a status message per tab so that switching tabs restores it. Most
 * getters build their component or Action lazily on first call and return the same instance
 * afterwards.
 */
package org.brametro.handbook.app.gui;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;
import org.brametro.tools.DisabledGlassPane;
import org.brametro.tools.StatusBar;

public abstract class AbstractMainFrame extends JFrame implements StatusBarInterface {

	private static final Logger logger = Logger.getLogger(AbstractMainFrame.class);


	// Action names
	public static final String ACTION_FILE_NEW = "file.new";
	/**
	 * These keys are looked up in the selected panel's ActionMap. A panel supports New, Open or
	 * Save As by registering an Action under the matching key, as AbstractThemePanel does for Save
	 * As.
	 */
	public static final String ACTION_FILE_OPEN = "file.open";
	public static final String ACTION_FILE_SAVE_AS = "file.save_as";

	// Actions
	private Action actionFileNew;
	private Action actionFileOpen;
	private Action actionFileSaveAs;
	private Action actionFileLiveUpdate;
	private Action actionFileExit;
	private Action actionWindowClonePanel;
	private Action actionHelpDisclaimer;
	private Action actionHelpAbout;

	//  Popup menu
	private JPopupMenu jPopupMenuTabbedPane;

	// GUI components
	private JPanel jContentPane;
	private JTabbedPane jTabbedPane;
	private StatusBar statusBar;
	private DisabledGlassPane disabledGlassPane;

	// Tabs panels handlers
	private final boolean singleMainFramePanel;
	/**
	 * Parallel lists: entry i of the keys list is the getTabs() key of panel i. Only panels that
	 * were created are added, in getTabs() order, so in tabbed mode list index i is also tab index
	 * i.
	 */
	private final List<String> mainFramePanelsKeys;
	private final List<HandbookMainFramePanel> mainFramePanels;
	/**
	 * Status message last set while each tab was selected, keyed by tab index; only used in tabbed
	 * mode.
	 */
	private final Map<Integer, String> tabsStatusBarMessagesMap;

	/**
	 * One listener serves the frame window, the tabbed pane's selection and the tabbed pane's
	 * mouse clicks.
	 */
	private class HandbookFrameEventHandler extends WindowAdapter implements ChangeListener, MouseListener {

		@SuppressWarnings("synthetic-access")
		public void windowClosing(WindowEvent e) {
			handbookAppExit();
		}

		@SuppressWarnings("synthetic-access")
		public void stateChanged(ChangeEvent e) {
			// Only selection changes of the tabbed pane are handled; the selected index is -1 when
			// no tab is selected.
			if (e.getSource().equals(getJTabbedPane())) {
				int tab = getJTabbedPane().getSelectedIndex();
				JPanel selectedPanel = tab >= 0 ? (JPanel) getJTabbedPane().getComponent(tab) : null;
				onTabChange(tab, selectedPanel);
			}
		}

		@SuppressWarnings("synthetic-access")
		public void mouseClicked(MouseEvent event) {
			// The popup trigger is checked in clicked, pressed and released because platforms
			// differ on which mouse event reports it.
			if (event.isPopupTrigger() && event.getComponent() == getJTabbedPane()) {
				showTabbedPanePopupMenu(event);
			}
		}

		public void mouseEntered(MouseEvent event) {
		}

		public void mouseExited(MouseEvent event) {
		}

		@SuppressWarnings("synthetic-access")
		public void mousePressed(MouseEvent event) {
			if (event.isPopupTrigger() && event.getComponent() == getJTabbedPane()) {
				showTabbedPanePopupMenu(event);
			}
		}

		@SuppressWarnings("synthetic-access")
		public void mouseReleased(MouseEvent event) {
			if (event.isPopupTrigger() && event.getComponent() == getJTabbedPane()) {
				showTabbedPanePopupMenu(event);
			}
		}
	}
	/**
	 * Created in the constructor, before any lazy getter attaches it to a component.
	 */
	protected HandbookFrameEventHandler handbookFrameEventHandler;

	private final Versions versions;
	private final Settings settings;

	/**
	 * getTabs() is called here, before the subclass constructor body runs, and again in
	 * createTabs_single, createTabs and cloneTab, so it must return the same entries on every
	 * call.
	 */
	public AbstractMainFrame(Versions versions, Settings settings) throws HeadlessException {
		super();
		this.handbookFrameEventHandler = new HandbookFrameEventHandler();
		this.versions = versions;
		this.settings = settings;
		// Exactly one entry selects single mode: the panel fills the frame and no tabbed pane is
		// placed in the content pane.
		this.singleMainFramePanel = (getTabs().size() == 1);
		this.mainFramePanelsKeys = new ArrayList<String>();
		this.mainFramePanels = new ArrayList<HandbookMainFramePanel>();
		this.tabsStatusBarMessagesMap = new HashMap<Integer, String>();
	}

	/**
	 * Called when the user closes the main window or chooses Exit.
	 */
	protected abstract void handbookAppExit();

	protected abstract void handbookAppLiveUpdate();

	protected abstract void handbookShowAboutBox();

	protected Action getActionFileNew() {
		if (this.actionFileNew == null) {
			this.actionFileNew = new AbstractAction("New") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						// Throws IllegalStateException in tabbed mode when no tab is selected; the
						// catch below passes it to the error handler.
						JPanel selectedPanel = getSelectedPanel();
						ActionMap actionMap = selectedPanel.getActionMap();
						Action panelNewAction = actionMap.get(ACTION_FILE_NEW);
						// A panel with no enabled New action makes this a silent no-op.
						if (panelNewAction != null && panelNewAction.isEnabled()) {
							panelNewAction.actionPerformed(e);
						}
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			// The menu shortcut mask is the platform's usual modifier, e.g. Ctrl on Windows, so
			// the accelerator reads Ctrl+N there.
			this.actionFileNew.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_N,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return this.actionFileNew;
	}

	protected Action getActionFileOpen() {
		if (this.actionFileOpen == null) {
			this.actionFileOpen = new AbstractAction("Open...") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						JPanel selectedPanel = getSelectedPanel();
						ActionMap actionMap = selectedPanel.getActionMap();
						Action panelOpenAction = actionMap.get(ACTION_FILE_OPEN);
						if (panelOpenAction != null && panelOpenAction.isEnabled()) {
							panelOpenAction.actionPerformed(e);
						}
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			this.actionFileOpen.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_O,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return this.actionFileOpen;
	}

	protected Action getActionFileSaveAs() {
		if (this.actionFileSaveAs == null) {
			this.actionFileSaveAs = new AbstractAction("Save As...") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						JPanel selectedPanel = getSelectedPanel();
						ActionMap actionMap = selectedPanel.getActionMap();
						Action panelSaveAsAction = actionMap.get(ACTION_FILE_SAVE_AS);
						if (panelSaveAsAction != null && panelSaveAsAction.isEnabled()) {
							panelSaveAsAction.actionPerformed(e);
						} else {
							JOptionPane.showMessageDialog(AbstractMainFrame.this, "Nothing can be saved",
								versions.getAppName(), JOptionPane.WARNING_MESSAGE);
						}
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			this.actionFileSaveAs.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_S,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return this.actionFileSaveAs;
	}

	protected Action getActionFileLiveUpdate() {
		if (this.actionFileLiveUpdate == null) {
			this.actionFileLiveUpdate = new AbstractAction("Check update...") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						handbookAppLiveUpdate();
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			// Mnemonic only; no keyboard accelerator is set for this action.
			this.actionFileLiveUpdate.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
		}
		return this.actionFileLiveUpdate;
	}

	protected Action getActionFileExit() {
		if (this.actionFileExit == null) {
			this.actionFileExit = new AbstractAction("Exit") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					// Not wrapped in a try block, so any exception from handbookAppExit goes to
					// the event dispatch thread.
					handbookAppExit();
				}
			};
			this.actionFileExit.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_X);
			this.actionFileExit.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_Q,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return this.actionFileExit;
	}

	protected Action getActionWindowClonePanel() {
		if (this.actionWindowClonePanel == null) {
			this.actionWindowClonePanel = new AbstractAction("Clone pane") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					// Maps the selected panel back to its getTabs() key through the parallel
					// lists; -1 when the panel isn't in the list, and then nothing is cloned.
					int idx = mainFramePanels.indexOf(getSelectedPanel());
					if (idx >= 0 && idx < mainFramePanelsKeys.size()) {
						String tabKey = mainFramePanelsKeys.get(idx);
						cloneTab(tabKey);
					}
				}
			};
		}
		return this.actionWindowClonePanel;
	}

	/**
	 * messagesResource is captured only by the first call; later calls return the cached action
	 * and ignore their argument.
	 */
	protected Action getActionHelpDisclaimer(final String messagesResource) {
		if (this.actionHelpDisclaimer == null) {
			this.actionHelpDisclaimer = new AbstractAction("Disclaimer") {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						// Show disclaimer
						MessageBox box = new MessageBox(versions, messagesResource, settings, GenericBox.MESSAGE_DISCLAIMER, false);
						box.setVisible(true);
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			this.actionHelpDisclaimer.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_D);
		}
		return this.actionHelpDisclaimer;
	}

	protected Action getActionHelpAbout() {
		if (this.actionHelpAbout == null) {
			// The title is read from versions once, when the action is first built.
			this.actionHelpAbout = new AbstractAction("About " + this.versions.getAppName()) {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					try {
						handbookShowAboutBox();
					} catch (Throwable t) {
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
			this.actionHelpAbout.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
			this.actionHelpAbout.putValue(Action.ACCELERATOR_KEY,
					KeyStroke.getKeyStroke(KeyEvent.VK_F1,  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		return this.actionHelpAbout;
	}

	/**
	 * This method initializes jContentPane
	 *
	 */
	protected JPanel getJContentPane() {
		// In single mode createTabs_single adds the panel here; otherwise the tabbed pane, whose
		// getter creates the tabs, fills the centre. The status bar sits at the bottom in both
		// modes.
		if (this.jContentPane == null) {
			this.jContentPane = new JPanel();
			this.jContentPane.setLayout(new BorderLayout());
			if (this.singleMainFramePanel) {
				createTabs_single(this.jContentPane);
			} else {
				this.jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
			}
			this.jContentPane.add(getStatusBar(), BorderLayout.SOUTH);
		}
		return this.jContentPane;
	}

	/**
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (this.jTabbedPane == null) {
			this.jTabbedPane = new JTabbedPane();
			// Listeners are attached after the tabs are added, so selection changes made while
			// filling the pane are not delivered to onTabChange.
			createTabs(this.jTabbedPane);
			this.jTabbedPane.addChangeListener(this.handbookFrameEventHandler);
			this.jTabbedPane.addMouseListener(this.handbookFrameEventHandler);
		}
		return this.jTabbedPane;
	}

	/**
	 * Popup menu content
	 */
	private JPopupMenu getJPopupMenuTabbedPane() {
		if (this.jPopupMenuTabbedPane == null) {
			this.jPopupMenuTabbedPane = new JPopupMenu();
			// The only popup entry is Clone pane, which acts on the currently selected tab.
			this.jPopupMenuTabbedPane.add(new JMenuItem(getActionWindowClonePanel()));
		}
		return this.jPopupMenuTabbedPane;
	}

	private void showTabbedPanePopupMenu(MouseEvent event) {
		getJPopupMenuTabbedPane().show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * The map's key order decides the tab order; each value must be a class with a public
	 * constructor taking one StatusBarInterface, as createTab requires.
	 */
	protected abstract SortedMap<String, Class<? extends HandbookMainFramePanel>> getTabs();

	/**
	 * Create a single tab content panel
	 * @param jContentPane
	 */
	protected void createTabs_single(JPanel jContentPane) {
		SortedMap<String, Class<? extends HandbookMainFramePanel>> tabsMap = getTabs();
		// Guards against being called for a map that doesn't hold exactly one entry.
		if (tabsMap.size() != 1) {
			throw new IllegalStateException("tabsMap.size=" + tabsMap.size());
		}
		String tabKey = tabsMap.keySet().iterator().next();
		Class<? extends HandbookMainFramePanel> tabClass = tabsMap.values().iterator().next();
		// A null panel leaves both lists empty, and getSelectedPanel would then fail on get(0).
		HandbookMainFramePanel panel = createTab(tabClass, this);
		if (panel != null) {
			this.mainFramePanelsKeys.add(tabKey);
			this.mainFramePanels.add(panel);
			jContentPane.add(panel, BorderLayout.CENTER);
		}
	}

	/**
	 * Create tabs content panels
	 * @param jTabbedPane
	 */
	protected void createTabs(JTabbedPane jTabbedPane) {
		SortedMap<String, Class<? extends HandbookMainFramePanel>> tabsMap = getTabs();
		for (Map.Entry<String, Class<? extends HandbookMainFramePanel>> entry : tabsMap.entrySet()) {
			String tabKey = entry.getKey();
			Class<? extends HandbookMainFramePanel> tabClass = entry.getValue();
			HandbookMainFramePanel panel = createTab(tabClass, this);
			if (panel != null) {
				this.mainFramePanelsKeys.add(tabKey);
				this.mainFramePanels.add(panel);
				// Three spaces on each side widen the tab header, e.g. "   Search   ".
				jTabbedPane.addTab("   " + panel.getHandbookTabTitle() + "   ", panel);
			}
		}
	}

	/**
	 * Finds the public constructor taking exactly a StatusBarInterface and invokes it. Any
	 * reflective failure, including an exception thrown by the panel's constructor, goes to the
	 * error handler and yields null, so the caller skips that tab.
	 */
	private HandbookMainFramePanel createTab(Class<? extends HandbookMainFramePanel> tabClass, StatusBarInterface statusBarInterface) {
		Constructor<? extends HandbookMainFramePanel> tabCstr;
		try {
			tabCstr = tabClass.getConstructor(new Class[] { StatusBarInterface.class });
		} catch (SecurityException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		} catch (NoSuchMethodException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		}
		try {
			// The new panel keeps statusBarInterface; for main tabs that is this frame, for clones
			// the cloned frame.
			return tabCstr.newInstance(new Object[] { statusBarInterface });
		} catch (IllegalArgumentException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		} catch (InstantiationException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		} catch (IllegalAccessException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		} catch (InvocationTargetException e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return null;
		}
	}

	/**
	 * Create a clone of a tab panel in a new window
	 * @param tabKey
	 */
	private void cloneTab(String tabKey) {
		// The clone is a fresh instance of the tab's class, not a copy of the selected panel.
		SortedMap<String, Class<? extends HandbookMainFramePanel>> tabsMap = getTabs();
		Class<? extends HandbookMainFramePanel> tabClass = tabsMap.get(tabKey);
		if (tabClass == null) {
			logger.error("Tab [" + tabKey + "] not found in getTabs()");
			return;
		}
		// Settings of all panels in this frame are stored before the new panel's constructor runs.
		saveHandbookPanelsSettings();
		HandbookClonedPanelFrame clonedPanelFrame = new HandbookClonedPanelFrame(this.versions);
		// The clone window takes this frame's size and lets the platform choose its position.
		clonedPanelFrame.setSize(getSize());
		clonedPanelFrame.setLocationByPlatform(true);
		// The new frame is passed as the panel's StatusBarInterface, so the clone's status
		// messages go to its own window.
		HandbookMainFramePanel panel = createTab(tabClass, clonedPanelFrame);
		if (panel != null) {
			clonedPanelFrame.setHandbookMainFramePanel(panel);
			clonedPanelFrame.setVisible(true);
		} else {
			logger.error("Cannot create clone of tab [" + tabKey + "]");
		}
	}

	private HandbookMainFramePanel getSelectedPanel() {
		// Single mode has no tabbed pane; the one panel is entry 0.
		if (this.singleMainFramePanel) {
			return this.mainFramePanels.get(0);
		}
		int tab = getJTabbedPane().getSelectedIndex();
		if (tab < 0) {
			throw new IllegalStateException("No tab currently selected");
		}
		// Relies on each tab's component being a HandbookMainFramePanel, as createTabs adds them.
		return (HandbookMainFramePanel) getJTabbedPane().getComponent(tab);
	}

	/**
	 * Called on changeEvent of JTabbedPane
	 * @param tabIndex Index of the selected tab
	 * @param selectedPanel The selected panel, or null if no tab is selected
	 */
	protected void onTabChange(int tabIndex, JPanel selectedPanel) {
		if (selectedPanel != null) {
			ActionMap actionMap = selectedPanel.getActionMap();
			Action panelSaveAsAction = actionMap.get(ACTION_FILE_SAVE_AS);
			// Keeps the frame's Save As in step with the newly selected panel's own Save As
			// action.
			getActionFileSaveAs().setEnabled(panelSaveAsAction != null && panelSaveAsAction.isEnabled());
			// restore tab status bar message
			restoreTabStatusBarMessage(tabIndex);
		}
	}

	/**
	 * Saves settings of the panels opened in all tabs
	 */
	protected void saveHandbookPanelsSettings() {
		// Visits only panels created for this frame; panels living in cloned frames are not
		// included.
		for (HandbookMainFramePanel panel : this.mainFramePanels) {
			panel.storeSettings();
		}
	}

	/**
	 * This method initializes statusBar
	 *
	 */
	private StatusBar getStatusBar() {
		if (this.statusBar == null) {
			this.statusBar = new StatusBar();
		}
		return this.statusBar;
	}

	/**
	 * @see org.brametro.handbook.app.gui.StatusBarInterface#clearStatusBarMessage()
	 */
	public void clearStatusBarMessage() {
		getStatusBar().clearText();
		if (!this.singleMainFramePanel) {
			int tabIndex = getJTabbedPane().getSelectedIndex();
			if (tabIndex >= 0) {
				// A cleared message is stored as null, so returning to this tab shows no text.
				this.tabsStatusBarMessagesMap.put(tabIndex, null);
			}
		}
	}

	/**
	 * @see org.brametro.handbook.app.gui.StatusBarInterface#setStatusBarMessage(java.lang.String)
	 */
	public void setStatusBarMessage(String msg) {
		getStatusBar().setText(msg);
		if (!this.singleMainFramePanel) {
			int tabIndex = getJTabbedPane().getSelectedIndex();
			if (tabIndex >= 0) {
				// In single mode the status bar is the only place the message is kept.
				this.tabsStatusBarMessagesMap.put(tabIndex, msg);
			}
		}
	}

	private void restoreTabStatusBarMessage(int tabIndex) {
		if (tabIndex < 0) {
			return;
		}
		// A tab with no recorded message yields null, which clears the bar when the tab is
		// selected.
		String msg = this.tabsStatusBarMessagesMap.get(tabIndex);
		getStatusBar().setText(msg);
	}

	/**
	 * Created on first use; this class never installs it as the frame's glass pane.
	 */
	protected DisabledGlassPane getDisabledGlassPane() {
		if (this.disabledGlassPane == null) {
			this.disabledGlassPane = new DisabledGlassPane(true);
		}
		return this.disabledGlassPane;
	}

	/**
	 * @see org.brametro.handbook.app.gui.StatusBarInterface#glassPaneActivate(java.lang.String)
	 */
	public void glassPaneActivate(String text) {
		getDisabledGlassPane().activate(text);
	}

	/**
	 * @see org.brametro.handbook.app.gui.StatusBarInterface#glassPaneDeactivate()
	 */
	public void glassPaneDeactivate() {
		getDisabledGlassPane().deactivate();
	}
}
