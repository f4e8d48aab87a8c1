/*
 * Runs HandbookApplication.main inside a temporary user home and checks which windows it puts on
 * screen. Before each test, setHome skips the test when there is no display and points user.home
 * at the JUnit temporary directory. After each test, closeWindows strips the listeners from every
 * frame and disposes it, shuts down the connection manager, restores user.home, and clears the
 * default Authenticator and the Frames settings. shownFrames flushes the event queue before it
 * lists the visible frames. The first test starts with defaults. The second lists an unreachable
 * database and blocks the shipped one, so only the no-connection box appears.
 */
package org.brametro.handbook.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowListener;
import java.net.Authenticator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.brametro.handbook.app.gui.MessageBox;
import org.brametro.handbook.app.gui.NoConnectionBox;
import org.brametro.tools.Frames;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's start-up as main runs it, in a temporary user home.
 */
class HandbookApplicationTest {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards; main reads and writes
	 * its properties files under it.
	 */
	@TempDir
	Path home;

	/**
	 * Stays null when the headless assumption aborts the test, because setHome stops before
	 * assigning it; closeWindows then has nothing to undo.
	 */
	private String userHome;

	@BeforeEach
	void setHome() {
		// Checked before user.home is changed, so a skipped test leaves nothing to restore.
		assumeFalse(GraphicsEnvironment.isHeadless());
		this.userHome = System.getProperty("user.home");
		System.setProperty("user.home", this.home.toString());
	}

	@AfterEach
	void closeWindows() throws Exception {
		if (this.userHome == null) {
			return;
		}
		// Runs on the event thread and waits, so every frame is disposed before the static state
		// below is reset.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame frame : Frame.getFrames()) {
				// The listeners would end the program.
				for (WindowListener l : frame.getWindowListeners()) {
					frame.removeWindowListener(l);
				}
				frame.dispose();
			}
		});
		// The connection manager is reached through a static getter and outlives the test, so it
		// is shut down here.
		HandbookApplication.getConnectionManager().shutdown();
		System.setProperty("user.home", this.userHome);
		// The dialog of the authenticator main installs would block other tests' HTTP calls.
		Authenticator.setDefault(null);
		// Frames keeps its settings statically; resetting them stops the next test from seeing
		// settings tied to this test's deleted home.
		Frames.setSettings(null);
	}

	/**
	 * The empty task runs only after every task already queued on the event thread, so windows
	 * that main asked to show are visible by the time the list is built.
	 */
	private static List<Frame> shownFrames() throws Exception {
		// main shows its windows through the event queue.
		SwingUtilities.invokeAndWait(() -> { });
		final List<Frame> frames = new ArrayList<Frame>();
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible()) {
				frames.add(frame);
			}
		}
		return frames;
	}

	@Test
	void startsOnTheShippedDatabaseWithTheMainWindowAndTheStartupBox() throws Exception {
		HandbookApplication.main(new String[0]);

		final List<Frame> frames = shownFrames();
		// The frame list is the failure message, so a wrong count shows which windows appeared.
		assertEquals(2, frames.size(), frames.toString());
		final JMenuBar menuBar = frames.stream().filter(f -> f instanceof HandbookMainFrame).findFirst()
				.map(f -> ((HandbookMainFrame) f).getJMenuBar()).get();
		assertEquals("File", menuBar.getMenu(0).getText());
		// no tab registers New or Open, so the menu offers Save As first
		assertEquals("Save As...", menuBar.getMenu(0).getItem(0).getText());
		assertEquals("Window", menuBar.getMenu(1).getText());
		assertEquals("Help", menuBar.getMenu(2).getText());
		assertTrue(frames.stream().anyMatch(f -> f instanceof MessageBox));
		assertNotNull(HandbookApplication.getConnectionManager().getCurrentConnection());
	}

	@Test
	void withoutDataSourceListsTheAttemptsInTheNoConnectionBox() throws Exception {
		// The databases file adds one entry whose URL points at port 9 on loopback; the assertions
		// below expect this connection to fail.
		Files.writeString(this.home.resolve(".brametro-handbook-databases.properties"),
				"db1.label=Unreachable\ndb1.url=http://127.0.0.1:9/handbook\n");
		// A file where the shipped database's folder should be makes that database unreachable.
		Files.writeString(this.home.resolve(".brametro-handbook"), "");
		HandbookApplication.main(new String[0]);

		final List<Frame> frames = shownFrames();
		assertEquals(1, frames.size(), frames.toString());
		// Runs of whitespace become single spaces, so the phrases match however the box breaks its
		// text across lines.
		final String text = findTextPane((NoConnectionBox) frames.get(0)).getText().replaceAll("\\s+", " ");
		assertTrue(text.contains("Cannot connect to http://127.0.0.1:9/handbook"), text);
		assertTrue(text.contains("Cannot connect to jdbc:h2:"), text);
	}

	/**
	 * Depth-first search that returns the first JTextPane in the component tree, or null when
	 * there is none.
	 */
	private static JTextPane findTextPane(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JTextPane) {
				return (JTextPane) child;
			}
			if (child instanceof Container) {
				final JTextPane found = findTextPane((Container) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
