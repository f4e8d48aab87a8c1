/*
 * Tree model whose root node is built recursively from a root entry, keeping only the branches
 * that lead to the given nodes, or every branch when the set is null.
 */
package org.brametro.handbook.app.gui;

import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.handbook.domain.HandbookNode;
import org.brametro.handbook.domain.HandbookTreeItem;

public class HandbookTreeModel<T extends HandbookTreeItem<?>> extends DefaultTreeModel {

    public HandbookTreeModel(HandbookNode<T> rootEntry,
            Set<? extends HandbookNode<T>> nodes) {
        super(new HandbookTreeModelNode<T>(rootEntry, nodes));
    }
}
