/*
 * Renders similarity results as centered text with three decimals, with the cell background taken
 * from a color gradient over the numeric value. Values that are not numbers, null included, show
 * as an empty white cell.
 */
package org.brametro.handbook.app.gui.similar;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.tools.ColorToolbox;

public class HanbookSimilarResultTableCellRenderer extends DefaultTableCellRenderer {
    private final DecimalFormat df = new DecimalFormat("0.000");

    public HanbookSimilarResultTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        final String str;
        final Color col;

        if(value instanceof Number) {
            final double val = ((Number)value).doubleValue();
            // For example, 0.8 becomes "0.800".
            str = df.format(val);

            // Gradient stops 0.0, 0.8 and 1.0 are paired with white, green and a darker green, and
            // white is passed as the extra color; the value is passed unscaled.
            col = ColorToolbox.rgbGradient(
                    new double[] {
                            0.0d,
                            0.8d,
                            1.0d
                    },
                    new Color[] {
                            Color.WHITE,
                            Color.GREEN,
                            Color.GREEN.darker()
                            
                    },
                    Color.WHITE, 
                    val, 
                    false);
        } else {
            str = "";
            col = Color.WHITE;
        }

        // The superclass configures and returns this same renderer, so the colors set afterwards
        // override its default selection styling.
        final Component comp = super.getTableCellRendererComponent(table, str, isSelected, hasFocus, row, column);

        if(isSelected == true) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(Color.BLACK);
            setBackground(col);
        }

        return comp;
    }
}
