package org.brametro.tools.table;

import java.text.Format;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.tools.DoubleFormat;

/**
 * Table cell renderer showing numbers right aligned with a format, by default up to three
 * fraction digits.
 */
@SuppressWarnings("serial")
public class DoubleRenderer extends DefaultTableCellRenderer {

    private final Format format;

    public DoubleRenderer() {
        this(new DoubleFormat(3, 0));
    }

    public DoubleRenderer(Format format) {
        this.format = format;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        setText(value == null ? "" : format.format(value));
    }
}
