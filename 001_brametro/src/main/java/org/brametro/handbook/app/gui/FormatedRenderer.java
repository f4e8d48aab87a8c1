package org.brametro.handbook.app.gui;

import java.text.Format;

import org.brametro.tools.table.DoubleRenderer;

/**
 * Table cell renderer showing the values through a format, with the given alignment; null is an
 * empty cell.
 */
@SuppressWarnings("serial")
public class FormatedRenderer extends DoubleRenderer {

	/**
	 * @param format the format of the values
	 * @param horizontalAlignment a SwingConstants alignment, e.g. SwingConstants.RIGHT
	 */
	public FormatedRenderer(Format format, int horizontalAlignment) {
		super(format);
		setHorizontalAlignment(horizontalAlignment);
	}
}
