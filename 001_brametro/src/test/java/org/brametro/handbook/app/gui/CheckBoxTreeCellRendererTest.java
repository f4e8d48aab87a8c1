package org.brametro.handbook.app.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

class CheckBoxTreeCellRendererTest {

	@Test
	void clickTogglesTheNodeAndFiresNodeChanged() {
		final CheckBoxTreeNode root = new CheckBoxTreeNode(false, true);
		final CheckBoxTreeNode leaf = new CheckBoxTreeNode(true, false);
		root.add(leaf);
		final DefaultTreeModel model = new DefaultTreeModel(root);
		final List<Object> changed = new ArrayList<Object>();
		model.addTreeModelListener(new TreeModelListener() {
			@Override
			public void treeNodesChanged(TreeModelEvent e) {
				changed.add(e.getChildren()[0]);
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
		});
		final JTree tree = new JTree(model);
		final CheckBoxTreeCellRenderer editor = new CheckBoxTreeCellRenderer(true);
		final JCheckBox box = (JCheckBox) editor.getTreeCellEditorComponent(tree, leaf, false, false, true, 1);
		box.doClick(0);
		assertTrue(leaf.isSelected());
		assertArrayEquals(new Object[] { leaf }, changed.toArray());
	}
}
