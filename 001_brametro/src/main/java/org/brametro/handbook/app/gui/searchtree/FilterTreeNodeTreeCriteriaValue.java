/*
 * Builds one checkbox node per hierarchy item and, recursively, nodes for its kept children,
 * holding the item itself as the value collected into a TreeCriteria. A child is kept only when it
 * or one of its descendants is in the supplied set, children are visited in sorted order, and
 * every node starts selected.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.HandbookNode;
import org.brametro.handbook.domain.HandbookTreeItem;

public class FilterTreeNodeTreeCriteriaValue<TI extends HandbookTreeItem<?>> extends CheckBoxTreeNode {
    private final TI value;

    public FilterTreeNodeTreeCriteriaValue(final HandbookNode<TI> node, final Set<? extends HandbookNode<TI>> nodes) {
        // The third flag reflects whether the hierarchy node has children, counted before
        // filtering, so it can be true even when no child ends up displayed.
        super(true, false, !node.getChildrens().isEmpty());

        this.value = node.getItem();
        
        final List<? extends HandbookNode<TI>> sortedChildrens = node.getChildrens();
        Collections.sort(sortedChildrens);
        
        for(final HandbookNode<TI> child : sortedChildrens) {
            if(shouldDisplayNode(node, child, nodes) == true) {
                final FilterTreeNodeTreeCriteriaValue<TI> childNode = new FilterTreeNodeTreeCriteriaValue<>(child, nodes);
                add(childNode);
            }
        }

        setSelected(true);
    }
    
    public TI getValue() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf renders a null item as "null".
        return String.valueOf(value);
    }

    private boolean shouldDisplayNode(final HandbookNode<TI> rootNode, final HandbookNode<TI> n, final Set<? extends HandbookNode<TI>> nodes) {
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
