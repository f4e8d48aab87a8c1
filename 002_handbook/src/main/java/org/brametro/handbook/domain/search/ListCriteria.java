/*
 * A search criterion that matches a column against a set of selected Renderable entries, joined by
 * AND or OR, with a siblings flag. Its fields are fixed after construction. It passes itself to a
 * CriteriaVisitor, which adds it to an SQL query. Null entries are rejected when it is built, and
 * an empty set makes isEmpty true.
 */
package org.brametro.handbook.domain.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.handbook.HandbookSerialVersionUID;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.service.impl.db.SearchHelper;

public class ListCriteria<T extends Renderable> extends Criteria {
	
	public enum Mode {AND, OR};
	
	public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;
	
	private final Mode mode;
	private final Set<T> selectedEntries;
	private final boolean showSiblings;
	
	public ListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, Mode mode, 
			boolean showSiblings) {
		this(columnAccessor, editorKey, label, new HashSet<T>(), mode, showSiblings);
	}

	public ListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, 
			T selectedEntry, Mode mode, boolean showSibling) {
		this(columnAccessor, editorKey, label, 
				Collections.<T>singleton(selectedEntry), mode, showSibling);
		if (selectedEntry == null) {
			throw new NullPointerException("selectedEntry is null");
		}
	}

	/**
	 * The given set is stored as is, not copied, so later changes by the caller show through
	 * getSelectedEntries, equals and hashCode.
	 */
	public ListCriteria(ColumnAccessor columnAccessor, String editorKey, String label, Set<T> selectedEntries, 
			Mode mode, boolean showSiblings) {
		super(columnAccessor, editorKey, label);
		this.selectedEntries = selectedEntries;
		this.mode = mode;
		this.showSiblings = showSiblings;
		// Every entry is checked after the fields are set; a null entry throws
		// NullPointerException, so later methods never have to guard against null entries.
		for (T t : selectedEntries) {
			if (t == null) {
				throw new NullPointerException("selectedEntries contains null");
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (! (obj instanceof ListCriteria)) {
			return false;
		}
		ListCriteria<?> other = (ListCriteria<?>) obj;
		return 
			super.equalsImpl(other)
			&& this.mode == other.mode
			&& this.showSiblings == other.showSiblings
			&& this.selectedEntries.equals(other.selectedEntries);
	}

	
	@Override
	public int hashCode() {
		// showSiblings is left out of the hash. Two criteria that differ only in that flag share a
		// hash but stay unequal, which still keeps the equals/hashCode contract.
		return 
			13 * super.hashCodeImpl()
			+ 7 * mode.hashCode()
			+ selectedEntries.hashCode();
	}
	
	public void accept(CriteriaVisitor visitor, SearchHelper.SQLQuery sqlQuery) {
		visitor.visitListCriteria(this, sqlQuery);
	}
	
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
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel());
		sb.append(' ');
		boolean first = true;
		// Example: label "Color", entries red and blue, mode OR gives "Color = red or blue"; an
		// empty set yields just "Color " with a trailing space. Entries follow the set's iteration
		// order.
		for(T entry : selectedEntries) {
			if (first) {
				sb.append("= ");
			}
			else {
				switch (mode) {
				case AND:
					sb.append(" and ");
					break;
				case OR:
					sb.append(" or ");
					break;
				}
			}
			sb.append(entry.getDescr());
			first = false;
		}
		return sb.toString();
	}

	
	public String toString() {
		StringBuilder sb = new StringBuilder("ListCriteria[");
		sb.append(getEditorKey()).append(',');
		sb.append(mode).append(',');
		sb.append("showSiblings:").append(showSiblings).append(',');
		boolean first = true;
		for(T entry : selectedEntries) {
			if (!first) {
				sb.append(',');
			}
			sb.append("R[").append(entry.getSQLId()).append(',').append(entry.getDescr()).append(']');
			first = false;
		}
		sb.append(']');
		return sb.toString();
	}

}
