package org.brametro.tools;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * Copies tables to the system clipboard as tab separated text, a header line then one line per
 * row, in the order the table shows them. A value's text comes from the renderer set up for its
 * class, or for its nearest superclass or interface, else from String.valueOf; null is empty.
 */
public class ClipboardToolbox {

    private final Map<Class<?>, ClipboardRenderer> renderers = new HashMap<Class<?>, ClipboardRenderer>();

    public void setupClassRenderer(Class<?> clazz, ClipboardRenderer renderer) {
        renderers.put(clazz, renderer);
    }

    public void setSystemClipboardTable(JTable table) {
        final String text = tableToString(table);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }

    String tableToString(JTable table) {
        final StringBuilder sb = new StringBuilder();
        final int nbColumns = table.getColumnCount();
        for (int c = 0; c < nbColumns; c++) {
            if (c > 0) {
                sb.append('\t');
            }
            sb.append(table.getColumnName(c));
        }
        sb.append('\n');
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < nbColumns; c++) {
                if (c > 0) {
                    sb.append('\t');
                }
                final Object value = table.getValueAt(r, c);
                if (value != null) {
                    final ClipboardRenderer renderer = findRenderer(value.getClass());
                    sb.append(renderer != null ? renderer.getClipboardStr(value) : String.valueOf(value));
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private ClipboardRenderer findRenderer(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        ClipboardRenderer renderer = renderers.get(clazz);
        if (renderer != null) {
            return renderer;
        }
        for (Class<?> i : clazz.getInterfaces()) {
            renderer = findRenderer(i);
            if (renderer != null) {
                return renderer;
            }
        }
        return findRenderer(clazz.getSuperclass());
    }
}
