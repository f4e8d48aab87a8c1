package org.brametro.tools;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * JTree helpers.
 */
public class JTreeToolbox {

    private JTreeToolbox() {
    }

    /**
     * Expands every node of the tree.
     */
    public static void expandAll(JTree tree) {
        expandTreePath(tree, new TreePath(tree.getModel().getRoot()), -1);
    }

    /**
     * Expands the path, then its descendants down to depth levels below it; a negative depth has
     * no limit.
     */
    public static void expandTreePath(JTree tree, TreePath path, int depth) {
        final TreeModel model = tree.getModel();
        final Object node = path.getLastPathComponent();
        if (model.isLeaf(node)) {
            return;
        }
        tree.expandPath(path);
        if (depth == 0) {
            return;
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            expandTreePath(tree, path.pathByAddingChild(model.getChild(node, i)), depth - 1);
        }
    }
}
