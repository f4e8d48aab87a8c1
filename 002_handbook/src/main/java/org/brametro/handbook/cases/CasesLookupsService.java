/*
 * Reads dictionary entries and isotopes over the jdbcTemplate from ServiceBase. A dictionary
 * entry's type is chosen from its dictionary's name, found by joining dictionaries, and the entry
 * is then interned. The isotope queries share one SELECT and one row mapper, with different WHERE
 * clauses appended. The exists methods count rows.
 */
package org.brametro.handbook.cases;

import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.Evaluator;
import org.brametro.handbook.domain.HandbookCommonDictionary;
import org.brametro.handbook.domain.Isotope;
import org.brametro.handbook.domain.UncertaintyRegionSet;
import org.brametro.handbook.domain.UncertaintyTypeSet;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.impl.db.ServiceBase;
import org.springframework.jdbc.core.RowMapper;

/**
 * The dictionary entries (table <code>dic_elements</code>, their dictionary named in
 * <code>dictionaries</code>) and the isotopes of the cases handbook.
 */
public class CasesLookupsService extends ServiceBase implements HandbookLookupsService
{
	/**
	 * Each isotope query appends its WHERE clause to this, so the column order must stay in step
	 * with ISOTOPE_MAPPER.
	 */
	private static final String SELECT_ISOTOPE = "SELECT isotope_id, label, element_id, nucleons, mass_state FROM isotopes";

	/**
	 * Reads columns by position 1 to 5, matching the SELECT_ISOTOPE list.
	 */
	private static final RowMapper<Isotope> ISOTOPE_MAPPER = (rs, rowNum) -> new Isotope(rs.getInt(1), rs.getString(2),
			rs.getInt(3), rs.getInt(4), rs.getInt(5));

	@Override
	public boolean existsDicEntry(int element_id)
	{
		// COUNT(*) always returns exactly one row, so queryForObject never fails for a missing id
		// here.
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM dic_elements WHERE element_id=?", Integer.class,
				element_id) > 0;
	}

	/**
	 * @return the entry as the class of its dictionary, interned
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <DE extends DicEntry> DE loadDicEntry(int element_id)
	{
		// Spring's queryForObject throws unless exactly one row comes back. The cast to DE is
		// unchecked, so a caller expecting the wrong subclass gets a ClassCastException at its own
		// call site.
		return (DE) jdbcTemplate.queryForObject("SELECT d.dic_name, e.label FROM dic_elements e"
				+ " JOIN dictionaries d ON d.dic_id=e.dic_id WHERE e.element_id=?",
				(rs, rowNum) -> DicEntry.intern(newDicEntry(element_id, rs.getString(1), rs.getString(2))),
				element_id);
	}

	private static DicEntry newDicEntry(int id, String dicName, String label)
	{
		// Upper-casing with Locale.ROOT keeps the match independent of the default locale, e.g.
		// "library" gives LIBRARY and then a DataLibrary. A name with no enum constant makes
		// valueOf throw before the switch.
		switch (HandbookCommonDictionary.valueOf(dicName.toUpperCase(Locale.ROOT)))
		{
			case CODENAME:
				return new CodeName(id, label);
			case LIBRARY:
				return new DataLibrary(id, label);
			case EVALUATOR:
				return new Evaluator(id, label);
			case TYPE_SET:
				return new UncertaintyTypeSet(id, label);
			case REGION_SET:
				return new UncertaintyRegionSet(id, label);
			// Reached only by an enum constant that has no case above.
			default:
				throw new IllegalArgumentException("Unknown dictionary [" + dicName + "]");
		}
	}

	@Override
	public boolean existsIsotope(String label)
	{
		return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM isotopes WHERE label=?", Integer.class, label) > 0;
	}

	@Override
	public boolean existsIsotope(int elementID, int iso_nucleons, int iso_mass_state)
	{
		return jdbcTemplate.queryForObject(
				"SELECT COUNT(*) FROM isotopes WHERE element_id=? AND nucleons=? AND mass_state=?", Integer.class,
				elementID, iso_nucleons, iso_mass_state) > 0;
	}

	@Override
	public Isotope getIsotope(String label)
	{
		// Throws unless exactly one isotope has this label.
		return jdbcTemplate.queryForObject(SELECT_ISOTOPE + " WHERE label=?", ISOTOPE_MAPPER, label);
	}

	@Override
	public Isotope getIsotope(int elementID, int iso_nucleons, int iso_mass_state)
	{
		return jdbcTemplate.queryForObject(SELECT_ISOTOPE + " WHERE element_id=? AND nucleons=? AND mass_state=?",
				ISOTOPE_MAPPER, elementID, iso_nucleons, iso_mass_state);
	}

	@Override
	public SortedSet<Isotope> getIsotopes()
	{
		// The TreeSet orders by Isotope's natural ordering, and isotopes that compare as equal
		// collapse into one.
		return new TreeSet<>(jdbcTemplate.query(SELECT_ISOTOPE, ISOTOPE_MAPPER));
	}
}
