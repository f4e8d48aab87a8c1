package org.brametro.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Per-user persistent settings: a properties file in the user's home, over default values read
 * from a properties resource. A key has a value when the user file or the defaults hold it;
 * save() writes only the user's own values.
 */
public class Settings {

	private static final Logger logger = Logger.getLogger(Settings.class);

	/**
	 * A list is stored as "key.size" and "key.0" ... "key.(size-1)".
	 */
	private static final String VECTOR_SIZE_SUFFIX = ".size";

	private final File file;
	private final Properties properties;

	/**
	 * @param file the user's settings file, read when it exists
	 * @param defaultsResource class path of the defaults properties resource, may be null
	 */
	public Settings(File file, String defaultsResource) {
		this.file = file;
		final Properties defaults = new Properties();
		if (defaultsResource != null) {
			try (InputStream is = Settings.class.getResourceAsStream(defaultsResource)) {
				defaults.load(is);
			} catch (IOException e) {
				logger.error("Cannot read settings defaults " + defaultsResource, e);
			}
		}
		this.properties = new Properties(defaults);
		if (file.exists()) {
			try (InputStream is = Files.newInputStream(file.toPath())) {
				this.properties.load(is);
			} catch (IOException e) {
				logger.error("Cannot read settings " + file, e);
			}
		}
	}

	/**
	 * Writes the user's values to the settings file.
	 */
	public void save() {
		try (OutputStream os = Files.newOutputStream(this.file.toPath())) {
			this.properties.store(os, null);
		} catch (IOException e) {
			logger.error("Cannot save settings " + this.file, e);
		}
	}

	public boolean hasValue(String key) {
		return this.properties.getProperty(key) != null;
	}

	public boolean hasValueVector(String key) {
		return hasValue(key + VECTOR_SIZE_SUFFIX);
	}

	/**
	 * @return the value, or null when the key has none
	 */
	public String getString(String key) {
		return this.properties.getProperty(key);
	}

	public void setString(String key, String value) {
		this.properties.setProperty(key, value);
	}

	public int getInt(String key) {
		return Integer.parseInt(getString(key).trim());
	}

	public void setInt(String key, int value) {
		setString(key, Integer.toString(value));
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key).trim());
	}

	public void setBoolean(String key, boolean value) {
		setString(key, Boolean.toString(value));
	}

	/**
	 * Fonts are stored in the form read by Font.decode, e.g. "Dialog-BOLD-12".
	 */
	public Font getFont(String key) {
		return Font.decode(getString(key));
	}

	public void setFont(String key, Font font) {
		final String style;
		if (font.isBold() && font.isItalic()) {
			style = "BOLDITALIC";
		} else if (font.isBold()) {
			style = "BOLD";
		} else if (font.isItalic()) {
			style = "ITALIC";
		} else {
			style = "PLAIN";
		}
		setString(key, font.getName() + "-" + style + "-" + font.getSize());
	}

	/**
	 * Colors are stored as ARGB in hexadecimal, e.g. "ff0000ff" for opaque blue.
	 */
	public Color getColor(String key) {
		return new Color((int) Long.parseLong(getString(key).trim(), 16), true);
	}

	public void setColor(String key, Color color) {
		setString(key, Integer.toHexString(color.getRGB()));
	}

	/**
	 * Strokes are stored as "width;cap;join;miterlimit;dashphase[;dash,dash...]".
	 */
	public BasicStroke getBasicStroke(String key) {
		final String[] parts = getString(key).split(";");
		float[] dash = null;
		if (parts.length > 5) {
			final String[] dashParts = parts[5].split(",");
			dash = new float[dashParts.length];
			for (int i = 0; i < dashParts.length; i++) {
				dash[i] = Float.parseFloat(dashParts[i]);
			}
		}
		return new BasicStroke(Float.parseFloat(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
				Float.parseFloat(parts[3]), dash, Float.parseFloat(parts[4]));
	}

	public void setBasicStroke(String key, BasicStroke stroke) {
		final StringBuilder sb = new StringBuilder();
		sb.append(stroke.getLineWidth()).append(';').append(stroke.getEndCap()).append(';')
				.append(stroke.getLineJoin()).append(';').append(stroke.getMiterLimit()).append(';')
				.append(stroke.getDashPhase());
		final float[] dash = stroke.getDashArray();
		if (dash != null) {
			for (int i = 0; i < dash.length; i++) {
				sb.append(i == 0 ? ';' : ',').append(dash[i]);
			}
		}
		setString(key, sb.toString());
	}

	public List<String> getStringList(String key) {
		final int size = getInt(key + VECTOR_SIZE_SUFFIX);
		final List<String> list = new ArrayList<String>(size);
		for (int i = 0; i < size; i++) {
			list.add(getString(key + "." + i));
		}
		return list;
	}

	/**
	 * Replaces the whole list; entries of a longer previous list are removed.
	 */
	public void setStringList(String key, List<String> values) {
		if (hasValueVector(key)) {
			final int oldSize = getInt(key + VECTOR_SIZE_SUFFIX);
			for (int i = values.size(); i < oldSize; i++) {
				this.properties.remove(key + "." + i);
			}
		}
		setInt(key + VECTOR_SIZE_SUFFIX, values.size());
		for (int i = 0; i < values.size(); i++) {
			setString(key + "." + i, values.get(i));
		}
	}
}
