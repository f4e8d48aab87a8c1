/*
 * Describes one node of the result-columns tree: a label, zero or more schema columns each paired
 * with a display format, an always-selected flag and child nodes added through addChild. Identity
 * rests only on the id, which is built from the column paths, or from the label when the node has
 * no columns, so equals, hashCode and any map or list lookups of these nodes compare ids only.
 */
package org.brametro.handbook.app.gui.result;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brametro.handbook.schema.Column;

/**
 * Model class used to build the result columns. Represents a node in the tree.
 * 
 */
public class ColumnsChooserColumns {
	
	private final String id;
	private final boolean alwaysSelected;
	private final String label;
	private final List<Column> columnsIds;
	private final List<Format> formaters;
	private final List<ColumnsChooserColumns> children;
	
	/**
	 * Label-only node with no columns, so its id falls back to the label.
	 */
	public ColumnsChooserColumns(String label) {
		this(label, false, new Column[0], new Format[0]);
	}
	
	public ColumnsChooserColumns(String label, boolean alwaysSelected, Column columnId, Format formater) {
		this(label, alwaysSelected, new Column[] { columnId }, new Format[] { formater });
	}
	
	public ColumnsChooserColumns(String label, boolean alwaysSelected, Column[] columnIds, Format[] formaters) {
		super();
		// With null formaters every column takes its default format; otherwise the two arrays must
		// pair up index by index.
		if (formaters != null && columnIds.length != formaters.length) {
			throw new IllegalArgumentException("columnIds, formaters array length mismatch");
		}
		this.label = label;
		this.alwaysSelected = alwaysSelected;
		this.columnsIds = new ArrayList<Column>(columnIds.length);
		this.formaters = new ArrayList<Format>(columnIds.length);
		StringBuilder sbId = new StringBuilder();
		for (int i = 0; i < columnIds.length; i++) {
			this.columnsIds.add(columnIds[i]);
			Format specifiedFormat = (formaters != null) ? formaters[i] : null;
			// A null entry in formaters falls back to the column's default format for Locale.US.
			Format defaultFormat = columnIds[i].defaultFormat(Locale.US);
			this.formaters.add((specifiedFormat != null) ? specifiedFormat : defaultFormat);
			if (i > 0) {
				sbId.append(',');
			}
			sbId.append(columnIds[i].getColumnPath());
		}
		// For example, columns with paths p and q give the id "p,q"; with no columns the id is the
		// label.
		this.id = (sbId.length() > 0) ? sbId.toString() : label;
		this.children = new ArrayList<ColumnsChooserColumns>();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof ColumnsChooserColumns)) {
			return false;
		}
		ColumnsChooserColumns other = (ColumnsChooserColumns) o;
		// Two nodes with the same columns but different labels or children are equal.
		return this.id.equals(other.id);
	}
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isAlwaysSelected() {
		return alwaysSelected;
	}
	
	/**
	 * Returns the live list held by the node, so changes to it change the node.
	 */
	public List<Column> getColumnsIds() {
		return columnsIds;
	}
	
	public List<Format> getFormaters() {
		return formaters;
	}
	
	public List<ColumnsChooserColumns> getChildren() {
		return children;
	}
	
	public void addChild(ColumnsChooserColumns child) {
		this.children.add(child);
	}
	
}
