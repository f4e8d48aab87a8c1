package org.brametro.handbook.app.gui.uncerts;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.domain.plots.PlotUncertaintyPoint;

/**
 * The Class HandbookPlotUncertaintiesTableModel.
 */
public class HandbookPlotUncertaintiesTableModel<ID> extends AbstractTableModel {

    /** The rows. */
    List<PlotUncertaintyPoint<ID>> rows;

    /**
     * Instantiates a new handbook plot uncertainties table model.
     *
     * @param uncerts
     *            the uncerts
     */
    public HandbookPlotUncertaintiesTableModel(List<PlotUncertaintyPoint<ID>> uncerts) {
	// The list is held by reference, not copied, so changes made to it later show in the table
	// only after a fire*Changed call.
	this.rows = uncerts;
    }

    /**
     * @return the rows
     */
    public List<PlotUncertaintyPoint<ID>> getRows() {
	return this.rows;
    }

    /**
     * @return the point shown at the given model row
     */
    public PlotUncertaintyPoint<ID> getPointAtRow(int rowIndex) {
	return this.rows.get(rowIndex);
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
	// Must match the cases in getColumnName, getColumnClass and getValueAt; any index outside 0 to
	// 4 throws IllegalArgumentException.
	return 5;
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
		return "-δ Keff (pcm)";
	    case 4:
		return "+δ Keff (pcm)";
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
	switch (columnIndex) {
	    case 0:
		// The key's type is the generic ID, so only Object can be declared; the row sorter then
		// compares its toString values.
		return Object.class;
	    case 1:
		return UncertaintyTypeSet.class;
	    case 2:
		return UncertaintyRegionSet.class;
	    case 3:
		// Declaring Double lets JTable sort these columns numerically and right-align them,
		// provided getPcmNeg and getPcmPos return boxed doubles.
		return Double.class;
	    case 4:
		return Double.class;
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	// An index past the end of the list throws from List.get before the column is checked.
	PlotUncertaintyPoint<ID> row = rows.get(rowIndex);
	switch (columnIndex) {
	    case 0:
		return row.getKey();
	    case 1:
		return row.getTypeSet();
	    case 2:
		return row.getRegionSet();
	    case 3:
		return row.getPcmNeg();
	    case 4:
		return row.getPcmPos();
	}
	throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

}
