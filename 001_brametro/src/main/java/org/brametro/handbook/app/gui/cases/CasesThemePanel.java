/*
 * Cases theme tab: gives the tab title, builds the CasesSearchPanel and CasesResultPanel, and
 * names the two count levels, cases and calculations. The theme service always comes from the
 * connection manager's current connection. The static SCHEMA and distinctValues are shared with
 * the search and plot panels, which read column lookups through them.
 */
package org.brametro.handbook.app.gui.cases;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.result.AbstractThemeResultPanel;
import org.brametro.handbook.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.service.ThemeService;
import org.brametro.tools.Pair;

/**
 * The main frame tab of the Cases theme: search the cases and their calculations, and show the
 * results.
 */
public class CasesThemePanel extends AbstractThemePanel<HandbookDBConnection> {

	/**
	 * The theme's schema, shared by the panels of the Cases theme.
	 */
	public static final CasesSchema SCHEMA = new CasesSchema();

	public CasesThemePanel(StatusBarInterface statusBarInterface) {
		super(statusBarInterface, HandbookApplication.getVersions());
	}

	@Override
	public String getHandbookTabTitle() {
		return "Cases";
	}

	@Override
	public ThemeService getThemeService() {
		// Read from the current connection at each call, so a switched connection is used at once.
		return HandbookApplication.getConnectionManager().getCurrentConnection().getThemeService();
	}

	@Override
	protected AbstractThemeSearchPanel<HandbookDBConnection> buildSearchPanel() {
		return new CasesSearchPanel(this, HandbookApplication.getConnectionManager());
	}

	@Override
	protected AbstractThemeResultPanel buildResultPanel() {
		return new CasesResultPanel(this, HandbookApplication.getMessagesBundleName(), HandbookApplication.getSettings());
	}

	@Override
	protected Pair<String, String> getCountLevel1Labels() {
		// Singular and plural labels of the first count level, cases; the second level counts
		// calculations.
		return new Pair<String, String>("case", "cases");
	}

	@Override
	protected Pair<String, String> getCountLevel2Labels() {
		return new Pair<String, String>("calculation", "calculations");
	}

	/**
	 * @return for each column, the sorted non-null values it holds in the whole database
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<SortedSet<T>> distinctValues(ThemeService themeService, String... columnPaths) throws Exception {
		// One query reads all the columns; each column gets its own set in the same position as
		// its path.
		QueryColumns columns = new QueryColumns();
		List<SortedSet<T>> r = new ArrayList<SortedSet<T>>(columnPaths.length);
		for (String path : columnPaths) {
			columns.add(SCHEMA.getColumn(path));
			// A TreeSet sorts by natural order and drops duplicates, so the values must be
			// Comparable; rows (A, null) and (A, B) give the sets {A} and {B}.
			r.add(new TreeSet<T>());
		}
		StreamingQueryResult sqr = themeService.search(Query.WHOLE_DB, columns);
		try {
			for (QueryResultRow row : sqr) {
				for (int i = 0; i < columns.size(); i++) {
					// The cast is unchecked, so T is whatever type the caller asks for.
					T value = (T) row.get(columns.get(i));
					if (value != null) {
						r.get(i).add(value);
					}
				}
			}
		} finally {
			// Closing in finally releases the streaming result even when reading fails.
			sqr.close();
		}
		return r;
	}

}
