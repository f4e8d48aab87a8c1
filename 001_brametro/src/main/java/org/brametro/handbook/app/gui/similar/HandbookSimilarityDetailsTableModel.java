package org.brametro.handbook.app.gui.similar;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityDetails;

/**
 * Table model used to display similarity comparison details between
 * one case and other cases.
 * 
 */
public class HandbookSimilarityDetailsTableModel extends AbstractTableModel {
    
	/** The similarity comparison details displayed. */
	private final SimilarityDetails<?, ? extends SimilarityAxis> details; 
	

	
	/**
	 * Data type transported by table cells holding
	 * similarity values.
	 */
	private static class SimilarityAbstract {
		
		/** The similarity value for this cell. */
		private final Double value;
		
		/** Builds this data value. */
		public SimilarityAbstract(Number n) {
			// A null number yields an empty cell; getValue then returns null and the renderer
			// shows blank text.
			this.value = n == null ? null : n.doubleValue();
		}
		
		/** 
		 * Gets the similarity value, null if the cell is empty.
		 */
		public Double getValue() { return value; }
	}

	
	/**
	 * Sub-class for table cell values holding linear scale similarity values.
	 */
	public static class SimilarityLin extends SimilarityAbstract {
		/**
		 * The private constructor means only this model creates instances; the renderer chooses
		 * the format and scale from the subclass.
		 */
		private SimilarityLin(Number n) {
			super(n);
		}
	}
	
	/**
	 * Sub-class for table cell values holding logarithmic scale similarity values. 
	 */
	public static class SimilarityLog extends SimilarityAbstract {
		private SimilarityLog(Number n) {
			super(n);
		}
	}
	
	
	/**
	 * Builds this table model, bound to the given similarity details.
	 */
	public HandbookSimilarityDetailsTableModel(SimilarityDetails<?, ? extends SimilarityAxis> details) {
		this.details = details;
	}

	
	@Override
	public int getColumnCount() {
		// Column 0 holds the row labels, so every data column index is shifted by one against the
		// details arrays.
		return 1 + details.getColumns().length;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return String.class;
		
		// Unknown types fall through to Object.class below.
		switch (details.getColumnsTypes()[columnIndex - 1]) {
		case TEXT : return String.class;
		case NUMERICAL : return Number.class;
		case SIMILARITY_LIN : return SimilarityLin.class;
		case SIMILARITY_LOG : return SimilarityLog.class;
		}
		return Object.class;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0)
			return "";
		return details.getColumns()[columnIndex - 1];
	}
	
	@Override
	public int getRowCount() {
		return details.getRows().length;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return details.getRows()[rowIndex];
		
		// Values are read on each call and never cached, so changes in details show on the next
		// repaint.
		Object val = details.getValues()[rowIndex][columnIndex - 1];
		
		switch (details.getColumnsTypes()[columnIndex - 1]) {
		case TEXT : 
			// Null text values are shown as an empty string, never as "null".
			return val == null ? "" : String.valueOf(val);
		case NUMERICAL : 
			return val;
		case SIMILARITY_LIN : 
			// The cast throws if a similarity column holds a value that is not a Number; null is
			// allowed and gives an empty cell.
			return new SimilarityLin((Number)val);
		case SIMILARITY_LOG : 
			return new SimilarityLog((Number)val);
		}
		return val;
	}
	
}
