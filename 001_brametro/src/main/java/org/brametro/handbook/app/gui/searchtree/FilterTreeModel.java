/*
 * Keeps the check-box selection of a filter tree consistent and tells filter listeners when it
 * changes. The model listens to its own change events: a ticked or unticked branch pushes its
 * state down to its selectable children, and each ancestor is then re-ticked exactly when all its
 * selectable children are. That propagation fires further change events that re-enter
 * treeNodesChanged. Two depth counters decide which nested calls may push state down, and they
 * hold back notification until the outermost call ends.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;

public class FilterTreeModel extends DefaultTreeModel implements TreeModelListener {
    protected final FilterTreeNodeLabel rootNode;
    private final EventListenerList listenerList;

    public FilterTreeModel() {
        super(new FilterTreeNodeLabel("Filter"), true);
        this.rootNode = (FilterTreeNodeLabel) getRoot();
        this.listenerList = new EventListenerList();
        // Registering itself means every fireTreeNodesChanged below, including those raised by the
        // propagation, comes back into treeNodesChanged.
        addTreeModelListener(this);
    }

    public void addFilterListener(FilterListener listener) {
        this.listenerList.add(FilterListener.class, listener);
    }

    public void removeFilterListener(FilterListener listener) {
        this.listenerList.remove(FilterListener.class, listener);
    }

    private void notifyListeners() {
        Object[] listeners = this.listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FilterListener.class) {
                ((FilterListener) listeners[i + 1]).filterChanged();
            }
        }
    }

    // Nesting depth of the change events fired by the model itself while propagating a selection
    private int recursivityLevelParentUpdate = 0;

    /**
     * Nesting depth of the downward propagation; while either counter is above zero the final
     * notification is skipped.
     */
    private int recursivityLevelChildrenUpdate = 0;

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        // A change of the root itself comes with no children: there is nothing to propagate then.
        Object[] children = e.getChildren() == null ? new Object[0] : e.getChildren();
        for (Object child : children) {
            CheckBoxTreeNode cbtn = (CheckBoxTreeNode) child;
            // Nested calls raised by an upward update must not push state down again, or a parent
            // unticked from its children would untick all its siblings.
            if (recursivityLevelParentUpdate == 0) {
                if (cbtn.isSelectable() && cbtn.getAllowsChildren()) {
                    if (cbtn.isSelected()) {
                        recursivityLevelChildrenUpdate++;
                        recursiveChildrenSetSelected(cbtn, true);
                        recursivityLevelChildrenUpdate--;
                    } else {
                        recursivityLevelChildrenUpdate++;
                        recursiveChildrenSetSelected(cbtn, false);
                        recursivityLevelChildrenUpdate--;
                    }
                }
            }
            recursivityLevelParentUpdate++;
            // Runs for every reported child, also inside nested calls, so ancestors are recomputed
            // after each level of a downward change.
            recursiveUpdateParentSetSelected((CheckBoxTreeNode) cbtn.getParent());
            recursivityLevelParentUpdate--;
        }
        if (recursivityLevelParentUpdate == 0 && recursivityLevelChildrenUpdate == 0) {
            notifyListeners();
        }
    }

    /**
     * Sets each selectable child of tn whose state differs, then fires one change event for tn
     * listing only those children; the event is fired even with no indices. Each child's own
     * recursiveChildrenSetSelected handles the deeper levels.
     */
    private void recursiveChildrenSetSelected(CheckBoxTreeNode tn, boolean selected) {
        int nbChildren = tn.getChildCount();
        List<Integer> changedChildrenIndicesList = new ArrayList<Integer>();
        List<Object> changedChildrenList = new ArrayList<Object>();
        for (int i = 0; i < nbChildren; i++) {
            CheckBoxTreeNode child = (CheckBoxTreeNode) tn.getChildAt(i);
            if (child.isSelectable() && selected != child.isSelected()) {
                child.setSelected(selected);
                changedChildrenIndicesList.add(i);
                changedChildrenList.add(child);
            }
            child.recursiveChildrenSetSelected(selected);
        }
        int[] changedChildrenIndices = new int[changedChildrenIndicesList.size()];
        Object[] changedChildren = changedChildrenList.toArray();
        for (int i = 0; i < changedChildrenIndices.length; i++) {
            changedChildrenIndices[i] = changedChildrenIndicesList.get(i);
        }
        fireTreeNodesChanged(this, tn.getPath(), changedChildrenIndices, changedChildren);
    }

    /**
     * Recomputes tn from its selectable children, then walks on up to the root. A node with no
     * selectable children counts as all selected; children ticked and unticked give false, so a
     * ticked tn is unticked and an event fires for it.
     */
    private void recursiveUpdateParentSetSelected(CheckBoxTreeNode tn) {
        CheckBoxTreeNode parent = (CheckBoxTreeNode) tn.getParent();
        boolean allChildSelected = true;
        int nbChildren = tn.getChildCount();
        for (int i = 0; i < nbChildren; i++) {
            CheckBoxTreeNode child = (CheckBoxTreeNode) tn.getChildAt(i);
            if (child.isSelectable() && !child.isSelected()) {
                allChildSelected = false;
                break;
            }
        }
        if (tn.isSelectable() && allChildSelected != tn.isSelected()) {
            tn.setSelected(allChildSelected);
            // The root has no parent to report it under, so its change fires no event.
            if (parent != null) {
                int idx = parent.getIndex(tn);
                fireTreeNodesChanged(this, parent.getPath(), new int[] { idx }, new Object[] { tn });
            }
        }
        if (parent != null)
            recursiveUpdateParentSetSelected(parent);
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

}
