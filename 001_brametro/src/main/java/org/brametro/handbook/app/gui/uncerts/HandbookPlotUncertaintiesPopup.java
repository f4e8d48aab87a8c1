/*
 * A disposable window that shows uncertainty detail points in a sortable table inside a single
 * "Table" tab. The constructor builds the frame through initialize, whose lazy getters create the
 * tab pane, scroll pane and table once each. display can then be called any number of times: it
 * swaps in a new table model built from the given list and retitles the window with the first
 * point's key. Frames.saveValues runs on dispose, and any Throwable thrown during construction
 * goes to the shared error handler instead of propagating.
 */
package org.brametro.handbook.app.gui.uncerts;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;
import org.brametro.tools.Frames;

/**
 * The Class HandbookPlotUncertaintiesPopup.
 */
public class HandbookPlotUncertaintiesPopup<ID> extends JFrame {

    private JTabbedPane jTabbedPane;
    private JScrollPane jScrollTable;
    private JTable jTable;

    private HandbookPlotUncertaintiesDetailTableModel<ID> tableModel;

    private final Versions versions;

    /**
     * Instantiates a new handbook plot uncertainties popup.
     *
     * @throws HeadlessException
     *             the headless exception
     */
    public HandbookPlotUncertaintiesPopup(Versions versions) throws HeadlessException {
	// Assigned before initialize() because initialize reads the icon path from versions; a null
	// value throws there and is reported through handleException.
	this.versions = versions;
	initialize();
    }

    /**
     * Display.
     *
     * @param uncerts
     *            the uncerts
     */
    public void display(List<PlotUncertaintyDetailPoint<ID>> uncerts) {
	// An empty list throws IndexOutOfBoundsException here, before the model is replaced; only the
	// first point's key is used in the title.
	setTitle(String.format("Uncertainties %s", uncerts.get(0).getKey()));
	// Each call builds a new model, and setModel on a table with auto row sorting also creates a
	// new sorter for it.
	tableModel = new HandbookPlotUncertaintiesDetailTableModel<>(uncerts);
	getJTable().setModel(tableModel);
    }

    //
    // CONSTRUCTION
    //

    /**
     * This method initializes this.
     *
     */
    private void initialize() {
	// Any Throwable is reported and then swallowed, so the constructor can return a frame that is
	// only partly built.
	try {
	    this.setName("HandbookPlotUncertaintiesPopup");
	    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    this.setSize(800, 600);
	    this.setLayout(new BorderLayout());
	    // Calling getJTabbedPane here triggers the chain of lazy getters that creates the scroll
	    // pane and the table.
	    this.add(getJTabbedPane(), BorderLayout.CENTER);
	    Frames.initializeJFrame(HandbookPlotUncertaintiesPopup.class, this, versions.getIconResourcePath());
	} catch (Throwable t) {
	    handleException(t);
	}
    }

    /**
     * @see java.awt.Window#dispose()
     */
    @Override
    public void dispose() {
	// Runs before super.dispose releases the window; with DISPOSE_ON_CLOSE, closing the window
	// also passes through here.
	Frames.saveValues(this);
	super.dispose();
    }

    /**
     * Handle exception.
     *
     * @param t
     *            the t
     */
    private void handleException(Throwable t) {
	HandbookErrorHandler.errorHandler.catchError(t);
    }

    /**
     * This method initializes jTabbedPane.
     *
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getJTabbedPane() {
	// The null check means each component is built only once, however often its getter is called.
	if (this.jTabbedPane == null) {
	    this.jTabbedPane = new JTabbedPane();
	    this.jTabbedPane.add("Table", getJScrollTable());
	}
	return this.jTabbedPane;
    }

    /**
     * This method initializes jScrollTable.
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollTable() {
	if (this.jScrollTable == null) {
	    this.jScrollTable = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    this.jScrollTable.setViewportView(getJTable());
	}
	return this.jScrollTable;
    }

    /**
     * This method initializes jTable.
     *
     * @return javax.swing.JTable
     */
    private JTable getJTable() {
	if (this.jTable == null) {
	    this.jTable = new JTable();
	    // Sorting reorders only the view, so view row indices can differ from indices into the
	    // model's rows list.
	    this.jTable.setAutoCreateRowSorter(true);
	}
	return this.jTable;
    }

}
