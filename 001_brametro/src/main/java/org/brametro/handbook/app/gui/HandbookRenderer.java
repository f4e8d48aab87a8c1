package org.brametro.handbook.app.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.brametro.tools.ClipboardRenderer;

/**
 * Renderer of the handbook values in tables, lists and combo boxes, and to the clipboard: a
 * subclass gives the text and the tooltip of a value.
 */
public abstract class HandbookRenderer implements TableCellRenderer, ListCellRenderer<Object>, ClipboardRenderer {

	private final DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
	private final DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();

	/**
	 * @param centered true to center the text, else it is left aligned
	 */
	public HandbookRenderer(boolean centered) {
		if (centered) {
			tableRenderer.setHorizontalAlignment(SwingConstants.CENTER);
			listRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * @return the text shown for the value
	 */
	public abstract String getValueText(Object value);

	/**
	 * @return the tooltip of the value, or null for none
	 */
	public abstract String getValueTooltip(Object value);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		final JLabel label = (JLabel) tableRenderer.getTableCellRendererComponent(table, getValueText(value), isSelected, hasFocus, row, column);
		label.setToolTipText(getValueTooltip(value));
		return label;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		final String text = getValueText(value);
		// An empty text would give the row no height, so a blank entry could not be picked
		final JLabel label = (JLabel) listRenderer.getListCellRendererComponent(list, (text == null || text.isEmpty()) ? " " : text, index,
				isSelected, cellHasFocus);
		label.setToolTipText(getValueTooltip(value));
		return label;
	}

	@Override
	public String getClipboardStr(Object value) {
		return getValueText(value);
	}
}
