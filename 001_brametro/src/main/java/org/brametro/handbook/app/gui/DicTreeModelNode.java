package org.brametro.handbook.app.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.DicNode;

public class DicTreeModelNode<T extends DicEntry> extends DefaultMutableTreeNode {
	@SuppressWarnings("unchecked")
	public DicTreeModelNode(DicNode<T> node) {
		// The DicNode itself is the user object, so getItem casts it back; children are sorted
		// on a copy, leaving the domain node's own child list unchanged.
		super(node);
		List<DicNode<T>> sortedChildrens = new ArrayList<DicNode<T>>(node
				.getChildrens());
		Collections.sort(sortedChildrens);
		for (DicNode<T> child : sortedChildrens) {
			add(new DicTreeModelNode<T>(child));
		}
	}

	@SuppressWarnings("unchecked")
	public T getItem() {
		return ((DicNode<T>) getUserObject()).getItem();
	}

	@Override
	public String toString() {
		if (getUserObject() == null)
			return "no selection";
		return getItem().getDescr();
	}

}
