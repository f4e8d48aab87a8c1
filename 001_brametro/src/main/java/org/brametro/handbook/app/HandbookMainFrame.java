/*
 * Builds the handbook's main window on AbstractMainFrame and supplies what that base class asks
 * for: the ordered tab panels, the menus, and the exit, live-update and about actions. The
 * constructor stores the versions and settings and then wires the menu bar, content pane and glass
 * pane. The live update and the about box read the application context that HandbookApplication
 * holds statically: the current connection and the hello answer saved at start-up. Exit saves the
 * panels' settings, the window's bounds and the settings, and shuts the connection down before the
 * process ends.
 */
package org.brametro.handbook.app;

import java.awt.event.KeyEvent;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.brametro.handbook.Versions;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.app.gui.GenericBox;
import org.brametro.handbook.app.gui.HandbookMainFramePanel;
import org.brametro.handbook.app.gui.cases.CasesThemePanel;
import org.brametro.handbook.app.gui.plots.CasesPlotsTab;
import org.brametro.handbook.app.gui.similar.CasesSimilarPanel;
import org.brametro.handbook.app.gui.uncerts.CasesPlotsUncertaintiesPanel;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.brametro.tools.WindowToolbox;

/**
 * The main window of the handbook client: one tab per theme or plot panel, the File, Window and
 * Help menus, the status bar and the glass pane.
 */
public class HandbookMainFrame extends AbstractMainFrame {

	private static final Logger logger = Logger.getLogger(HandbookMainFrame.class);

	private final Versions versions;
	private final Settings settings;

	private JMenuBar jJMenuBar;

	public HandbookMainFrame(Versions versions, Settings settings) {
		super(versions, settings);
		// The fields are assigned after super() returns and before initialize(), which reads
		// this.versions for the title and the icon path, so initialize cannot be called from the
		// superclass constructor.
		this.versions = versions;
		this.settings = settings;
		initialize();
	}

	private void initialize() {
		setName("HandbookMainFrame");
		setTitle(this.versions.getAppName());
		// Closing goes through handbookAppExit, called by the window listener.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(this.handbookFrameEventHandler);
		setJMenuBar(getJJMenuBar());
		setContentPane(getJContentPane());
		// The glass pane set here is the one that glassPaneActivate and glassPaneDeactivate show
		// and hide around the live update check.
		setGlassPane(getDisabledGlassPane());
		// Size and place used until the window's bounds have been saved once.
		setSize(1024, 768);
		WindowToolbox.centerWindowOnScreen(this);
		Frames.initializeJFrame(HandbookMainFrame.class, this, this.versions.getIconResourcePath());
	}

	/**
	 * Keys give the tabs' order.
	 */
	@Override
	protected SortedMap<String, Class<? extends HandbookMainFramePanel>> getTabs() {
		// The TreeMap orders keys as strings, so the numeric prefix sets the tab order only while
		// it has one digit: a tenth tab keyed "10.x" would sort between "1.cases" and "2.plots".
		final SortedMap<String, Class<? extends HandbookMainFramePanel>> tabs = new TreeMap<String, Class<? extends HandbookMainFramePanel>>();
		tabs.put("1.cases", CasesThemePanel.class);
		tabs.put("2.plots", CasesPlotsTab.class);
		tabs.put("3.uncerts", CasesPlotsUncertaintiesPanel.class);
		tabs.put("4.similar", CasesSimilarPanel.class);
		return tabs;
	}

	private JMenuBar getJJMenuBar() {
		// Built on the first call only; later calls return the same bar.
		if (this.jJMenuBar == null) {
			this.jJMenuBar = new JMenuBar();

			final JMenu jMenuFile = new JMenu("File");
			jMenuFile.setMnemonic(KeyEvent.VK_F);
			jMenuFile.add(getActionFileSaveAs());
			jMenuFile.addSeparator();
			jMenuFile.add(getActionFileLiveUpdate());
			jMenuFile.addSeparator();
			jMenuFile.add(getActionFileExit());
			this.jJMenuBar.add(jMenuFile);

			final JMenu jMenuWindow = new JMenu("Window");
			jMenuWindow.setMnemonic(KeyEvent.VK_W);
			jMenuWindow.add(getActionWindowClonePanel());
			this.jJMenuBar.add(jMenuWindow);

			final JMenu jMenuHelp = new JMenu("Help");
			jMenuHelp.setMnemonic(KeyEvent.VK_H);
			jMenuHelp.add(getActionHelpDisclaimer(HandbookApplication.getMessagesBundleName()));
			jMenuHelp.add(getActionHelpAbout());
			this.jJMenuBar.add(jMenuHelp);
		}
		return this.jJMenuBar;
	}

	/**
	 * Saves the panels' settings, the window's bounds and the settings, closes the connection
	 * and ends the program.
	 */
	@Override
	protected void handbookAppExit() {
		try {
			// The panels' settings and the window's bounds are saved before settings.save(), so
			// whatever those steps put into the settings is written with it.
			saveHandbookPanelsSettings();
			Frames.saveValues(this);
			this.settings.save();
			HandbookApplication.getConnectionManager().shutdown();
		} catch (Throwable t) {
			// A failure in any step is logged and skips the steps after it, but dispose and
			// System.exit below still run, so the window always closes.
			logger.error("Exit", t);
		}
		dispose();
		System.exit(0);
	}

	/**
	 * Asks the connected data source who it is, off the event thread, and compares the answer
	 * with the one it gave at start-up: a different answer means that the data source was
	 * updated or replaced since, and a restart is needed to use it.
	 */
	@Override
	protected void handbookAppLiveUpdate() {
		// The main frame is opened only when start-up found a connection, so the current
		// connection is expected to be non-null here; it is read on the event thread and captured
		// for the worker.
		final DBConnection connection = HandbookApplication.getConnectionManager().getCurrentConnection();
		glassPaneActivate("Checking " + connection.getLabel() + "...");
		new SwingWorker<String, Void>() {
			@Override
			protected String doInBackground() throws Exception {
				// Runs on a worker thread, so a slow data source does not freeze the window while
				// the glass pane shows the message.
				return connection.hello();
			}

			@Override
			protected void done() {
				// The glass pane is removed first, so it goes away on the error paths as well.
				glassPaneDeactivate();
				final String helloAnswer;
				try {
					helloAnswer = get();
				} catch (InterruptedException e) {
					HandbookErrorHandler.errorHandler.catchError(e);
					return;
				} catch (ExecutionException e) {
					// The cause is unwrapped so that the error dialog shows the failure of hello()
					// itself rather than the ExecutionException around it.
					HandbookErrorHandler.errorHandler.catchError(e.getCause());
					return;
				}
				final String startupAnswer = HandbookApplication.getStartupHelloAnswer();
				// Any textual difference counts as a change: an answer that differs from the
				// start-up one only by a trailing space still asks for a restart.
				final boolean updated = !helloAnswer.equals(startupAnswer);
				final StringBuilder sb = new StringBuilder("<html>");
				sb.append(versions.getAppName()).append(" version ").append(versions.getVersionSource())
						.append(" (settings ").append(versions.getVersionSettings()).append(", server protocol ")
						.append(versions.getVersionServlet()).append(")<br><br>");
				sb.append("Data source <b>").append(connection.getLabel()).append("</b> (").append(connection.getUrl())
						.append(")<br>now: ").append(helloAnswer).append("<br>");
				if (updated) {
					sb.append("at start-up: ").append(startupAnswer).append("<br><br>");
					sb.append("<b>The data source has changed since start-up: restart ").append(versions.getAppName())
							.append(" to use it.</b>");
				} else {
					sb.append("<br>The data source is unchanged since start-up: you are up to date.");
				}
				sb.append("</html>");
				// A changed data source gets a warning icon, an unchanged one an information icon.
				JOptionPane.showMessageDialog(HandbookMainFrame.this, sb.toString(), "Check update",
						updated ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
			}
		}.execute();
	}

	@Override
	protected void handbookShowAboutBox() {
		final GenericBox aboutBox = new GenericBox(this.versions, HandbookApplication.getMessagesBundleName(),
				this.settings, "About " + this.versions.getAppName(), true, null, GenericBox.ETopPanel.LONG,
				GenericBox.EBottomPanel.OK) {

			@Override
			protected String getHTMLMessage() {
				// The message is built from the static application context when the box asks for
				// it, and it repeats the hello answer from start-up rather than querying the data
				// source again.
				final Versions v = HandbookApplication.getVersions();
				final DBConnection connection = HandbookApplication.getConnectionManager().getCurrentConnection();
				final StringBuilder sb = new StringBuilder("<html><body style=\"font-family:sans-serif;font-size:10px\">");
				sb.append("<p>Version ").append(v.getVersionSource()).append(", settings version ")
						.append(v.getVersionSettings()).append(", server protocol version ")
						.append(v.getVersionServlet()).append("</p>");
				sb.append("<p>Data source: <b>").append(connection.getLabel()).append("</b><br>")
						.append(connection.getUrl()).append("<br>")
						.append(HandbookApplication.getStartupHelloAnswer()).append("</p>");
				sb.append("<p>Java ").append(System.getProperty("java.version")).append(" (")
						.append(System.getProperty("java.vendor")).append(")</p>");
				sb.append("</body></html>");
				return sb.toString();
			}

			@Override
			protected JPanel getBottomPanelImpl() {
				return null;
			}
		};
		aboutBox.setVisible(true);
	}
}
