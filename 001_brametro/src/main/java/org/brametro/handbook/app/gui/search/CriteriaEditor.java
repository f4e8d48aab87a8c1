/*
 * Base for one search input: it holds a unique key, a label, a column accessor and an enabled
 * flag, hands itself to its listener on construction, and reports edits through
 * fireCriteriaChangedEvent. Subclasses provide the widget, convert its state to and from a
 * Criteria, and reset it.
 */
package org.brametro.handbook.app.gui.search;

import javax.swing.JComponent;

import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;

/**
 * A criteria editor is a basic component of user interface to enter a 
 * criteria. It builds the corresponding criteria object and registers
 * itself with its listener.
 */
public abstract class CriteriaEditor {

	private ColumnAccessor columnAccessor;
	private final String editorKey;
	private final String label;
	private final CriteriaEditorListener listener;
	private boolean enabled;

	public CriteriaEditor(CriteriaEditorListener listener,
			String editorKey,
			String label,
			ColumnAccessor columnAccessor) {
		this.columnAccessor = columnAccessor;
		this.editorKey = editorKey;
		this.label = label;
		this.listener = listener;
		this.enabled = true;
		// Registration happens in this base constructor, before any subclass fields are set, so
		// the listener may rely only on state assigned above, such as the key.
		listener.registerCriteriaEditor(this);
	}

	public String getEditorKey() {
		return editorKey;
	}

	public String getLabel() {
		return label;
	}

	protected void fireCriteriaChangedEvent() {
		if (listener != null)
			listener.criteriaChanged(this);
	}

	public void setColumnAccessor(ColumnAccessor columnAccessor) {
		this.columnAccessor = columnAccessor;
	}
	
	public ColumnAccessor getColumnAccessor() {
		return columnAccessor;
	}

	/**
	 * Returns root component of this criteria editor presentation
	 */
	public abstract JComponent getJComponent();

	public abstract boolean isVerticalBagFilling();

	public abstract Criteria buildCriteria();

	public abstract void setCriteria(final Criteria criteria);

	public abstract void reset();

	public void setEnabled(boolean enabled) {
		// The flag is stored first, since subclasses read it through isEnabled when building
		// criteria; the subclass then updates its widgets.
		this.enabled = enabled;
		setEnabledGUIComponent(enabled);
	}

	public boolean isEnabled() {
		return enabled;
	}

	protected abstract void setEnabledGUIComponent(final boolean enabled);

}
