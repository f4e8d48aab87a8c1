package org.brametro.handbook.app.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Renderer and editor of the {@link CheckBoxTreeNode}s of a tree: a selectable node shows a check
 * box, other nodes a plain label. One click on the check box of a selectable and enabled node
 * toggles it and fires nodeChanged on the tree's model, so the model's listeners hear the toggle.
 */
@SuppressWarnings("serial")
public class CheckBoxTreeCellRenderer extends AbstractCellEditor implements TreeCellRenderer, TreeCellEditor {

	/**
	 * Which rows are drawn highlighted: only the selected node, or also the nodes on its path from
	 * the root.
	 */
	public enum HighlightMode {
		SELECTED_NODE, SELECTED_PATH
	}

	private final HighlightMode highlightMode;
	private final DefaultTreeCellRenderer labelRenderer = new DefaultTreeCellRenderer();
	private final JCheckBox checkBox = new JCheckBox();
	private final JCheckBox editorCheckBox = new JCheckBox();
	private JTree editedTree;
	private CheckBoxTreeNode editedNode;

	/**
	 * @param highlightSelectedNode true to highlight the selected node, else no row is highlighted
	 */
	public CheckBoxTreeCellRenderer(boolean highlightSelectedNode) {
		this(highlightSelectedNode ? HighlightMode.SELECTED_NODE : null);
	}

	private CheckBoxTreeCellRenderer(HighlightMode highlightMode) {
		this.highlightMode = highlightMode;
		checkBox.setOpaque(false);
		editorCheckBox.setOpaque(false);
		editorCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editedNode.setSelected(editorCheckBox.isSelected());
				// Editing ends before the event, so the listeners see the tree as it is drawn.
				cancelCellEditing();
				((DefaultTreeModel) editedTree.getModel()).nodeChanged(editedNode);
			}
		});
	}

	/**
	 * Makes the tree show and toggle its check boxes.
	 */
	public static void install(JTree tree, HighlightMode highlightMode) {
		tree.setCellRenderer(new CheckBoxTreeCellRenderer(highlightMode));
		tree.setCellEditor(new CheckBoxTreeCellRenderer(highlightMode));
		tree.setEditable(true);
	}

	private boolean isHighlighted(JTree tree, Object value, boolean selected) {
		if (highlightMode == null) {
			return false;
		}
		if (selected || highlightMode == HighlightMode.SELECTED_NODE) {
			return selected;
		}
		final TreePath selection = tree.getSelectionPath();
		if (selection == null) {
			return false;
		}
		for (Object node : selection.getPath()) {
			if (node == value) {
				return true;
			}
		}
		return false;
	}

	private Component configure(JCheckBox box, JTree tree, Object value, boolean selected) {
		final CheckBoxTreeNode node = (CheckBoxTreeNode) value;
		box.setText(tree.convertValueToText(value, selected, false, true, 0, false));
		box.setSelected(node.isSelected());
		box.setEnabled(tree.isEnabled() && node.isEnabled());
		box.setFont(tree.getFont());
		final boolean highlighted = isHighlighted(tree, value, selected);
		box.setOpaque(highlighted);
		box.setBackground(UIManager.getColor("Tree.selectionBackground"));
		box.setForeground(UIManager.getColor(highlighted ? "Tree.selectionForeground" : "Tree.textForeground"));
		return box;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		if (value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelectable()) {
			return configure(checkBox, tree, value, selected);
		}
		return labelRenderer.getTreeCellRendererComponent(tree, value, isHighlighted(tree, value, selected), expanded, leaf, row, false);
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		editedTree = tree;
		editedNode = (CheckBoxTreeNode) value;
		return configure(editorCheckBox, tree, value, isSelected);
	}

	@Override
	public Object getCellEditorValue() {
		return editedNode.getUserObject();
	}

	/**
	 * Only a mouse event on a selectable and enabled node starts editing, so the click reaches the
	 * check box.
	 */
	@Override
	public boolean isCellEditable(EventObject event) {
		if (!(event instanceof MouseEvent) || !(event.getSource() instanceof JTree)) {
			return false;
		}
		final MouseEvent e = (MouseEvent) event;
		final JTree tree = (JTree) e.getSource();
		final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode)) {
			return false;
		}
		final CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
		return node.isSelectable() && node.isEnabled();
	}
}
