/*
 * Lets the user pick any number of lookup values from a Swing list, turns the picks into a
 * ListCriteria, and restores picks from one. setLookups wraps the entries in a model that puts an
 * "Any" row at index 0, so every list row sits one above its entry, and picking that row clears
 * the whole selection. The builder setters (renderer, verticalWrap, combinable, showSiblings) only
 * take effect if called before the components are first built, because the lazy getters read those
 * flags once. Selection changes and changes to the AND/OR and siblings controls all end in
 * fireCriteriaChangedEvent, and buildCriteria reads the widget state afterwards.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.AbstractListModel;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;

/**
An editor that manages a multiple selection JList, with a leading "Any" item that clears the selection
*/
public class CriteriaEditorList<T extends Renderable> extends CriteriaEditor
{
	// Inner classes ----------------------------------------------------------

	private static class MyListModel<T> extends AbstractListModel<Object>
	{
		/**
		 * Shown as the first row; getElementAt returns it for index 0 only when clearSelectionItem
		 * is true.
		 */
		private static final String CLEAR_SELECTION_ITEM = "Any";

		private final List<T> entries;
		/**
		 * When true, list row i holds entries.get(i - 1), so row 3 shows entry 2, and getSize
		 * reports one more than the entry count.
		 */
		private final boolean clearSelectionItem;

		public MyListModel(List<T> entries, boolean clearSelectionItem)
		{
			this.entries = entries;
			this.clearSelectionItem = clearSelectionItem;
		}

		/**
		 * Turns a list row into its entry by undoing the one-row shift; row 0 is the "Any" label
		 * and has no entry, so it is rejected.
		 */
		public T getEntryAt(int index)
		{
			if (clearSelectionItem)
			{
				if(index == 0)
				{
					throw new IllegalArgumentException("index == 0 and clearSelectionItem is true");
				}
				return this.entries.get(index -1);
			}
			else
			{
				return this.entries.get(index);
			}
		}

		@Override
		public Object getElementAt(int index)
		{
			if ( (index == 0) && this.clearSelectionItem)
			{
				return CLEAR_SELECTION_ITEM;
			}
			else
			{
				return getEntryAt(index);
			}
		}

		@Override
		public int getSize()
		{
			return (this.clearSelectionItem ? 1 : 0) + this.entries.size();
		}

		/**
		 * Shifts List.indexOf by one when the "Any" row is present, so entry 2 maps to row 3; an
		 * absent entry stays -1, not the "Any" row.
		 */
		public int indexOf(T t)
		{
			int result = this.entries.indexOf(t);
			if (this.clearSelectionItem && result >= 0)
			{
				result++;
			}
			return result;
		}
	}

	private class EventHandler implements ListSelectionListener, ActionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{


			// getSelectedIndices is in ascending order, so if the "Any" row is selected it is
			// always first; selecting it with other rows still clears them all.
			int[] selected = CriteriaEditorList.this.jList.getSelectedIndices();
			if ( (selected.length> 0) && (selected[0] == 0) )
			{
				CriteriaEditorList.this.jList.clearSelection();
			}
			// Read again because the clear above may have changed the selection; choosing AND or
			// OR only matters when two or more values are selected.
			int nbSelected = CriteriaEditorList.this.jList.getSelectedIndices().length;
			CriteriaEditorList.this.getJRadioButtonAnd().setEnabled(nbSelected>1);
			CriteriaEditorList.this.getJRadioButtonOr().setEnabled(nbSelected>1);
			// Skips the intermediate events of a mouse drag, so listeners are told once per
			// finished gesture.
			if (!e.getValueIsAdjusting())
			{
				fireCriteriaChangedEvent();
			}
		}

		/**
		 * All three controls report the same change; buildCriteria reads their current state when
		 * it is called.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource().equals(getJRadioButtonAnd()))
			{
				fireCriteriaChangedEvent();
			}
			else if (e.getSource().equals(getJRadioButtonOr()))
			{
				fireCriteriaChangedEvent();
			}
			else if (e.getSource().equals(getJCheckBoxShowSiblings()))
			{
				fireCriteriaChangedEvent();
			}
		}
	}

	// Instance Fields --------------------------------------------------------

	private final EventHandler eventHandler = new EventHandler();
	/**
	 * Null keeps the JList default renderer; the value is read only when getJList first creates
	 * the list.
	 */
	private ListCellRenderer<Object> listCellRenderer = null;
	private boolean verticalWrap = false;
	private boolean combinable = false;
	private boolean showSiblings = false;
	private boolean showSiblingsCheckboxVisible = false;

	/**
	 * Null until setLookups runs; getSelectedEntries with a non-"Any" selection and setCriteria
	 * with a non-empty criteria both read it.
	 */
	private MyListModel<T> model;


	private JPanel jPanel;
	private JPanel jPanelButtonGroup;
	private JRadioButton jRadioButtonOr;
	private JRadioButton jRadioButtonAnd;
	private JCheckBox jCheckBoxShowSiblings;
	private ButtonGroup buttonGroupMode;

	private JScrollPane jScrollPane;
	private JList<Object> jList;

	// Instance Constructors --------------------------------------------------

	public CriteriaEditorList(CriteriaEditorListener listener, String editorKey, String label, ColumnAccessor columnAccessor)
	{
		super(listener, editorKey, label, columnAccessor);
	}

	public CriteriaEditorList<T> renderer(ListCellRenderer<Object> listCellRenderer)
	{
		this.listCellRenderer = listCellRenderer;
		return this;
	}

	public CriteriaEditorList<T> verticalWrap(boolean verticalWrap)
	{
		this.verticalWrap = verticalWrap;
		return this;
	}

	public CriteriaEditorList<T> combinable(boolean combinable)
	{
		this.combinable = combinable;
		return this;
	}

	/**
	 * combinable(true) must already have been called, so the order of the builder calls matters
	 * here.
	 */
	public CriteriaEditorList<T> showSiblings(boolean showSiblings, boolean checkboxVisible)
	{
		if(showSiblings && ! this.combinable)
		{
			throw new IllegalArgumentException("combinable must be true to set showSiblings=true");
		}
		this.showSiblings = showSiblings;
		this.showSiblingsCheckboxVisible = checkboxVisible;
		return this;
	}

	// Other Methods ----------------------------------------------------------

	@Override
	public boolean isVerticalBagFilling()
	{
		return true;
	}

	@Override
	public JComponent getJComponent()
	{
		return getJPanel();
	}

	/**
	 * Built on first call, so combinable must be set before then or the AND/OR row is never added.
	 */
	private JPanel getJPanel()
	{
		if (this.jPanel == null)
		{
			this.jPanel = new JPanel(new BorderLayout());
			this.jPanel.add(getJScrollPane(), BorderLayout.CENTER);
			if(this.combinable)
			{
				this.jPanel.add(getJPanelButtonGroup(), BorderLayout.SOUTH);
			}
			this.jPanel.setBorder(new TitledBorder(getLabel()));
		}
		return this.jPanel;
	}

	private JPanel getJPanelButtonGroup()
	{
		if (this.jPanelButtonGroup == null)
		{
			this.jPanelButtonGroup = new JPanel(new FlowLayout());
			this.jPanelButtonGroup.add(getJRadioButtonAnd());
			this.jPanelButtonGroup.add(getJRadioButtonOr());

			// Always added to the row; showSiblingsCheckboxVisible decides only whether it is
			// shown.
			this.jPanelButtonGroup.add(getJCheckBoxShowSiblings());
		}
		return this.jPanelButtonGroup;
	}

	private JRadioButton getJRadioButtonAnd()
	{
		if (this.jRadioButtonAnd == null)
		{
			this.jRadioButtonAnd = new JRadioButton("Combine with AND");
			this.jRadioButtonAnd.addActionListener(this.eventHandler);
			// Starts disabled and is enabled only once more than one row is selected, by
			// valueChanged or setEnabledGUIComponent.
			this.jRadioButtonAnd.setEnabled(false);
			getButtonGroupMode().add(this.jRadioButtonAnd);
		}
		return this.jRadioButtonAnd;
	}

	private JRadioButton getJRadioButtonOr()
	{
		if (this.jRadioButtonOr == null)
		{
			this.jRadioButtonOr = new JRadioButton("Combine with OR");
			this.jRadioButtonOr.addActionListener(this.eventHandler);
			// OR is the preselected mode, which matches the OR default in buildCriteria.
			this.jRadioButtonOr.setSelected(true);
			this.jRadioButtonOr.setEnabled(false);
			getButtonGroupMode().add(this.jRadioButtonOr);
		}
		return this.jRadioButtonOr;
	}

	private JCheckBox getJCheckBoxShowSiblings()
	{
		if (this.jCheckBoxShowSiblings == null)
		{
			this.jCheckBoxShowSiblings = new JCheckBox("Show all elements from matched cases ids.");
			this.jCheckBoxShowSiblings.addActionListener(this.eventHandler);
			this.jCheckBoxShowSiblings.setSelected(this.showSiblings);
			this.jCheckBoxShowSiblings.setVisible(this.showSiblingsCheckboxVisible);
		}
		return this.jCheckBoxShowSiblings;
	}

	private ButtonGroup getButtonGroupMode()
	{
		if (this.buttonGroupMode == null)
		{
			this.buttonGroupMode = new ButtonGroup();
		}
		return this.buttonGroupMode;
	}
	private JScrollPane getJScrollPane()
	{
		if (this.jScrollPane == null)
		{
			// In vertical-wrap mode rows flow into extra columns rather than growing downward, so
			// only a horizontal scrollbar is offered.
			if (this.verticalWrap)
			{
				this.jScrollPane = new JScrollPane(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
				);
			}
			else
			{
				this.jScrollPane = new JScrollPane(
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED
				);
			}
			this.jScrollPane.setViewportView(getJList());

			// Gives the viewport area below a short list the list background colour; this is
			// skipped when the look and feel does not define the key.
			Color listBackground = UIManager.getColor("List.background");
			if (listBackground != null)
			{
				this.jScrollPane.getViewport().setBackground(listBackground);
			}
		}
		return this.jScrollPane;
	}

	private JList<Object> getJList()
	{
		if (this.jList == null)
		{
			if (this.verticalWrap)
			{
				this.jList = new JList<>();
			}
			else
			{
				// Always returning false keeps the list at its own preferred height, so the scroll
				// pane scrolls it vertically instead of stretching it to fill the viewport.
				this.jList = new JList<Object>()
				{
					public static final long serialVersionUID = 1L;

					@Override
					public boolean getScrollableTracksViewportHeight()
					{
						return false;
					}
				};
			}

			if (this.listCellRenderer != null)
			{
				this.jList.setCellRenderer(this.listCellRenderer);
			}
			if (this.verticalWrap)
			{
				this.jList.setLayoutOrientation(JList.VERTICAL_WRAP);
				// With VERTICAL_WRAP, a row count of -1 lets each column hold as many rows as the
				// visible height allows.
				this.jList.setVisibleRowCount(-1);
			}
			this.jList.addListSelectionListener(this.eventHandler);
		}
		return this.jList;
	}

	/**
	 * Replaces the model, which always includes the "Any" row, so any earlier selection is
	 * dropped. It also creates the list if needed, which fixes the renderer and wrap settings.
	 */
	public void setLookups(List<T> entries)
	{
		this.model = new MyListModel<>(entries, true);
		getJList().setModel(this.model);
	}

	public void setLookups(T[] entries)
	{
		setLookups(Arrays.asList(entries));
	}

	public void setLookups(SortedSet<T> entries)
	{
		setLookups(new ArrayList<>(entries));
	}

	/**
	 * Selecting "Any" means no filter, so the result is empty; otherwise each row is mapped back
	 * through getEntryAt. For example, rows {2, 4} give entries 1 and 3.
	 */
	public Set<T> getSelectedEntries()
	{
		int[] selected = getJList().getSelectedIndices();
		Set<T> selectedEntries = new HashSet<>();
		for (int i = 0; i < selected.length; i++)
		{
			if(selected[i] == 0)
			{
				return Collections.emptySet();
			}
			selectedEntries.add(this.model.getEntryAt(selected[i]));
		}
		return selectedEntries;
	}

	@Override
	public void reset()
	{
		getJList().clearSelection();
	}

	@Override
	protected void setEnabledGUIComponent(boolean enabled)
	{
		getJPanel().setEnabled(enabled);
		getJList().setEnabled(enabled);
		// The mode buttons follow the same more-than-one rule as valueChanged, and they also stay
		// off while the editor is disabled.
		int nbSelected = getJList().getSelectedIndices().length;
		getJRadioButtonAnd().setEnabled(enabled && (nbSelected > 1));
		getJRadioButtonOr().setEnabled(enabled&& (nbSelected > 1));
		getJCheckBoxShowSiblings().setEnabled(enabled);
	}

	@Override
	public Criteria buildCriteria()
	{
		// The mode is AND only if the button row exists and AND is chosen; otherwise it is OR.
		ListCriteria.Mode currentMode = ListCriteria.Mode.OR;
		if(this.combinable && getJRadioButtonAnd().isSelected())
		{
			currentMode = ListCriteria.Mode.AND;
		}
		boolean showSiblings = getJCheckBoxShowSiblings().isSelected();

		// A disabled editor, or a selection that is empty or "Any", gives a criteria with no
		// entries that still carries the mode and the siblings flag.
		if (!isEnabled())
		{
			return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), currentMode, showSiblings);
		}

		Set<T> selectedEntries = getSelectedEntries();

			if(selectedEntries.isEmpty())
			{
				return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), currentMode, showSiblings);
			}
			else
			{
				return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), selectedEntries, currentMode, showSiblings);
			}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setCriteria(Criteria criteria)
	{
		if (!(criteria instanceof ListCriteria<?>))
		{
			throw new IllegalArgumentException("Criteria not a ListCriteria");
		}
		// Clearing first means only the restored entries end up selected.
		reset();


		ListCriteria<T> listCriteria = (ListCriteria<T>)criteria;
		if(!criteria.isEmpty())
		{
			Set<T> items = listCriteria.getSelectedEntries();
			int[] indices = new int[items.size()];
			int j = 0;
			for (T t : items)
			{
				// Maps each entry to its list row through the shifted model index, so setLookups
				// must have run first.
				indices[j++] = this.model.indexOf(t);
			}
			getJList().setSelectedIndices(indices);
		}

		// Restores the mode buttons; a mode other than OR or AND is rejected.
		ListCriteria.Mode mode = listCriteria.getMode();
		switch (mode)
		{
		case OR:
			getJRadioButtonOr().setSelected(true);
			break;
		case AND:
			getJRadioButtonAnd().setSelected(true);
			break;
		default:
			throw new IllegalStateException("Illegal value " + mode);
		}
	}

}
