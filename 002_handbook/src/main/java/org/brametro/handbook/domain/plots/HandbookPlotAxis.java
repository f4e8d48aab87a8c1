/*
 * Abstract plot axis identified by a display label and optionally by the index of a custom column.
 * An index of -1 means the axis has no custom column. Subclasses define how a point's value and
 * uncertainty value are read for this axis.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public abstract class HandbookPlotAxis<ID> implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	/**
	 * Label of an axis that plots nothing. Combined with index -1, it is what isNone() tests for.
	 */
	private static final String NONE_LABEL = "-";

	private final int customColumnIndex;
	private final String label;

	//==================================================================================================================
	//                                 HandbookPlotAxis
	//==================================================================================================================

	protected HandbookPlotAxis()
	{
		this.customColumnIndex = -1;
		this.label = NONE_LABEL;
	}

	protected HandbookPlotAxis(String label)
	{
		this.customColumnIndex = -1;
		this.label = label;
	}

	protected HandbookPlotAxis(int idxCustomColumn, String label)
	{
		this.customColumnIndex = idxCustomColumn;
		this.label = label;
	}

	/**
	 * @return True iff the axis specified is nothing<br>
	 * (i.e. eg Y axis in a 2D-X plot)
	 */
	public boolean isNone()
	{
		// Both conditions are needed. The label-only constructor also sets index -1, so passing
		// "-" there yields a none axis as well.
		return customColumnIndex == -1 && NONE_LABEL.equalsIgnoreCase(label);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (!(obj instanceof HandbookPlotAxis<?>))
		{
			return false;
		}
		else
		{
			final HandbookPlotAxis<?> other = (HandbookPlotAxis<?>) obj;
			// Equality and hash use only the label. Two axes with the same label but different
			// column indexes therefore compare equal.
			return label.equals(other.label);
		}
	}

	@Override
	public int hashCode()
	{
		return label.hashCode();
	}

	@Override
	public String toString()
	{
		return label;
	}

	public boolean isCustomColumnItem()
	{
		// Any index of zero or more counts as a custom column. The first two constructors store
		// -1.
		return customColumnIndex >= 0;
	}

	public int getCustomColumnIndex()
	{
		return customColumnIndex;
	}

	public abstract Comparable<?> getPointValue(PlotMeasCalcPoint<ID> point);

	public abstract Comparable<?> getUncertValue(PlotUncertaintyPoint<ID> point);
}
