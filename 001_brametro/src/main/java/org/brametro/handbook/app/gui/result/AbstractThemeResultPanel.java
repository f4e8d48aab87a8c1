/*
 * Builds and drives the results area of one search theme. It offers a toolbar of view buttons, a
 * column chooser, and two levels of card panels that switch between flat, hierarchical, plot,
 * parallel-plot and subclass-supplied views. Construction flattens the subclass's column-chooser
 * tree and builds a per-column formatter map. initialize() then picks the result columns, from
 * always-selected nodes plus saved settings or the subclass defaults, and builds every component
 * lazily through its getter. setQueryResult buffers a result and wraps it in grouping, pivot and
 * count layers. It then feeds one shared row filter to all the views. View choices and selected
 * columns are written to Settings, so the next session can restore them.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.app.gui.HighlightButton;
import org.brametro.handbook.app.gui.QueryResultTableModel;
import org.brametro.handbook.app.gui.search.QueryTootipGenerator;
import org.brametro.handbook.domain.FileLink;
import org.brametro.handbook.domain.HandbookColumnsLabels;
import org.brametro.handbook.domain.search.BufferingQueryResult;
import org.brametro.handbook.domain.search.BufferingQueryResultImpl;
import org.brametro.handbook.domain.search.CountQueryResult;
import org.brametro.handbook.domain.search.CountQueryResult.ColumnsCountAdapter;
import org.brametro.handbook.domain.search.GroupedQueryResult;
import org.brametro.handbook.domain.search.PivotColumn;
import org.brametro.handbook.domain.search.PivotColumnSet;
import org.brametro.handbook.domain.search.PivotQueryResult;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryResult;
import org.brametro.handbook.domain.search.TooManyResultRowsException;
import org.brametro.handbook.schema.AbstractTable;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.schema.Schema;
import org.brametro.settings.Settings;
import org.brametro.tools.ClipboardRenderer;
import org.brametro.tools.table.TableFilter;
import org.brametro.tools.table.TableFilter.HideRowsFilter;
import org.brametro.tools.table.TableModelHierachical;

/**
 * Contains the results views toolbar at the top
 * and the views cards below; the results card shows a columns chooser pane on the left
 * and the results views cards in the middle.
 */
public abstract class AbstractThemeResultPanel extends JPanel {

	private static final Logger logger = Logger.getLogger(AbstractThemeResultPanel.class);


	/**
	 * Shared percent format with one decimal and US symbols, so the decimal mark is always a point
	 * whatever the default locale, e.g. 0.1234 becomes "12.3%".
	 */
	protected static final DecimalFormat formatPercent = new DecimalFormat("0.0%", new DecimalFormatSymbols(Locale.US));



	/** Name of the resource bundle holding the panel messages
	 */
	private final String         messagesResource;

	/**
	 * Key looked up in the messagesResource bundle; its value is HTML, rendered on the
	 * empty-results card.
	 */
	private static final String MESSAGE_NO_RESULTS = "noresults.message";



	/**
	 * Formats a date as its year only, so evaluation dates are shown as "yyyy".
	 */
	protected final DateFormat   formatEvalDates   = new SimpleDateFormat("yyyy");


	/**
	 * Classpath resource paths passed to setButtonIcon; the leading slash makes Class.getResource
	 * resolve them from the classpath root rather than this class's package.
	 */
	private static final String ICON_SEARCH_REFINE = "/images/funnel--plus.png";
	private static final String ICON_SEARCH_NEW    = "/images/arrow-return-180-left-green.png";
	private static final String ICON_SPLIT_FLAT    = "/images/results_f.gif";
	private static final String ICON_SPLIT_HORIZONTAL    = "/images/results_h.gif";
	private static final String ICON_SPLIT_VERTICAL    = "/images/results_v.gif";
	private static final String ICON_PLOTS    = "/images/results_plots.gif";
	private static final String ICON_PAR_PLOTS    = "/images/results_parplots.gif";


	/**
	 * Couples a subclass panel with the card name it is registered under in jPanelViews and the
	 * label of the toolbar toggle that shows it. The toolbar and the views panel each call
	 * getCustomViews separately, and only the card name links the button to its panel, so card
	 * names must be unique and differ from "Results".
	 */
	protected static class CustomView {
		private final JPanel jPanel;
		private final String cardName;
		private final String buttonLabel;

		public CustomView(final JPanel panel, final String cardName, final String buttonLabel) {
			super();
			this.jPanel = panel;
			this.cardName = cardName;
			this.buttonLabel = buttonLabel;
		}

		public JPanel getJPanel() {
			return this.jPanel;
		}

		public String getCardName() {
			return this.cardName;
		}

		public String getButtonLabel() {
			return this.buttonLabel;
		}

	}





	//------------------------------------------------------------------
	//  Event Listener
	//------------------------------------------------------------------

	private class EventHandler implements ActionListener {

		/**
		 * Dispatches by comparing the event source with each lazily created button; the getters
		 * return the existing instances here. Custom-view toggles are also registered but match no
		 * branch, so their own AbstractAction does their work.
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonRefineSearch())) {
				AbstractThemeResultPanel.this.onButtonRefineSearch();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonNewSearch())) {
				AbstractThemeResultPanel.this.onButtonNewSearch();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonViewHierarchicalHorizontal())) {
				AbstractThemeResultPanel.this.onButtonViewHierarchicalHorizontal();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonViewHierarchicalVertical())) {
				AbstractThemeResultPanel.this.onButtonViewHierarchicalVertical();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonViewFlat())) {
				AbstractThemeResultPanel.this.onButtonViewFlat();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonViewPlot())) {
				AbstractThemeResultPanel.this.onButtonViewPlot();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonViewParPlot())) {
				AbstractThemeResultPanel.this.onButtonViewParPlot();
			} else if (e.getSource().equals(AbstractThemeResultPanel.this.getJButtonSelectColumns())) {
				AbstractThemeResultPanel.this.onButtonSelectColumns();
			}
		}

	}

	/**
	 * One listener instance is shared by every toolbar button, both built-in and custom.
	 */
	private final EventHandler eventHandler = new EventHandler();

	/**
	 * Owning theme panel, used to switch back to the search panel and to read the application name
	 * for dialogs.
	 */
	private final AbstractThemePanel<?> themePanel;
	private final Settings settings;

	//------------------------------------------------------------------
	//  Instance variables
	//------------------------------------------------------------------

	private Action         actionSaveAs;

	/**
	 * Toolbar and button fields stay null until their getters run; code should go through the
	 * getters rather than reading these fields directly.
	 */
	private JToolBar             jToolbarResultViews;
	private JButton              jButtonRefineSearch;
	private JButton              jButtonNewSearch;
	private JToggleButton        jButtonViewHierarchicalHorizontal;
	private JToggleButton        jButtonViewHierarchicalVertical;
	private JToggleButton        jButtonViewFlat;
	private JToggleButton        jButtonViewPlot;
	private JToggleButton        jButtonViewParPlot;
	private JToggleButton        jButtonSelectColumns;
	private ButtonGroup          buttonGroupViews;
	/**
	 * Filled while the toolbar is built, so setQueryResult can enable or disable the custom-view
	 * toggles together with the built-in ones.
	 */
	private List<JToggleButton>  jToggleButtonCustomViews;

	/**
	 * Outer card level: the "Results" card plus one card per custom view.
	 */
	private JPanel               jPanelViews;
	private CardLayout           cardLayoutViews;
	private static final String  CARD_RESULTS                    = "Results";
	private JPanel               jPanelViewResults;
	/**
	 * Inner card level inside the Results card: NoResults, Hierarchical, Flat, Plot and ParPlot.
	 * Except NoResults, these names are also the values persisted under "last_result_view.card",
	 * so renaming one orphans saved settings.
	 */
	private JPanel               jPanelViewResultsCards;
	private CardLayout           cardLayoutViewResults;
	private static final String  CARD_RESULTS_EMPTY              = "NoResults";
	private static final String  CARD_RESULTS_TABLES_HIERARCHICAL = "Hierarchical";
	private static final String  CARD_RESULTS_TABLE_FLAT         = "Flat";
	private static final String  CARD_RESULTS_PLOT               = "Plot";
	private static final String  CARD_RESULTS_PAR_PLOT           = "ParPlot";
	private JResultViewHierarchical resultViewHierarchical;
	private JResultViewFlat      resultViewFlat;
	private JResultViewPlot      resultViewPlot;
	private JResultViewParPlot   resultViewParPlot;
	private JPanel               jPanelNoResults;
	private ColumnsChooserPanel  columnsChooserPanel;
	/**
	 * Every chooser node in depth-first order, parents before children, fixed at construction; it
	 * is used to find always-selected nodes, resolve saved ids and collect formatters.
	 */
	private final List<ColumnsChooserColumns> columnsChooserAllColumns;
	/**
	 * Formatter per underlying column, built once in the constructor; getFormats reads it for each
	 * new result.
	 */
	private final Map<Column, Format>         resultColumnsFormaters;
	public static final String   PROPERTY_RESULTCOLUMNS = "resultColumns";
	/**
	 * Current selection, in display order; always-selected nodes are placed first by initialize
	 * and clearResultColumns.
	 */
	private List<ColumnsChooserColumns>       resultColumns;
	/**
	 * After setQueryResult this is the outermost wrapping layer (count, pivot or grouped) over the
	 * buffered rows, not the raw buffer.
	 */
	private BufferingQueryResult              queryResult;
	private QueryResultTableModel        model;
	/**
	 * Filter over the current table model, shared by all views; replaced on each non-empty result.
	 */
	private TableFilter filter;
	/**
	 * Accumulated hidden-rows filter; hideRows chains a new one onto it, and showAllRows resets
	 * it.
	 */
	private HideRowsFilter hideRowsFilter;


	/**
	 * Order matters: the formatter map reads columnsChooserAllColumns, and initialize reads both.
	 * These abstract hooks run during the superclass constructor, before subclass field
	 * initializers, so subclass implementations see their own fields at default values.
	 */
	public AbstractThemeResultPanel(final AbstractThemePanel<?> themePanel, final String messagesResource, final Settings settings) {
		super();
		this.themePanel = themePanel;
		this.messagesResource = messagesResource;
		this.settings = settings;
		this.columnsChooserAllColumns = this.collectColumnsChooserColumns();
		this.resultColumnsFormaters = this.collectResultColumnsFormaters();
		this.initialize();
	}

	public AbstractThemePanel<?> getThemePanel() {
		return this.themePanel;
	}

	public Settings getSettings() {
		return this.settings;
	}

	/**
	 * A view is still null only if its getter never ran, for example when initialize failed before
	 * building the result cards.
	 */
	public void storeSettings() {
		if (this.resultViewHierarchical != null) {
			this.resultViewHierarchical.storeSettings();
		}
		if (this.resultViewFlat != null) {
			this.resultViewFlat.storeSettings();
		}
		if (this.resultViewPlot != null) {
			this.resultViewPlot.storeSettings();
		}
		if (this.resultViewParPlot != null) {
			this.resultViewParPlot.storeSettings();
		}
	}

	public List<ColumnsChooserColumns> getResultColumns() {
		return this.resultColumns;
	}

	public void setResultColumns(final List<ColumnsChooserColumns> newResultColumns) {
		// Null-safe equality check. List.equals compares element by element in order, so the same
		// columns in a different order count as a change, fire the event and are saved.
		if (newResultColumns == null?this.resultColumns == null:newResultColumns.equals(this.resultColumns)) {
			return;
		}
		final List<ColumnsChooserColumns> oldResultColumns = this.resultColumns;
		this.resultColumns = newResultColumns;
		// The property event fires before the chooser and settings are updated, so listeners see
		// the new list before it is persisted.
		this.firePropertyChange(PROPERTY_RESULTCOLUMNS, oldResultColumns, newResultColumns);
		this.columnsChooserPanel.setSelectedColumns(this.resultColumns);

		// Ids are stored under "results.selected_columns.<settingsId>", the same key
		// restoreSelectedColumns reads, and save() writes them at once.
		final List<String> selectedColumnsIds = new ArrayList<String>(this.resultColumns.size());
		for (final ColumnsChooserColumns rc : this.resultColumns) {
			selectedColumnsIds.add(rc.getId());
		}
		this.settings.setStringList("results.selected_columns."+this.getSettingsId(), selectedColumnsIds);

		this.settings.save();
	}

	public void removeResultColumns(final List<ColumnsChooserColumns> columnsToRemove) {
		// Works on a copy so that setResultColumns sees a list differing from the current one;
		// removeAll drops every occurrence of each given column.
		final List<ColumnsChooserColumns> newResultColumns = new ArrayList<ColumnsChooserColumns>(this.resultColumns);
		newResultColumns.removeAll(columnsToRemove);
		this.setResultColumns(newResultColumns);
	}


	/**
	 * Resets to always-selected nodes followed by the subclass defaults, ignoring saved settings;
	 * setResultColumns then persists this reset. Example: always-selected [A] and defaults [A, B]
	 * give [A, B], with no duplicate A.
	 */
	public void clearResultColumns() {
		final List<ColumnsChooserColumns> newResultColumns = new ArrayList<ColumnsChooserColumns>();
		for (final ColumnsChooserColumns c : this.columnsChooserAllColumns) {
			if (c.isAlwaysSelected()) {
				newResultColumns.add(c);
			}
		}
		for (final ColumnsChooserColumns c : this.initialResultColumns()) {
			if (!newResultColumns.contains(c)) {
				newResultColumns.add(c);
			}
		}
		this.setResultColumns(newResultColumns);
	}

	protected abstract HandbookColumnsLabels getColumnsLabels();

	protected String getColumnLabel(final String columnPath) {
		return this.getColumnsLabels().getLabel(columnPath);
	}

	private List<String> getLabels(final List<Column> columns) {
		final List<String> result = new ArrayList<String>(columns.size());
		for (final Column c : columns) {
			result.add(this.getColumnsLabels().getLabel(c.getColumnPath()));
		}
		return result;
	}

	/**
	 * Default only logs at error level and opens nothing.
	 */
	protected void openLink(final FileLink<?> link) {
		logger.error("Open link not implemented for ["+link+"] ("+link.getClass().getName()+")");
	}


	//------------------------------------------------------------------
	//  Initialize
	//------------------------------------------------------------------
	/**
	 * Initialize this panel
	 */
	public void initialize() {
		// resultColumns must be filled before the toolbar is built, because building the Select
		// button creates the column chooser and passes it this list.
		try {
			this.jToggleButtonCustomViews = new ArrayList<JToggleButton>();
			this.resultColumns = new ArrayList<ColumnsChooserColumns>();

			// Always-selected nodes go first, so they head the list even when settings restore
			// others.
			for (final ColumnsChooserColumns c : this.columnsChooserAllColumns) {
				if (c.isAlwaysSelected()) {
					this.resultColumns.add(c);
				}
			}
			// restoreSelectedColumns returns true whenever the settings key exists, even if none
			// of its ids resolve; the defaults are then skipped, and only always-selected nodes
			// remain.
			if (!this.restoreSelectedColumns()) {
				for (final ColumnsChooserColumns c : this.initialResultColumns()) {
					if (!this.resultColumns.contains(c)) {
						this.resultColumns.add(c);
					}
				}
			}

			this.setLayout(new BorderLayout());
			this.add(this.getJToolbarResultViews(), BorderLayout.NORTH);
			this.add(this.getJPanelViews(), BorderLayout.CENTER);

			// Expansion is done after the chooser is inside the panel hierarchy.
			this.getColumnsChooserPanel().expandSelectedNodes();
			// Shows the view saved in settings, selecting the matching toggle; with no saved view
			// the flat view is chosen.
			this.restoreLastResultView();
		} catch (final Throwable t) {
			// Any failure is handed to the global handler, and the panel may remain partly built.
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Roots of the column-chooser tree; it is called from the constructor, so it runs before
	 * subclass fields are set.
	 */
	public abstract List<ColumnsChooserColumns> getColumns();


	/**
	 * Default selection, used when no saved selection exists and by clearResultColumns.
	 */
	protected abstract List<ColumnsChooserColumns> initialResultColumns();


	/**
	 * Tells whether the table goes on the first level of the hierarchical view
	 * (the others go on the second level)
	 */
	protected abstract boolean isLevel1Table(AbstractTable table);

	protected boolean isColumnChooserTreeInitiallyExpanded() {
		return true;
	}

	/**
	 * These hooks are read by setQueryResult on every new result, applied in order: grouping, then
	 * pivoting, then counting.
	 */
	protected abstract List<Column>                 getColumnsToGroup();
	protected abstract List<PivotColumnSet>         getColumnsToPivot();
	protected abstract List<Set<Column>>            getColumnsCountDistinct();
	protected abstract ColumnsCountAdapter          getColumnsCountAdapter();
	protected abstract Column                       getColumnCountGroupBy();

	protected Map<Class<?>, TableCellRenderer> getCustomTableRenderers() {
		return Collections.emptyMap();
	}

	protected Map<Class<?>, ClipboardRenderer> getCustomClipboardRenderers() {
		return Collections.emptyMap();
	}

	/**
	 * Suffix that keeps each subclass's saved column selection under its own settings key.
	 */
	protected abstract String getSettingsId();


	/**
	 * Flattens each root with its descendants in preorder. Example: root R with children X and Y,
	 * where X has child Z, gives R, X, Z, Y. A node appearing twice in the tree appears twice
	 * here.
	 */
	private List<ColumnsChooserColumns> collectColumnsChooserColumns() {
		final List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();

		final List<ColumnsChooserColumns> cols = this.getColumns();
		for (final ColumnsChooserColumns c : cols) {
			result.addAll(this.collectColumnsChooserColumnsRecurs(c));
		}

		return result;
	}
	private List<ColumnsChooserColumns> collectColumnsChooserColumnsRecurs(final ColumnsChooserColumns c) {
		final List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
		result.add(c);
		for (final ColumnsChooserColumns child : c.getChildren()) {
			result.addAll(this.collectColumnsChooserColumnsRecurs(child));
		}
		return result;
	}

	/**
	 * Unknown ids are logged and skipped, and ids already present are not added again. If two
	 * nodes share an id, the one later in the flattened list wins the map entry.
	 */
	private boolean restoreSelectedColumns() {
		final String settingsKey = "results.selected_columns."+this.getSettingsId();
		if (!this.settings.hasValueVector(settingsKey)) {
			return false;
		}
		final List<String> selectedColumnsIds = this.settings.getStringList(settingsKey);
		final Map<String, ColumnsChooserColumns> allColumnsMap = new HashMap<String, ColumnsChooserColumns>();
		for (final ColumnsChooserColumns c : this.columnsChooserAllColumns) {
			allColumnsMap.put(c.getId(), c);
		}
		for (final String selectedColumnsId : selectedColumnsIds) {
			final ColumnsChooserColumns col = allColumnsMap.get(selectedColumnsId);
			if (col != null) {
				if (!this.resultColumns.contains(col)) {
					this.resultColumns.add(col);
				}
			} else {
				logger.warn("Cannot find ColumnsChooserColumns with id ["+selectedColumnsId+"]");
			}
		}
		return true;
	}

	/**
	 * Resolves each column path through the schema in argument order. The true flag marks the node
	 * as always selected, and no formatters are attached.
	 */
	protected ColumnsChooserColumns alwaysSelectedMultipleColumns(final Schema schema, final String label, final String... dbs) {
		final Column[] cols = new Column[dbs.length];
		for (int i=0; i<dbs.length; i++) {
			cols[i] = schema.getColumn(dbs[i]);
		}
		return new ColumnsChooserColumns(label, true, cols, null);
	}
	protected ColumnsChooserColumns multipleColumns(final Schema schema, final String label, final String... dbs) {
		final Column[] cols = new Column[dbs.length];
		for (int i=0; i<dbs.length; i++) {
			cols[i] = schema.getColumn(dbs[i]);
		}
		return new ColumnsChooserColumns(label, false, cols, null);
	}

	/**
	 * collectResultColumnsFormaters reads one formatter per column index, so formats is read
	 * position by position alongside columnIds.
	 */
	protected ColumnsChooserColumns alwaysSelectedMultipleColumns(final Schema schema, final String label, final String[] columnIds, final Format[] formats) {
		final Column[] cols = new Column[columnIds.length];
		for (int i=0; i<cols.length; i++) {
			cols[i] = schema.getColumn(columnIds[i]);
		}
		return new ColumnsChooserColumns(label, true, cols, formats);
	}
	protected ColumnsChooserColumns multipleColumns(final Schema schema, final String label, final String[] columnIds, final Format[] formats) {
		final Column[] cols = new Column[columnIds.length];
		for (int i=0; i<cols.length; i++) {
			cols[i] = schema.getColumn(columnIds[i]);
		}
		return new ColumnsChooserColumns(label, false, cols, formats);
	}


	/**
	 * The label comes from getColumnsLabels for the column path.
	 */
	protected ColumnsChooserColumns singleColumn(final Schema schema, final String columnPath) {
		return new ColumnsChooserColumns(this.getColumnLabel(columnPath), false, schema.getColumn(columnPath), null);
	}
	/**
	 * The schema is not used; the given column is wrapped directly.
	 */
	protected ColumnsChooserColumns singleColumn(@SuppressWarnings("unused") final Schema schema, final Column column) {
		return new ColumnsChooserColumns(this.getColumnLabel(column.getColumnPath()), false, column, null);
	}

	protected ColumnsChooserColumns singleColumn(final Schema schema, final String columnPath, final Format formater) {
		return new ColumnsChooserColumns(this.getColumnLabel(columnPath), false, schema.getColumn(columnPath), formater);
	}

	/**
	 * A later node overwrites an earlier node's formatter for the same column. Null formatters are
	 * skipped, so they never erase one already set. specialColumnsFormats runs last and can add or
	 * replace entries.
	 */
	private Map<Column, Format> collectResultColumnsFormaters() {
		final Map<Column, Format> map = new HashMap<Column, Format>();

		for (final ColumnsChooserColumns ccc : this.columnsChooserAllColumns) {
			final int nbCols = ccc.getColumnsIds().size();
			for (int i=0; i<nbCols; i++) {
				if (ccc.getFormaters().get(i) != null) {
					map.put(ccc.getColumnsIds().get(i), ccc.getFormaters().get(i));
				}
			}
		}

		this.specialColumnsFormats(map);
		return map;
	}

	/**
	 * Hook for subclasses to add or override formatters; the default changes nothing.
	 */
	protected void specialColumnsFormats(final Map<Column, Format> map) {
	}

	/**
	 * Returns one entry per input column, with null where no formatter exists. A pivot column
	 * takes the formatter of the column it was pivoted from, e.g. a pivot of P gets P's format.
	 */
	public List<Format> getFormats(final List<Column> columns) {
		final List<Format> result = new ArrayList<Format>(columns.size());
		for (Column c : columns) {
			if (PivotColumn.isPivotColumn(c)) {
				c = ((PivotColumn)c).getPivotedColumn();
			}
			final Format formater = this.resultColumnsFormaters.get(c);
			result.add(formater);
		}
		return result;
	}

	//------------------------------------------------------------------
	//  Getters and Setters
	//------------------------------------------------------------------
	private JToolBar getJToolbarResultViews() {
		// Toolbar order: Select, separator, Refine and New search, separator, the five built-in
		// view toggles, then the custom views (their separator only if there are any), separator,
		// and the subclass actions.
		if (this.jToolbarResultViews == null) {
			this.jToolbarResultViews = new JToolBar();
			this.jToolbarResultViews.setFloatable(true);
			this.jToolbarResultViews.add(this.getJButtonSelectColumns());
			this.jToolbarResultViews.addSeparator();
			this.jToolbarResultViews.add(this.getJButtonRefineSearch());
			this.jToolbarResultViews.add(this.getJButtonNewSearch());
			this.jToolbarResultViews.addSeparator();
			this.jToolbarResultViews.add(this.getJButtonViewHierarchicalHorizontal());
			this.jToolbarResultViews.add(this.getJButtonViewHierarchicalVertical());
			this.jToolbarResultViews.add(this.getJButtonViewFlat());
			this.jToolbarResultViews.add(this.getJButtonViewPlot());
			this.jToolbarResultViews.add(this.getJButtonViewParPlot());


			final List<CustomView> customViews = this.getCustomViews();
			if (!customViews.isEmpty()) {
				this.jToolbarResultViews.addSeparator();
			}
			for (final CustomView customView : customViews) {
				final String cardName = customView.getCardName();
				final JToggleButton toggleButton= new JToggleButton(customView.getButtonLabel());
				// setAction replaces the constructor text with the action name (the same label).
				// The action shows the custom card directly in the outer layout and, unlike the
				// built-in views, stores nothing in settings.
				toggleButton.setAction(new AbstractAction(customView.getButtonLabel()) {
					@Override
					public void actionPerformed(final ActionEvent e) {
						AbstractThemeResultPanel.this.getCardLayoutViews().show(AbstractThemeResultPanel.this.getJPanelViews(), cardName);
					}
				});
				toggleButton.addActionListener(AbstractThemeResultPanel.this.eventHandler);
				// Sharing the built-in views' group makes selecting a custom view deselect the
				// built-in toggles, and the reverse.
				AbstractThemeResultPanel.this.getButtonGroupViews().add(toggleButton);

				this.jToolbarResultViews.add(toggleButton);
				this.jToggleButtonCustomViews.add(toggleButton);
			}


			this.jToolbarResultViews.addSeparator();
			final List<Action> actions = this.getJToolbarResultViewsActions();
			for (final Action action : actions) {
				// The field is already assigned at this point, so this getter call returns the
				// toolbar being built and does not start a second build.
				this.getJToolbarResultViews().add(action);
			}
		}
		return this.jToolbarResultViews;
	}


	/**
	 * One group makes every view toggle mutually exclusive; the Select and search buttons are not
	 * in it.
	 */
	private ButtonGroup getButtonGroupViews() {
		if (this.buttonGroupViews == null) {
			this.buttonGroupViews = new ButtonGroup();
		}
		return this.buttonGroupViews;
	}

	/**
	 * A missing icon only logs a warning, and the button keeps its text. Any exception is logged
	 * rather than thrown, so toolbar construction continues.
	 */
	private void setButtonIcon(final AbstractButton button, final String iconResourceName) {
		// Normally it is searched in this classloader resources directory
		try {
			final URL resourceURL = AbstractThemeResultPanel.class.getResource(iconResourceName);
			if (resourceURL == null) {
				logger.warn("Can't find icon resource ["+iconResourceName+"]");
			} else {
				button.setIcon(new ImageIcon(resourceURL));
			}
		} catch (final Exception e) {
			logger.error("Can't set icon resource ["+iconResourceName+"]");
		}
	}


	/**
	 * Its selected state mirrors the chooser's visibility; calling getColumnsChooserPanel here
	 * creates the chooser if it does not exist yet.
	 */
	private JToggleButton getJButtonSelectColumns() {
		if (this.jButtonSelectColumns == null) {
			this.jButtonSelectColumns = new JToggleButton("Select");
			this.jButtonSelectColumns.setToolTipText("Show/hide results columns selection pane");
			this.jButtonSelectColumns.setSelected(this.getColumnsChooserPanel().isVisible());
			this.jButtonSelectColumns.addActionListener(this.eventHandler);
		}
		return this.jButtonSelectColumns;
	}

	private JToggleButton getJButtonViewHierarchicalHorizontal() {
		if (this.jButtonViewHierarchicalHorizontal == null) {
			this.jButtonViewHierarchicalHorizontal = new JToggleButton("Horiz.");
			this.setButtonIcon(this.jButtonViewHierarchicalHorizontal, ICON_SPLIT_HORIZONTAL);
			this.jButtonViewHierarchicalHorizontal.setToolTipText("Hierarchical results tables, horizontal split");
			this.jButtonViewHierarchicalHorizontal.addActionListener(this.eventHandler);
			this.getButtonGroupViews().add(this.jButtonViewHierarchicalHorizontal);
		}
		return this.jButtonViewHierarchicalHorizontal;
	}
	private JToggleButton getJButtonViewHierarchicalVertical() {
		if (this.jButtonViewHierarchicalVertical == null) {
			this.jButtonViewHierarchicalVertical = new JToggleButton("Vert.");
			this.setButtonIcon(this.jButtonViewHierarchicalVertical, ICON_SPLIT_VERTICAL);
			this.jButtonViewHierarchicalVertical.setToolTipText("Hierarchical results tables, vertical split");
			this.jButtonViewHierarchicalVertical.addActionListener(this.eventHandler);
			this.getButtonGroupViews().add(this.jButtonViewHierarchicalVertical);
		}
		return this.jButtonViewHierarchicalVertical;
	}
	private JToggleButton getJButtonViewFlat() {
		if (this.jButtonViewFlat == null) {
			this.jButtonViewFlat = new JToggleButton("Flat");
			this.setButtonIcon(this.jButtonViewFlat, ICON_SPLIT_FLAT);
			this.jButtonViewFlat.setToolTipText("Single results table");
			this.jButtonViewFlat.addActionListener(this.eventHandler);
			this.getButtonGroupViews().add(this.jButtonViewFlat);
		}
		return this.jButtonViewFlat;
	}

	private JToggleButton getJButtonViewPlot() {
		if (this.jButtonViewPlot == null) {
			this.jButtonViewPlot = new JToggleButton("Plots");
			this.setButtonIcon(this.jButtonViewPlot, ICON_PLOTS);
			this.jButtonViewPlot.setToolTipText("Results plots");
			this.jButtonViewPlot.addActionListener(this.eventHandler);
			this.getButtonGroupViews().add(this.jButtonViewPlot);
		}
		return this.jButtonViewPlot;
	}
	private JToggleButton getJButtonViewParPlot() {
		if (this.jButtonViewParPlot == null) {
			this.jButtonViewParPlot = new JToggleButton("ParPlots");
			this.setButtonIcon(this.jButtonViewParPlot, ICON_PAR_PLOTS);
			this.jButtonViewParPlot.setToolTipText("Results parallel plots");
			this.jButtonViewParPlot.addActionListener(this.eventHandler);
			this.getButtonGroupViews().add(this.jButtonViewParPlot);
		}
		return this.jButtonViewParPlot;
	}


	/**
	 * Plain button outside the view group; setQueryResult later sets its tooltip to an HTML
	 * summary of the query.
	 */
	private JButton getJButtonRefineSearch() {
		if (this.jButtonRefineSearch == null) {
			this.jButtonRefineSearch = new JButton("Refine search");
			this.setButtonIcon(this.jButtonRefineSearch, ICON_SEARCH_REFINE);
			HighlightButton.highlight(this.jButtonRefineSearch, true, true, false);
			this.jButtonRefineSearch.addActionListener(this.eventHandler);
		}
		return this.jButtonRefineSearch;
	}

	private JButton getJButtonNewSearch() {
		if (this.jButtonNewSearch == null) {
			this.jButtonNewSearch = new JButton("New search");
			this.setButtonIcon(this.jButtonNewSearch, ICON_SEARCH_NEW);
			HighlightButton.highlight(this.jButtonNewSearch, true, true, false);
			this.jButtonNewSearch.addActionListener(this.eventHandler);
		}
		return this.jButtonNewSearch;
	}

	protected CardLayout getCardLayoutViews() {
		if (this.cardLayoutViews == null) {
			this.cardLayoutViews = new CardLayout();
		}
		return this.cardLayoutViews;
	}
	protected JPanel getJPanelViews() {
		if (this.jPanelViews == null) {
			// The Results card is added first, so it is what CardLayout shows until another card
			// is chosen.
			this.jPanelViews = new JPanel(this.getCardLayoutViews());
			this.jPanelViews.setName("jPanelViews");
			this.jPanelViews.add(this.getJPanelViewResults(), CARD_RESULTS);

			final List<CustomView> customViews = this.getCustomViews();
			for (final CustomView customView : customViews) {
				this.jPanelViews.add(customView.getJPanel(), customView.getCardName());
			}
		}
		return this.jPanelViews;
	}

	protected abstract List<CustomView> getCustomViews();

	protected JPanel getJPanelViewResults() {
		if (this.jPanelViewResults == null) {
			// The chooser sits on the west edge; hiding it lets the inner cards take the freed
			// width.
			this.jPanelViewResults = new JPanel(new BorderLayout());
			this.jPanelViewResults.add(this.getColumnsChooserPanel(), BorderLayout.WEST);
			this.jPanelViewResults.add(this.getJPanelViewResultsCards(), BorderLayout.CENTER);
		}
		return this.jPanelViewResults;
	}

	protected CardLayout getCardLayoutViewResults() {
		if (this.cardLayoutViewResults == null) {
			this.cardLayoutViewResults = new CardLayout();
		}
		return this.cardLayoutViewResults;
	}
	protected JPanel getJPanelViewResultsCards() {
		if (this.jPanelViewResultsCards == null) {
			this.jPanelViewResultsCards = new JPanel(this.getCardLayoutViewResults());
			// NoResults is added first, so it is the card shown until a view or a result selects
			// another.
			this.jPanelViewResultsCards.add(this.getJPanelNoResults(), CARD_RESULTS_EMPTY);
			this.jPanelViewResultsCards.add(this.getJResultViewHierarchical(), CARD_RESULTS_TABLES_HIERARCHICAL);
			this.jPanelViewResultsCards.add(this.getJResultViewFlat(), CARD_RESULTS_TABLE_FLAT);
			this.jPanelViewResultsCards.add(this.getJResultViewPlot(), CARD_RESULTS_PLOT);
			this.jPanelViewResultsCards.add(this.getJResultViewParPlot(), CARD_RESULTS_PAR_PLOT);
		}
		return this.jPanelViewResultsCards;
	}
	private JResultViewHierarchical getJResultViewHierarchical() {
		if (this.resultViewHierarchical == null) {
			this.resultViewHierarchical = new JResultViewHierarchical(this);
		}
		return this.resultViewHierarchical;
	}
	private JResultViewFlat getJResultViewFlat() {
		if (this.resultViewFlat == null) {
			this.resultViewFlat = new JResultViewFlat(this);
		}
		return this.resultViewFlat;
	}
	private JResultViewPlot getJResultViewPlot() {
		if (this.resultViewPlot == null) {
			this.resultViewPlot = new JResultViewPlot(this);
		}
		return this.resultViewPlot;
	}

	private JResultViewParPlot getJResultViewParPlot() {
		if (this.resultViewParPlot == null) {
			// A fresh filter model is given to the parallel-plot view when it is created.
			this.resultViewParPlot = new JResultViewParPlot(this, new ParPlotFilterModel());
		}
		return this.resultViewParPlot;
	}

	private JPanel getJPanelNoResults() {
		if (this.jPanelNoResults == null) {
			this.jPanelNoResults = new JPanel(new BorderLayout());
			// ResourceBundle.getBundle and getString throw MissingResourceException if the bundle
			// or key is absent.
			final ResourceBundle prb = ResourceBundle.getBundle(this.messagesResource);
			final String htmlMessage = prb.getString(MESSAGE_NO_RESULTS);

			final JTextPane jTextPane = new JTextPane();
			jTextPane.setEditorKit(new HTMLEditorKit());
			jTextPane.setText(htmlMessage);

			this.jPanelNoResults.add(jTextPane, BorderLayout.CENTER);
		}
		return this.jPanelNoResults;
	}

	private ColumnsChooserPanel getColumnsChooserPanel() {
		if (this.columnsChooserPanel == null) {
			// The chooser receives this panel and the current selection, so resultColumns must
			// already be set when it is first created.
			this.columnsChooserPanel = new ColumnsChooserPanel(this, this.isColumnChooserTreeInitiallyExpanded());
			this.columnsChooserPanel.setVisible(true);
			this.columnsChooserPanel.setSelectedColumns(this.resultColumns);
		}
		return this.columnsChooserPanel;
	}

	/**
	 * Returns indexes of query columns for the main (level-1) part or the sub part. Virtual
	 * columns go only to the main part. A grouped column whose table has a parent counts as
	 * belonging to the parent. Example: [virtual v, level-1 a, grouped child b with a level-1
	 * parent, child c] gives main [0,1,2] and sub [3].
	 */
	private int[] getSubTableColumns(final List<Column> queryColumns, final List<Column> columnsToGroup, final boolean mainTable) {
		final List<Integer> indexes = new ArrayList<Integer>();
		for (int i=0; i<queryColumns.size(); i++) {
			final Column column = queryColumns.get(i);
			if (column.isVirtual()) {
				if (mainTable) {
					indexes.add(i);
				}
			} else {
				AbstractTable table = column.getTable();
				if (columnsToGroup.contains(column) && table.getParentTable() != null) {
					table = table.getParentTable();
				}
				// The two branches are complementary, so each non-virtual column lands in exactly
				// one part.
				if (mainTable && this.isLevel1Table(table)) {
					indexes.add(i);
				} else if (!mainTable && !this.isLevel1Table(table)) {
					indexes.add(i);
				}
			}
		}
		final int[] result = new int[indexes.size()];
		for (int i=0; i<result.length; i++) {
			result[i] = indexes.get(i);
		}
		return result;
	}

	public void setQueryResult(final Query q, final QueryResult qr) throws TooManyResultRowsException {
		final long t0 = System.nanoTime();

		// Both search buttons show the query summary as their tooltip.
		final String queryTooltip = QueryTootipGenerator.generateHTMLTooltip(q);
		this.getJButtonRefineSearch().setToolTipText(queryTooltip);
		this.getJButtonNewSearch().setToolTipText(queryTooltip);

		// Rows are buffered up to the limit in "search.limit.result_rows"; nbStreamedRows is the
		// buffered count before any wrapping and is compared with the final count in the debug
		// log.
		this.queryResult = BufferingQueryResultImpl.buffer(qr, this.settings.getInt("search.limit.result_rows"));
		final int nbStreamedRows = this.queryResult.getRows().size();

		final boolean noResults = this.queryResult.getRows().isEmpty();
		this.getJButtonSelectColumns().setEnabled(!noResults);
		this.getJButtonViewFlat().setEnabled(!noResults);
		this.getJButtonViewHierarchicalHorizontal().setEnabled(!noResults);
		this.getJButtonViewHierarchicalVertical().setEnabled(!noResults);
		this.getJButtonViewPlot().setEnabled(!noResults);
		this.getJButtonViewParPlot().setEnabled(!noResults);
		for (final JToggleButton tb : this.jToggleButtonCustomViews) {
			tb.setEnabled(!noResults);
		}
		for (final Action a : this.getJToolbarResultViewsActions()) {
			a.setEnabled(!noResults);
		}
		// With no rows, only the empty card is shown. The model, filter and views from the
		// previous result are not replaced, though queryResult already holds the empty buffer.
		if (noResults) {
			this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
			this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_EMPTY);
			return;
		}

		// getShowingView finds the visible outer card. If it is Results, restoring the last view
		// moves the inner card off NoResults, while a visible custom view is left in place.
		final JPanel panel = this.getShowingView();
		if (panel == this.getJPanelViewResults()) {
			this.restoreLastResultView();
		}

		final long t1 = System.nanoTime();
		final List<Column> columnsToGroup = this.getColumnsToGroup();
		// Each grouped column present wraps the current layer, so later groupings apply to an
		// already grouped result; absent columns are skipped.
		for (final Column column : columnsToGroup) {
			if (this.queryResult.getColumns().contains(column)) {
				this.queryResult = new GroupedQueryResult(this.queryResult, column);
			}
		}
		final long t2 = System.nanoTime();
		final List<PivotColumnSet> columnsToPivot = this.getColumnsToPivot();
		for (final PivotColumnSet pcs : columnsToPivot) {
			// Presence is checked against the current, possibly grouped, layer's columns.
			if (this.queryResult.getColumns().contains(pcs.getPivotColumn())) {
				this.queryResult = new PivotQueryResult(this.queryResult, pcs);
			}
		}

		final long t21 = System.nanoTime();

		final List<Set<Column>> columnsCountDistinctList = this.getColumnsCountDistinct();
		final Column columnCountGroupBy = this.getColumnCountGroupBy();
		final ColumnsCountAdapter columnsCountAdapter = this.getColumnsCountAdapter();
		// Counting needs both a non-empty set list and a group-by column. Each set adds another
		// wrapping layer over the result, with its own column: MATCHING_CASES_1, MATCHING_CASES_2...
		if (!columnsCountDistinctList.isEmpty() && columnCountGroupBy != null) {
			// Count layers wrap after grouping and pivoting, so their column sets refer to the
			// already transformed result.
			for (int i = 0; i < columnsCountDistinctList.size(); i++) {
				this.queryResult = new CountQueryResult(this.queryResult, "MATCHING_CASES_" + (i + 1), columnsCountDistinctList.get(i), columnCountGroupBy, columnsCountAdapter);
			}
		}

		final long t3 = System.nanoTime();

		// The outermost layer's columns drive the model, labels, formatters and the hierarchical
		// split.
		final List<Column> columns = this.queryResult.getColumns();

		this.model = new QueryResultTableModel(this.queryResult, this.getLabels(columns), columns);
		final long t31 = System.nanoTime();
		// A new result starts with an empty hide filter, so rows hidden before are shown again.
		this.hideRowsFilter = new TableFilter.HideRowsFilter();
		this.filter = new TableFilter(this.model, this.hideRowsFilter);
		final int[] columns1 = this.getSubTableColumns(columns, columnsToGroup, true);
		final int[] columns2 = this.getSubTableColumns(columns, columnsToGroup, false);


		// Both parts read the same filter, so rows hidden in any view disappear from every view.
		final TableModelHierachical part1 = new TableModelHierachical(this.filter, columns1, true);
		final long t35 = System.nanoTime();
		final TableModelHierachical part2 = new TableModelHierachical(this.filter, columns2, true);
		final long t4 = System.nanoTime();

		final List<Format> formaters = this.getFormats(columns);
		final List<Format> formaters1 = new ArrayList<Format>(columns1.length);
		final List<Format> formaters2 = new ArrayList<Format>(columns2.length);
		// formaters1.get(k) is the formatter of model column columns1[k], keeping formats aligned
		// with each part's columns.
		for (int i=0; i<columns1.length; i++) {
			formaters1.add(formaters.get(columns1[i]));
		}
		for (int i=0; i<columns2.length; i++) {
			formaters2.add(formaters.get(columns2[i]));
		}

		final long t5 = System.nanoTime();
		this.getJResultViewFlat().setQueryResult(this.filter, formaters);
		final long t6 = System.nanoTime();
		this.getJResultViewHierarchical().setQueryResult(part1, formaters1, part2, formaters2);
		final long t7 = System.nanoTime();
		this.getJResultViewPlot().setQueryResult(this.filter, formaters);
		final long t8 = System.nanoTime();

		// The positions are in the outermost layer's columns, the same indexes the filter exposes.
		final Set<Integer> columnsPosToUncheck = this.findParPlotColumnPosToUncheck(this.queryResult.getColumns());
		this.getJResultViewParPlot().setQueryResult(this.filter, formaters, columnsPosToUncheck);
		final long t9 = System.nanoTime();

		// Refreshed after the views hold the new result, so action state reflects it.
		this.refreshJToolbarResultViewsActions();
		final long t10 = System.nanoTime();
		if (logger.isDebugEnabled()) {
			// Durations are nanoTime differences divided by 1,000,000, e.g. 2,500,000 ns prints as
			// 2.500 ms. The hierarchical split line covers t31 to t4, including filter creation
			// and the column split.
			logger.debug("setQueryResult timers: ("+nbStreamedRows+" -> "+this.queryResult.getRows().size()+" rows)");
			logger.debug(String.format("      buffer results : %8.3f ms", (t1-t0)/1000000.0));
			logger.debug(String.format("       group columns : %8.3f ms", (t2-t1)/1000000.0));
			logger.debug(String.format("       pivot columns : %8.3f ms", (t21-t2)/1000000.0));
			logger.debug(String.format("       count columns : %8.3f ms", (t3-t21)/1000000.0));
			logger.debug(String.format("         table model : %8.3f ms", (t31-t3)/1000000.0));
			logger.debug(String.format("  hierarchical split : %8.3f ms", (t4-t31)/1000000.0));
			logger.debug(String.format("               part1 : %8.3f ms", (t35-t31)/1000000.0));
			logger.debug(String.format("               part2 : %8.3f ms", (t4-t35)/1000000.0));
			logger.debug(String.format("          formatters : %8.3f ms", (t5-t4)/1000000.0));
			logger.debug(String.format("           flat view : %8.3f ms", (t6-t5)/1000000.0));
			logger.debug(String.format("   hierarchical view : %8.3f ms", (t7-t6)/1000000.0));
			logger.debug(String.format("           plot view : %8.3f ms", (t8-t7)/1000000.0));
			logger.debug(String.format("        parPlot view : %8.3f ms", (t9-t8)/1000000.0));
			logger.debug(String.format("               TOTAL : %8.3f ms", (t10-t0)/1000000.0));
		}
	}

	/**
	 * Null before the first result, otherwise the outermost wrapping layer.
	 */
	public BufferingQueryResult getCurrentQueryResult() {
		return this.queryResult;
	}

	/**
	 * Default leaves every parallel-plot column checked.
	 */
	protected Set<Integer> findParPlotColumnPosToUncheck(@SuppressWarnings("unused") final List<Column> queryColumns) {
		return Collections.emptySet();
	}

	/**
	 * Selected rows arrive in filtered coordinates and are mapped to model rows; the new filter
	 * chains onto the previous one, so hidden rows accumulate. It needs a non-empty result to have
	 * set filter.
	 */
	public void hideRows(final int[] filterRows) {
		final int[] modelRows = this.filter.filteredRowsToModelRows(filterRows);
		this.hideRowsFilter = new HideRowsFilter(this.hideRowsFilter, modelRows);
		this.filter.setFilter(this.hideRowsFilter);
	}
	/**
	 * Replaces the chain with an empty filter instead of removing rows one by one.
	 */
	public void showAllRows() {
		this.hideRowsFilter = new HideRowsFilter();
		this.filter.setFilter(this.hideRowsFilter);
	}

	public boolean isShowingAllRows() {
		return this.filter.isShowingAllRows();
	}

	/**
	 * Returns to the search panel keeping both the criteria and the column selection.
	 */
	private void onButtonRefineSearch() {
		this.themePanel.showSearchPanel();
	}
	/**
	 * Clears criteria and resets columns (which are saved) before returning to the search panel.
	 */
	private void onButtonNewSearch() {
		this.themePanel.getSearchPanel().clearCriteriaList();
		this.clearResultColumns();
		this.themePanel.showSearchPanel();
	}

	/**
	 * An unknown or missing card falls back to flat. For the hierarchical view, any orientation
	 * other than HORIZONTAL_SPLIT gives the vertical split.
	 */
	private void restoreLastResultView() {
		final String lastResultViewCard = this.settings.getString("last_result_view.card");
		if (CARD_RESULTS_TABLES_HIERARCHICAL.equals(lastResultViewCard)) {
			final int lastResultViewSplitOrientation = this.settings.getInt("last_result_view.split_orientation");
			if (lastResultViewSplitOrientation == JSplitPane.HORIZONTAL_SPLIT) {
				this.onButtonViewHierarchicalHorizontal();
			} else {
				this.onButtonViewHierarchicalVertical();
			}
		} else if (CARD_RESULTS_TABLE_FLAT.equals(lastResultViewCard)) {
			this.onButtonViewFlat();
		} else if (CARD_RESULTS_PLOT.equals(lastResultViewCard)) {
			this.onButtonViewPlot();
		} else if (CARD_RESULTS_PAR_PLOT.equals(lastResultViewCard)) {
			this.onButtonViewParPlot();
		} else {
			this.onButtonViewFlat();
		}
	}
	/**
	 * Each view handler selects its toggle itself, since it is also called from
	 * restoreLastResultView. It shows the outer Results card before the inner card and records the
	 * choice in settings without calling settings.save().
	 */
	private void onButtonViewHierarchicalHorizontal() {
		this.getJButtonViewHierarchicalHorizontal().setSelected(true);
		this.getJResultViewHierarchical().setSplitOrientation(JSplitPane.HORIZONTAL_SPLIT);
		this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
		this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_TABLES_HIERARCHICAL);
		this.refreshJToolbarResultViewsActions();
		this.settings.setString("last_result_view.card", CARD_RESULTS_TABLES_HIERARCHICAL);
		this.settings.setInt("last_result_view.split_orientation", JSplitPane.HORIZONTAL_SPLIT);
	}
	private void onButtonViewHierarchicalVertical() {
		this.getJButtonViewHierarchicalVertical().setSelected(true);
		this.getJResultViewHierarchical().setSplitOrientation(JSplitPane.VERTICAL_SPLIT);
		this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
		this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_TABLES_HIERARCHICAL);
		this.refreshJToolbarResultViewsActions();
		this.settings.setString("last_result_view.card", CARD_RESULTS_TABLES_HIERARCHICAL);
		this.settings.setInt("last_result_view.split_orientation", JSplitPane.VERTICAL_SPLIT);
	}
	private void onButtonViewFlat() {
		this.getJButtonViewFlat().setSelected(true);
		this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
		this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_TABLE_FLAT);
		this.refreshJToolbarResultViewsActions();
		this.settings.setString("last_result_view.card", CARD_RESULTS_TABLE_FLAT);
	}
	private void onButtonViewPlot() {
		this.getJButtonViewPlot().setSelected(true);
		this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
		this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_PLOT);
		this.refreshJToolbarResultViewsActions();
		this.settings.setString("last_result_view.card", CARD_RESULTS_PLOT);
	}
	private void onButtonViewParPlot() {
		this.getJButtonViewParPlot().setSelected(true);
		this.getCardLayoutViews().show(this.getJPanelViews(), CARD_RESULTS);
		this.getCardLayoutViewResults().show(this.getJPanelViewResultsCards(), CARD_RESULTS_PAR_PLOT);
		this.refreshJToolbarResultViewsActions();
		this.settings.setString("last_result_view.card", CARD_RESULTS_PAR_PLOT);
	}

	/**
	 * validate() re-lays out the panel so the west area is freed or restored immediately.
	 */
	private void onButtonSelectColumns() {
		this.getColumnsChooserPanel().setVisible(this.getJButtonSelectColumns().isSelected());
		this.validate();
	}


	/**
	 * CardLayout keeps only the current card visible, so the first visible JPanel child is the
	 * current card; null if that card is not a JPanel.
	 */
	private JPanel getShowingPanel(final JPanel parentPanel) {
		final int nbChildren = parentPanel.getComponentCount();
		for (int i=0; i<nbChildren; i++) {
			final Component compo = parentPanel.getComponent(i);
			if (compo instanceof JPanel) {
				final JPanel panel = (JPanel)compo;
				if (panel.isVisible()) {
					return panel;
				}
			}
		}
		return null;
	}


	private JPanel getShowingView() {
		return this.getShowingPanel(this.getJPanelViews());
	}
	/**
	 * Null when the inner card is not a result view, for example the NoResults card.
	 */
	private JResultView getShowingViewResult() {
		final JPanel panel = this.getShowingPanel(this.getJPanelViewResultsCards());
		if (panel instanceof JResultView) {
			return (JResultView)panel;
		} else {
			return null;
		}
	}

	protected <T> List<T> getSelectedObjects(final Class<T> clazz) {
		final JResultView showingResultView = this.getShowingViewResult();
		if (showingResultView == null) {
			return Collections.emptyList();
		}
		return showingResultView.getSelectedObject(clazz);
	}
	/**
	 * Every cell of each selected row is tested, so a row with two matching cells adds two
	 * entries. Example: two selected rows with one matching value each give two objects.
	 */
	protected static <T> List<T> getSelectedObjectsImpl(final JTable table, final Class<? extends T> clazz) {
		final List<T> result = new ArrayList<T>();
		final int[] selectedRows = table.getSelectedRows();
		final TableModel model = table.getModel();
		for (final int r : selectedRows) {
			for (int c=0; c<model.getColumnCount(); c++) {
				final Object o = model.getValueAt(r, c);
				if ((o != null) && clazz.isAssignableFrom(o.getClass())) {
					result.add(clazz.cast(o));
				}
			}
		}
		return result;
	}

	protected boolean hasColumnClass(final Class<?> clazz) {
		final JResultView showingResultView = this.getShowingViewResult();
		if (showingResultView == null) {
			return false;
		}
		return showingResultView.hasColumnClass(clazz);
	}

	/**
	 * Compares declared column classes by exact equality, so a column declared with a superclass
	 * of clazz does not match.
	 */
	protected static boolean hasColumnClassImpl(final JTable table, final Class<?> clazz) {
		final TableModel model = table.getModel();
		for (int c=0; c<model.getColumnCount(); c++) {
			if (model.getColumnClass(c).equals(clazz)) {
				return true;
			}
		}
		return false;
	}



	// --- Actions --------------------------------------------------------
	public abstract List<Action> getJToolbarResultViewsActions();
	/**
	 * Called after every built-in view switch and after each non-empty result.
	 */
	public abstract void refreshJToolbarResultViewsActions();

	//-----------------------------------------------------------------------------------------------------
	//
	//      Save Action
	//
	//-----------------------------------------------------------------------------------------------------
	public Action getSaveAsAction() {
		// Created once and cached. It delegates to the ACTION_FILE_SAVE_AS entry of the visible
		// component: the inner result view when the Results card shows, otherwise the custom view
		// panel.
		if (this.actionSaveAs == null) {
			this.actionSaveAs = new AbstractAction("Save As...") {
				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						final JPanel showingView = AbstractThemeResultPanel.this.getShowingView();
						if (showingView == null) {
							return;
						}
						final Action action;
						if (AbstractThemeResultPanel.this.getJPanelViewResults().equals(showingView)) { // displaying tables
							final JResultView showingResultView = AbstractThemeResultPanel.this.getShowingViewResult();
							if (showingResultView == null) {
								return;
							}
							action = showingResultView.getActionMap().get(AbstractMainFrame.ACTION_FILE_SAVE_AS);
						} else {
							action = showingView.getActionMap().get(AbstractMainFrame.ACTION_FILE_SAVE_AS);
						}
						// A missing or disabled delegate gives a warning dialog titled with the
						// application name.
						if ((action == null) || !action.isEnabled()) {
							JOptionPane.showMessageDialog(AbstractThemeResultPanel.this, "Nothing to save", AbstractThemeResultPanel.this.themePanel.getVersions().getAppName(), JOptionPane.WARNING_MESSAGE);
						} else {
							action.actionPerformed(e);
						}
					} catch (final Throwable t) {
						// Any failure goes to the global handler instead of propagating out of
						// actionPerformed.
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}};
		}
		return this.actionSaveAs;
	}

}
