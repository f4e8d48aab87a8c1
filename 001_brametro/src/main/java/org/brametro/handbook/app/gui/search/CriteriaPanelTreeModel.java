/*
 * Tree of the search screen's criteria panels: a root node over a panel without editors, one
 * child per given panel and, below each, its sub-panels. Each node's path string names the card
 * that shows its panel.
 */
package org.brametro.handbook.app.gui.search;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of criteria panels
 */
public class CriteriaPanelTreeModel extends DefaultTreeModel {

	private static final String ROOT_TITLE = "Criteria";

	/**
	 * Tree node holding one criteria panel; shown in the tree by the panel's title.
	 */
	public static class Node extends DefaultMutableTreeNode {

		public Node(CriteriaPanel criteriaPanel) {
			super(criteriaPanel);
		}

		public CriteriaPanel getCriteriaPanel() {
			return (CriteriaPanel) getUserObject();
		}

		/**
		 * Titles from the root down to this node joined by '/', e.g. "Criteria/Case/Geometry".
		 */
		public String getPathString() {
			StringBuilder sb = new StringBuilder();
			for (TreeNode node : getPath()) {
				if (sb.length() > 0) {
					sb.append('/');
				}
				sb.append(((Node) node).getCriteriaPanel().getTitle());
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			return getCriteriaPanel().getTitle();
		}
	}

	public CriteriaPanelTreeModel() {
		super(new Node(new CriteriaPanel(ROOT_TITLE)));
	}

	public Node getRootNode() {
		return (Node) getRoot();
	}

	public void fillTree(List<CriteriaPanel> criteriaPanels) {
		Node rootNode = getRootNode();
		for (CriteriaPanel criteriaPanel : criteriaPanels) {
			rootNode.add(buildNode(criteriaPanel));
		}
	}

	private Node buildNode(CriteriaPanel criteriaPanel) {
		Node node = new Node(criteriaPanel);
		for (CriteriaPanel subPanel : criteriaPanel.getSubPanels()) {
			node.add(buildNode(subPanel));
		}
		return node;
	}

}
