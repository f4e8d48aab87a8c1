package org.brametro.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.PropertyResourceBundle;

/**
 * Class path resources, looked up as {@link Class#getResourceAsStream(String)} does (relative to the
 * class's package unless the name starts with '/').
 */
public final class ResourceToolbox {

	private ResourceToolbox() {
	}

	/**
	 * @throws MissingResourceException if the resource does not exist
	 */
	public static InputStream getRequiredAsStream(Class<?> clazz, String resource) {
		InputStream is = clazz.getResourceAsStream(resource);
		if (is == null)
			throw new MissingResourceException("Resource [" + resource + "] not found from " + clazz.getName(),
					clazz.getName(), resource);
		return is;
	}

	/**
	 * @throws MissingResourceException if the resource does not exist
	 */
	public static PropertyResourceBundle getRequiredAsPropertyResourceBundle(Class<?> clazz, String resource) {
		return load(getRequiredAsStream(clazz, resource), resource);
	}

	/**
	 * @return empty if the resource does not exist
	 */
	public static Optional<PropertyResourceBundle> getOptionalAsPropertyResourceBundle(Class<?> clazz,
			String resource) {
		InputStream is = clazz.getResourceAsStream(resource);
		return is == null ? Optional.empty() : Optional.of(load(is, resource));
	}

	private static PropertyResourceBundle load(InputStream is, String resource) {
		try (InputStream in = is) {
			return new PropertyResourceBundle(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read resource [" + resource + "]", e);
		}
	}
}
