/*
 * Checkbox tree node that wraps one Renderable list value, labelled in the tree by the value's
 * description. getValue hands the wrapped value back.
 */
package org.brametro.handbook.app.gui.searchtree;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.Renderable;

/**
 * One checkbox leaf in the filter tree holding a list entry.
 */
public class FilterTreeNodeListCriteriaValue<T extends Renderable> extends CheckBoxTreeNode {
    private final T value;

    public FilterTreeNodeListCriteriaValue(final T value) {
        super(true, false, false);

        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The value must not be null, because the tree label is read from it.
        return value.getDescr();
    }
}
