/*
 * Uncertainty point that adds a text description. It takes integer negative and positive values,
 * which the super call widens to double, and it passes no sorting value.
 */
package org.brametro.handbook.domain.plots;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;

public class PlotUncertaintyDetailPoint<ID> extends PlotUncertaintyPoint<ID>
{
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

	private final String description;

	//==================================================================================================================
	//                                 PlotUncertaintyDetailPoint
	//==================================================================================================================

	public PlotUncertaintyDetailPoint(
			ID key,
			UncertaintyTypeSet typeSet, UncertaintyRegionSet regionSet,
			String description,
			int pcmNeg, int pcmPos)
	{
		// The sorting value is null here. Code that sorts by getSortingValue must handle null for
		// detail points.
		super(key,
				typeSet, regionSet,
				pcmNeg, pcmPos,
				null);

		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}
}
