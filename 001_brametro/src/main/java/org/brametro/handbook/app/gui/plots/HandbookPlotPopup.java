/*
 * Window listing the expanded C/E points behind one row of the plot table, in a sortable table
 * under a single "Table" tab. Each call to display builds a new HandbookPlotTableModel from the
 * points and sets it on the table. It then gives a right-aligned formatted renderer to each column
 * that has a format. Frames.initializeJFrame sets up the window when it is built, and dispose
 * calls Frames.saveValues before closing it.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.text.Format;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.TableColumnModel;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.FormatedRenderer;
import org.brametro.handbook.domain.HandbookColumnsLabels;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.schema.Column;
import org.brametro.tools.Frames;

/**
 * Window showing the expanded (not collapsed) C/E points behind one row of the plot table.
 */
public class HandbookPlotPopup<ID> extends JFrame {

    private JTabbedPane jTabbedPane;
    private JScrollPane jScrollTable;
    private JTable jTable;

    private final Versions versions;
    private final HandbookColumnsLabels columnsLabels;

    public HandbookPlotPopup(Versions versions, HandbookColumnsLabels columnsLabels) throws HeadlessException {
	// Both fields must be set before initialize, which reads versions for the icon path.
	this.versions = versions;
	this.columnsLabels = columnsLabels;
	initialize();
    }

    /**
     * Shows the points; the title takes the case of the first point, so the list must not be empty.
     */
    public void display(List<Column> customColumns, List<PlotMeasCalcPoint<ID>> points, boolean uncertaintiesInPercent) {
	// The title shows the case of the first point only.
	setTitle(String.format("C/E points %s", points.get(0).getCaseId()));
	HandbookPlotTableModel<ID> tableModel = new HandbookPlotTableModel<>(customColumns, points, uncertaintiesInPercent, columnsLabels);
	getJTable().setModel(tableModel);
	// setModel rebuilds the table's columns from the new model, so the renderers must be set after
	// it; renderers from an earlier display are lost.
	TableColumnModel columnModel = getJTable().getColumnModel();
	for (int i = 0; i < columnModel.getColumnCount(); i++) {
	    // Formats use the US locale; a column whose format is null keeps the table's default
	    // renderer.
	    Format formater = tableModel.getColumnFormat(i, Locale.US);
	    if (formater != null) {
		columnModel.getColumn(i).setCellRenderer(new FormatedRenderer(formater, SwingConstants.RIGHT));
	    }
	}
    }

    private void initialize() {
	// A failure while building the window goes to the error handler instead of leaving the
	// constructor, so the window may be partly built.
	try {
	    this.setName("HandbookPlotPopup");
	    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    this.setSize(800, 600);
	    this.setLayout(new BorderLayout());
	    this.add(getJTabbedPane(), BorderLayout.CENTER);
	    Frames.initializeJFrame(HandbookPlotPopup.class, this, versions.getIconResourcePath());
	} catch (Throwable t) {
	    handleException(t);
	}
    }

    @Override
    public void dispose() {
	// Frames.saveValues runs while the window still exists, before super.dispose releases it.
	Frames.saveValues(this);
	super.dispose();
    }

    private void handleException(Throwable t) {
	HandbookErrorHandler.errorHandler.catchError(t);
    }

    private JTabbedPane getJTabbedPane() {
	if (this.jTabbedPane == null) {
	    this.jTabbedPane = new JTabbedPane();
	    this.jTabbedPane.add("Table", getJScrollTable());
	}
	return this.jTabbedPane;
    }

    private JScrollPane getJScrollTable() {
	if (this.jScrollTable == null) {
	    this.jScrollTable = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    this.jScrollTable.setViewportView(getJTable());
	}
	return this.jScrollTable;
    }

    private JTable getJTable() {
	if (this.jTable == null) {
	    this.jTable = new JTable();
	    // Lets the user sort the points by clicking a column header; a new sorter comes with each
	    // model set by display.
	    this.jTable.setAutoCreateRowSorter(true);
	}
	return this.jTable;
    }
}
