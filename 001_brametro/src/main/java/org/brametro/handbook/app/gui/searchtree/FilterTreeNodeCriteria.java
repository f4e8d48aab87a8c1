/*
 * Base for the top-level checkbox nodes of the filter tree: each keeps the column accessor, editor
 * key and label needed to build its search Criteria, shows its label in the tree, and subclasses
 * decide how the user's selection becomes a Criteria.
 */
package org.brametro.handbook.app.gui.searchtree;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;

public abstract  class FilterTreeNodeCriteria extends CheckBoxTreeNode {
    protected final ColumnAccessor columnAccessor;
    protected final String editorKey;
    protected final String label;

    public FilterTreeNodeCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label) {
        super(true, false, true);

        this.columnAccessor = columnAccessor;
        this.editorKey = editorKey;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public abstract Criteria buildCriteria();
}
