/*
 * Declares read-only lookups: dictionary entries addressed by element id, and isotopes found
 * either by label or by element id, nucleon count and mass state, plus all isotopes as a sorted
 * set.
 */
package org.brametro.handbook.service;

import java.util.SortedSet;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.Isotope;

/**
 * The services to manage look up tables data.
 */
public interface HandbookLookupsService
{

	boolean existsDicEntry(final int element_id);

	<DE extends DicEntry> DE loadDicEntry(final int element_id);

	boolean existsIsotope(String label);

	boolean existsIsotope(final int elementID, final int iso_nucleons, final int iso_mass_state);

	Isotope getIsotope(String label);

	Isotope getIsotope(final int elementID, final int iso_nucleons, final int iso_mass_state);

	SortedSet<Isotope> getIsotopes();
}
