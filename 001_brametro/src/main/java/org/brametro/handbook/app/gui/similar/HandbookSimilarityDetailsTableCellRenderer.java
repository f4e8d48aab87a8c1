/*
 * Renders similarity comparison cells as centered text over a colored background. Each cell value
 * becomes display text and a color value: linear similarities are used as they are, logarithmic
 * ones are mapped by decade, other numbers are used raw, and empty or non-numeric cells get zero.
 * A red-white-green gradient turns that value into the background, and zero gives plain white.
 * Selected cells keep the table's selection colors.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.tools.ColorToolbox;

/**
 * Renderer for the cases comparison table :
 * handles the {@link HandbookSimilarityDetailsTableModel.SimilarityAbstract} values
 * used for cases comparisons.
 * 
 */
public class HandbookSimilarityDetailsTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Number of decades mapped onto the color scale for logarithmic
	 * scale similarities.
	 */
	private static final double LOG_THRESHOLD = 8;

	
	/** Formater for linear scale similarity. */
	private final DecimalFormat dfLin = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

	/** Formater for logarithmic scale similarity. */
	private final DecimalFormat dfLog = new DecimalFormat("0.###E0", new DecimalFormatSymbols(Locale.US));


	/**
	 * Builds this table cell renderer.
	 */
	public HandbookSimilarityDetailsTableCellRenderer() {
		this.setHorizontalAlignment( SwingConstants.CENTER);
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column) 
	{
		String text;
		double valColor;

		if (value == null) {
			text = "";
			valColor = 0;
		}
		else if (value instanceof HandbookSimilarityDetailsTableModel.SimilarityLin) {
			HandbookSimilarityDetailsTableModel.SimilarityLin simLin = (HandbookSimilarityDetailsTableModel.SimilarityLin) value;
			if (simLin.getValue() == null) {
				text = "";
				valColor = 0;
			}
			else {
				double s = simLin.getValue();
				text = dfLin.format( s);
				valColor = s;
			}
		}
		else if (value instanceof HandbookSimilarityDetailsTableModel.SimilarityLog) {
			HandbookSimilarityDetailsTableModel.SimilarityLog simLog = (HandbookSimilarityDetailsTableModel.SimilarityLog) value;
			if (simLog.getValue() == null) {
				text = "";
				valColor = 0;
			}
			else {
				double s = simLog.getValue();
				text = dfLog.format( s);
				
				boolean neg;
				// Zero is handled apart because log10(0) is negative infinity.
				if (s == 0d) {
					neg = false;
					valColor = 0;
				}
				else {
					if (s < 0d) {
						neg = true;
						s = -s;
					} else {
						neg = false;
					}
					// The magnitude is mapped over LOG_THRESHOLD decades. For example, s = -1e-4
					// gives x = -4 and y = 1 - 4/8 = 0.5, so the color value is -0.5. A value of
					// 1e-9 gives y = -0.125, which is clamped to 0 and shows as white.
					double x = Math.log10(s);
					// x = -LOG_THRESHOLD : y = 0d
					// x = 0d : y = 1d
					double y = 1d + x / LOG_THRESHOLD;
					if (y < 0d) {
						y = 0d;
					} else if (y > 1d) {
						y = 1d;
					}
					valColor = neg ? -y : y;
				}
			}
		}
		else if (value instanceof Number) {
			text = String.valueOf(value);
			valColor = ((Number)value).doubleValue();
		}
		else {
			text = String.valueOf(value);
			valColor = 0;
		}

		
		/*
		 * Compute cell color from valueColor.
		 */
		Color col;
		if (valColor == 0) {
			col = Color.WHITE;
		}
		else { 
			col = ColorToolbox.rgbGradient(
				new double[] { -1, -0.8, 0, 0.8, 1}, 
				new Color[] { Color.RED.darker(), Color.RED, Color.WHITE, Color.GREEN, Color.GREEN.darker()}, 
				Color.WHITE, valColor, false);
		}

		
		// The superclass call sets the formatted text and its default colors, so the colors chosen
		// here must be applied after it.
		Component comp = super.getTableCellRendererComponent(
			table, text, isSelected, hasFocus, row, column);

		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			// The text color is derived from the background so that it stays readable on dark red
			// or dark green.
			setForeground(ColorToolbox.getContrastColor(col));
			setBackground(col);
		}

		return comp;
	}

}
