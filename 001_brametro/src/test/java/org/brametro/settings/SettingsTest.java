/*
 * Checks that Settings answers from a classpath defaults resource until values are set, and that
 * saved values come back when a new instance is built over the same file and defaults. The saved
 * file is then read as text to show that defaults are not written and that a shortened list leaves
 * no stale entries.
 */
package org.brametro.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

	/**
	 * Classpath path of the defaults resource that both instances layer under the file.
	 */
	private static final String DEFAULTS = "/org/brametro/handbook/app/settings-defaults.properties";

	@TempDir
	Path dir;

	@Test
	void valuesSurviveSaveAndReloadOverTheDefaults() throws Exception {
		// The file does not exist yet, so the first instance starts from the defaults alone.
		final File file = dir.resolve("settings.properties").toFile();
		final Settings settings = new Settings(file, DEFAULTS);
		// Defaults answer until the user sets a value; the keys read without hasValue have one.
		assertEquals(100000, settings.getInt("search.limit.result_rows"));
		assertEquals("\t", settings.getString("export.table.columns_separator"));
		assertFalse(settings.hasValue("startup.message.show"));
		assertFalse(settings.hasValueVector("cols"));

		// Width 2.5, round cap, bevel join, miter limit 4, dash 5/3 and phase 1.
		// BasicStroke.equals compares all of these, so each one must survive the round trip.
		final BasicStroke dashed = new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 4f,
				new float[] { 5f, 3f }, 1f);
		settings.setInt("search.limit.result_rows", 50);
		settings.setBoolean("startup.message.show", false);
		settings.setString("http.proxy.host", "proxy.local");
		settings.setFont("font", new Font("Serif", Font.BOLD | Font.ITALIC, 14));
		settings.setColor("paint", new Color(10, 20, 30, 40));
		settings.setBasicStroke("stroke", dashed);
		settings.setBasicStroke("plain", new BasicStroke(1f));
		settings.setStringList("cols", Arrays.asList("a", "b", "c"));
		// A one-entry list overwrites the three-entry one, so the save must drop the old second
		// and third entries.
		settings.setStringList("cols", Arrays.asList("x"));
		settings.save();

		final Settings reloaded = new Settings(file, DEFAULTS);
		assertEquals(50, reloaded.getInt("search.limit.result_rows"));
		assertFalse(reloaded.getBoolean("startup.message.show"));
		assertEquals("proxy.local", reloaded.getString("http.proxy.host"));
		// Font.equals compares name, style and size, so the combined BOLD|ITALIC style must be
		// restored exactly.
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 14), reloaded.getFont("font"));
		assertEquals(new Color(10, 20, 30, 40), reloaded.getColor("paint"));
		assertEquals(dashed, reloaded.getBasicStroke("stroke"));
		assertEquals(new BasicStroke(1f), reloaded.getBasicStroke("plain"));
		assertTrue(reloaded.hasValueVector("cols"));
		assertEquals(List.of("x"), reloaded.getStringList("cols"));
		// This comes from the defaults after reload, because the test never sets it.
		assertEquals("UTF-8", reloaded.getString("export.encoding"));

		// Only the user's values are written; a shorter list leaves no stale entries.
		final String saved = Files.readString(file.toPath());
		assertFalse(saved.contains("export.encoding"));
		assertFalse(saved.contains("cols.1"));
	}
}
