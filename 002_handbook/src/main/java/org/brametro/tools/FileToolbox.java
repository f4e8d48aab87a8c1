package org.brametro.tools;

import java.io.File;

/**
 * File name and path helpers.
 */
public final class FileToolbox {

	private FileToolbox() {
	}

	/**
	 * Path of a file relative to a root folder, e.g. root /a and file /a/b/c.txt give "b/c.txt"
	 * (with the platform separator).
	 */
	public static String getRelativePath(File rootFolder, File file) {
		return rootFolder.getAbsoluteFile().toPath().normalize()
				.relativize(file.getAbsoluteFile().toPath().normalize()).toString();
	}

	/**
	 * Replaces each of the given characters in the file name by the replacement string.
	 */
	public static String safeFilename(String filename, String replacement, char[] charsToReplace) {
		StringBuilder sb = new StringBuilder(filename.length());
		for (int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			boolean replace = false;
			for (char r : charsToReplace) {
				if (c == r) {
					replace = true;
					break;
				}
			}
			if (replace)
				sb.append(replacement);
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * @return the extension of the file name, without the dot; empty if none
	 */
	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/**
	 * @return the extension of the last path element, without the dot; empty if none
	 */
	public static String getFileExtension(String filename) {
		int iSep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		int iDot = filename.lastIndexOf('.');
		return iDot > iSep ? filename.substring(iDot + 1) : "";
	}
}
