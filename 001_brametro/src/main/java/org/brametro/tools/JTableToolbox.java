package org.brametro.tools;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable helpers.
 */
public class JTableToolbox {

    private JTableToolbox() {
    }

    /**
     * Gives each column the width of its widest rendered cell or header.
     */
    public static void sizeAllColumnsWidthToFit(JTable table) {
        sizeAllColumnsWidthToFit(table, -1, -1);
    }

    /**
     * Gives each column the width of its widest rendered cell or header, at most maxColumnWidth
     * when that is positive; when the columns then take less than totalWidth, the remaining space
     * is shared out between them.
     */
    public static void sizeAllColumnsWidthToFit(JTable table, int maxColumnWidth, int totalWidth) {
        final TableColumnModel columnModel = table.getColumnModel();
        final int nbColumns = columnModel.getColumnCount();
        final int[] widths = new int[nbColumns];
        int sum = 0;
        for (int c = 0; c < nbColumns; c++) {
            final TableColumn column = columnModel.getColumn(c);
            TableCellRenderer headerRenderer = column.getHeaderRenderer();
            if (headerRenderer == null && table.getTableHeader() != null) {
                headerRenderer = table.getTableHeader().getDefaultRenderer();
            }
            int width = 0;
            if (headerRenderer != null) {
                final Component comp = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, c);
                width = comp.getPreferredSize().width;
            }
            for (int r = 0; r < table.getRowCount(); r++) {
                final Component comp = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            width += 2 * columnModel.getColumnMargin() + 4;
            if (maxColumnWidth > 0) {
                width = Math.min(width, maxColumnWidth);
            }
            widths[c] = width;
            sum += width;
        }
        if (nbColumns > 0 && totalWidth > sum) {
            final int extra = (totalWidth - sum) / nbColumns;
            for (int c = 0; c < nbColumns; c++) {
                widths[c] += extra;
            }
        }
        for (int c = 0; c < nbColumns; c++) {
            columnModel.getColumn(c).setPreferredWidth(widths[c]);
        }
    }

    /**
     * @return the view rows that are not selected, in increasing order
     */
    public static int[] getUnselectedRows(JTable table) {
        final int nbRows = table.getRowCount();
        final int[] result = new int[nbRows - table.getSelectedRowCount()];
        int i = 0;
        for (int r = 0; r < nbRows; r++) {
            if (!table.isRowSelected(r)) {
                result[i++] = r;
            }
        }
        return result;
    }
}
