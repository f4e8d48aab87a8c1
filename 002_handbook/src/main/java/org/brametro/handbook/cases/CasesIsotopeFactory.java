/*
 * Turns the single isotope label of a column cell into an Isotope through the lookups service, and
 * a null label into null. Its column class is Isotope.
 */
package org.brametro.handbook.cases;

import org.brametro.handbook.domain.Isotope;
import org.brametro.handbook.schema.LookupFactory;
import org.brametro.handbook.service.HandbookLookupsService;

/**
 * Builds the isotope of a column holding isotope labels.
 */
public class CasesIsotopeFactory implements LookupFactory
{
	@Override
	public Comparable<?> newInstance(HandbookLookupsService lookupsService, Object... parameters)
	{
		// Exactly one parameter is allowed; any other count throws before the label is read.
		if (parameters.length != 1)
			throw new IllegalArgumentException(parameters.length + " parameters, one expected");
		if (parameters[0] == null)
			return null;
		// The parameter is cast to String, so any other type throws ClassCastException.
		return lookupsService.getIsotope((String) parameters[0]);
	}

	@Override
	public Class<?> getColumnClass()
	{
		return Isotope.class;
	}
}
