/*
 * Base for a top-level filter node that holds the column accessor, editor key and label handed to
 * the criterion it builds, and shows its label in the tree.
 */
package org.brametro.handbook.app.gui.searchtree;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;

public abstract class QueryFilterTreeNodeCriteria
extends CheckBoxTreeNode {
    protected final ColumnAccessor columnAccessor;
    protected final String editorKey;
    protected final String label;

    public QueryFilterTreeNodeCriteria(ColumnAccessor columnAccessor, String editorKey, String label) {
        super(true, true);
        this.columnAccessor = columnAccessor;
        this.editorKey = editorKey;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Null means no restriction; QueryFilterTreeModel skips it.
     */
    public abstract Criteria buildCriteria();

}
