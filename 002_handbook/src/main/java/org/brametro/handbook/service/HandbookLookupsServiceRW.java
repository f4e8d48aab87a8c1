/*
 * Adds writes to the read-only lookups: adding and updating dictionary entries and tree nodes,
 * creating and updating isotopes, listing dictionaries and their entries, and counting what
 * depends on an entry.
 */
package org.brametro.handbook.service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.DicNode;
import org.brametro.handbook.domain.HandbookDictionary;
import org.brametro.handbook.domain.Isotope;

/**
 * The services to manage look up tables data in read-write mode.
 */
public interface HandbookLookupsServiceRW extends HandbookLookupsService
{

	int addDicEntry(final String code, final String label);

	void updateDicEntry(final int element_id, final String code, final String label);

	List<? extends HandbookDictionary> listDictionaries(boolean optimisationSkipDicEntries);

	<DE extends DicEntry> SortedSet<DE> listDicEntries(final String dic_name);

	<DE extends DicEntry> DicNode<DE> getTree(final String iDic_Name);

	/**
	 * A node takes a set of parent entries, so one node can sit under several parents;
	 * updateNodeParents later gives an existing node id a new set.
	 */
	int addDicNode(Set<DicEntry> parents, String label);

	void updateNodeParents(int id, Set<DicEntry> parents);

	void createIsotope(Isotope iso);

	void updateIsotope(Isotope iso);

	<DE extends DicEntry> Map<Object, Integer> getDicEntryDependenciesCount(DE entry);
}
