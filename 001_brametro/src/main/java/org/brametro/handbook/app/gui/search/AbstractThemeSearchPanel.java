/*
 * Builds a search screen with a tree of criteria panels on the left, the panel for the selected
 * node shown through a card layout on the right, and a query panel below. It turns the state of
 * every registered criteria editor into a list of Criteria. Editors register through
 * registerCriteriaEditor and report each edit through criteriaChanged, which refreshes dependent
 * editors, rebuilds the list and publishes any change as the criteriaList property. Bulk
 * operations (set, remove, clear) raise criteriaListAdjusting so the editor events they trigger
 * are ignored until a single rebuild at the end. The panel also observes the connection manager:
 * on a connection change it clears criteria and result columns and reloads lookups. Subclasses
 * supply the panels, the lookup filling and the dependency rules.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.app.gui.search.CriteriaPanelTreeModel.Node;
import org.brametro.handbook.domain.connection.DBConnection;
import org.brametro.handbook.domain.connection.DBConnectionManager;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.tools.Frames;
import org.brametro.tools.JTreeToolbox;

/**
 * Panel that enables search criteria to be set
 */
public abstract class AbstractThemeSearchPanel<ConnImpl extends DBConnection> extends JPanel implements Observer, CriteriaEditorListener {
	/**
	 * Shared four-digit integer format: 42 formats as "0042" and 12345 as "12345"; parsing reads
	 * only the integer part, so "12.9" parses to 12.
	 */
	protected final static NumberFormat formatYearsExpPerformed;

	private final AbstractThemePanel<ConnImpl> themePanel;
	private final String name;

	private JSplitPane jSplitPaneVertical;
	private JSplitPane jSplitPaneHorizontal;
	private JScrollPane jScrollPaneTree;

	private JTree jTree;

	private CriteriaPanelTreeModel criteriaPanelTreeModel;
	private JPanel jPanelCriteria;
	private CardLayout jPanelCriteraCardLayout;
	private QueryPanel queryPanel;

	/**
	 * Editors in registration order; buildCriteriaList visits them in this order.
	 */
	private final List<CriteriaEditor> criteriaEditorsList;
	/**
	 * The same editors keyed by editor key, used to route a Criteria back to its editor;
	 * registerCriteriaEditor keeps the keys unique.
	 */
	private final Map<String, CriteriaEditor> criteriaEditorsMap;

	public static final String PROPERTY_CRITERIALIST = "criteriaList";
	private List<Criteria> criteriaList;
	/**
	 * True while a bulk operation resets or fills editors, so that criteriaChanged ignores the
	 * change events those editors fire.
	 */
	private boolean criteriaListAdjusting = false;

	private final DBConnectionManager<ConnImpl> connectionManager;
	/**
	 * Connection handed to criteriaDependencies and fillLookups; replaced in update when the
	 * manager reports a change.
	 */
	private ConnImpl currentConnection;

	private class EventHandler implements TreeSelectionListener {
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			onTreeSelectionEvent(e);
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	static {
		formatYearsExpPerformed = new DecimalFormat("0000");
		formatYearsExpPerformed.setParseIntegerOnly(true);
	}

	public AbstractThemeSearchPanel(AbstractThemePanel<ConnImpl> themePanel, String name, DBConnectionManager<ConnImpl> connectionManager) {
		this.themePanel = themePanel;
		this.name = name;
		this.criteriaEditorsList = new ArrayList<CriteriaEditor>();
		this.criteriaEditorsMap = new HashMap<String, CriteriaEditor>();

		// initialize runs before connectionManager and currentConnection are assigned, so building
		// the criteria cards calls criteriaDependencies with a null connection; subclass
		// implementations must accept null there.
		initialize();

		this.connectionManager = connectionManager;
		connectionManager.addObserver(this);

		currentConnection = connectionManager.getCurrentConnection();

		fillLookups(currentConnection);

		// Starts as an empty list; no property change is fired for this initial value.
		criteriaList = new ArrayList<Criteria>();
		criteriaListAdjusting = false;
	}

	public List<Criteria> getCriteriaList() {
		return criteriaList;
	}

	/**
	 * Publishes a new list only when it differs by equals from the current one, or when exactly
	 * one of the two is null; listeners get the old and new lists through the component's
	 * property-change support.
	 */
	public void setCriteriaList(List<Criteria> criteriaList) {
		if (criteriaList == null) {
			if (this.criteriaList == null) {
				return;
			}
		} else {
			if (criteriaList.equals(this.criteriaList)) {
				return;
			}
		}

		List<Criteria> oldCriteriaList = this.criteriaList;
		this.criteriaList = criteriaList;

		firePropertyChange(PROPERTY_CRITERIALIST, oldCriteriaList, criteriaList);
	}

	/**
	 * Asks every editor for its Criteria and keeps only the non-empty ones. With no editors, or
	 * nothing entered, the result is an empty list, which equals an empty current list, so no
	 * event fires.
	 */
	private List<Criteria> buildCriteriaList() {
		List<Criteria> result = new ArrayList<Criteria>();
		for (CriteriaEditor criteriaEditor : criteriaEditorsList) {
			Criteria criteria = criteriaEditor.buildCriteria();
			if (!criteria.isEmpty()) {
				result.add(criteria);
			}
		}
		return result;
	}

	public void clearCriteriaList() {
		this.criteriaListAdjusting = true;

		for (CriteriaEditor editor : criteriaEditorsList) {
			editor.reset();
		}

		// Dependencies are refreshed once after all resets, because the per-editor reset events
		// were suppressed by the flag.
		criteriaDependencies(currentConnection);

		criteriaListAdjusting = false;

		// The flag is cleared first so this single rebuild and publish run normally, in place of
		// the suppressed per-editor events.
		setCriteriaList(buildCriteriaList());
	}

	/**
	 * Replaces the whole editor state: every editor is reset, then each given Criteria goes to the
	 * editor named by its key. An unknown key throws IllegalStateException; two criteria with the
	 * same key go to the same editor, and the later one is applied last.
	 */
	public void setCriteria(List<Criteria> criteriaToAdd) {
		this.criteriaListAdjusting = true;

		for (CriteriaEditor editor : criteriaEditorsList) {
			editor.reset();
		}

		for (Criteria critToAdd : criteriaToAdd) {
			final String editorKey = critToAdd.getEditorKey();
			CriteriaEditor criteriaEditor = criteriaEditorsMap.get(editorKey);
			if (criteriaEditor == null) {
				throw new IllegalStateException("Cannot find criteria editor for key [" + editorKey + "]");
			}
			criteriaEditor.setCriteria(critToAdd);
		}

		criteriaDependencies(currentConnection);

		criteriaListAdjusting = false;

		setCriteriaList(buildCriteriaList());
	}

	/**
	 * Resets only the editors named by the given criteria's keys and leaves all others unchanged;
	 * an unknown key throws IllegalStateException.
	 */
	public void removeCriteria(List<Criteria> criteriaToRemove) {
		this.criteriaListAdjusting = true;

		for (Criteria critToRemove : criteriaToRemove) {
			final String editorKey = critToRemove.getEditorKey();
			CriteriaEditor criteriaEditor = criteriaEditorsMap.get(editorKey);
			if (criteriaEditor == null) {
				throw new IllegalStateException("Cannot find criteria editor for key [" + editorKey + "]");
			}
			criteriaEditor.reset();
		}

		criteriaDependencies(currentConnection);

		criteriaListAdjusting = false;

		setCriteriaList(buildCriteriaList());
	}

	protected abstract List<CriteriaPanel> getCriteriaPanels();

	/**
	 * This method initializes this
	 */
	public void initialize() {
		// Builds the split-pane layout, restores saved split positions, loads the query history
		// for this panel's name, then selects an initial tree row. Any failure goes to the shared
		// error handler instead of escaping the constructor.
		try {
			this.setName(name);
			this.setLayout(new BorderLayout());
			this.add(getJSplitPaneVertical(), BorderLayout.CENTER);

			Frames.initialValues(this, getJSplitPaneHorizontal(), getJSplitPaneVertical());

			// Load history
			getQueryPanel().historyLoad(buildHistoryFileName());

			initialDisplay();
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Selects the first row whose panel prefers initial display; failing that, the first row whose
	 * panel contains editors; if neither exists, nothing is selected. Every node has a row because
	 * the tree is fully expanded when created, and selecting a row fires onTreeSelectionEvent,
	 * which shows the matching card.
	 */
	private void initialDisplay() {
		for (int iRow = 0; iRow < getJTree().getRowCount(); iRow++) {
			TreePath path = getJTree().getPathForRow(iRow);
			Node node = (Node) path.getLastPathComponent();
			if (node.getCriteriaPanel().isPreferredInitialDisplay()) {
				getJTree().setSelectionRow(iRow);
				return;
			}
		}
		
		for (int iRow = 0; iRow < getJTree().getRowCount(); iRow++) {
			TreePath path = getJTree().getPathForRow(iRow);
			Node node = (Node) path.getLastPathComponent();
			if (node.getCriteriaPanel().containsEditors()) {
				getJTree().setSelectionRow(iRow);
				return;
			}
		}
	}

	private JSplitPane getJSplitPaneHorizontal() {
		if (jSplitPaneHorizontal == null) {
			// Tree on the left and criteria cards on the right, with the divider at half and extra
			// width shared equally.
			jSplitPaneHorizontal = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getJScrollPaneTree(), getJPanelCriteria());
			jSplitPaneHorizontal.setName("splitPaneHorizontal");
			jSplitPaneHorizontal.setDividerLocation(0.5);
			jSplitPaneHorizontal.setResizeWeight(0.5);
		}
		return jSplitPaneHorizontal;
	}

	private JSplitPane getJSplitPaneVertical() {
		if (jSplitPaneVertical == null) {
			jSplitPaneVertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getJSplitPaneHorizontal(), getQueryPanel());
			jSplitPaneVertical.setName("splitPaneVertical");
			jSplitPaneVertical.setDividerLocation(0.9);
			// A resize weight of 1.0 gives all extra height to the tree and criteria area, so the
			// query panel below does not grow with the window.
			jSplitPaneVertical.setResizeWeight(1.0);
		}
		return jSplitPaneVertical;
	}

	private JScrollPane getJScrollPaneTree() {
		if (jScrollPaneTree == null) {
			jScrollPaneTree = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPaneTree.setViewportView(getJTree());
		}
		return jScrollPaneTree;
	}

	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			jTree.setModel(getCriteriaPanelTreeModel());
			// Expanding at creation turns every node into a visible row, which initialDisplay
			// depends on.
			JTreeToolbox.expandAll(jTree);
			jTree.addTreeSelectionListener(eventHandler);
		}
		return jTree;
	}

	private CriteriaPanelTreeModel getCriteriaPanelTreeModel() {
		if (criteriaPanelTreeModel == null) {
			criteriaPanelTreeModel = new CriteriaPanelTreeModel();
			criteriaPanelTreeModel.fillTree(getCriteriaPanels());
		}
		return criteriaPanelTreeModel;
	}

	private JPanel getJPanelCriteria() {
		if (jPanelCriteria == null) {
			jPanelCriteria = new JPanel();
			jPanelCriteria.setOpaque(false);

			final CardLayout cardLayout = getJPanelCriteriaCardLayout();
			jPanelCriteria.setLayout(cardLayout);

			CriteriaPanelTreeModel treeModel = getCriteriaPanelTreeModel();
			final Node rootNode = treeModel.getRootNode();
			// jPanelCriteria is already assigned at this point, so the getJPanelCriteria calls
			// made inside fillCriteriaCardLayout return this same panel instead of building
			// another.
			fillCriteriaCardLayout(cardLayout, rootNode);

			criteriaDependencies(currentConnection);
		}
		return jPanelCriteria;
	}

	/**
	 * Adds the node's panel, then those of all descendants depth-first, as cards named by each
	 * node's path string. onTreeSelectionEvent shows cards by the same string, so the two names
	 * must match.
	 */
	private void fillCriteriaCardLayout(final CardLayout cardLayout, final Node node) {
		final CriteriaPanel criteriaPanel = node.getCriteriaPanel();
		getJPanelCriteria().add(criteriaPanel, node.getPathString());

		int nbChildren = node.getChildCount();
		for (int i = 0; i < nbChildren; i++) {
			fillCriteriaCardLayout(cardLayout, (Node) node.getChildAt(i));
		}
	}

	private CardLayout getJPanelCriteriaCardLayout() {
		if (jPanelCriteraCardLayout == null) {
			jPanelCriteraCardLayout = new CardLayout();
		}
		return jPanelCriteraCardLayout;
	}

	public QueryPanel getQueryPanel() {
		if (queryPanel == null) {
			queryPanel = new QueryPanel(themePanel);
		}
		return queryPanel;
	}

	private void onTreeSelectionEvent(TreeSelectionEvent e) {
		try {
			TreePath selectedPath = e.getPath();
			if (selectedPath == null) {
				return;
			}
			final Node selectedNode = (Node) selectedPath.getLastPathComponent();
			// Shows the card that was added under the selected node's path string.
			getJPanelCriteriaCardLayout().show(getJPanelCriteria(), selectedNode.getPathString());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * For a panel named "Search" this gives nea_search_history_search.bin in the user's home
	 * directory; the name is lower-cased with the default locale.
	 */
	private File buildHistoryFileName() {
		File home = new File(System.getProperty("user.home"));
		return new File(home, "nea_search_history_" + name.toLowerCase() + ".bin");
	}

	public void storeSettings() {
		try {
			// Saves the split positions and then the query history; errors go to the shared error
			// handler.
			Frames.saveValues(this, getJSplitPaneHorizontal(), getJSplitPaneVertical());

			// Save history
			getQueryPanel().historySave(buildHistoryFileName());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Populates data components for lookup-based criteria editors using the
	 * current connection. Called at construction and when the connection
	 * changes.
	 */
	protected abstract void fillLookups(final ConnImpl connection);

	@Override
	public void update(Observable o, Object arg) {
		// Reacts only to the connection manager. The new connection is read first so that the
		// dependency refresh inside clearCriteriaList and the lookup refill both use it. Criteria
		// and result columns are cleared before the lookups are reloaded.
		if (o == connectionManager) {
			currentConnection = connectionManager.getCurrentConnection();
			clearCriteriaList();
			themePanel.getResultPanel().clearResultColumns();
			fillLookups(currentConnection);
		}
	}

	@Override
	public void registerCriteriaEditor(CriteriaEditor criteriaEditor) {
		// Duplicate keys are rejected because criteriaEditorsMap routes criteria by key. The check
		// runs before either collection changes, so a rejected editor is added to neither.
		String key = criteriaEditor.getEditorKey();
		if (criteriaEditorsMap.containsKey(key)) {
			throw new IllegalStateException("Several criteria editors with key [" + key + "]");
		}
		criteriaEditorsList.add(criteriaEditor);
		criteriaEditorsMap.put(key, criteriaEditor);
	}

	@Override
	public void criteriaChanged(CriteriaEditor editor) {
		// Ignored during set, remove and clear, which rebuild once at the end.
		if (criteriaListAdjusting) {
			return;
		}

		// Dependencies are refreshed before the rebuild so the list is built from editors after
		// the dependency rules have updated them.
		criteriaDependencies(currentConnection);

		setCriteriaList(buildCriteriaList());
	}

	/**
	 * Refreshes the criteria editors that depend on other criteria. Called
	 * when the criteria panels are built and whenever the criteria are
	 * changed, set, removed or cleared.
	 */
	protected abstract void criteriaDependencies(ConnImpl connection);

}
