package org.brametro.handbook.app.gui;

import java.text.Format;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing the values through a format; null is an empty cell.
 */
@SuppressWarnings("serial")
public class FormatedRenderer extends DefaultTableCellRenderer {

	private final Format format;

	/**
	 * @param format the format of the values
	 * @param horizontalAlignment a SwingConstants alignment, e.g. SwingConstants.RIGHT
	 */
	public FormatedRenderer(Format format, int horizontalAlignment) {
		this.format = format;
		setHorizontalAlignment(horizontalAlignment);
	}

	@Override
	protected void setValue(Object value) {
		setText(value == null ? "" : this.format.format(value));
	}
}
