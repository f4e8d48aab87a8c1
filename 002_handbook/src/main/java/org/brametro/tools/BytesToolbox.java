package org.brametro.tools;

import java.util.Locale;

/**
 * Byte helpers.
 */
public final class BytesToolbox {

	private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	private BytesToolbox() {
	}

	/**
	 * Human readable byte count with binary multiples, e.g. 512 gives "512 B" and 1536 gives
	 * "1.5 KB".
	 */
	public static String formatBytesCount(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		double value = bytes;
		int i = -1;
		while (value >= 1024 && i < UNITS.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.ROOT, "%.1f %s", value, UNITS[i]);
	}
}
