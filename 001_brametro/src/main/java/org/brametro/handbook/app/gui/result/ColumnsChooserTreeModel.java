package org.brametro.handbook.app.gui.result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;

/**
 * This tree model is made of the model {@link ColumnsChooserColumns}. <br/>
 * Each tree node holds the original user object. The model keeps a mapping allowing to quickly find the tree node given
 * the user object.
 * That makes possible to extract the list of currently selected columns given the tree state.
 * This makes possible to set the selected columns given a list of objects, following again the mapping of tree nodes.
 * 
 */
public class ColumnsChooserTreeModel extends DefaultTreeModel {
	
	/**
	 * Check box tree node holding a {@link ColumnsChooserColumns}; prints the column's label as toString.
	 * Always selected columns are checked and disabled.
	 * 
	 */
	public static class Node extends CheckBoxTreeNode {
		
		private final ColumnsChooserColumns columns;
		
		public Node(ColumnsChooserColumns columns) {
			// Only nodes that carry columns can be selected; group nodes exist only for structure.
			super(!columns.getColumnsIds().isEmpty(), true);
			if (columns.isAlwaysSelected()) {
				setSelected(true);
				setEnabled(false);
			}
			this.columns = columns;
		}
		
		public ColumnsChooserColumns getColumns() {
			return columns;
		}
		
		public List<Node> childrenNodes() {
			List<Node> result = new ArrayList<Node>();
			// The casts assume that every child is a Node, which fillTree guarantees.
			for (Object o : Collections.list(children())) {
				result.add((Node) o);
			}
			return result;
		}
		
		@Override
		public String toString() {
			return columns.getLabel();
		}
	}
	
	/** Holds the tree nodes with user object as key */
	private final Map<ColumnsChooserColumns, Node> nodesMap = new HashMap<ColumnsChooserColumns, Node>();
	
	/**
	 * Constructor.
	 */
	public ColumnsChooserTreeModel() {
		// The root is a label-only node, so it is never selectable and never shows up in the
		// selection.
		super(new Node(new ColumnsChooserColumns("Columns")));
	}
	
	public Node getRootNode() {
		return (Node) getRoot();
	}
	
	/**
	 * Fills the tree and the nodesMap.
	 * 
	 * @param columns list of root columns
	 */
	public void fillTree(List<ColumnsChooserColumns> columns) {
		fillTree(getRootNode(), columns);
	}
	
	/**
	 * Fill the tree and the nodesMap recursively.
	 * 
	 * @param parentNode
	 * @param columns
	 */
	private void fillTree(Node parentNode, List<ColumnsChooserColumns> columns) {
		for (ColumnsChooserColumns c : columns) {
			Node newNode = new Node(c);
			// Nodes are keyed by id-based equality, so a duplicate id replaces the earlier mapping
			// and only the last node is reached by lookup.
			nodesMap.put(c, newNode);
			parentNode.add(newNode);
			fillTree(newNode, c.getChildren());
		}
	}
	
	/**
	 * Set the list of selected columns. Fires an event to allow the view to be notified.
	 * 
	 * @param columns list of selected columns
	 */
	public void setSelectedColumns(List<ColumnsChooserColumns> columns) {
		for (Map.Entry<ColumnsChooserColumns, Node> e : nodesMap.entrySet()) {
			ColumnsChooserColumns c = e.getKey();
			Node n = e.getValue();
			// Unselectable group nodes are skipped, and nodes already in the target state fire no
			// event.
			if (n.isSelectable()) {
				boolean isSelected = columns.contains(c);
				if (isSelected != n.isSelected()) {
					n.setSelected(isSelected);
					// The event reaches the panel's listener, which updates the buttons after each
					// change.
					fireTreeNodesChanged(n, getPathToRoot(n.getParent()), new int[] { n.getParent().getIndex(n) }, new Object[] { n });
				}
			}
		}
	}
	
	/**
	 * @return the list of selected columns, sort by depth (post order).
	 */
	public List<ColumnsChooserColumns> getSelectedColumns() {
		List<ColumnsChooserColumns> result = new ArrayList<ColumnsChooserColumns>();
		// Post-order lists children before their parent, giving the depth ordering callers compare
		// against.
		for (Enumeration<?> enumDepthFirst = getRootNode().postorderEnumeration(); enumDepthFirst.hasMoreElements();) {
			Node n = (Node) enumDepthFirst.nextElement();
			if (n.isSelectable() && n.isSelected()) {
				result.add(n.getColumns());
			}
		}
		return result;
	}
	
	public TreePath getPathFor(ColumnsChooserColumns columns) {
		Node n = nodesMap.get(columns);
		// Returns null for columns that were not added by fillTree.
		if (n == null) {
			return null;
		} else {
			return new TreePath(getPathToRoot(n));
		}
	}
	
}
