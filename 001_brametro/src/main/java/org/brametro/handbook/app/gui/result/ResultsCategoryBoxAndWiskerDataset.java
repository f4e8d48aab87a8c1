/*
 * Builds a JFreeChart box-and-whisker dataset from two table columns by grouping the Y values of
 * each row under that row's X value. Every group becomes one box under the single row key
 * "Category1", with the X value as its column key.
 */
package org.brametro.handbook.app.gui.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;

public class ResultsCategoryBoxAndWiskerDataset extends DefaultBoxAndWhiskerCategoryDataset {

    public ResultsCategoryBoxAndWiskerDataset(TableModel tableModel, int iXColumn, int iYColumn) {
        super();
        Map<Comparable<?>, List<Number>> yValuesMap = new HashMap<>();
        int nbRows = tableModel.getRowCount();
        for (int r = 0; r < nbRows; r++) {
            Object yObj = tableModel.getValueAt(r, iYColumn);
            Object serieObj = tableModel.getValueAt(r, iXColumn);
            // Rows whose Y is not a Number or whose X is not Comparable are skipped. For example,
            // rows (A,1), (A,3), (B,2) give box A from [1,3] and box B from [2].
            if (yObj != null && serieObj != null && yObj instanceof Number && serieObj instanceof Comparable) {
                Comparable<?> serie = (Comparable<?>) serieObj;
                Number y = (Number) yObj;
                List<Number> yValues = yValuesMap.get(serie);
                if (yValues == null) {
                    yValues = new ArrayList<>();
                    yValuesMap.put(serie, yValues);
                }
                yValues.add(y);
            }
        }
        // Boxes follow HashMap iteration order, not the order of the table rows.
        for (Map.Entry<Comparable<?>, List<Number>> en : yValuesMap.entrySet()) {
            Comparable<?> serie = en.getKey();
            List<Number> yValues = en.getValue();
            add(yValues, "Category1", serie);
        }
    }
}
