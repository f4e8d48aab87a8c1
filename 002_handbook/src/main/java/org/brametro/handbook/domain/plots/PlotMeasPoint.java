/*
 * Measured plot point. It holds a key of case ID and custom column values, a count of collapsed
 * points, sorting and similarity values, and the measured mean, standard deviation and uncertainty
 * RMS in one PlotPoint. The point itself keeps Object's identity equality, so value-based lookups
 * must go through getKey(). Subclasses extend both the point and its Key.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public class PlotMeasPoint<ID> implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public static class Key<ID> implements Serializable
	{
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		/**
		 * Protected so that subclass keys can read these fields and rebuild a base key from them.
		 */
		protected final ID caseId;
		protected final PlotPointCustomColumns customColumns;

		public Key(ID caseId, PlotPointCustomColumns customColumns)
		{
			this.caseId = caseId;
			this.customColumns = customColumns;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			else if (!(obj instanceof Key<?>))
			{
				return false;
			}
			else
			{
				Key<?> other = (Key<?>) obj;
				// Matches any Key, including subclass keys. Both fields must be non-null on this
				// key, or this throws NullPointerException.
				return caseId.equals(other.caseId)
						&& customColumns.equals(other.customColumns);
			}
		}

		@Override
		public int hashCode()
		{
			// Example: a case hash of 3 and a columns hash of 2 give 3 + 31 * 2 = 65.
			int r = caseId.hashCode();
			r += 31 * customColumns.hashCode();
			return r;
		}

		public ID getCaseId()
		{
			return caseId;
		}

		public PlotPointCustomColumns getCustomColumns()
		{
			return customColumns;
		}
	}

	/**
	 * Always the plain base key, even in subclasses that declare and return their own key field.
	 */
	protected final Key<ID> key;
	/**
	 * Stored as given with no range check.
	 */
	protected final int nbCollapsedPoints;

	protected final Number sortingValue;
	protected final float similarityValue;

	protected final PlotPoint meas;

	//==================================================================================================================
	//                                 PlotMeasPoint
	//==================================================================================================================

	public PlotMeasPoint(
			ID caseId,
			final PlotPointCustomColumns customColumns,
			int nbCollapsedPoints,

			Number sortingValue,
			final float similarityValue,

			final double measMean,
			final double measStdDev,
			final double measUncertaintiesRMS)
	{
		key = new Key<ID>(caseId, customColumns);
		this.nbCollapsedPoints = nbCollapsedPoints;

		this.sortingValue = sortingValue;
		this.similarityValue = similarityValue;

		meas = new PlotPoint(measMean, measStdDev, measUncertaintiesRMS);
	}

	public Key<ID> getKey()
	{
		return key;
	}

	public ID getCaseId()
	{
		return key.getCaseId();
	}

	public int getNbCollapsedPoints()
	{
		return nbCollapsedPoints;
	}

	public Number getSortingValue()
	{
		return sortingValue;
	}

	public float getSimilarityValue()
	{
		return similarityValue;
	}

	public PlotPointCustomColumns getCustomColumns()
	{
		return key.getCustomColumns();
	}

	public double getMeasMean()
	{
		return meas.getMean();
	}

	public double getMeasStdDev()
	{
		return meas.getStdDev();
	}

	public double getMeasUncertaintiesRMS()
	{
		return meas.getUncertaintiesRMS();
	}
}
