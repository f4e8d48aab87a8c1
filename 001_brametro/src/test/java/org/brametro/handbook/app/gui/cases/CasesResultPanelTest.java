/*
 * Two checks of the Cases result view. The first builds an in-memory H2 database in Oracle mode
 * and fills it through CasesDatabase.create. It searches it through CasesThemeService with an
 * exp_value >= 0.999 range and every column the panel's chooser offers, then hands the streamed
 * result to CasesResultPanel. The panel's buffered result is then compared with per-spectrum
 * counts taken straight from SQL, and its rows are checked to follow case_id order. The second
 * check feeds ParPlotFilterModel a column that mixes kg and g, and builds a filter panel over an
 * empty model.
 */
package org.brametro.handbook.app.gui.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;
import org.brametro.handbook.app.gui.result.JParplotFilterPanel;
import org.brametro.handbook.app.gui.result.ParPlotFilterModel;
import org.brametro.handbook.cases.CasesDatabase;
import org.brametro.handbook.cases.CasesLookupsService;
import org.brametro.handbook.cases.CasesThemeService;
import org.brametro.handbook.domain.search.BufferingQueryResult;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.RangeCriteria;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.schema.Column;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Units;
import org.brametro.settings.Settings;
import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class CasesResultPanelTest {

	/**
	 * A search of the sample database, with the result panel's columns as the theme panel asks
	 * them, reaches the panel pivoted by library and counted per spectrum: all the matching cases,
	 * and the approved ones, each count in its own column.
	 */
	@Test
	void searchResultPivotedAndCounted() throws Exception {
		// The handler is a static field; this override turns any error the panel reports into an
		// AssertionError, so it fails the test.
		HandbookErrorHandler.errorHandler = new HandbookErrorHandler("test") {
			@Override
			public void catchError(Throwable t) {
				throw new AssertionError(t);
			}
		};
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between pool connections until
		// dispose at the end; MODE=Oracle turns on H2's Oracle compatibility.
		JdbcConnectionPool dataSource = JdbcConnectionPool.create("jdbc:h2:mem:casesresultpanel;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
		CasesDatabase.create(dataSource);
		CasesLookupsService lookups = new CasesLookupsService();
		lookups.setDatasource(dataSource);
		// The theme service searches through the panel's SCHEMA with these lookups; both services
		// need the datasource before the search.
		CasesThemeService themeService = new CasesThemeService(CasesThemePanel.SCHEMA, lookups);
		themeService.setDatasource(dataSource);

		CasesResultPanel panel = new CasesResultPanel(null, "org.brametro.handbook.app.messages",
				new Settings(new File("target/absent-settings.properties"), "/org/brametro/handbook/app/settings-defaults.properties"));
		// The query asks for the union of every column group the panel offers, so the result holds
		// the library and count inputs that the pivot needs.
		QueryColumns columns = new QueryColumns();
		for (ColumnsChooserColumns ccc : panel.getResultColumns()) {
			columns.addAll(ccc.getColumnsIds());
		}
		// Lower bound 0.999 and a null upper bound: the same filter as the SQL check below,
		// exp_value >= 0.999.
		Query query = new Query(Collections.singletonList(new RangeCriteria<BigDecimal>(
				new PairColumnAccessor("cases.exp_value"), "exp_value", "Measured k-eff", new BigDecimal("0.999"), null)));
		StreamingQueryResult sqr = themeService.search(query, columns);
		// The rows are read after the stream is closed, so they come from the panel's buffered
		// copy; finally closes the stream even if setQueryResult throws.
		try {
			panel.setQueryResult(query, sqr);
		} finally {
			sqr.close();
		}

		BufferingQueryResult result = panel.getCurrentQueryResult();
		List<String> ids = new ArrayList<String>();
		for (Column c : result.getColumns()) {
			ids.add(c.getId());
		}
		// Pivoting by library replaces lib_id with one value column per library, whose id carries
		// the library name in braces.
		assertTrue(ids.contains("calc_value{NDL-7.0}"), ids.toString());
		assertFalse(ids.contains("lib_id"), ids.toString());
		Column count = columnById(result, "MATCHING_CASES_1");
		Column countApproved = columnById(result, "MATCHING_CASES_2");

		// Maps each spectrum to [matching cases, approved cases], computed in SQL under the same
		// filter, as the reference for the two count columns.
		Map<String, List<Integer>> expected = new HashMap<String, List<Integer>>();
		new JdbcTemplate(dataSource).query("SELECT spectrum, COUNT(*), SUM(approved) FROM cases WHERE exp_value >= 0.999 GROUP BY spectrum",
				rs -> {
					expected.put(rs.getString(1), List.of(rs.getInt(2), rs.getInt(3)));
				});
		Column spectrum = CasesThemePanel.SCHEMA.getColumn("cases.spectrum");
		// grouped and pivoted, the rows keep the query's order, by case id
		List<String> codesById = new JdbcTemplate(dataSource).queryForList("SELECT case_code FROM cases ORDER BY case_id", String.class);
		// Starts at -1 so the first row passes; the check uses >= so that several rows of the same
		// case are allowed.
		int lastCase = -1;
		assertFalse(result.getRows().isEmpty());
		for (QueryResultRow row : result.getRows()) {
			// Each row carries its spectrum's totals, not counts for the row alone.
			assertEquals(expected.get(row.get(spectrum)), List.of(row.get(count), row.get(countApproved)));
			int caseIndex = codesById.indexOf(row.get(CasesThemePanel.SCHEMA.getColumn("cases.case_code")));
			assertTrue(caseIndex >= lastCase, row.toString());
			lastCase = caseIndex;
		}
		dataSource.dispose();
	}

	/**
	 * The parallel plot reads a column that mixes kg and g in one unit, that of its first value.
	 */
	@Test
	void parallelPlotAxisInOneUnit() {
		// Row 0 is 3.659 kg and row 1 is 1469.4 g. The axis takes the first row's unit, kg, so row
		// 1 reads 1469.4 / 1000 = 1.4694.
		Units units = Units.getInstance();
		DefaultTableModel table = new DefaultTableModel(new Object[][] {
				{ new BigDecimalValue(new BigDecimal("3.659"), units.parseUnit("kg")), 1 },
				{ new BigDecimalValue(new BigDecimal("1469.4"), units.parseUnit("g")), 2 } }, new Object[] { "Fissile mass", "No" }) {
			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? BigDecimalValue.class : Integer.class;
			}
		};
		ParPlotFilterModel model = new ParPlotFilterModel();
		model.setResultsTableModel(table, Collections.emptySet());
		assertEquals(1.4694, (Double) model.buildParPlotModel().getValueAt(1, 0), 1e-9);

		// a result with no numeric column offers no column to check
		new JParplotFilterPanel(null, new ParPlotFilterModel()).updateChoicePanel();
	}

	private static Column columnById(BufferingQueryResult result, String id) {
		for (Column c : result.getColumns()) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		throw new AssertionError("No column " + id);
	}
}
