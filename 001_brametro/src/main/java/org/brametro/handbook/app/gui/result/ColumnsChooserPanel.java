/*
 * Shows the result columns as a check-box tree and lets the user push the checked set to the
 * parent result panel. The tree model is built lazily from parentPanel.getColumns(), and its
 * node-change events drive onTreeColumnsChanged, which enables "Apply" only while the checked set
 * differs from the parent's current result columns. "Apply" stores the checked columns in the
 * parent and starts a new search; "Uncheck all" keeps only always-selected columns and then
 * applies. Expanding or collapsing the tree revalidates the parent panel so that its layout
 * follows the tree's new size.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.CheckBoxTreeCellRenderer;
import org.brametro.tools.JTreeToolbox;

/**
 * Displays a {@link JTree} with all hierarchical columns. Provides the chosen result columns.
 * 
 */
@SuppressWarnings("serial")
public class ColumnsChooserPanel extends JPanel {
	
	/**
	 * A single listener for both buttons, the tree model and tree expansion; only node changes are
	 * acted on among the model events.
	 */
	private class EventHandler implements ActionListener, TreeModelListener, TreeExpansionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == getJButtonApply()) {
				onButtonApply();
			} else if (e.getSource() == getJButtonUncheckAll()) {
				onButtonUncheckAll();
			}
		}
		
		@Override
		public void treeNodesChanged(TreeModelEvent e) {
			onTreeColumnsChanged();
		}
		
		@Override
		public void treeNodesInserted(TreeModelEvent e) {
		}
		
		@Override
		public void treeNodesRemoved(TreeModelEvent e) {
		}
		
		@Override
		public void treeStructureChanged(TreeModelEvent e) {
		}
		
		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			refreshLayout();
		}
		
		@Override
		public void treeExpanded(TreeExpansionEvent event) {
			refreshLayout();
		}
		
		/**
		 * Revalidates the parent rather than this panel.
		 */
		private void refreshLayout() {
			parentPanel.revalidate();
		}
	}
	
	private final EventHandler eventHandler = new EventHandler();
	private final AbstractThemeResultPanel parentPanel;
	private final boolean initiallyExpanded;
	private JScrollPane jScrollPaneTreeColumns;
	private JTree jTreeColumns;
	private ColumnsChooserTreeModel treeModelColumns;
	
	private JPanel jPanelButtons;
	private JButton jButtonUncheckAll;
	private JButton jButtonApply;
	
	public ColumnsChooserPanel(AbstractThemeResultPanel parentPanel, boolean initiallyExpanded) {
		super();
		this.parentPanel = parentPanel;
		this.initiallyExpanded = initiallyExpanded;
		initialize();
	}
	
	/**
	 * This method initializes this.
	 */
	private void initialize() {
		// Any failure while building is reported to the handbook error handler, so the panel may
		// be shown only partly built.
		try {
			this.setLayout(new BorderLayout());
			// This call builds the tree, and the tree builds the model, so parentPanel must
			// already supply its columns during construction.
			this.add(getJScrollPaneTreeColumns(), BorderLayout.CENTER);
			this.add(getJPanelButtons(), BorderLayout.SOUTH);
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}
	
	/**
	 * This method initializes jScrollPaneTreeColumns
	 * 
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPaneTreeColumns() {
		if (jScrollPaneTreeColumns == null) {
			jScrollPaneTreeColumns = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPaneTreeColumns.setViewportView(getJTreeColumns());
		}
		return jScrollPaneTreeColumns;
	}
	
	/**
	 * This method initializes jPanelButtons
	 * 
	 * @return JPanel
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			// Two rows and one column stack the buttons vertically.
			jPanelButtons = new JPanel(new GridLayout(2, 1));
			jPanelButtons.add(getJButtonUncheckAll());
			jPanelButtons.add(getJButtonApply());
		}
		return jPanelButtons;
	}
	
	/**
	 * This method initializes the tree model.
	 * 
	 * @return ColumnsChooserTreeModel
	 */
	private ColumnsChooserTreeModel getTreeModelColumns() {
		if (treeModelColumns == null) {
			treeModelColumns = new ColumnsChooserTreeModel();
			// Fill root node
			treeModelColumns.fillTree(parentPanel.getColumns());
			// The listener is registered only after filling, so only later node changes reach
			// onTreeColumnsChanged.
			treeModelColumns.addTreeModelListener(eventHandler);
		}
		return treeModelColumns;
	}
	
	/**
	 * This method initializes the columns tree.
	 * 
	 * @return JTree
	 */
	private JTree getJTreeColumns() {
		if (jTreeColumns == null) {
			jTreeColumns = new JTree(getTreeModelColumns());
			jTreeColumns.setBorder(new EmptyBorder(0, 0, 0, 6));
			if (initiallyExpanded) {
				JTreeToolbox.expandAll(jTreeColumns);
			}
			CheckBoxTreeCellRenderer.install(jTreeColumns, CheckBoxTreeCellRenderer.HighlightMode.SELECTED_PATH);
			jTreeColumns.setRootVisible(true);
			jTreeColumns.addTreeExpansionListener(eventHandler);
		}
		return jTreeColumns;
	}
	
	/**
	 * This method initializes jButtonUncheckAll.
	 * 
	 * @return JButton
	 */
	private JButton getJButtonUncheckAll() {
		if (jButtonUncheckAll == null) {
			jButtonUncheckAll = new JButton("Uncheck all");
			jButtonUncheckAll.setMnemonic(KeyEvent.VK_U);
			// Runs after the model exists, as the scroll pane and tree are created first in
			// initialize.
			jButtonUncheckAll.setEnabled(isSelectedColumnsUncheckable());
			jButtonUncheckAll.addActionListener(eventHandler);
		}
		return jButtonUncheckAll;
	}
	
	/**
	 * This method initializes jButtonApply.
	 * 
	 * @return JButton
	 */
	private JButton getJButtonApply() {
		if (jButtonApply == null) {
			jButtonApply = new JButton("Apply");
			jButtonApply.setMnemonic(KeyEvent.VK_A);
			// Starts disabled because nothing differs from the applied selection until the user
			// changes a check.
			jButtonApply.setEnabled(false);
			jButtonApply.addActionListener(eventHandler);
		}
		return jButtonApply;
	}
	
	/**
	 * Called when tree columns changed. Update apply and uncheck all buttons.
	 */
	private void onTreeColumnsChanged() {
		List<ColumnsChooserColumns> effectiveSelection = parentPanel.getResultColumns();
		getJButtonUncheckAll().setEnabled(isSelectedColumnsUncheckable());
		List<ColumnsChooserColumns> currentSelection = getSelectedColumns();
		// List equality depends on order and on ColumnsChooserColumns.equals (id only); both lists
		// come out of the model's post-order walk once applied, so they match when the same nodes
		// are checked.
		getJButtonApply().setEnabled(!(currentSelection.equals(effectiveSelection)));
	}
	
	/**
	 * Resets selection to alwaysSelectedColumns then apply.
	 */
	private void onButtonUncheckAll() {
		List<ColumnsChooserColumns> selectedColumns = getSelectedColumns();
		List<ColumnsChooserColumns> alwaysSelectedColumns = new ArrayList<ColumnsChooserColumns>();
		for (ColumnsChooserColumns ccc : selectedColumns) {
			if (ccc.isAlwaysSelected()) {
				alwaysSelectedColumns.add(ccc);
			}
		}
		// The model fires a change event for each node it flips, so the buttons are refreshed
		// through onTreeColumnsChanged before the apply below.
		setSelectedColumns(alwaysSelectedColumns);
		onButtonApply();
	}
	
	/**
	 * Called when 'Apply' button is clicked.
	 */
	private void onButtonApply() {
		parentPanel.setResultColumns(getSelectedColumns());
		// Disabled right away because the parent now holds exactly the checked columns.
		getJButtonApply().setEnabled(false);
		parentPanel.getThemePanel().launchSearch();
	}
	
	/**
	 * @return the list of selected columns, sort by depth (post order).
	 */
	public List<ColumnsChooserColumns> getSelectedColumns() {
		return getTreeModelColumns().getSelectedColumns();
	}
	
	/**
	 * Set the selected columns
	 * 
	 * @param columns list of selected columns
	 */
	public void setSelectedColumns(List<ColumnsChooserColumns> columns) {
		getTreeModelColumns().setSelectedColumns(columns);
	}
	
	/**
	 * @return <code>true</code> when there is at least one column which is checked and is not alwaysSelected
	 */
	private boolean isSelectedColumnsUncheckable() {
		for (ColumnsChooserColumns ccc : getSelectedColumns()) {
			if (!ccc.isAlwaysSelected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Expands selected columns nodes.
	 */
	public void expandSelectedNodes() {
		List<ColumnsChooserColumns> selection = getTreeModelColumns().getSelectedColumns();
		for (ColumnsChooserColumns c : selection) {
			TreePath tp = getTreeModelColumns().getPathFor(c);
			// Expands the parent of each checked node so that the node becomes visible; a column
			// not in the model, or the root, which has no parent path, is skipped.
			if (tp != null && tp.getParentPath() != null) {
				JTreeToolbox.expandTreePath(getJTreeColumns(), tp.getParentPath(), -1);
			}
		}
	}
}
