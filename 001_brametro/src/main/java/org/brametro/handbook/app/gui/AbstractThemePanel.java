/*
 * Runs one theme's search workflow inside a card layout: a search card collects criteria, and a
 * result card shows query results. Subclasses supply the service and the two panels; launchSearch
 * turns the criteria and chosen columns into a query, passes the streamed result to the result
 * panel and switches cards. Property change events link the panels, so criteria or column changes
 * reach the query panel and the result counter. The result panel's Save As action is registered
 * under the key AbstractMainFrame looks up, and it is enabled only while the result card shows.
 */
package org.brametro.handbook.app.gui;

import java.awt.CardLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.brametro.handbook.Versions;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.result.AbstractThemeResultPanel;
import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;
import org.brametro.handbook.app.gui.search.AbstractThemeSearchPanel;
import org.brametro.handbook.app.gui.search.ResultCounter;
import org.brametro.handbook.app.gui.search.TooManyResultRowsExceptionDialog;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryCount;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.search.TooManyResultRowsException;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.service.ThemeService;
import org.brametro.tools.Pair;

public abstract class AbstractThemePanel<ConnImpl extends DBConnection> extends HandbookMainFramePanel {

	private static final String CARD_SEARCH_PANEL = "SearchPanel";
	private static final String CARD_RESULT_PANEL = "ResultPanel";

	private CardLayout cardLayout;
	private AbstractThemeSearchPanel<ConnImpl> searchPanel;
	private AbstractThemeResultPanel resultPanel;

	private final Versions versions;

	/**
	 * Listens to criteriaList changes, as registered in initialize.
	 */
	private final ResultCounter resultCounter;

	public AbstractThemePanel(StatusBarInterface statusBarInterface, Versions versions) {
		super(statusBarInterface);
		this.versions = versions;
		this.resultCounter = new ResultCounter(this);
		// initialize calls buildSearchPanel and buildResultPanel here, while the subclass
		// constructor has not yet run.
		initialize();
	}

	public Versions getVersions() {
		return this.versions;
	}

	public abstract ThemeService getThemeService();

	protected abstract AbstractThemeSearchPanel<ConnImpl> buildSearchPanel();

	protected abstract AbstractThemeResultPanel buildResultPanel();

	/**
	 * @see org.brametro.handbook.app.gui.HandbookMainFramePanel#storeSettings()
	 */
	public void storeSettings() {
		// Either panel is null if initialize failed before building it.
		if (this.searchPanel != null) {
			this.searchPanel.storeSettings();
		}
		if (this.resultPanel != null) {
			this.resultPanel.storeSettings();
		}
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		try {
			setLayout(getCardLayout());
			// CardLayout shows the first card added, so the panel opens on the search card.
			add(getSearchPanel(), CARD_SEARCH_PANEL);
			add(getResultPanel(), CARD_RESULT_PANEL);

			// add listener to search panel
			getSearchPanel().addPropertyChangeListener(AbstractThemeSearchPanel.PROPERTY_CRITERIALIST, getSearchPanel().getQueryPanel());
			// Criteria changes notify the query panel and the result counter; result column
			// changes from the result panel also notify the query panel.
			getResultPanel().addPropertyChangeListener(AbstractThemeResultPanel.PROPERTY_RESULTCOLUMNS, getSearchPanel().getQueryPanel());
			getSearchPanel().addPropertyChangeListener(AbstractThemeSearchPanel.PROPERTY_CRITERIALIST, this.resultCounter);

			// Key mappings
			InputMap im = getInputMap();
			ActionMap am = getActionMap();

			// map ACTION_FILE_SAVE_AS
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), AbstractMainFrame.ACTION_FILE_SAVE_AS);
			// The frame's File > Save As finds this entry under ACTION_FILE_SAVE_AS in the panel's
			// ActionMap.
			am.put(AbstractMainFrame.ACTION_FILE_SAVE_AS, getResultPanel().getSaveAsAction());

		} catch (Throwable t) {
			// A failure here is reported, and the panel stays partly built.
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * This method initializes cardLayout
	 *
	 * @return java.awt.CardLayout
	 */
	private CardLayout getCardLayout() {
		if (this.cardLayout == null) {
			this.cardLayout = new CardLayout();
		}
		return this.cardLayout;
	}

	/**
	 * This method initializes searchPanel
	 *
	 * @return org.brametro.handbook.app.gui.search.AbstractThemeSearchPanel
	 */
	public AbstractThemeSearchPanel<ConnImpl> getSearchPanel() {
		if (this.searchPanel == null) {
			this.searchPanel = buildSearchPanel();
		}
		return this.searchPanel;
	}

	/**
	 * This method initializes resultPanel
	 *
	 * @return org.brametro.handbook.app.gui.result.AbstractThemeResultPanel
	 */
	public AbstractThemeResultPanel getResultPanel() {
		if (this.resultPanel == null) {
			this.resultPanel = buildResultPanel();
		}
		return this.resultPanel;
	}

	/**
	 * CardLayout control
	 */
	public void showSearchPanel() {
		getCardLayout().show(this, CARD_SEARCH_PANEL);
		// Disabling the action also makes the frame's Save As warn "Nothing can be saved".
		getResultPanel().getSaveAsAction().setEnabled(false);
	}

	/**
	 * CardLayout control
	 */
	public void showResultPanel() {
		getCardLayout().show(this, CARD_RESULT_PANEL);
		getResultPanel().getSaveAsAction().setEnabled(true);
	}

	/**
	 * Launch search
	 */
	public void launchSearch() {
		// Declared outside the try block so the finally clause can close it on every path.
		StreamingQueryResult sqr = null;
		try {
			// Get current criteria
			List<Criteria> criteriaList = getSearchPanel().getCriteriaList();

			// Prepare Query object with criteria
			Query query = new Query(criteriaList);

			// Get user selected columns
			List<ColumnsChooserColumns> selectedColumns = getResultPanel().getResultColumns();

			// Prepare columns to be selected in the query
			QueryColumns columns = new QueryColumns();
			// Several column choosers may share a column; the contains check adds each one once,
			// e.g. {c1,c2} and {c2,c3} give c1, c2, c3.
			for (ColumnsChooserColumns ccc: selectedColumns) {
				for (Column c: ccc.getColumnsIds()) {
					if (!columns.contains(c)) {
						columns.add(c);
					}
				}
			}

			// Execute query
			ThemeService themeService = getThemeService();
			// The result is closed in the finally clause once setQueryResult returns, so the
			// result panel must read what it needs during that call.
			sqr = themeService.search(query, columns);

			// Assign result set to result panel
			getResultPanel().setQueryResult(query, sqr);

			// Switch to result panel
			showResultPanel();

			// Adds query to history
			getSearchPanel().getQueryPanel().historyAddQuery(query);

		} catch (TooManyResultRowsException e) {
			// The card switch and history entry below are skipped, so the search card stays in
			// view.
			TooManyResultRowsExceptionDialog.show(this, e);
			return;
		} catch (Exception e) {
			HandbookErrorHandler.errorHandler.catchError(e);
			return;
		} finally {
			if (sqr != null) {
				sqr.close();
			}
		}
	}

	protected abstract Pair<String, String> getCountLevel1Labels();

	protected abstract Pair<String, String> getCountLevel2Labels();

	/**
	 * Launch count
	 */
	public void launchCount(Query query) {
		this.statusBarInterface.setStatusBarMessage("Counting...");
		try {
			ThemeService themeService = getThemeService();
			QueryCount countResult = themeService.count(query);
			this.statusBarInterface.setStatusBarMessage(countResult.toString(getCountLevel1Labels(), getCountLevel2Labels()));
		} catch (Exception e) {
			// A single space blanks the status text after a failed count.
			this.statusBarInterface.setStatusBarMessage(" ");
			HandbookErrorHandler.errorHandler.catchError(e);
		}
	}

}
