/*
 * Checks that History keeps at most three distinct entries with the newest first, as its combo box
 * model shows. It also checks that save and load are tagged with a version string: a different
 * version or a missing file loads nothing.
 */
package org.brametro.tools.history;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HistoryTest {

	@TempDir
	Path dir;

	@Test
	void keepsLastDistinctEntriesBetweenRunsOfOneVersion() {
		final History<String> history = new History<String>(3);
		final HistoryComboBoxModel<String> combo = new HistoryComboBoxModel<String>(history);
		// Trace: after a, b, c the list is c, b, a; adding a again moves it to the front (a, c,
		// b); d then pushes b out (d, a, c).
		for (String q : new String[] { "a", "b", "c", "a", "d" }) {
			history.add(q);
		}
		assertEquals(3, combo.getSize());
		assertEquals("d", combo.getElementAt(0));
		assertEquals("a", combo.getElementAt(1));
		assertEquals("c", combo.getElementAt(2));

		final File file = dir.resolve("history.bin").toFile();
		history.save(file, "v1");
		final History<String> restored = new History<String>(3);
		restored.load(file, "v1");
		assertEquals(3, restored.size());
		assertEquals("d", restored.get(0));

		// A version tag that differs from the saved one leaves the history empty, not partly
		// loaded.
		restored.load(file, "v2");
		assertEquals(0, restored.size());
		restored.load(dir.resolve("none.bin").toFile(), "v1");
		assertEquals(0, restored.size());
	}
}
