/*
 * Builds one in-memory H2 database in Oracle mode for all tests, then runs the service's search
 * and count against it. For each criteria set from queries, the expected rows come from plain SQL
 * over the same cases/calculations left join. The service output is compared with that result row
 * by row and in order. Other tests check that column values come back as typed objects with units
 * and formats, and that buffering enforces a row limit. The static fields are set once by
 * createDatabase.
 */
package org.brametro.handbook.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import org.brametro.handbook.domain.CodeName;
import org.brametro.handbook.domain.DataLibrary;
import org.brametro.handbook.domain.DataValue;
import org.brametro.handbook.domain.Evaluator;
import org.brametro.handbook.domain.HandbookKeyword;
import org.brametro.handbook.domain.Isotope;
import org.brametro.handbook.domain.files.PicFormat;
import org.brametro.handbook.domain.search.BufferingQueryResultImpl;
import org.brametro.handbook.domain.search.CombinedCriteria;
import org.brametro.handbook.domain.search.ContainsColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;
import org.brametro.handbook.domain.search.MapperColumnAccessor;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.PercentColumnAccessor;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.RangeCriteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.search.TaggedColumnAccessor;
import org.brametro.handbook.domain.search.TextCriteria;
import org.brametro.handbook.domain.search.TextOperator;
import org.brametro.handbook.domain.search.TooManyResultRowsException;
import org.brametro.handbook.domain.search.TreeColumnAccessor;
import org.brametro.handbook.domain.search.TreeCriteria;
import org.brametro.handbook.domain.search.ValueCriteria;
import org.brametro.handbook.schema.Column;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Units;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Search and count of the cases theme, as the program joins them, against the sample database;
 * each query's rows are checked against a hand-written SQL condition on the same data.
 */
class CasesThemeServiceTest
{
	/**
	 * Shared by the service and by col, so columns looked up in tests are the ones the service
	 * knows.
	 */
	private static final CasesSchema schema = new CasesSchema();
	private static JdbcTemplate jdbc;
	private static CasesThemeService service;

	@BeforeAll
	static void createDatabase() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close.
		// DriverManagerDataSource opens a new connection per use, so without it the created tables
		// would be gone before later queries.
		DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:search;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// Must run before any query, so the services and jdbc all read the same filled database.
		CasesDatabase.create(ds);
		CasesLookupsService lookups = new CasesLookupsService();
		lookups.setDatasource(ds);
		service = new CasesThemeService(schema, lookups);
		service.setDatasource(ds);
		// Used only for the hand-written expected queries, which bypass the service.
		jdbc = new JdbcTemplate(ds);
	}

	private static Column col(String path)
	{
		return schema.getColumn(path);
	}

	private static HandbookKeyword kw(String s)
	{
		return new HandbookKeyword(s);
	}

	private static SimpleColumnAccessor simple(String path)
	{
		return new SimpleColumnAccessor(path);
	}

	/**
	 * Text criterion on a single column; the two label strings are the same for every text
	 * criterion here.
	 */
	private static TextCriteria text(String path, TextOperator op, String pattern, boolean caseSensitive)
	{
		return new TextCriteria(simple(path), "t", "Text", op, pattern, caseSensitive);
	}

	private static <T extends Comparable<?>> RangeCriteria<T> range(
			org.brametro.handbook.domain.search.ColumnAccessor accessor, T min, T max, boolean abs)
	{
		return new RangeCriteria<T>(accessor, "r", "Range", min, max, abs, null);
	}

	/**
	 * The accessor's rows are the selectable keywords, the letter each is stored as in
	 * cases.features, and a per-keyword flag. The expected conditions show a true flag giving LIKE
	 * '%R%' and a false flag giving NOT LIKE. The second column must equal the value for selected,
	 * 1.
	 */
	private static CombinedCriteria<HandbookKeyword> features(ListCriteria.Mode mode, Boolean[] flags,
			HandbookKeyword... selected)
	{
		ContainsColumnAccessor contains = new ContainsColumnAccessor("cases.features",
				new Object[][] { { kw("Reflected"), kw("Solution") }, { "R", "S" }, flags });
		CombinedCriteria<HandbookKeyword> result = new CombinedCriteria<>(contains, simple("cases.approved"), "f",
				"Features");
		result.setSelectedValues(Set.of(selected));
		result.setMode(mode);
		result.setValueForSelected(1);
		return result;
	}

	/**
	 * Each argument is a display name, the criteria, and an SQL condition over alias c for cases
	 * and k for calculations, matching the FROM clause built in searchAndCount.
	 */
	static Stream<Arguments> queries()
	{
		TaggedColumnAccessor tags = new TaggedColumnAccessor("cases.case_id", "case_tags", "tag");
		// Expected condition for one tag. AND mode needs one EXISTS per tag, and OR mode wraps
		// them in parentheses.
		String tag = "EXISTS (SELECT 1 FROM case_tags t WHERE t.case_id = c.case_id AND t.tag = '%s')";
		// A pair column matches when the [year_from, year_to] span overlaps the range, with a null
		// end open, but not when both ends are null. A case from 1993 with no end matches 1990 to
		// 1995.
		PairColumnAccessor years = new PairColumnAccessor("cases.year_from", "cases.year_to");
		Boolean[] bothMatch = { true, true };
		// The percent accessor scales 3 and 5 to 0.03 and 0.05, and the mapper turns keyword
		// Thermal into stored code THER. A case-insensitive match compares in upper case, as the
		// combined condition shows. An '_' pattern is taken literally, not as a LIKE wildcard, so
		// nothing matches and the condition is 1 = 0. Criteria in one query are ANDed.
		return Stream.of(
				Arguments.of("value", List.of(new ValueCriteria(simple("cases.spectrum"), "v", "Spectrum", "FAST")),
						"c.spectrum = 'FAST'"),
				Arguments.of("range", List.of(range(simple("cases.exp_value"), new BigDecimal("0.998"), new BigDecimal("1.0"), false)),
						"c.exp_value BETWEEN 0.998 AND 1.0"),
				Arguments.of("range abs", List.of(range(simple("calculations.bias_pcm"), new BigDecimal("200"), new BigDecimal("600"), true)),
						"ABS(k.bias_pcm) BETWEEN 200 AND 600"),
				Arguments.of("range pair", List.of(range(years, Date.valueOf("1990-01-01"), Date.valueOf("1995-12-31"), false)),
						"NOT (c.year_from IS NULL AND c.year_to IS NULL) AND (c.year_from IS NULL OR c.year_from <= DATE '1995-12-31')"
								+ " AND (c.year_to IS NULL OR c.year_to >= DATE '1990-01-01')"),
				Arguments.of("range pair min", List.of(range(years, Date.valueOf("2005-01-01"), null, false)),
						"NOT (c.year_from IS NULL AND c.year_to IS NULL) AND (c.year_to IS NULL OR c.year_to >= DATE '2005-01-01')"),
				Arguments.of("range pair max", List.of(range(years, null, Date.valueOf("1970-12-31"), false)),
						"NOT (c.year_from IS NULL AND c.year_to IS NULL) AND (c.year_from IS NULL OR c.year_from <= DATE '1970-12-31')"),
				Arguments.of("percent", List.of(range(new PercentColumnAccessor("cases.enrichment"), 3, 5, false)),
						"c.enrichment BETWEEN 0.03 AND 0.05"),
				Arguments.of("list or", List.of(new ListCriteria<>(simple("calculations.code_id"), "l", "Code",
						Set.of(new CodeName(110, "MCK 2.7"), new CodeName(112, "Serpa 2")), ListCriteria.Mode.OR, false)),
						"k.code_id IN (110, 112)"),
				Arguments.of("tagged and", List.of(new ListCriteria<>(tags, "g", "Tags", Set.of(kw("benchmark"), kw("water")),
						ListCriteria.Mode.AND, false)),
						String.format(tag, "benchmark") + " AND " + String.format(tag, "water")),
				Arguments.of("tagged or", List.of(new ListCriteria<>(tags, "g", "Tags", Set.of(kw("steel"), kw("sub-critical")),
						ListCriteria.Mode.OR, false)),
						"(" + String.format(tag, "steel") + " OR " + String.format(tag, "sub-critical") + ")"),
				Arguments.of("mapper", List.of(new ListCriteria<>(new MapperColumnAccessor("cases.spectrum",
						new Object[] { kw("Thermal"), kw("Fast") }, new Object[] { "THER", "FAST" }), "m", "Spectrum",
						kw("Thermal"), ListCriteria.Mode.OR, false)),
						"c.spectrum = 'THER'"),
				Arguments.of("contains and", List.of(features(ListCriteria.Mode.AND, bothMatch, kw("Reflected"), kw("Solution"))),
						"c.features LIKE '%R%' AND c.features LIKE '%S%' AND c.approved = 1"),
				Arguments.of("contains or, no match flag", List.of(features(ListCriteria.Mode.OR, new Boolean[] { true, false },
						kw("Solution"))),
						"c.features NOT LIKE '%S%' AND c.approved = 1"),
				Arguments.of("tree", List.of(new TreeCriteria<>(new TreeColumnAccessor<DataLibrary>("calculations.lib_id"), "tr",
						"Library", Set.of(new DataLibrary(212, "JXL-4.0"), new DataLibrary(213, "JXL-5.1")), TreeCriteria.Mode.OR, false)),
						"k.lib_id IN (212, 213)"),
				Arguments.of("contains", List.of(text("cases.facility", TextOperator.CONTAINS, "rig", false)),
						"c.facility = 'Lattice Rig'"),
				Arguments.of("contains case", List.of(text("cases.title", TextOperator.CONTAINS, "uranium", true)),
						"c.title LIKE '%uranium%'"),
				Arguments.of("contains wildcard", List.of(text("cases.title", TextOperator.CONTAINS, "_", false)),
						"1 = 0"),
				Arguments.of("starts with", List.of(text("cases.case_code", TextOperator.STARTS_WITH, "heu", false)),
						"c.case_code LIKE 'HEU-%'"),
				Arguments.of("ends with", List.of(text("cases.case_code", TextOperator.ENDS_WITH, "-003", false)),
						"c.case_code LIKE '%-003'"),
				Arguments.of("equals", List.of(text("cases.facility", TextOperator.EQUALS, "solution facility", false)),
						"c.facility = 'Solution Facility'"),
				Arguments.of("combined", List.of(text("cases.title", TextOperator.CONTAINS, "lattice", false),
						range(simple("calculations.calc_value"), new BigDecimal("1.0"), null, false),
						new ListCriteria<>(simple("calculations.lib_id"), "l", "Library",
								Set.of(new DataLibrary(211, "NDL-8.0"), new DataLibrary(213, "JXL-5.1")), ListCriteria.Mode.OR, false)),
						"UPPER(c.title) LIKE '%LATTICE%' AND k.calc_value >= 1.0 AND k.lib_id IN (211, 213)"));
	}

	/**
	 * Renders each row as its column values, each followed by '/', the same shape as the expected
	 * strings; a null value renders as "null".
	 */
	private static List<String> rows(StreamingQueryResult sqr, Column... columns)
	{
		List<String> result = new ArrayList<>();
		try
		{
			for (QueryResultRow r : sqr)
			{
				StringBuilder sb = new StringBuilder();
				for (Column c : columns)
					sb.append(r.get(c)).append('/');
				result.add(sb.toString());
			}
		}
		finally
		{
			// Closes the streaming result even when iteration or r.get throws, so no query stays
			// open.
			sqr.close();
		}
		return result;
	}

	/**
	 * Rows over both levels, the cases alone (no case repeated), and the count, against the
	 * condition.
	 */
	@ParameterizedTest(name = "{0}")
	@MethodSource("queries")
	void searchAndCount(String name, List<Criteria> criteria, String condition) throws Exception
	{
		// The left outer join keeps cases with no calculation, whose calc_id comes back null,
		// unless the condition tests a k column.
		String from = " FROM cases c LEFT OUTER JOIN calculations k ON k.case_id = c.case_id WHERE " + condition;
		// Ordered by case then calculation, so the service must return rows in the same order to
		// pass.
		List<String> expected = jdbc.query("SELECT c.case_code, k.calc_id" + from + " ORDER BY c.case_id, k.calc_id",
				(rs, i) -> rs.getString(1) + "/" + rs.getObject(2) + "/");
		// DISTINCT removes the repeats the join creates per calculation. case_id is selected too
		// because the ORDER BY of a DISTINCT query must use selected columns.
		List<String> expectedCases = jdbc.query("SELECT DISTINCT c.case_id, c.case_code" + from + " ORDER BY c.case_id",
				(rs, i) -> rs.getString(2) + "/");
		// Rows ending in "/null/" are cases with no calculation. For ["A/1/", "A/2/", "B/null/"]
		// this gives 2 calculations.
		long nbCalcs = expected.stream().filter(s -> !s.endsWith("/null/")).count();

		Query query = new Query(criteria);
		QueryColumns both = new QueryColumns();
		both.addAll(List.of(col("cases.case_code"), col("calculations.calc_id")));
		// With case columns only, the service must return each matching case once.
		QueryColumns cases = new QueryColumns();
		cases.add(col("cases.case_code"));

		assertEquals(expected, rows(service.search(query, both), col("cases.case_code"), col("calculations.calc_id")));
		assertEquals(expectedCases, rows(service.search(query, cases), col("cases.case_code")));
		// The count text gives matching cases as lvl1 and calculations as lvl2.
		assertEquals("lvl1=" + expectedCases.size() + ", lvl2=" + nbCalcs, service.count(query).toString());
		// Without this guard, a condition matching nothing would let the comparisons pass
		// vacuously. Only the literal-underscore query is meant to be empty.
		if (!condition.equals("1 = 0"))
			assertFalse(expected.isEmpty(), "the condition should match some rows");
	}

	@Test
	void valuesReadAsColumnTypes() throws Exception
	{
		QueryColumns columns = new QueryColumns();
		columns.addAll(Arrays.asList(col("cases.case_id"), col("cases.title"), col("cases.enrichment"), col("cases.temperature"),
				col("cases.fissile_mass"), col("cases.year_from"), col("cases.exp_value"), col("cases.approved"),
				col("cases.evaluator_id"), col("cases.fissile_isotope"), col("cases.picture_key"), col("calculations.code_id"),
				col("calculations.lib_id"), col("calculations.calc_value")));
		// Case and calculation ids that together select exactly one row.
		Query query = new Query(List.of(new ValueCriteria(simple("cases.case_code"), "v", "Case", "LEU-LAT-001"),
				new ValueCriteria(simple("calculations.calc_id"), "v", "Calc", 1)));
		// Limit 0 does not restrict; tooManyRows uses it to count every row.
		List<QueryResultRow> rows = BufferingQueryResultImpl.buffer(service.search(query, columns), 0).getRows();
		assertEquals(1, rows.size());
		QueryResultRow r = rows.get(0);
		Units units = Units.getInstance();

		assertEquals(1, r.get(col("cases.case_id")));
		assertEquals("Low-enriched uranium lattice, configuration 1", r.get(col("cases.title")));
		// compareTo ignores scale, which BigDecimal.equals would not, so 0.0396 and 0.03960 both
		// pass.
		assertEquals(0, new BigDecimal("0.0396").compareTo((BigDecimal) r.get(col("cases.enrichment"))));
		// The stored fraction 0.0396 is shown by the column's default format as 3.96%.
		assertEquals("3.96%", col("cases.enrichment").defaultFormat(Locale.US).format(r.get(col("cases.enrichment"))));
		// Grouped, one-decimal format in a US locale.
		assertEquals("-12,345.6", col("calculations.bias_pcm").defaultFormat(Locale.US).format(-12345.6));
		assertEquals(new BigDecimalValue(new BigDecimal("293.15"), units.parseUnit("K")), r.get(col("cases.temperature")));
		assertEquals(new BigDecimalValue(new BigDecimal("3.659"), units.parseUnit("kg")), r.get(col("cases.fissile_mass")));
		// Compares milliseconds, so the test does not depend on which Date subclass the service
		// returns.
		assertEquals(Date.valueOf("1996-01-01").getTime(), ((java.util.Date) r.get(col("cases.year_from"))).getTime());
		// The value and the uncertainty both carry the dimensionless unit parsed from an empty
		// symbol.
		assertEquals(new DataValue(new BigDecimalValue(new BigDecimal("0.99829"), units.parseUnit("")),
				new BigDecimalValue(new BigDecimal("0.0011"), units.parseUnit("")), null), r.get(col("cases.exp_value")));
		assertEquals(Boolean.TRUE, r.get(col("cases.approved")));
		assertTrue(r.get(col("cases.evaluator_id")) instanceof Evaluator);
		assertEquals("B. Okafor", ((Evaluator) r.get(col("cases.evaluator_id"))).getDescr());
		assertEquals("U235", ((Isotope) r.get(col("cases.fissile_isotope"))).getLabel());
		assertEquals(new CasesPictureLink(new CasesPictureId("LEU-LAT-001", PicFormat.PNG)), r.get(col("cases.picture_key")));
		assertTrue(r.get(col("calculations.code_id")) instanceof CodeName);
		assertTrue(r.get(col("calculations.lib_id")) instanceof DataLibrary);
		assertTrue(r.get(col("calculations.calc_value")) instanceof DataValue);

		// Masses above 100 are stored in grams, and keep their unit
		Query grams = new Query(range(simple("cases.fissile_mass"), new BigDecimal("100"), null, false));
		// Only the mass column, so each rendered row is just the mass followed by '/'.
		QueryColumns mass = new QueryColumns();
		mass.add(col("cases.fissile_mass"));
		List<String> masses = rows(service.search(grams, mass), col("cases.fissile_mass"));
		// Without at least one row, the suffix loop below would check nothing.
		assertFalse(masses.isEmpty());
		for (String m : masses)
			assertTrue(m.endsWith(" g/"), m);
	}

	@Test
	void tooManyRows() throws Exception
	{
		QueryColumns columns = new QueryColumns();
		columns.add(col("calculations.calc_value"));
		// Unlimited buffering gives the true row count, used as the limit boundary below.
		int nbRows = BufferingQueryResultImpl.buffer(service.search(Query.WHOLE_DB, columns), 0).getRows().size();
		assertEquals("lvl1=30, lvl2=92", service.count(Query.WHOLE_DB).toString());
		// A limit one below the row count must throw.
		TooManyResultRowsException e = assertThrows(TooManyResultRowsException.class,
				() -> BufferingQueryResultImpl.buffer(service.search(Query.WHOLE_DB, columns), nbRows - 1));
		// The exception carries the limit it was given.
		assertEquals(nbRows - 1, e.getLimitNbRows());
		// A limit equal to the row count passes, so the limit is inclusive.
		assertEquals(nbRows,
				BufferingQueryResultImpl.buffer(service.search(Query.WHOLE_DB, columns), nbRows).getRows().size());
	}
}
