/*
 * Holds similarity scores for a Swing table. Rows are cases, optionally split by calculation id.
 * Columns are three identity columns, then one score column per similarity axis, plus a product
 * column once two or more axes exist. Scores arrive through addValues, which filters them by range
 * and passes each to addValue; addValue grows the axis list, row list and value map together and
 * fires table events. Cell reads go through getValueAt, which falls back to a case-level score
 * when a row has none for its own calculation id.
 */
package org.brametro.handbook.app.gui.similar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.brametro.handbook.domain.CalculationId;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.similar.SimilarityAxis;
import org.brametro.handbook.domain.similar.SimilarityCriteria;
import org.brametro.handbook.domain.similar.SimilarityValueKey;
import org.brametro.math.DoubleRange;
import org.brametro.tools.PairNulls;

public class HandbookSimilarResultsTableModel<ID extends Comparable<? super ID>, SIM_AXIS extends SimilarityAxis>
	extends AbstractTableModel
{
	/**
	 * Fixed identity columns; score columns start at 3, and the code uses 3 + axis index for them
	 * throughout.
	 */
	private final static int COLUMN_CASEID = 0;
	private final static int COLUMN_CALCID_CODENAME = 1;
	private final static int COLUMN_CALCID_DATALIBRARY = 2;

	/**
	 * Row identity is a case id plus an optional calculation id. The id must be non-null, while a
	 * null calculation id marks a row for the case as a whole. Row lookups with indexOf and
	 * contains rely on the equality PairNulls gives this pair.
	 */
	private static class RowKey<ID extends Comparable<? super ID>> extends PairNulls<ID, CalculationId>
	{
		public RowKey(ID id, CalculationId calcId)
		{
			super(id, calcId);

			if(id == null)
				throw new NullPointerException("id is null");
		}

		public ID getCaseId()
		{
			return getLeft();
		}

		public CalculationId getCalculationId()
		{
			return getRight();
		}
	}

	/*
	 * We want to represent all cases that are being compared, and the calculation id
	 * from which a case is compared if any.
	 */

	private final Class<ID> idClass;
	/**
	 * Case ids that already own at least one row; it decides whether a case-level key may still
	 * open a row.
	 */
	private final Set<ID> idsListed;
	private final List<RowKey<ID>> rowKeys;
	/**
	 * Axes in first-seen order; axis i is shown in column 3 + i.
	 */
	private final List<SIM_AXIS> similarityAxes;
	/**
	 * Scores keyed by case, calculation id (possibly null) and axis; a stored null score reads as
	 * an empty cell.
	 */
	private final Map<SimilarityValueKey<ID, SIM_AXIS>, Float> values;
	/**
	 * True once two or more axes exist, which adds the combined column after the last axis column.
	 */
	private boolean combinedColumn;

	public HandbookSimilarResultsTableModel(Class<ID> idClass)
	{
		this.idClass = idClass;
		this.idsListed = new HashSet<>();
		this.rowKeys = new ArrayList<>();
		this.similarityAxes = new ArrayList<>();
		this.combinedColumn = false;
		this.values = new HashMap<>();
	}

	public void clear()
	{
		idsListed.clear();
		rowKeys.clear();
		similarityAxes.clear();
		combinedColumn = false;
		values.clear();

		fireTableStructureChanged();
	}

	/**
	 * When the range counts as filtering, entries with a non-null score outside it are dropped,
	 * while null scores always pass. After the loop, one structure event fires if any new axis
	 * appeared, otherwise one data event.
	 */
	public void addValues(Map<? extends SimilarityValueKey<ID, SIM_AXIS>, Float> values, DoubleRange filterRange)
	{
		boolean doRangeFiltering = SimilarityCriteria.isFilteringRange(filterRange);

		boolean columnsChanged = false;
		for(Map.Entry<? extends SimilarityValueKey<ID, SIM_AXIS>, Float> en : values.entrySet())
		{
			SimilarityValueKey<ID, SIM_AXIS> vk = en.getKey();
			Float val = en.getValue();

			if(val != null && doRangeFiltering)
				if(!filterRange.isInRange(val.doubleValue()))
					continue;

			// Per-value events are still fired inside addValue, so a large batch fires up to one
			// event per entry plus the final one.
			columnsChanged |= addValue(vk.getCaseId(), vk.getCalculationId(), vk.getSimilarityAxis(), val, false);
		}

		if(columnsChanged)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	/**
	 * Returns whether a new axis column was added. The first key for a case always opens a row. A
	 * later key with a calculation id takes over the case's id-only row if one exists, or else
	 * opens another row. A later id-only key opens no row; it is only stored, and is read back
	 * through the fallback in getValue.
	 */
	private boolean addValue(ID caseId, CalculationId calcId, SIM_AXIS sa, Float value, boolean notify)
	{
		boolean rowsChanged = false;
		boolean rowReplaced = false;
		boolean columnsChanged = false;

		int iCol = similarityAxes.indexOf(sa);

		if(iCol < 0)
		{
			similarityAxes.add(sa);
			// With one axis there is no combined column; adding a second makes the count 3 + 2 + 1
			// = 6.
			combinedColumn = similarityAxes.size() >= 2;
			columnsChanged = true;
		}

		RowKey<ID> rk = new RowKey<>(caseId, calcId);
		int iRow = rowKeys.indexOf(rk);
		if(iRow < 0)
		{
			if(!idsListed.contains(rk.getCaseId()))
			{
				iRow = rowKeys.size();
				rowKeys.add(rk);
				idsListed.add(rk.getCaseId());
				rowsChanged = true;
			}
			else if(rk.getCalculationId() != null)
			{
				RowKey<ID> rkEmpty = new RowKey<>(caseId, null);
				if(rowKeys.contains(rkEmpty))
				{
					// we replace the row with id only by the same row with id + calculationId
					iRow = rowKeys.indexOf(rkEmpty);
					rowKeys.set(iRow, rk);
					rowReplaced = true;
				}
				else
				{
					iRow = rowKeys.size();
					rowKeys.add(rk);
					rowsChanged = true;
				}
			}
		}

		SimilarityValueKey<ID, SIM_AXIS> vk = new SimilarityValueKey<>(caseId, calcId, sa);
		values.put(vk, value);

		// Only the widest change is reported, since a structure event covers new rows too. When an
		// id-only key opened no row, iRow stays -1 and no event fires.
		if(columnsChanged)
			fireTableStructureChanged();
		else if(rowsChanged)
			fireTableRowsInserted(iRow, iRow);
		else if(rowReplaced)
			fireTableRowsUpdated(iRow, iRow);
		else if(iRow >= 0)
			fireTableCellUpdated(iRow, 3 + iCol);

		return columnsChanged;
	}

	/**
	 * True only for the trailing combined column on a valid row, and only when every axis has a
	 * score there, so the product is non-null.
	 */
	public boolean isCombinedValueCell(int rowIndex, int columnIndex)
	{
		if(rowIndex < 0 || rowIndex >= rowKeys.size())
			return false;

		if(!combinedColumn)
			return false;

		if(columnIndex != 3 + similarityAxes.size())
			return false;

		Float val = (Float) getValueAt(rowIndex, columnIndex);
		return (val != null);
	}


	/**
	 * True for a per-axis score column whose cell, after the case-level fallback, holds a score;
	 * identity columns and the combined column give false.
	 */
	public boolean isValueCell(int rowIndex, int columnIndex)
	{
		if(rowIndex < 0 || rowIndex >= rowKeys.size())
			return false;

		if(columnIndex >= 3 && columnIndex - 3 < similarityAxes.size())
		{
			Float val = (Float) getValueAt(rowIndex, columnIndex);
			return (val != null);
		}
		else
		{
			return false;
		}
	}

	public ID getIDAtRow(int rowIndex)
	{
		if(rowIndex < 0 || rowIndex >= rowKeys.size())
			throw new IllegalArgumentException("Unexpected rowIndex : " + rowIndex);

		RowKey<ID> rk = rowKeys.get(rowIndex);
		return rk.getCaseId();
	}

	public CalculationId getCalculationIdAtRow(int rowIndex)
	{
		if(rowIndex < 0 || rowIndex >= rowKeys.size())
			throw new IllegalArgumentException("Unexpected rowIndex : " + rowIndex);

		RowKey<ID> rk = rowKeys.get(rowIndex);
		return rk.getCalculationId();
	}

	public SIM_AXIS getSimilarityAxisAtColumn(int columnIndex)
	{
		if(columnIndex < 3)
			throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);

		int axisIndex = (columnIndex - 3);
		if(axisIndex >= similarityAxes.size())
			throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);

		return similarityAxes.get(axisIndex);
	}

	@Override
	public int getColumnCount()
	{
		return 3 + similarityAxes.size() + (combinedColumn ? 1 : 0);
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
		case COLUMN_CASEID:
			return "Case ID"; //$NON-NLS-1$
		case COLUMN_CALCID_CODENAME:
			return "Code"; //$NON-NLS-1$
		case COLUMN_CALCID_DATALIBRARY:
			return "Library"; //$NON-NLS-1$
		default:
			int axisIndex = (columnIndex - 3);
			if(combinedColumn && axisIndex == similarityAxes.size())
				return "Combined Ranking (product)"; //$NON-NLS-1$
			if(axisIndex >= 0 && axisIndex < similarityAxes.size())
				return similarityAxes.get(axisIndex).getGUILabel();
			throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex); //$NON-NLS-1$
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
		case COLUMN_CASEID:
			return idClass;
		case COLUMN_CALCID_CODENAME:
			return CodeName.class;
		case COLUMN_CALCID_DATALIBRARY:
			return DataLibrary.class;
		default:
			int axisIndex = (columnIndex - 3);
			if(combinedColumn && axisIndex == similarityAxes.size())
				return Float.class;
			else if(axisIndex >= 0 && axisIndex < similarityAxes.size())
				return Float.class;
			else
				throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex); //$NON-NLS-1$
		}
	}

	@Override
	public int getRowCount()
	{
		return rowKeys.size();
	}

	/**
	 * A value computed per case (with no calculation id) is shown on every row of the case.
	 */
	private Float getValue(RowKey<ID> rk, SIM_AXIS sa)
	{
		// The exact key is tried first. The case-level key with a null calculation id is used only
		// if that key is absent, so a stored null for the exact key blocks the fallback.
		SimilarityValueKey<ID, SIM_AXIS> vk = new SimilarityValueKey<>(rk.getCaseId(), rk.getCalculationId(), sa);
		if(!values.containsKey(vk))
			vk = new SimilarityValueKey<>(rk.getCaseId(), null, sa);
		return values.get(vk);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		RowKey<ID> rk = rowKeys.get(rowIndex);
		switch(columnIndex)
		{
		case COLUMN_CASEID:
			return rk.getCaseId();
		case COLUMN_CALCID_CODENAME:
			// Rows without a calculation id show an empty string in both calculation columns.
			return (rk.getCalculationId() == null ? "" : rk.getCalculationId().getCodeName()); //$NON-NLS-1$
		case COLUMN_CALCID_DATALIBRARY:
			return (rk.getCalculationId() == null ? "" : rk.getCalculationId().getDataLibrary()); //$NON-NLS-1$
		default:
			{
				int axisIndex = (columnIndex - 3);

				if(combinedColumn && axisIndex == similarityAxes.size()) // "Combined Ranking"
				{
					// Multiplies the scores of all axes for this row, each with the case-level
					// fallback; any missing score makes the whole cell null. For example, scores
					// of 0.5 and 0.8 give 0.4.
					Float product = 1.0f;
					for(SIM_AXIS sa : similarityAxes)
					{
						Float val = getValue(rk, sa);
						if(val == null)
						{
							product = null;
							break;
						}
						product = new Float(product.floatValue() * val.floatValue());
					}
					return product;
				}
				if(axisIndex >= 0 && axisIndex < similarityAxes.size())
				{
					SIM_AXIS sa = similarityAxes.get(axisIndex);
					return getValue(rk, sa);
				}
				throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex); //$NON-NLS-1$
			}
		}
	}

}
