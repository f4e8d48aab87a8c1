/*
 * Plot point that pairs a measured value with a calculated value and a coe value, each held as a
 * PlotPoint of mean, standard deviation and uncertainty RMS. Its key extends the measured key with
 * a code name and a data library. The same case and custom columns can therefore appear once per
 * code name and library pair. toPlotMeasPointKey drops those two fields to get back the
 * measured-only key.
 */
package org.brametro.handbook.domain.plots;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;

public class PlotMeasCalcPoint<ID> extends PlotMeasPoint<ID>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	public static class Key<ID> extends PlotMeasPoint.Key<ID>
	{
		public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

		private final CodeName codeName;
		private final DataLibrary dataLibrary;

		//==============================================================================================================
		//                                 Key
		//==============================================================================================================

		public Key(
				ID caseId,
				PlotPointCustomColumns customColumns,
				CodeName codeName,
				DataLibrary dataLibrary)
		{
			super(caseId, customColumns);
			this.codeName = codeName;
			this.dataLibrary = dataLibrary;
		}

		/**
		 * Builds a new base key from the same case ID and custom columns. It compares on those two
		 * fields alone.
		 */
		public PlotMeasPoint.Key<ID> toPlotMeasPointKey()
		{
			return new PlotMeasPoint.Key<ID>(caseId, customColumns);
		}

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			else if (!(obj instanceof PlotMeasCalcPoint.Key<?>))
			{
				return false;
			}
			else
			{
				PlotMeasCalcPoint.Key<?> other = (PlotMeasCalcPoint.Key<?>) obj;
				// super.equals checks the case ID and the custom columns, so all four fields must
				// match. A key built with a null code name or library throws NullPointerException
				// here.
				return super.equals(other) && codeName.equals(other.codeName) && dataLibrary.equals(other.dataLibrary);
			}
		}

		@Override
		public int hashCode()
		{
			// Example: a base hash of 5, a code name hash of 2 and a library hash of 1 give 5 + 7
			// * 2 + 31 * 1 = 50.
			int r = super.hashCode();
			r += 7 * codeName.hashCode();
			r += 31 * dataLibrary.hashCode();
			return r;
		}

		public CodeName getCodeName()
		{
			return codeName;
		}

		public DataLibrary getDataLibrary()
		{
			return dataLibrary;
		}
	}

	/**
	 * Hides the base class's key field with the richer key, and getKey() returns this one. The
	 * inherited field, built by the super constructor, still holds the plain key that the base
	 * getters read.
	 */
	private final Key<ID> key;

	private final PlotPoint calc;
	private final PlotPoint coe;

	//==================================================================================================================
	//                                 PlotMeasCalcPoint
	//==================================================================================================================

	public PlotMeasCalcPoint(
			ID caseId,
			PlotPointCustomColumns customColumns,
			int nbCollapsedPoints,
			Number sortingValue,
			float similarityValue,
			double measMean,
			double measStdDev,
			double measUncerRMS,
			CodeName codeName,
			DataLibrary dataLibrary,
			double calcMean,
			double calcStdDev,
			double calcUncerRMS,
			double coeMean,
			double coeStdDev,
			double coeUncerRMS)
	{
		// The base constructor builds its own plain Key and the measured PlotPoint, so caseId and
		// customColumns end up stored in two keys.
		super(caseId, customColumns, nbCollapsedPoints, sortingValue, similarityValue, measMean, measStdDev, measUncerRMS);

		key = new Key<ID>(caseId, customColumns, codeName, dataLibrary);
		calc = new PlotPoint(calcMean, calcStdDev, calcUncerRMS);
		coe = new PlotPoint(coeMean, coeStdDev, coeUncerRMS);
	}

	@Override
	public Key<ID> getKey()
	{
		return key;
	}

	public CodeName getCodeName()
	{
		return key.getCodeName();
	}

	public DataLibrary getDataLibrary()
	{
		return key.getDataLibrary();
	}

	public double getCalcMean()
	{
		return calc.getMean();
	}

	public double getCalcStdDev()
	{
		return calc.getStdDev();
	}

	public double getCalcUncertaintiesRMS()
	{
		return calc.getUncertaintiesRMS();
	}

	public double getCOverEMean()
	{
		return coe.getMean();
	}

	public double getCOverEStdDev()
	{
		return coe.getStdDev();
	}

	public double getCOverEUncertaintiesRMS()
	{
		return coe.getUncertaintiesRMS();
	}
}
