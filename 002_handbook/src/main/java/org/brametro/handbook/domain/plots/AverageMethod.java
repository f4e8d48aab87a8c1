/*
 * Lists the supported averaging methods and maps each one to a readable label for display. The
 * default branch would fall back to the constant's name.
 */
package org.brametro.handbook.domain.plots;

import org.brametro.handbook.domain.GUIRenderable;

public enum AverageMethod implements GUIRenderable
{

	ARITHMETIC,
	GEOMETRIC,
	WEIGHTED_BY_VALUE,
	WEIGHTED_BY_UNCER;

	@Override
	public String toGUIString()
	{
		switch (this)
		{
			case ARITHMETIC:
				return "Arithmetic";

			case GEOMETRIC:
				return "Geometric";

			case WEIGHTED_BY_VALUE:
				return "Weighted by value";

			case WEIGHTED_BY_UNCER:
				return "Weighted by uncertainty";

			default:
				return name();
		}
	}
}
