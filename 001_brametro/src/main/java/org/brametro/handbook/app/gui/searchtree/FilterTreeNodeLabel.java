/*
 * Plain tree node that shows a fixed text label; the filter model uses one as its root.
 */
package org.brametro.handbook.app.gui.searchtree;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;

public class FilterTreeNodeLabel
extends CheckBoxTreeNode {
    private final String label;

    public FilterTreeNodeLabel(String label) {
        super(false, true);
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
