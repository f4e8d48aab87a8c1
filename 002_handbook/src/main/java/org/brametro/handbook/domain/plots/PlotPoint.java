/*
 * Immutable triple of mean, standard deviation and uncertainty RMS, used for each series of a plot
 * point. The getters return the constructor's values unchanged.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;

public class PlotPoint implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final double mean;
	private final double stdDev;
	/**
	 * Named uncertaintyRMS, while the constructor parameter and the getter use the plural form
	 * uncertaintiesRMS.
	 */
	private final double uncertaintyRMS;

	//==================================================================================================================
	//                                 PlotPoint
	//==================================================================================================================

	public PlotPoint(
			double mean,
			double stdDev,
			double uncertaintiesRMS)
	{
		this.mean = mean;
		this.stdDev = stdDev;
		this.uncertaintyRMS = uncertaintiesRMS;
	}

	public double getMean()
	{
		return mean;
	}

	public double getStdDev()
	{
		return stdDev;
	}

	public double getUncertaintiesRMS()
	{
		return uncertaintyRMS;
	}
}
