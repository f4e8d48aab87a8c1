package org.brametro.handbook.app.gui.searchtree;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.Renderable;

public class QueryFilterTreeNodeListCriteriaValue<T extends Renderable>
extends CheckBoxTreeNode {
    private final T value;

    public QueryFilterTreeNodeListCriteriaValue(T value) {
        // A list value is a checkable leaf, checked at first as its parent node is (no filtering).
        super(true, true, false);
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value.getDescr();
    }
}
