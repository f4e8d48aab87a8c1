/*
 * Tree node for one handbook item that recursively builds child nodes, keeping a child when it or
 * any of its descendants is in the given set.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.HandbookNode;
import org.brametro.handbook.domain.HandbookTreeItem;

public class QueryFilterTreeNodeTreeCriteriaValue<TI extends HandbookTreeItem<?>>
    extends CheckBoxTreeNode {
    private final TI value;

    public QueryFilterTreeNodeTreeCriteriaValue(HandbookNode<TI> node, Set<? extends HandbookNode<TI>> nodes) {
        super(true, !node.getChildrens().isEmpty());
        this.value = node.getItem();
        List<? extends HandbookNode<TI>> sortedChildrens = node.getChildrens();
        // Same in-place sort as the top-level node, so every level is ordered the same way.
        Collections.sort(sortedChildrens);
        for (HandbookNode<TI> child : sortedChildrens) {
            if (shouldDisplayNode(node, child, nodes)) {
                QueryFilterTreeNodeTreeCriteriaValue<TI> childNode = new QueryFilterTreeNodeTreeCriteriaValue<TI>(child, nodes);
                add(childNode);
            }
        }
        // Every value node starts ticked, like its parent.
        setSelected(true);
    }

    public TI getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // String.valueOf gives the text "null" when the item is null.
        return String.valueOf(this.value);
    }

    // True when n or any of its descendants is one of the given nodes
    private boolean shouldDisplayNode(HandbookNode<TI> rootNode, HandbookNode<TI> n, Set<? extends HandbookNode<TI>> nodes) {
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
