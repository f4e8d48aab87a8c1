/*
 * Filter node mirroring a hierarchy of handbook items, showing only branches that lead to one of
 * the given nodes, and building an OR tree criterion from the ticked items. Each shown child
 * becomes a value node that builds its own pruned subtree the same way.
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

public class QueryFilterTreeNodeTreeCriteria<TI extends HandbookTreeItem<?>> extends QueryFilterTreeNodeCriteria {

    public QueryFilterTreeNodeTreeCriteria(ColumnAccessor columnAccessor, String editorKey, String label,
            HandbookNode<TI> rootNode, SortedSet<? extends HandbookNode<TI>> nodes) {
        super(columnAccessor, editorKey, label);
        List<? extends HandbookNode<TI>> sortedChildrens = rootNode.getChildrens();
        // Sorts the list returned by getChildrens in place, so children appear in their natural
        // order.
        Collections.sort(sortedChildrens);
        for (HandbookNode<TI> node : sortedChildrens)
            if (shouldDisplayNode(rootNode, node, nodes)) {
                QueryFilterTreeNodeTreeCriteriaValue<TI> child = new QueryFilterTreeNodeTreeCriteriaValue<TI>(node, nodes);
                add(child);
            }
        // Starting ticked means buildCriteria returns null until something is unticked.
        setSelected(true);
    }

    @Override
    public Criteria buildCriteria() {
        if (isSelected())
            return null;
        else {
            Set<TI> selectedEntries = new HashSet<TI>();
            // getSelectedNodes supplies the ticked nodes; each is cast to a value node and
            // contributes its item, not the handbook node.
            for (CheckBoxTreeNode child : getSelectedNodes()) {
                @SuppressWarnings("unchecked")
                QueryFilterTreeNodeTreeCriteriaValue<TI> ftntcv = (QueryFilterTreeNodeTreeCriteriaValue<TI>) child;
                selectedEntries.add(ftntcv.getValue());
            }
            return new TreeCriteria(this.columnAccessor, this.editorKey, this.label, selectedEntries, TreeCriteria.Mode.OR,
                    false);
        }
    }

    /**
     * Depth-first search for the node whose item id equals that of childNode; returns the first
     * match in child order, or null.
     */
    private HandbookNode<TI> findNode(HandbookNode<TI> rootNode, HandbookNode<TI> childNode) {
        if (rootNode.getItem().getId().equals(childNode.getItem().getId()))
            return rootNode;
        else {
            for (HandbookNode<TI> child : rootNode.getChildrens()) {
                HandbookNode<TI> r = findNode(child, childNode);
                if (r != null)
                    return r;
            }
            return null;
        }
    }

    // True when n or any of its descendants is one of the given nodes
    private boolean shouldDisplayNode(HandbookNode<TI> rootNode, HandbookNode<TI> n, SortedSet<? extends HandbookNode<TI>> nodes) {
        // For a tree X with children Y (holding Z) and W, and nodes {Z}, X and Y are shown and W
        // is not.
        if (nodes.contains(n))
            return true;
        else {
            for (HandbookNode<TI> child : n.getChildrens()) {
                if (shouldDisplayNode(rootNode, child, nodes))
                    return true;
            }
            return false;
        }
    }

}
