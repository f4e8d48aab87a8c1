package org.brametro.tools;

/**
 * String helpers.
 */
public final class StringToolbox {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private StringToolbox() {
	}

	/**
	 * The string values of the elements, separated by the separator.
	 */
	public static String join(String separator, Iterable<?> elements) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : elements) {
			if (!first)
				sb.append(separator);
			sb.append(o);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Lower case hexadecimal string, two digits per byte.
	 */
	public static String bytesToHexadecimalString(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}
}
