/*
 * Checks that Frames stores split divider positions and frame bounds in the registered settings
 * and restores them after a restart. A restart is simulated by registering a new Settings over the
 * same file. Frames holds its settings statically, so each test registers its own and the
 * registration is cleared afterwards.
 */
package org.brametro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.brametro.handbook.app.HandbookNeaToolsSettingsImplementation;
import org.brametro.settings.Settings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FramesTest {

	@TempDir
	Path dir;

	@AfterEach
	void unregister() {
		// Clears the static registration so that one test's settings file does not leak into the
		// next.
		Frames.setSettings(null);
	}

	private void register(File file) {
		// No defaults resource is given, so only what a test saved can be read back.
		Frames.setSettings(new HandbookNeaToolsSettingsImplementation(new Settings(file, null)));
	}

	@Test
	void splitPositionsSurviveARestart() {
		final File file = dir.resolve("s.properties").toFile();
		register(file);
		final JSplitPane split = new JSplitPane();
		split.setDividerLocation(123);
		// The value must reach the file, because the next register builds a new Settings that
		// reads it afresh.
		Frames.saveValues(new JPanel(), split, null);

		register(file);
		final JSplitPane restored = new JSplitPane();
		Frames.initialValues(new JPanel(), restored, null);
		assertEquals(123, restored.getDividerLocation());
		// Another class has its own values.
		final JSplitPane other = new JSplitPane();
		Frames.initialValues(new Panel2(), other);
		// -1 is the JSplitPane value when nothing is stored for Panel2's class.
		assertEquals(-1, other.getDividerLocation());
	}

	@Test
	void frameBoundsSurviveARestartUnlessNotRestored() {
		// Real frames need a display, so the test is skipped when running headless.
		assumeFalse(GraphicsEnvironment.isHeadless());
		final File file = dir.resolve("s.properties").toFile();
		register(file);
		final JFrame frame = new JFrame();
		frame.setBounds(40, 50, 300, 200);
		Frames.saveValues(frame);
		frame.dispose();

		register(file);
		final JFrame restored = new JFrame();
		// The icon path does not exist, and the bounds are restored anyway.
		Frames.initializeJFrame(JFrame.class, restored, "/no/such/icon.png");
		assertEquals(new Rectangle(40, 50, 300, 200), restored.getBounds());
		final JFrame clone = new JFrame();
		clone.setBounds(1, 2, 30, 20);
		// With the last argument false, stored bounds are not applied, so the clone keeps the
		// bounds set just before.
		Frames.initializeJFrame(JFrame.class, clone, "/no/such/icon.png", null, null, false);
		assertEquals(new Rectangle(1, 2, 30, 20), clone.getBounds());
		restored.dispose();
		clone.dispose();
	}

	/**
	 * Its own class, so its stored values are kept apart from those of JPanel.
	 */
	private static class Panel2 extends JPanel {
	}
}
