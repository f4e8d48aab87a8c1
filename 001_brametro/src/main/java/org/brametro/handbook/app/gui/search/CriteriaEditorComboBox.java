package org.brametro.handbook.app.gui.search;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;

/**
 * A component that allows the selection of a value from a given list to a
 * given criteria parameter (destined for columns with a ListCriteria).<br/>
 * The list of possible values is set using the method <b>setLookups()</b>.
 * <li/>
 * Optional filtering conditions can be provided to be applied to the lookups,
 * create and provide a Filter for the setFilter() method to decide if a value
 * must be visible or not.
 * <li/>
 * Optional <b>cell renderer</b>
 *
 * @param <T>
 *            the type must implements Renderable for no custom renderer
 */
public class CriteriaEditorComboBox<T extends Renderable> extends
		CriteriaEditor
{

	/** The default Filter implementation */
	public class NullFilter implements Filter<T>
	{
		@Override
		public boolean isVisible(T entry)
		{
			return true;
		}
	}

	/**
	 * Rows are read straight from the entries list instead of the items stored by
	 * DefaultComboBoxModel, so only reading and index lookup go through this class.
	 */
	@SuppressWarnings("hiding")
	private static class MyComboBoxModel<T> extends DefaultComboBoxModel<Object>
	{
		/**
		 * indicates that a no-selection/clear selection item is in the combo
		 * box
		 */
		private final static String CLEAR_SELECTION_ITEM = "";

		/** flag to indicates the clear selection item present or not present */
		private final boolean clearSelectionItem;

		/** the entries displays in the combo box */
		private final List<T> entries;

		/**
		 * @param entries
		 *            the entries in the combo box
		 * @param clearSelectionItem
		 *            true if a "none/empty" entry must be added
		 */
		public MyComboBoxModel(List<T> entries, boolean clearSelectionItem)
		{
			this.clearSelectionItem = clearSelectionItem;
			this.entries = entries;

			// Nulls are rejected up front because a null element could not be told apart from an
			// empty combo box row; the list is kept as given, not copied.
			for (T t : entries)
			{
				if (t == null)
				{
					throw new NullPointerException("entries contains null");
				}
			}
		}

		public List<T> getEntries()
		{
			return entries;
		}

		public T getEntryAt(int index)
		{
			if (clearSelectionItem)
			{
				if (index == 0)
				{
					// The clear-selection row has no entry behind it, so callers must test for
					// index > 0 before asking for an entry.
					throw new IllegalArgumentException(
							"index == 0 and clearSelectionItem is true");
				}

				// Position 0 is the blank clear-selection row, so model indices are shifted by one
				// relative to the entries list; index 3 maps to entries.get(2).
				return entries.get(index - 1);
			}

			return entries.get(index);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.DefaultComboBoxModel#getElementAt(int)
		 */
		@Override
		public Object getElementAt(int index)
		{
			if (clearSelectionItem)
			{
				if (index == 0)
				{
					// The blank row is shown as an empty string; it is never an element of the
					// entries list.
					return CLEAR_SELECTION_ITEM;
				}

				return entries.get(index - 1);
			}

			return entries.get(index);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.DefaultComboBoxModel#getSize()
		 */
		@Override
		public int getSize()
		{
			// With the clear-selection row, 4 entries give a size of 5.
			return (clearSelectionItem ? 1 : 0) + entries.size();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * javax.swing.DefaultComboBoxModel#getIndexOf(java.lang.Object)
		 */
		@Override
		public int getIndexOf(Object o)
		{
			// An object not in the list gives -1, which becomes 0 with the clear-selection row, so
			// an unknown value selects the blank row instead of clearing the selection.
			int result = entries.indexOf(o);

			if (clearSelectionItem)
			{
				result++;
			}

			return result;
		}

	}

	/** The filter used to work if the value must be selectable or not */
	public static interface Filter<T>
	{
		boolean isVisible(T entry);
	}

	@SuppressWarnings("hiding")
	private class EventHandler implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			fireCriteriaChangedEvent();
		}
	}

	/**
	 * One handler instance is shared, so every selection change, including the ones made by
	 * reset() and setModel(), reports a criteria change.
	 */
	private final EventHandler eventHandler = new EventHandler();

	/** optional cell renderer to render each line of the combo box */
	private ListCellRenderer<Object> listCellRenderer = null;

	/** components */
	private JPanel jPanel;
	private JComboBox<Object> jComboBox;

	/** the values */
	private List<T> entries = Collections.emptyList();

	/** the filter used ot filter the entries to be not visible */
	private Filter<T> filter = new NullFilter();

	/** combo box model used to save the values */
	private MyComboBoxModel<T> model;

	/**
	 * Constructor.
	 *
	 * @param listener the editor event listener
	 * @param editorKey the editor key
	 * @param label the editor label
	 * @param columnAccessor the column accessor
	 */
	public CriteriaEditorComboBox(CriteriaEditorListener listener,
			String editorKey, String label, ColumnAccessor columnAccessor)
	{
		super(listener, editorKey, label, columnAccessor);
	}

	/**
	 * Set the cell renderer used to render each line of the combo box.
	 *
	 * @param listCellRenderer the cell renderer
	 * @return self
	 */
	public CriteriaEditorComboBox<T> renderer(
			ListCellRenderer<Object> listCellRenderer)
	{
		this.listCellRenderer = listCellRenderer;
		return this;
	}

    @Override
    public boolean isVerticalBagFilling()
    {
        return false;
    }

    @Override
    public JComponent getJComponent()
    {
        return getJPanel();
    }

    private JPanel getJPanel()
    {
    	if (jPanel == null)
    	{
    		jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    		jPanel.setBorder(new TitledBorder(getLabel()));
    		jPanel.setOpaque(false);

    		jPanel.add(getJComboBox());
    	}

    	return jPanel;
    }

    private JComboBox<Object> getJComboBox()
    {
    	if (jComboBox == null)
    	{
    		jComboBox = new JComboBox<>();

    		if (listCellRenderer != null)
    		{
    			jComboBox.setRenderer(listCellRenderer);
    		}

    		jComboBox.setMaximumRowCount(25);
    		jComboBox.addItemListener(eventHandler);
    	}

    	return jComboBox;
    }

    /**
     * Set the lookups of this combo box.
     *
     * @param entries the entries
     */
    public void setLookups(List<T> entries)
    {
    	// The list is used as given, not copied, so later changes to it are only seen at the next
    	// refresh.
    	this.entries = entries;

    	refreshModel();
    }

    /**
     * Set the lookups of this combo box.
     *
     * @param entries the entries
     */
    public void setLookups(T[] entries)
    {
    	setLookups(Arrays.asList(entries));
    }

    /**
     * Set the lookups of this combo box.
     *
     * @param entries the entries
     */
    public void setLookups(SortedSet<T> entries)
    {
    	setLookups(new ArrayList<T>(entries));
    }

    /**
     * Set the filter to work if the value must be selectable or not.
     *
     * @param filter the filter
     */
    public void setFilter(Filter<T> filter)
    {
    	// The filter is called once per entry on every refresh and must not be null.
    	this.filter = filter;

    	refreshModel();
    }

    private void refreshModel()
    {
    	List<T> filteredEntries = new ArrayList<>();

    	for (T entry : entries)
    	{
    		if (filter.isVisible(entry))
    		{
    			filteredEntries.add(entry);
    		}
    	}

    	// The model is only rebuilt when the visible entries change, so calling setLookups or
    	// setFilter with the same result keeps the selection and fires no events.
    	if (model == null || !model.getEntries().equals(filteredEntries))
    	{
    		int selected = getJComboBox().getSelectedIndex();
    		// The selected entry is taken from the old model before it is replaced, so it can be
    		// selected again if it is still visible after filtering.
    		T selectedEntry = (selected > 0 ? model.getEntryAt(selected) : null);

            // The rebuilt model always has the clear-selection row, so index 0 always means "no
            // value".
            model = new MyComboBoxModel<>(filteredEntries, true);
    		getJComboBox().setModel(model);

    		if (selectedEntry != null)
    		{
    			// Selection is restored by equality lookup; if the entry was filtered out, the
    			// combo box is left with no selection.
    			getJComboBox().setSelectedItem(selectedEntry);
    		}
    	}
    }

    @Override
	public void reset()
    {
    	// Index -1 leaves nothing selected, which buildCriteria treats the same as the blank row.
    	getJComboBox().setSelectedIndex(-1);
    }

    @Override
	protected void setEnabledGUIComponent(boolean enabled)
    {
    	getJPanel().setEnabled(enabled);
    	getJComboBox().setEnabled(enabled);
    }

    @Override
	public Criteria buildCriteria()
    {
        //
        // Case 1 : the criteria is disabled
        //
    	if (!isEnabled())
    	{
    		return new ListCriteria(getColumnAccessor(), getEditorKey(),
                    getLabel(), ListCriteria.Mode.OR, false);
    	}

        //
        // Case 2 : the criteria is enabled - get the selected item in the
        // combo box
        //
    	int selected = getJComboBox().getSelectedIndex();

    	// Both -1 (nothing selected) and 0 (the blank row) produce an empty criteria.
    	if (selected > 0)
    	{
    		return new ListCriteria(getColumnAccessor(), getEditorKey(),
                    getLabel(), model.getEntryAt(selected), ListCriteria.Mode.OR,
                    false);
    	}

        // no selected
        return new ListCriteria(getColumnAccessor(), getEditorKey(), getLabel(),
                ListCriteria.Mode.OR, false);
    }

    @Override
	public void setCriteria(Criteria criteria)
    {
        //
        // Check the criteria - must be an instance of ListCritera
        //
    	if (!(criteria instanceof ListCriteria<?>))
    	{
    		throw new IllegalArgumentException("Criteria not a ListCriteria");
    	}

    	reset();

        //
        // Extract the criteria value
        //
    	if (!criteria.isEmpty())
    	{
    		ListCriteria<?> listCriteria = (ListCriteria<?>) criteria;

    		Set<?> entries = listCriteria.getSelectedEntries();

    		// This editor selects one value at a time, so a criteria holding several values cannot
    		// be shown.
    		if (entries.size() != 1)
    		{
    			throw new IllegalStateException(
    					"Unexpected ListCriteria entries size ["
    							+ entries.size() + "]");
    		}

    		Object object = entries.iterator().next();
    		// The lookup is made in the current, filtered model; a value hidden by the filter ends
    		// up on the blank row.
    		int i = model.getIndexOf(object);

    		getJComboBox().setSelectedIndex(i);
    	}
    }
}
