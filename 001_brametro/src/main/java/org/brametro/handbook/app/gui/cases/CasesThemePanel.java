package org.brametro.handbook.app.gui.cases;

import org.brametro.handbook.app.HandbookApplication;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.app.gui.StatusBarInterface;
import org.brametro.handbook.app.gui.result.AbstractThemeResultPanel;
import org.brametro.handbook.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.handbook.cases.CasesSchema;
import org.brametro.handbook.connection.HandbookDBConnection;
import org.brametro.handbook.service.ThemeService;
import org.brametro.tools.Pair;

/**
 * The main frame tab of the Cases theme: search the cases and their calculations, and show the
 * results.
 */
public class CasesThemePanel extends AbstractThemePanel<HandbookDBConnection> {

	/**
	 * The theme's schema, shared by the search and result panels.
	 */
	static final CasesSchema SCHEMA = new CasesSchema();

	public CasesThemePanel(StatusBarInterface statusBarInterface) {
		super(statusBarInterface, HandbookApplication.getVersions());
	}

	@Override
	public String getHandbookTabTitle() {
		return "Cases";
	}

	@Override
	public ThemeService getThemeService() {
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
		return new Pair<String, String>("case", "cases");
	}

	@Override
	protected Pair<String, String> getCountLevel2Labels() {
		return new Pair<String, String>("calculation", "calculations");
	}

}
