package org.brametro.handbook.app.gui.result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.data.KeyedObjects2D;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.CategoryRangeInfo;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.statistics.MultiValueCategoryDataset;
import org.brametro.handbook.domain.DataValue;
import org.brametro.math.DoubleRange;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;

/**
 * Chart dataset built from a table model: rows are grouped by category and series, and each cell
 * keeps every accepted y value. Each cell reports the average of its values, and the overall range
 * includes each value's error bar.
 */
public class ResultsCategoryMultiValueDataset
	extends AbstractDataset
	implements MultiValueCategoryDataset,
	RangeInfo,
	CategoryRangeInfo,
	CategoryToolTipGenerator
{
	private final Unit yUnit;

	private final KeyedObjects2D data;

	private DoubleRange range = DoubleRange.EMPTY;

	private int nbDataPoints;

	public ResultsCategoryMultiValueDataset(
		TableModel tableModel,
		int iCategoriesColumn,
		int iValuesColumn,
		int iSeriesColumn,
		boolean yOnlyStriclyPositive
	)
	{
		this.data = new KeyedObjects2D();
		Unit firstYUnit = null;
		// Sorted maps make both category and series order follow the keys' natural ordering rather
		// than table row order.
		SortedMap<Comparable<?>, SortedMap<Comparable<?>, List<Number>>> yValuesMap = new TreeMap<Comparable<?>, SortedMap<Comparable<?>, List<Number>>>();
		final int nbRows = tableModel.getRowCount();
		for (int r = 0; r < nbRows; r++)
		{
			final Object yObj = tableModel.getValueAt(r, iValuesColumn);
			final Object categoryObj = tableModel.getValueAt(r, iCategoriesColumn);
			final Object serieObj = tableModel.getValueAt(r, iSeriesColumn);
			// Rows with a null or non-comparable category or series, or a y of an unsupported
			// type, are skipped silently. A series key that is not Comparable, including null,
			// fails the instanceof test.
			if (
				yObj != null && categoryObj != null &&
				(
					yObj instanceof Number || yObj instanceof BigDecimalValue || yObj instanceof DataValue
				)
				&& categoryObj instanceof Comparable<?>
				&& serieObj instanceof Comparable<?>)
			{
				@SuppressWarnings("unchecked")
				final Comparable<?> category = (Comparable<?>) categoryObj;
				@SuppressWarnings("unchecked")
				final Comparable<?> serie = (Comparable<?>) serieObj;
				Number y = null;
				if (yObj instanceof Number)
				{
					y = (Number) yObj;
				}
				else if (yObj instanceof BigDecimalValue)
				{
					final BigDecimalValue bdv = (BigDecimalValue) yObj;
					// The first unit-carrying value fixes the unit for the whole dataset. Later
					// values are converted into it, and values whose unit is not homogeneous with
					// it are dropped.
					if (firstYUnit == null)
					{
						firstYUnit = bdv.getUnit();
					}
					if (!bdv.getUnit().isHomogeneous(firstYUnit))
					{
						continue;
					}
					y = bdv.bigDecimalValue(firstYUnit);
				}
				else if (yObj instanceof DataValue)
				{
					final DataValue dv = (DataValue) yObj;
					if (firstYUnit == null)
					{
						firstYUnit = dv.getValue().getUnit();
					}
					if (!dv.getValue().getUnit().isHomogeneous(firstYUnit))
					{
						continue;
					}
					final BigDecimal bdVal = dv.getValue().bigDecimalValue(firstYUnit);
					final BigDecimalValue err = dv.getError();
					if (err != null)
					{
						final Unit unitErr = err.getUnit();
						// A percent error is relative to the value: 5 % of 200 gives 10. Any other
						// error is converted to the value's unit.
						BigDecimal bdErr = Unit.PERCENT.equals(unitErr)
								? bdVal.multiply(err.bigDecimalValue(unitErr)).movePointLeft(2)
								: err.bigDecimalValue(firstYUnit);
						if (bdErr.signum() < 0)
						{
							bdErr = bdErr.negate();
						}
						y = new BigDecimalWithError(bdVal, bdErr);
					}
					else
					{
						y = bdVal;
					}
				}
				// With the positive-only flag set, zero and negative values are dropped. Their
				// error bars are not considered.
				if (y != null && (!yOnlyStriclyPositive || y.doubleValue() > 0))
				{
					SortedMap<Comparable<?>, List<Number>> catMap = yValuesMap.get(category);
					if (catMap == null)
					{
						yValuesMap.put(category, catMap = new TreeMap<Comparable<?>, List<Number>>());
					}
					List<Number> yValues = catMap.get(serie);
					if (yValues == null)
					{
						catMap.put(serie, yValues = new ArrayList<Number>());
					}
					yValues.add(y);
				}
			}
		}
		// The unit stays null when no row carried a unit, for example when every y is a plain
		// Number.
		this.yUnit = firstYUnit;
		for (final Map.Entry<Comparable<?>, SortedMap<Comparable<?>, List<Number>>> en : yValuesMap.entrySet())
		{
			final Comparable<?> category = en.getKey();
			for (final Map.Entry<Comparable<?>, List<Number>> catEn : en.getValue().entrySet())
			{
				final Comparable<?> serie = catEn.getKey();
				final List<Number> yValues = catEn.getValue();
				add(yValues, serie, category, false);
			}
		}
	}

	/**
	 * Stores a copy of the values under the series (row) and category (column) keys. It also
	 * widens the dataset range and counts the stored points. Null values are skipped.
	 */
	public void add(
		List<Number> values,
		Comparable<?> rowKey,
		Comparable<?> columnKey,
		boolean notify
	)
	{
		// make defensive copy of the data...
		if (values == null)
		{
			throw new IllegalArgumentException("values is null");
		}
		if (rowKey == null)
		{
			throw new IllegalArgumentException("rowKey is null");
		}
		if (columnKey == null)
		{
			throw new IllegalArgumentException("columnKey is null");
		}
		List<Number> list = new ArrayList<Number>(values.size());
		final DoubleRange.Builder drBuilder = new DoubleRange.Builder();
		for (final Number n : values)
		{
			if (n == null)
			{
				continue;
			}

			// NaN and infinite values are left out of the stored list and the count. Their error
			// bounds are still added to the range below when an error is present.
			final double d = n.doubleValue();
			if (!Double.isNaN(d) && !Double.isInfinite(d))
			{
				list.add(n);
				drBuilder.addInRange(d);
				nbDataPoints++;
			}
			if (n instanceof NumberWithError)
			{
				final NumberWithError ne = (NumberWithError) n;
				if (ne.hasError())
				{
					final double err = ne.doubleError();
					drBuilder.addInRange(d - err);
					drBuilder.addInRange(d + err);
				}
			}
		}
		// Adding under an existing key pair replaces that list. The range only grows, so it can
		// still cover values that were replaced.
		this.data.addObject(list, rowKey, columnKey);
		this.range = this.range.union(drBuilder.getResult());

		if (notify)
		{
			fireDatasetChanged();
		}
	}

	public Unit getYUnit()
	{
		return yUnit;
	}

	public int getNbDataPoints()
	{
		return nbDataPoints;
	}

	/**
	 * @see org.jfree.data.KeyedValues2D#getColumnCount()
	 */
	public int getColumnCount()
	{
		return this.data.getColumnCount();
	}

	/**
	 * Returns the column keys.
	 *
	 * @return The keys.
	 *
	 * @see #getColumnIndex(Comparable)
	 */
	public List<?> getColumnKeys()
	{
		return this.data.getColumnKeys();
	}

	/**
	 * Returns the column key at a given index.  This method is part of the
	 * {@link CategoryDataset} interface.
	 *
	 * @param column The column index (zero-based).
	 *
	 * @return The column key.
	 *
	 * @see #getColumnIndex(Comparable)
	 */
	@SuppressWarnings("unchecked")
	public Comparable<?> getColumnKey(int column)
	{
		return this.data.getColumnKey(column);
	}

	/**
	 * Returns the index of the column with the specified key.  This method is
	 * part of the {@link CategoryDataset} interface.
	 *
	 * @param key The column key.
	 *
	 * @return The column index, or <code>-1</code> if the key is not
	 *         recognised.
	 *
	 * @see #getColumnKey(int)
	 */
	@SuppressWarnings("unchecked")
	public int getColumnIndex(Comparable key)
	{
		return this.data.getColumnIndex(key);
	}

	/**
	 * @see org.jfree.data.KeyedValues2D#getRowCount()
	 */
	public int getRowCount()
	{
		return this.data.getRowCount();
	}

	/**
	 * Returns the row keys.
	 *
	 * @return The keys.
	 *
	 * @see #getRowIndex(Comparable)
	 */
	public List<?> getRowKeys()
	{
		return this.data.getRowKeys();
	}

	/**
	 * Returns the row key at a given index.  This method is part of the
	 * {@link CategoryDataset} interface.
	 *
	 * @param row The row index (zero-based).
	 *
	 * @return The row key.
	 *
	 * @see #getRowIndex(Comparable)
	 */
	@SuppressWarnings("unchecked")
	public Comparable<?> getRowKey(int row)
	{
		return this.data.getRowKey(row);
	}

	/**
	 * Returns the index of the row with the specified key.  This method is
	 * part of the {@link CategoryDataset} interface.
	 *
	 * @param key The row key.
	 *
	 * @return The row index, or <code>-1</code> if the key is not recognised.
	 *
	 * @see #getRowKey(int)
	 */
	@SuppressWarnings("unchecked")
	public int getRowIndex(Comparable key)
	{
		return this.data.getRowIndex(key);
	}

	/**
	 * Returns one of the values.
	 *
	 * @param rowKey    the row key.
	 * @param columnKey the column key.
	 *
	 * @return The value (possibly <code>null</code>).
	 */
	@SuppressWarnings("unchecked")
	public Number getValue(
		final Comparable rowKey,
		final Comparable columnKey
	)
	{
		final List<Number> values = (List<Number>) this.data.getObject(rowKey, columnKey);
		return listAverage(values);
	}

	/**
	 * Returns one of the values.
	 *
	 * @param row    the row index (zero-based).
	 * @param column the column index (zero-based).
	 *
	 * @return The value (possibly <code>null</code>).
	 */
	@SuppressWarnings("unchecked")
	public Number getValue(
		final int row,
		final int column
	)
	{
		final List<Number> values = (List<Number>) this.data.getObject(row, column);
		return listAverage(values);
	}

	/**
	 * Returns null for a null or empty list, so the chart treats the cell as missing rather than
	 * as zero.
	 */
	private static Double listAverage(final List<Number> l)
	{
		double average = 0;
		int count = 0;
		if (l != null && l.size() > 0)
		{
			for (int i = 0; i < l.size(); i++)
			{
				final Number n = l.get(i);
				average += n.doubleValue();
				count++;
			}
			if (count > 0)
			{
				average /= count;
			}
		}
		return count == 0 ? null : Double.valueOf(average);
	}

	@SuppressWarnings("unchecked")
	public List<Number> getValues(final Comparable rowKey, final Comparable columnKey)
	{
		final List<Number> list = (List<Number>) this.data.getObject(rowKey, columnKey);
		if (list == null)
		{
			return Collections.emptyList();
		}
		// The view is read-only, so callers cannot change the stored values behind the range and
		// point count.
		return Collections.unmodifiableList(list);
	}

	@SuppressWarnings("unchecked")
	public List<Number> getValues(final int row, final int column)
	{
		final List<Number> list = (List<Number>) this.data.getObject(row, column);
		if (list == null)
		{
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns the range of the values in this dataset's range.
	 *
	 * @param includeInterval a flag that determines whether or not the y-interval is taken into
	 *                        account.
	 *
	 * @return The range.
	 */
	public Range getRangeBounds(final boolean includeInterval)
	{
		// An empty dataset reports the range 0 to 0 here, but the separate lower and upper bound
		// methods report NaN. The interval flag is ignored, and error bars are always included.
		return this.range.isEmpty() ? new Range(0d, 0d) : new Range(this.range.getMin(), this.range.getMax());
	}

	public double getRangeLowerBound(final boolean includeInterval)
	{
		return this.range.isEmpty() ? Double.NaN : this.range.getMin();
	}

	public double getRangeUpperBound(final boolean includeInterval)
	{
		return this.range.isEmpty() ? Double.NaN : this.range.getMax();
	}

	/**
	 * Returns the range of the values in this dataset's range.
	 *
	 * @param visibleSeriesKeys the visible series keys.
	 * @param includeInterval   a flag that determines whether or not the y-interval is taken into
	 *                          account (ignored here).
	 *
	 * @return The range (possibly <code>null</code>).
	 */
	@SuppressWarnings("unchecked")
	public Range getRangeBounds(
		final List visibleSeriesKeys,
		final boolean includeInterval
	)
	{
		// When every series is visible, the precomputed range is used. This relies on the key list
		// matching the full row set by size only.
		if (visibleSeriesKeys.size() == getRowCount())
		{
			return getRangeBounds(includeInterval);
		}

		final DoubleRange.Builder drBuilder = new DoubleRange.Builder();
		final int columnCount = getColumnCount();
		// For a subset of series, the range is recomputed from the stored values. The result is
		// null when no visible value is finite.
		for (final Iterator iterator = visibleSeriesKeys.iterator(); iterator.hasNext(); )
		{
			final Comparable<?> seriesKey = (Comparable<?>) iterator.next();
			final int series = getRowIndex(seriesKey);
			for (int column = 0; column < columnCount; column++)
			{
				final List<Number> lst = getValues(series, column);
				for (final Number value : lst)
				{
					if (value != null)
					{
						final double v = value.doubleValue();
						if (!Double.isNaN(v) && !Double.isInfinite(v))
						{
							drBuilder.addInRange(v);
						}
						if (value instanceof NumberWithError)
						{
							final NumberWithError valueError = (NumberWithError) value;
							final double err = valueError.doubleError();
							if (!Double.isNaN(err))
							{
								drBuilder.addInRange(v - err);
								drBuilder.addInRange(v + err);
							}
						}
					}
				}
			}
		}
		final DoubleRange dr = drBuilder.getResult();
		return dr.isEmpty() ? null : new Range(dr.getMin(), dr.getMax());
	}

	/**
	 * The tooltip text is the category followed by the series key. The dataset argument is not
	 * used.
	 */
	public String generateToolTip(final CategoryDataset dataset, final int row, final int column)
	{
		final Comparable<?> serie = getRowKey(row);
		final Comparable<?> category = getColumnKey(column);

		return String.valueOf(category) + " " + String.valueOf(serie);
	}

}
