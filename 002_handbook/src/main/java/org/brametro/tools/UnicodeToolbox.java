package org.brametro.tools;

import java.text.Normalizer;

/**
 * Unicode helpers.
 */
public final class UnicodeToolbox {

	private UnicodeToolbox() {
	}

	/**
	 * Strips accents (e.g. "é" gives "e") and replaces any other non US-ASCII character by '?'.
	 */
	public static String convertUtf8ToAscii(String s) {
		String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder(decomposed.length());
		for (int i = 0; i < decomposed.length(); i++) {
			char c = decomposed.charAt(i);
			if (c < 128)
				sb.append(c);
			else if (Character.getType(c) != Character.NON_SPACING_MARK)
				sb.append('?');
			if (Character.isHighSurrogate(c) && i + 1 < decomposed.length())
				i++;
		}
		return sb.toString();
	}
}
