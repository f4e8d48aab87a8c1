/*
 * Pairs a list of custom columns with the values a point has in them, matched index for index. It
 * serves as part of a plot point key.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;
import java.util.List;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.schema.Column;

public class PlotPointCustomColumns implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	/**
	 * Both lists are kept by reference. Changing them after the object is used as a key changes
	 * its equality and hash.
	 */
	private final List<Column> columns;
	private final List<Comparable<?>> values;

	//==================================================================================================================
	//                                 PlotPointCustomColumns
	//==================================================================================================================

	public PlotPointCustomColumns(List<Column> columns, List<Comparable<?>> values)
	{
		this.columns = columns;
		this.values = values;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (!(obj instanceof PlotPointCustomColumns))
		{
			return false;
		}
		else
		{
			PlotPointCustomColumns other = (PlotPointCustomColumns) obj;
			// Both lists must be equal, element by element and in order. The hash uses only the
			// values, which stays consistent because equal objects also have equal values.
			return columns.equals(other.columns)
					&& values.equals(other.values);
		}
	}

	@Override
	public int hashCode()
	{
		return values.hashCode();
	}

	public List<Column> getColumns()
	{
		return columns;
	}

	public List<Comparable<?>> getValues()
	{
		return values;
	}

	public int getCustomColumnsCount()
	{
		return columns.size();
	}

	public Column getColumn(int columnIndex)
	{
		return columns.get(columnIndex);
	}

	public Comparable<?> getValue(int columnIndex)
	{
		return values.get(columnIndex);
	}

	/**
	 * Returns -1 when the column is absent. Passing that result to getValue throws
	 * IndexOutOfBoundsException.
	 */
	public int indexOf(Column col)
	{
		return columns.indexOf(col);
	}
}
