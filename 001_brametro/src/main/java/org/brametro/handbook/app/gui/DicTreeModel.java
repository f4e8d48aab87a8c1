/*
 * Adapts a DicNode hierarchy into a Swing tree model whose nodes are built once, when it is
 * constructed.
 */
package org.brametro.handbook.app.gui;

import javax.swing.tree.DefaultTreeModel;

import org.brametro.handbook.domain.DicEntry;
import org.brametro.handbook.domain.DicNode;

public class DicTreeModel<T extends DicEntry> extends DefaultTreeModel {

	public DicTreeModel(DicNode<T> rootNode) {
		// The wrapper copies every descendant recursively, so children added to the domain nodes
		// later do not appear.
		super(new DicTreeModelNode<T>(rootNode));
	}

}
