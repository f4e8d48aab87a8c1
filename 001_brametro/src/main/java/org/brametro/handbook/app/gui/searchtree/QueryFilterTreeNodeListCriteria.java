/*
 * Filter node offering a fixed set of values as tickable children and building an OR list
 * criterion from the values left ticked.
 */
package org.brametro.handbook.app.gui.searchtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;

public class QueryFilterTreeNodeListCriteria<T extends Renderable> extends QueryFilterTreeNodeCriteria {

    /**
     * Typed copy of the added children, so buildCriteria can read values without casting tree
     * nodes.
     */
    private final List<QueryFilterTreeNodeListCriteriaValue<T>> children;

    public QueryFilterTreeNodeListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, T entries[]) {
        super(columnAccessor, editorKey, label);
        this.children = new ArrayList<QueryFilterTreeNodeListCriteriaValue<T>>(entries.length);
        for (T entry : entries) {
            QueryFilterTreeNodeListCriteriaValue<T> child = new QueryFilterTreeNodeListCriteriaValue<T>(entry);
            add(child);
            this.children.add(child);
        }
        // Starts fully ticked, meaning no restriction until the user unticks a value.
        setSelected(true);
    }

    public QueryFilterTreeNodeListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, SortedSet<T> entries) {
        super(columnAccessor, editorKey, label);
        this.children = new ArrayList<QueryFilterTreeNodeListCriteriaValue<T>>(entries.size());
        for (T entry : entries) {
            QueryFilterTreeNodeListCriteriaValue<T> child = new QueryFilterTreeNodeListCriteriaValue<T>(entry);
            add(child);
            this.children.add(child);
        }
        setSelected(true);
    }

    @Override
    public Criteria buildCriteria() {
        // The model's upward update unticks this node as soon as any selectable child is unticked,
        // so a ticked node means every value is wanted and no criterion is needed.
        if (isSelected())
            return null;
        else {
            // For entries A, B, C with B unticked the set is {A, C}, matched in OR mode.
            Set<T> selectedEntries = new HashSet<T>();
            for (QueryFilterTreeNodeListCriteriaValue<T> child : this.children)
                if (child.isSelected())
                    selectedEntries.add(child.getValue());
            return new ListCriteria(this.columnAccessor, this.editorKey, this.label, selectedEntries, ListCriteria.Mode.OR,
                    false);
        }
    }

}
