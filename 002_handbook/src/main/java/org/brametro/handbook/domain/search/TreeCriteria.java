/*
 * Holds a search filter over tree items: a set of selected entries combined by AND or OR, plus a
 * flag for showing siblings. The visitor passed to accept receives this object and builds the SQL
 * from its getters. equals and hashCode let equal filters be compared or kept in hashed
 * collections. The two string methods render the filter for users and for debugging.
 */
package org.brametro.handbook.domain.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class TreeCriteria<T extends HandbookTreeItem<?>> extends Criteria {
    
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
    
    /**
     * Decides the joining word that getStringRepresentation puts between entries.
     */
    private final Mode mode;
    private final Set<T> selectedEntries;
    private final boolean showSiblings;
    
    
    public static enum Mode {
        AND,
        OR;
    }
    
    public TreeCriteria(final ColumnAccessor columnAccessor, final String editorKey,
                    final String label,
                    final Mode mode, final boolean showSiblings) {
        // Starts with an empty mutable set, so isEmpty returns true until entries are added to the
        // set that getSelectedEntries returns.
        this(columnAccessor, editorKey, label, new HashSet<>(), mode, showSiblings);
    }

    public TreeCriteria(final ColumnAccessor columnAccessor, final String editorKey,
                    final String label,
                    final T selectedEntry, final Mode mode, final boolean showSiblings) {
        // Collections.singleton gives an immutable one-element set, so a selection built this way
        // cannot be grown later.
        this(columnAccessor, editorKey, label, Collections.singleton(selectedEntry), mode, showSiblings);
    }


    public TreeCriteria(final ColumnAccessor columnAccessor, final String editorKey,
                    final String label,
                    final Set<T> selectedEntries, final Mode mode, final boolean showSiblings) {
        super(columnAccessor, editorKey, label);
        // The set is kept as passed, not copied, so later changes made by the caller change this
        // criteria and its hash code.
        this.selectedEntries = selectedEntries;
        this.mode = mode;
        this.showSiblings = showSiblings;
    }
    
    
    /**
     * Equals with columnAccessor, editorKey, label, selectedEntries, mode and showSiblings
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TreeCriteria<?>) {
            final TreeCriteria<?> other = (TreeCriteria<?>)obj;
            return super.equalsImpl(other) && mode == other.mode &&
                            showSiblings == other.showSiblings &&
                            selectedEntries.equals(other.selectedEntries);
        } else {
            return false;
        }
    }
    
    
    @Override
    public int hashCode() {
        // showSiblings is compared in equals but left out of the hash; equal objects still get
        // equal hashes.
        return 13 * super.hashCodeImpl() +
               7 * mode.hashCode() +
               selectedEntries.hashCode();
    }


    /**
     * @see org.brametro.handbook.domain.search.Criteria#accept(org.brametro.handbook.domain.search.CriteriaVisitor,
     * 				org.brametro.handbook.service.impl.db.SearchHelper.SQLQuery)
     */
    @Override
    public void accept(final CriteriaVisitor visitor, final SearchHelper.SQLQuery sqlQuery) {
        visitor.visitTreeCriteria(this, sqlQuery);
    }
    
    
    /**
     * @see org.brametro.handbook.domain.search.Criteria#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return selectedEntries.isEmpty();
    }




    public Set<T> getSelectedEntries() {
        return selectedEntries;
    }


    public Mode getMode() {
        return mode;
    }


    public boolean isShowSiblings() {
        return showSiblings;
    }

    
    @Override
    public String getStringRepresentation() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getLabel()).append(' ');
        boolean first = true;
        // Example: label Region, mode OR and entries North and South give "Region = North or
        // South". The order follows the set's iteration order, and an empty set leaves just
        // "Region ".
        for (final T entry : selectedEntries) {
            if (first) {
                sb.append("= ");
            } else {
                switch (mode) {
                    case AND :
                        sb.append(" and ");
                        break;
                    case OR :
                        sb.append(" or ");
                        break;
                    default :
                        break;
                }
            }
            sb.append(entry.getDescr());
            first = false;
        }
        return sb.toString();
    }


    @Override
    public String toString() {
        // Example shape: TreeCriteria[key,AND,showSiblings:false,...], with each entry's debug
        // string separated by commas.
        final StringBuilder sb = new StringBuilder("TreeCriteria[");
        sb.append(getEditorKey()).append(',');
        sb.append(mode).append(',');
        sb.append("showSiblings:").append(showSiblings).append(',');
        boolean first = true;
        for (final HandbookTreeItem<?> entry : selectedEntries) {
            if (!first) {
                sb.append(',');
            }
            sb.append(entry.toDebugString());
            first = false;
        }
        sb.append(']');
        return sb.toString();
    }

}
