package org.brametro.handbook.app.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check box (see {@link CheckBoxTreeCellRenderer}). A node that is not selectable
 * shows no check box; a node that is not enabled shows its check box but cannot be toggled.
 */
@SuppressWarnings("serial")
public class CheckBoxTreeNode extends DefaultMutableTreeNode {

	private final boolean selectable;
	private boolean selected;
	private boolean enabled = true;

	public CheckBoxTreeNode(boolean selectable, boolean allowsChildren) {
		this(selectable, false, allowsChildren);
	}

	public CheckBoxTreeNode(boolean selectable, boolean selected, boolean allowsChildren) {
		super(null, allowsChildren);
		this.selectable = selectable;
		this.selected = selected;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the state of every selectable descendant (no event is fired).
	 */
	public void recursiveChildrenSetSelected(boolean selected) {
		for (int i = 0; i < getChildCount(); i++) {
			final CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
			if (child.isSelectable()) {
				child.setSelected(selected);
			}
			child.recursiveChildrenSetSelected(selected);
		}
	}

	/**
	 * @return the selected selectable descendants, depth first
	 */
	public List<CheckBoxTreeNode> getSelectedNodes() {
		final List<CheckBoxTreeNode> result = new ArrayList<CheckBoxTreeNode>();
		for (int i = 0; i < getChildCount(); i++) {
			final CheckBoxTreeNode child = (CheckBoxTreeNode) getChildAt(i);
			if (child.isSelectable() && child.isSelected()) {
				result.add(child);
			}
			result.addAll(child.getSelectedNodes());
		}
		return result;
	}
}
