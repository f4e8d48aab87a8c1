/*
 * Presents a criteria list as a one-column table. Each row after the first is prefixed with "and
 * ", so the column reads as a single conjunction, and row indices map straight to list positions
 * for getCriteria.
 */
package org.brametro.handbook.app.gui.search;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.search.Criteria;

public class QueryPanelCriteriaTableModel extends AbstractTableModel {

	/**
	 * Held by reference and never changed here; no change events are fired, so callers replace the
	 * whole model when the criteria change.
	 */
	private final List<Criteria> criteriaList;

	public QueryPanelCriteriaTableModel(List<Criteria> criteriaList) {
		this.criteriaList = criteriaList;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return criteriaList.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex != 0) throw new IllegalArgumentException("Unexpected column : " + columnIndex);
		Criteria criteria = criteriaList.get(rowIndex);
		StringBuilder sb = new StringBuilder();
		// For criteria x and y, row 0 shows "x" and row 1 shows "and y".
		if (rowIndex > 0) {
			sb.append("and ");
		}
		sb.append(criteria.getStringRepresentation());
		return sb.toString();
	}

	/**
	 * @param rowIndex In 
	 * @return Criteria
	 */
	public Criteria getCriteria(int rowIndex) {
		return criteriaList.get(rowIndex);
	}

}
