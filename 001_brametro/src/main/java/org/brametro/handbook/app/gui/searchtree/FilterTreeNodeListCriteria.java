/*
 * Builds a checkbox filter node with one child per listed value and turns the ticked children into
 * a ListCriteria. Both constructors add each entry as a child in the order given, keep the
 * children in a local list for buildCriteria, and start the node selected.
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

public class FilterTreeNodeListCriteria<T extends Renderable> extends FilterTreeNodeCriteria {
    private final List<FilterTreeNodeListCriteriaValue<T>> children = new ArrayList<>();

    public FilterTreeNodeListCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label, final T[] entries) {
        super(columnAccessor, editorKey, label);

        for(final T entry : entries) {
            final FilterTreeNodeListCriteriaValue<T> child = new FilterTreeNodeListCriteriaValue<>(entry);
            add(child);
            children.add(child);
        }

        setSelected(true);
    }

    public FilterTreeNodeListCriteria(final ColumnAccessor columnAccessor, final String editorKey, final String label, final SortedSet<T> entries) {
        super(columnAccessor, editorKey, label);

        for(final T entry : entries) {
            final FilterTreeNodeListCriteriaValue<T> child = new FilterTreeNodeListCriteriaValue<>(entry);
            add(child);
            children.add(child);
        }

        setSelected(true);
    }

    @Override
    public Criteria buildCriteria() {
        // While this node reports itself selected, no filter is built and null is returned, so
        // callers must treat null as no restriction.
        if(isSelected() == true) {
            return null;
        }

        // Unticked children are skipped; for example, with entries A, B and C and only A and C
        // ticked, the criteria receives {A, C} in OR mode, and with none ticked it receives an
        // empty set.
        final Set<T> selectedEntries = new HashSet<>();

        for(final FilterTreeNodeListCriteriaValue<T> child : children) {
            if(child.isSelected() == true) {
                selectedEntries.add(child.getValue());
            }
        }

        return new ListCriteria(columnAccessor, editorKey, label, selectedEntries, ListCriteria.Mode.OR, false);
    }
}
