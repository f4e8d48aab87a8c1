/*
 * Builds a checkbox filter node that mirrors a hierarchy under a given root, keeping only branches
 * that contain at least one of the supplied nodes, and turns the ticked tree nodes into a
 * TreeCriteria. The constructor walks the root's direct children in sorted order and adds a
 * FilterTreeNodeTreeCriteriaValue for each kept child, which builds its own subtree the same way.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.HandbookNode;
import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.TreeCriteria;

public class FilterTreeNodeTreeCriteria<TI extends HandbookTreeItem<?>> extends FilterTreeNodeCriteria {
    public FilterTreeNodeTreeCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label, final HandbookNode<TI> rootNode,
            final SortedSet<? extends HandbookNode<TI>> nodes) {
        super(columnAccessor, editorKey, label);

        final List<? extends HandbookNode<TI>> sortedChildrens = rootNode.getChildrens();
        Collections.sort(sortedChildrens);
        
        for(final HandbookNode<TI> node : sortedChildrens) {
            if(shouldDisplayNode(rootNode, node, nodes) == true) {
                final FilterTreeNodeTreeCriteriaValue<TI> child = new FilterTreeNodeTreeCriteriaValue<>(node, nodes);
                add(child);
            }
        }

        setSelected(true);
    }

    @Override
    public Criteria buildCriteria() {
        // While this node reports itself selected, null is returned and no tree filter applies.
        if(isSelected() == true) {
            return null;
        }

        final Set<TI> selectedEntries = new HashSet<>();

        // Every child the constructor adds is a FilterTreeNodeTreeCriteriaValue, which this cast
        // relies on.
        for(final CheckBoxTreeNode child : getSelectedNodes()) {
            @SuppressWarnings("unchecked")
            final FilterTreeNodeTreeCriteriaValue<TI> ftntcv = (FilterTreeNodeTreeCriteriaValue<TI>)child;
            selectedEntries.add(ftntcv.getValue());
        }

        return new TreeCriteria(columnAccessor, editorKey, label, selectedEntries, TreeCriteria.Mode.OR, false);
    }

    /**
     * Depth-first search for the node whose item id equals that of childNode's item, returning
     * null if no node in the subtree matches.
     */
    private HandbookNode<TI> findNode(final HandbookNode<TI> rootNode, final HandbookNode<TI> childNode) {
        if(rootNode.getItem().getId().equals(childNode.getItem().getId()) == true) {
            return rootNode;
        }

        for(final HandbookNode<TI> child : rootNode.getChildrens()) {
            final HandbookNode<TI> r = findNode(child, childNode);
            if(r != null) {
                return r;
            }
        }

        return null;
    }

    /**
     * Keeps a node when it is in the set or any descendant is, found depth-first; for example, one
     * leaf in the set keeps every branch on the path to it visible.
     */
    private boolean shouldDisplayNode(final HandbookNode<TI> rootNode, final HandbookNode<TI> n, final SortedSet<? extends HandbookNode<TI>> nodes) {
        if(nodes.contains(n) == true) {
            return true;
        }

        for(final HandbookNode<TI> child : n.getChildrens()) {
            if(shouldDisplayNode(rootNode, child, nodes) == true) {
                return true;
            }
        }

        return false;
    }
}
