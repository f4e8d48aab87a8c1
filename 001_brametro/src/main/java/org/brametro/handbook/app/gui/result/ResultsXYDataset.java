/*
 * Turns rows of a Swing table model into JFreeChart XY interval series, one series per distinct
 * value of the series column. The constructor first copies each accepted row's x and y cells into
 * two maps keyed by series, then picks the axis units and converts every point into those units.
 * For each series, the x list and the y list are parallel: index i in both comes from the same
 * table row. DataValue cells get their bounds from DataValueHelper, while Number and
 * BigDecimalValue cells get a zero-width interval.
 */
package org.brametro.handbook.app.gui.result;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.brametro.handbook.domain.DataValue;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;

public class ResultsXYDataset
	extends XYIntervalSeriesCollection
{

	/**
	 * Keyed by series in natural order, so series are built and added to the collection in that
	 * sorted order rather than in table order.
	 */
	private final SortedMap<Comparable<?>, List<Object>> xValuesMap;

	private final SortedMap<Comparable<?>, List<Object>> yValuesMap;
	/**
	 * May be null; it is passed unchanged to every DataValueHelper built for a DataValue point.
	 */
	private final Integer sigmaPlot;

	/**
	 * Left null when no x cell is a DataValue or BigDecimalValue, for example when every x cell is
	 * a plain Number.
	 */
	private Unit xUnit;
	private Unit yUnit;

	public ResultsXYDataset(
		final TableModel tableModel,
		final int iXColumn,
		final int iYColumn,
		final int iSeriesColumn,
		final boolean xOnlyStriclyPositive,
		final boolean yOnlyStriclyPositive, Integer sigmaPlot)
	{
		super();
		this.sigmaPlot = sigmaPlot;
		this.xValuesMap = new TreeMap<>();
		this.yValuesMap = new TreeMap<Comparable<?>, List<Object>>();
		// The order matters: fillDataset reads the maps that initXYValuesMap fills.
		initXYValuesMap(tableModel, iXColumn, iYColumn, iSeriesColumn);
		fillDataset(xOnlyStriclyPositive, yOnlyStriclyPositive);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof ResultsXYDataset))
		{
			return false;
		}
		final ResultsXYDataset other = (ResultsXYDataset) obj;
		return super.equals(obj) && this.xValuesMap.equals(other.xValuesMap) && this.yValuesMap.equals(other.yValuesMap) && (sigmaPlot == null ? other.sigmaPlot == null : sigmaPlot.equals(other.sigmaPlot));
	}

	@Override
	public int hashCode()
	{
		// Counts 7 for any non-null sigmaPlot whatever its value, which stays consistent with
		// equals because equal objects have equal sigmaPlot.
		return super.hashCode() + 7 * this.xValuesMap.hashCode() + 7 * this.yValuesMap.hashCode() + (sigmaPlot == null ? 0 : 7);
	}

	public Unit getXUnit()
	{
		return xUnit;
	}

	public Unit getYUnit()
	{
		return yUnit;
	}

	private void initXYValuesMap(
		final TableModel tableModel,
		final int iXColumn,
		final int iYColumn,
		final int iSeriesColumn
	)
	{
		final int nbRows = tableModel.getRowCount();
		for (int r = 0; r < nbRows; r++)
		{
			final Object xObj = tableModel.getValueAt(r, iXColumn);
			final Object yObj = tableModel.getValueAt(r, iYColumn);
			final Object serieObj = tableModel.getValueAt(r, iSeriesColumn);
			if (isAcceptable(serieObj, xObj, yObj))
			{
				// Both values are appended in the same step so the x and y lists of a series keep
				// the same length and order.
				final Comparable<?> serie = (Comparable<?>) serieObj;
				addSerieValues(this.xValuesMap, serie, xObj);
				addSerieValues(this.yValuesMap, serie, yObj);
			}
		}
	}

	private static void addSerieValues(
		final SortedMap<Comparable<?>, List<Object>> valuesMap,
		final Comparable<?> serie,
		final Object obj
	)
	{
		List<Object> list = valuesMap.get(serie);
		if (list == null)
		{
			valuesMap.put(serie, list = new ArrayList<Object>());
		}
		list.add(obj);
	}

	private static boolean isAcceptable(final Object serieObj, final Object xObj, final Object yObj)
	{
		// Each cell must be non-null and hold a Number, DataValue or BigDecimalValue; rows failing
		// any check are dropped before the positivity filters apply.
		return xObj != null && yObj != null && serieObj != null &&
		       (
			       xObj instanceof Number || xObj instanceof DataValue || xObj instanceof BigDecimalValue)
		       && (
			       yObj instanceof Number || yObj instanceof DataValue || yObj instanceof BigDecimalValue);
	}

	private void fillDataset(
		final boolean xOnlyStriclyPositive,
		final boolean yOnlyStriclyPositive
	)
	{
		// take the units from the first values of each series that carry one
		for (final Map.Entry<Comparable<?>, List<Object>> en : this.xValuesMap.entrySet())
		{
			final Comparable<?> serie = en.getKey();
			final List<Object> serieXValues = en.getValue();
			final List<Object> serieYValues = this.yValuesMap.get(serie);
			for (final Object xObj : serieXValues)
			{
				if (xObj instanceof DataValue)
				{
					final DataValue xValue = (DataValue) xObj;
					// A later series can replace a unit found in an earlier one, since every
					// visited series is scanned again.
					this.xUnit = xValue.getValue().getUnit();
					break;
				}
				else if (xObj instanceof BigDecimalValue)
				{
					final BigDecimalValue xValue = (BigDecimalValue) xObj;
					this.xUnit = xValue.getUnit();
					break;
				}
			}
			for (final Object yObj : serieYValues)
			{
				if (yObj instanceof DataValue)
				{
					final DataValue yValue = (DataValue) yObj;
					this.yUnit = yValue.getValue().getUnit();
					break;
				}
				else if (yObj instanceof BigDecimalValue)
				{
					final BigDecimalValue yValue = (BigDecimalValue) yObj;
					this.yUnit = yValue.getUnit();
					break;
				}
			}
			// Scanning stops at the end of the first series after which both units are known; if
			// that never happens, all series are scanned.
			if (xUnit != null && yUnit != null)
			{
				break;
			}

		}
		for (XYIntervalSeries series : buildSeriesList(xUnit, yUnit, xOnlyStriclyPositive, yOnlyStriclyPositive))
		{
			addSeries(series);
		}
	}

	private List<XYIntervalSeries> buildSeriesList(Unit xUnit, Unit yUnit, boolean xOnlyStriclyPositive, boolean yOnlyStriclyPositive)
	{
		final List<XYIntervalSeries> seriesList = new LinkedList<>();
		for (final Map.Entry<Comparable<?>, List<Object>> en : this.xValuesMap.entrySet())
		{
			final Comparable<?> serie = en.getKey();
			final List<Object> serieXValues = en.getValue();
			final List<Object> serieYValues = this.yValuesMap.get(serie);
			final int nbValues = serieXValues.size();
			// The series is added before its points, so a series whose points are all filtered out
			// still appears, empty.
			XYIntervalSeries series = new XYIntervalSeries(serie);
			seriesList.add(series);
			for (int i = 0; i < nbValues; i++)
			{
				final Object xObj = serieXValues.get(i);
				final Object yObj = serieYValues.get(i);
				double x, xmin, xmax;
				if (xObj instanceof DataValue)
				{
					if (xUnit == null)
					{
						// Thrown when a DataValue needs converting but no unit was found during
						// the scan in fillDataset.
						throw new IllegalStateException("No xUnit");
					}
					final DataValueHelper dataValueHelper = new DataValueHelper((DataValue) xObj, xUnit, sigmaPlot);
					x = dataValueHelper.getValue();
					xmin = dataValueHelper.getLowBoundValue();
					xmax = dataValueHelper.getHighBoundValue();
				}
				else if (xObj instanceof BigDecimalValue)
				{
					if (xUnit == null)
					{
						throw new IllegalStateException("No xUnit");
					}
					BigDecimalValue bdvxObj = (BigDecimalValue) xObj;
					// Converted into xUnit, so x values from different series share one scale.
					xmax = xmin = x = bdvxObj.doubleValue(xUnit);
				}
				else
				{
					final Number xNumber = (Number) xObj;
					xmax = xmin = x = xNumber.doubleValue();
				}
				// Written as !(x <= 0) rather than x > 0, so a NaN x passes the filter: with the
				// filter on, x = 2 is kept, x = 0 and x = -1 are dropped, and NaN is kept.
				if (!xOnlyStriclyPositive || !(x <= 0))
				{
					double y, ymin, ymax;
					if (yObj instanceof DataValue)
					{
						if (yUnit == null)
						{
							throw new IllegalStateException("No yUnit");
						}
						final DataValueHelper bv = new DataValueHelper((DataValue) yObj, yUnit, sigmaPlot);
						y = bv.getValue();
						ymin = bv.getLowBoundValue();
						ymax = bv.getHighBoundValue();
					}
					else if (yObj instanceof BigDecimalValue)
					{
						if (yUnit == null)
						{
							throw new IllegalStateException("No yUnit");
						}
						BigDecimalValue bdvyObj = (BigDecimalValue) yObj;
						ymax = ymin = y = bdvyObj.doubleValue(yUnit);
					}
					else
					{
						final Number yNumber = (Number) yObj;
						ymax = ymin = y = yNumber.doubleValue();
					}
					// A point is added only if both its x and its y pass their filters; the y
					// filter treats NaN the same way the x filter does.
					if (!yOnlyStriclyPositive || !(y <= 0))
					{
						series.add(x, xmin, xmax, y, ymin, ymax);
					}
				}
			}
		}
		return seriesList;
	}
}
