/*
 * Holds a copy of the given result columns, leaving out those marked always selected, so the list
 * offers only columns the user can remove. All indices refer to this filtered copy.
 */
package org.brametro.handbook.app.gui.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;

/**
 * The list model for the {@link QueryPanel}
 */
@SuppressWarnings("serial")
public class QueryPanelResultColumnsListModel extends AbstractListModel<ColumnsChooserColumns> {

	private final List<ColumnsChooserColumns> resultColumns = new ArrayList<ColumnsChooserColumns>();

	public QueryPanelResultColumnsListModel(List<ColumnsChooserColumns> resultColumns) {
		// For input [A (always selected), B], getSize is 1 and index 0 is B; later changes to the
		// input list are not seen here.
		for (ColumnsChooserColumns ccc : resultColumns) {
			if (!ccc.isAlwaysSelected()) {
				this.resultColumns.add(ccc);
			}
		}
	}

	@Override
	public int getSize() {
		return resultColumns.size();
	}

	/**
	 * @param index In
	 * @return ColumnsChooserColumns
	 */
	@Override
	public ColumnsChooserColumns getElementAt(int index) {
		return resultColumns.get(index);
	}

	/**
	 * @param index In
	 * @return ColumnsChooserColumns
	 */
	public ColumnsChooserColumns getResultColumn(int index) {
		return resultColumns.get(index);
	}

}
