/*
 * Shows one check box for each column of the parallel-plot filter model and keeps the model in
 * step with the user's clicks. updateChoicePanel discards the current boxes and rebuilds them from
 * the model, so it must be called whenever the model's columns change. Each click writes the box's
 * state into the model by its label, then asks the parent view to redraw.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.brametro.handbook.app.HandbookErrorHandler;

public class JParplotFilterPanel extends JPanel {

    private static final int MAX_CHECKBOXES_PER_ROW = 8;
    private final ParPlotFilterModel parPlotFilterModel;
    private final JResultViewParPlot parentPanel;

    public JParplotFilterPanel(JResultViewParPlot parentPanel, ParPlotFilterModel parPlotFilterModel) {
        super();
        this.parentPanel = parentPanel;
        this.parPlotFilterModel = parPlotFilterModel;
        initialize();
    }

    private void initialize() {
        // One row with as many columns as needed, until updateChoicePanel sets the real grid.
        setLayout(new GridLayout(1, 0));
        setBorder(BorderFactory.createTitledBorder("ParPlot Columns"));
    }

    public void updateChoicePanel() {
        ParPlotFilterModel.Column[] columns = parPlotFilterModel.getColumns();
        // Rows are rounded up so that at most 8 boxes share a row, e.g. 17 columns give 3 rows;
        // zero columns still give 1 row, as GridLayout takes no 0 by 0 grid.
        int nbRows = Math.max(1, (int) Math.ceil((double) columns.length / (double) MAX_CHECKBOXES_PER_ROW));
        // With a fixed row count and 0 columns, GridLayout derives the column count: 17 boxes in 3
        // rows give 6 columns.
        setLayout(new GridLayout(nbRows, 0));
        removeAll();
        for (ParPlotFilterModel.Column col : columns) {
            String label = col.getLabel();
            JCheckBox box = new JCheckBox(label, col.isSelected());
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    try {
                        JCheckBox cb = (JCheckBox) ae.getSource();
                        // The model is updated by the box's text, which is the column label set
                        // above.
                        parPlotFilterModel.updateParamCheckByName(cb.getText(), cb.isSelected());
                        parentPanel.refreshView();
                    } catch (RuntimeException e) {
                        HandbookErrorHandler.errorHandler.catchError(e);
                    }
                }
            });
            add(box);
        }
        // Components were swapped after the panel may already be shown, so the layout and painting
        // must be redone.
        revalidate();
        repaint();
    }
}
