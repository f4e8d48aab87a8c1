/*
 * Fills a JFreeChart category dataset from three table columns, one value per row: the Y column
 * gives the value, the series column gives the row key, and the X column gives the column key.
 */
package org.brametro.handbook.app.gui.result;

import javax.swing.table.TableModel;

import org.jfree.data.category.DefaultCategoryDataset;

public class ResultsCategoryDataset extends DefaultCategoryDataset {

    public ResultsCategoryDataset(TableModel tableModel, int iXColumn, int iYColumn, int iSeriesColumn) {
        super();
        int nbRows = tableModel.getRowCount();
        for (int r = 0; r < nbRows; r++) {
            Object serieObj = tableModel.getValueAt(r, iSeriesColumn);
            Object yObj = tableModel.getValueAt(r, iYColumn);
            Object catObj = tableModel.getValueAt(r, iXColumn);
            // A row is used only when all three cells are non-null, both keys are Comparable and Y
            // is a Number; all other rows are skipped.
            if (serieObj != null && yObj != null && catObj != null && serieObj instanceof Comparable && yObj instanceof Number && catObj instanceof Comparable) {
                Comparable<?> serie = (Comparable<?>) serieObj;
                Comparable<?> cat = (Comparable<?>) catObj;
                Number y = (Number) yObj;
                addValue(y, serie, cat);
            }
        }
    }
}
