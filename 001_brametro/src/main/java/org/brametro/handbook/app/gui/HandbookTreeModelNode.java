/*
 * Wraps a domain node in a Swing tree node and recursively builds child tree nodes in sorted
 * order, pruning branches that contain none of the nodes to display.
 */
package org.brametro.handbook.app.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.brametro.handbook.domain.HandbookNode;
import org.brametro.handbook.domain.HandbookTreeItem;

public class HandbookTreeModelNode<T extends HandbookTreeItem<?>> extends
        DefaultMutableTreeNode {

    public HandbookTreeModelNode(HandbookNode<T> node) {
        this(node, null);
    }

    /**
     * 
     * @param nodes
     *            set of nodes to display in the tree. If null, all nodes will
     *            be displayed
     */
    public HandbookTreeModelNode(HandbookNode<T> node,
            Set<? extends HandbookNode<T>> nodes) {
        // The node passed in is always kept, whether or not it is in the set; only its children
        // are filtered. Example: with a set holding just grandchild G under child C, C is not in
        // the set but G is. So C is added, and inside C, G is added too.
        super(node);
        List<HandbookNode<T>> sortedChildrens = new ArrayList<HandbookNode<T>>(
                node.getChildrens());
        Collections.sort(sortedChildrens);
        for (HandbookNode<T> child : sortedChildrens) {
            if (shouldDisplayNode(node, child, nodes)) {
                add(new HandbookTreeModelNode<T>(child, nodes));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public T getItem() {
        return ((HandbookNode<T>) getUserObject()).getItem();
    }

    @Override
    public String toString() {
        // The constructor dereferences the node, so a null user object can only come from a later
        // setUserObject call.
        if (getUserObject() == null) {
            return "no selection";
        }
        return getItem().getDescr();
    }

    /**
     * Recursive method - Returns true if this node or one of 
     * its descendants should be representated in the Model
     */
    private boolean shouldDisplayNode(HandbookNode<T> rootNode,
            HandbookNode<T> n, Set<? extends HandbookNode<T>> nodes) {
        if (nodes == null || nodes.contains(n)) {
            return true;
        } else {
            for (HandbookNode<T> child : n.getChildrens()) {
                if (shouldDisplayNode(rootNode, child, nodes)) {
                    return true;
                }
            }
            return false;
        }
    }
}
