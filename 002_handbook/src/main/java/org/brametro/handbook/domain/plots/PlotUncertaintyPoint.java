/*
 * Immutable uncertainty entry for a plot. It holds an ID-typed key, the uncertainty type and
 * region sets, negative and positive values in pcm, and an optional sorting value.
 * HandbookPlotAxis.getUncertValue reads axis values from it.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;

public class PlotUncertaintyPoint<ID> implements Serializable
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final ID key;

	private final UncertaintyTypeSet typeSet;
	private final UncertaintyRegionSet regionSet;

	/**
	 * Held as double, while the detail subclass accepts int arguments and widens them.
	 */
	private final double pcmNeg;
	private final double pcmPos;

	/**
	 * May be null, which is what the detail subclass always passes.
	 */
	private final Number sortingValue;

	//==================================================================================================================
	//                                 PlotUncertaintyPoint
	//==================================================================================================================

	public PlotUncertaintyPoint(
			ID key,
			UncertaintyTypeSet typeSet, UncertaintyRegionSet regionSet,

			double pcmNeg,
			double pcmPos,

			Number sortingValue)
	{

		this.key = key;

		this.typeSet = typeSet;
		this.regionSet = regionSet;

		this.pcmNeg = pcmNeg;
		this.pcmPos = pcmPos;

		this.sortingValue = sortingValue;
	}

	public ID getKey()
	{
		return key;
	}

	public UncertaintyTypeSet getTypeSet()
	{
		return typeSet;
	}

	public UncertaintyRegionSet getRegionSet()
	{
		return regionSet;
	}

	public double getPcmNeg()
	{
		return pcmNeg;
	}

	public double getPcmPos()
	{
		return pcmPos;
	}

	public Number getSortingValue()
	{
		return sortingValue;
	}
}
