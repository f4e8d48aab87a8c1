/*
 * Presents a list of uncertainty detail points as a read-only six-column Swing table, with one row
 * per point. The list given to the constructor is kept as is and read on every call, so the row
 * count and cell values follow it. getColumnName, getColumnClass and getValueAt share one column
 * order, and each throws IllegalArgumentException for an index outside 0 to 5.
 */
package org.brametro.handbook.app.gui.uncerts;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.domain.plots.PlotUncertaintyDetailPoint;

/**
 * The Class HandbookPlotUncertaintiesDetailTableModel.
 */
public class HandbookPlotUncertaintiesDetailTableModel<ID> extends AbstractTableModel {

    /** The rows. */
    List<PlotUncertaintyDetailPoint<ID>> rows;

    /**
     * Instantiates a new handbook plot uncertainties detail table model.
     *
     * @param uncerts
     *            the uncerts
     */
    public HandbookPlotUncertaintiesDetailTableModel(List<PlotUncertaintyDetailPoint<ID>> uncerts) {
	// Stored by reference and not copied; a null list only fails later, when getRowCount calls
	// size().
	this.rows = uncerts;
    }

    /**
     * @return the rows
     */
    public List<PlotUncertaintyDetailPoint<ID>> getRows() {
	return this.rows;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
	return rows.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
	// Must match the six cases in each switch below; raising it without adding cases makes those
	// methods throw for the new index.
	return 6;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
	switch (columnIndex) {
	    case 0:
		return "Case ID";
	    case 1:
		return "Uncertainty Type";
	    case 2:
		return "Region";
	    case 3:
		return "Description";
	    case 4:
		return "-δ Keff (pcm)";
	    case 5:
		return "+δ Keff (pcm)";
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
	// JTable uses these classes to pick renderers and sort comparators, so the two Double columns
	// sort by number rather than as text.
	switch (columnIndex) {
	    case 0:
		return Object.class;
	    case 1:
		return UncertaintyTypeSet.class;
	    case 2:
		return UncertaintyRegionSet.class;
	    case 3:
		return String.class;
	    case 4:
		return Double.class;
	    case 5:
		return Double.class;
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	// A row index outside the list throws IndexOutOfBoundsException here, before the column index
	// is checked.
	PlotUncertaintyDetailPoint<ID> row = rows.get(rowIndex);
	switch (columnIndex) {
	    case 0:
		return row.getKey();
	    case 1:
		return row.getTypeSet();
	    case 2:
		return row.getRegionSet();
	    case 3:
		return row.getDescription();
	    case 4:
		return row.getPcmNeg();
	    case 5:
		return row.getPcmPos();
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

}
