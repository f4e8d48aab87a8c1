package org.brametro.handbook.app.gui.result.export;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.settings.Settings;
import org.brametro.tools.ClipboardRenderer;
import org.brametro.tools.UnicodeToolbox;
import org.brametro.tools.filechooser.JFileChooserHelper;

/**
 * Manages the export of tables to delimited text files (CSV).
 */
public class ExportTable {
	private ExportTable() {
	} // Not instantiable

	/**
	 * MULTILINE makes ^ and $ match at line breaks, but matches() still tests the whole string. A
	 * string is treated as pure ASCII only if every character is ASCII, and an empty string does
	 * not match.
	 */
	private static final Pattern pureAsciiPattern = Pattern.compile("^[\\p{ASCII}]+$", Pattern.MULTILINE);

	/**
	 * 
	 * @param tableModel
	 * @param parentGuiComponent
	 * @param settings
	 */
	public static void exportTable(final TableModel tableModel, final Component parentGuiComponent, final Settings settings) {
		exportTable(tableModel, Collections.<Class<?>, ClipboardRenderer> emptyMap(), parentGuiComponent, settings);
	}

	/**
	 * 
	 * @param tableModel
	 * @param renderers renderers unregistered classes are supposed to be handled by String.valueOf()
	 * @param parentGuiComponent
	 * @param settings
	 */
	public static void exportTable(final TableModel tableModel, final Map<Class<?>, ClipboardRenderer> renderers,
			final Component parentGuiComponent, final Settings settings) {
		try {
			ExportFileChooserAccessory accessory = new ExportFileChooserAccessory(settings);
			File outputFile = chooseFile(parentGuiComponent, settings, accessory);
			if (outputFile == null)
				return; // Export aborted
			// The encoding and separator are read from the accessory after the dialog closes, so
			// they reflect the user's final selections.
			export(tableModel, renderers, outputFile, accessory.getEncoding(), accessory.getColumnsSeparator());
			JOptionPane.showMessageDialog(parentGuiComponent, outputFile + " exported", "Export", JOptionPane.INFORMATION_MESSAGE);
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * 
	 * @param parentGuiComponent
	 * @param settings
	 * @param accessory
	 * @return
	 */
	private static File chooseFile(final Component parentGuiComponent, final Settings settings, final ExportFileChooserAccessory accessory) {
		File outputFile = JFileChooserHelper.dialog(parentGuiComponent).settings("export.table.last_path")
				.addFilter("Delimited text files", new String[] { "txt", "csv" }).setAccessory(accessory).saveAs();
		// The choices are saved even when the dialog is cancelled and null is returned.
		settings.setString("export.encoding", accessory.getEncoding());
		settings.setString("export.table.columns_separator", accessory.getColumnsSeparator());
		return outputFile;
	}

	private static void export(final TableModel tableModel, final Map<Class<?>, ClipboardRenderer> renderers, final File outputFile,
			final String encoding, final String separator) throws IOException {
		// The encoding must be a charset name the JVM supports. An unsupported name throws before
		// anything is written.
		PrintWriter writer = new PrintWriter(outputFile, encoding);
		try {
			// Header
			for (int c = 0; c < tableModel.getColumnCount(); ++c) {
				if (c > 0)
					writer.print(separator);
				String columnName = tableModel.getColumnName(c);
				writer.print(encode(columnName, encoding, separator));
			}
			writer.println();

			// Content
			for (int r = 0; r < tableModel.getRowCount(); ++r) {
				for (int c = 0; c < tableModel.getColumnCount(); ++c) {
					if (c > 0)
						writer.print(separator);
					Object value = tableModel.getValueAt(r, c);
					// A null cell still gets its separator from the line above and is written as an
					// empty field, which keeps columns aligned.
					if (value == null)
						continue;
					String str = null;
					ClipboardRenderer renderer = renderers.get(value.getClass());
					if (renderer != null) {
						str = renderer.getClipboardStr(value);
					} else {
						str = String.valueOf(value);
					}
					if (str.length() > 0)
						writer.print(encode(str, encoding, separator));
				}
				writer.println();
			}
		} finally {
			// Closed also when the model or a renderer throws.
			writer.close();
		}
		// A PrintWriter never throws on a failed write (e.g. a full disk); it only sets its error
		// flag, so the failure is raised here instead of being reported as a success.
		if (writer.checkError())
			throw new IOException("Error writing " + outputFile);
	}

	/**
	 * CSVs written with the US-ASCII encoding cannot store non US-ASCII characters. These characters must be converted before
	 * writing. This method properly delimits CSV cells when required.
	 * 
	 * @param s
	 * @param encoding
	 * @param separator
	 * @return
	 */
	private static String encode(String s, final String encoding, final String separator) {
		// An empty string also counts as non-ASCII here. It passes through conversion only when
		// the encoding is US-ASCII.
		boolean containsUtf8Chars = !pureAsciiPattern.matcher(s).matches();
		if (containsUtf8Chars && "US-ASCII".equals(encoding))
			s = UnicodeToolbox.convertUtf8ToAscii(s);
		// A cell is quoted when it contains a quote, the separator or a newline, with inner quotes
		// doubled. For example, a"b becomes "a""b". An empty separator makes indexOf return 0, so
		// every string reaching this check gets quoted.
		if (s.indexOf('"') >= 0 || s.indexOf(separator) >= 0 || s.indexOf('\n') >= 0) {
			StringBuilder doubleQuoted = new StringBuilder("\"");
			doubleQuoted.append(s.replaceAll("\"", "\"\""));
			doubleQuoted.append('"');
			s = doubleQuoted.toString();
		}
		return s;
	}

}
