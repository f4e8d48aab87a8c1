/*
 * Offers a single choice among values through a row of radio buttons and turns the chosen value
 * into a one-entry OR ListCriteria. Each addRadioButton call appends a button and its value to two
 * parallel lists, so button i always stands for valuesList.get(i). A ButtonGroup keeps at most one
 * button selected, and reset returns to the default button when one exists. Only a button becoming
 * selected reports a criteria change.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;

/**
 * A panel that contains JRadioButtons 
 */
public class CriteriaEditorRadioButtons<T extends Renderable> extends CriteriaEditor
{
	/**
	 * Ignores DESELECTED events, which the group raises for the button that loses its selection,
	 * so a click is not reported again for that button.
	 */
	private class EventHandler implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			if(e.getStateChange() != ItemEvent.SELECTED)
			{
				return;
			}

			for (JRadioButton jRadioButton : CriteriaEditorRadioButtons.this.radioButtonsList)
			{
				if (e.getSource().equals(jRadioButton))
				{
					fireCriteriaChangedEvent();
					// The default button is in this list too; it must not fire again below.
					return;
				}
			}
			if (e.getSource().equals(CriteriaEditorRadioButtons.this.defaultRadioButton))
			{
				fireCriteriaChangedEvent();
			}
		}
	}

	private final EventHandler eventHandler = new EventHandler();
	
	/**
	 * When false, the panel has no border, so this class does not show the label.
	 */
	private final boolean titledBorder;
	private JPanel jPanel;
	
	private JRadioButton defaultRadioButton;
	/**
	 * Kept index-aligned with valuesList; both grow only in addRadioButton.
	 */
	private List<JRadioButton> radioButtonsList;
	private List<T> valuesList;
	private ButtonGroup buttonGroup;

	
	// Instance Constructors --------------------------------------------------

	public CriteriaEditorRadioButtons(CriteriaEditorListener listener, String editorKey, String label, ColumnAccessor columnAccessor)
	{
		this(listener, editorKey, label, columnAccessor, true);
	}
	
	public CriteriaEditorRadioButtons(CriteriaEditorListener listener, String editorKey, String label, ColumnAccessor columnAccessor, boolean titledBorder)
	{
		super(listener, editorKey, label, columnAccessor);
		this.titledBorder = titledBorder;
		this.radioButtonsList = new ArrayList<>();
		this.valuesList = new ArrayList<>();
	}
	
	// Other Methods ----------------------------------------------------------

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
		if (this.jPanel == null)
		{
			this.jPanel = new JPanel();
			this.jPanel.setLayout(new BoxLayout(this.jPanel, BoxLayout.X_AXIS));
			if(this.titledBorder)
			{
				this.jPanel.setBorder(new TitledBorder(getLabel()));
			}
		}
		return this.jPanel;
	}

	private ButtonGroup getButtonGroup()
	{
		if (this.buttonGroup  == null)
		{
			this.buttonGroup = new ButtonGroup();
		}
		return this.buttonGroup;
	}
	public void addDefaultRadioButton(T value, String label)
	{
		addRadioButton(value, label, true);
	}
	
	public void addRadioButton(T value, String label)
	{
		addRadioButton(value, label, false);
	}
	
	private void addRadioButton(T value, String label, boolean isDefault)
	{
		// Only one default is allowed; a second one throws and names the first.
		if(isDefault && this.defaultRadioButton != null)
		{
			throw new IllegalStateException("Default radio button already set ["+this.defaultRadioButton.getText()+"]");
		}
		JRadioButton jRadioButton = new JRadioButton(label);

		getButtonGroup().add(jRadioButton);
		jRadioButton.setSelected(isDefault);
		
		this.radioButtonsList.add(jRadioButton);
		this.valuesList.add(value);

		if (isDefault)
		{
			this.defaultRadioButton =  jRadioButton;
		}
		getJPanel().add(jRadioButton);
		// The listener is attached after setSelected, so preselecting the default does not fire a
		// change.
		jRadioButton.addItemListener(this.eventHandler);
	}
	@Override
	public void reset()
	{
		// Ends with the default selected when one was added; the group ignores setSelected(false).
		getButtonGroup().clearSelection();
		if(this.defaultRadioButton != null)
		{
			this.defaultRadioButton.setSelected(true);
		}
	}

	@Override
	protected void setEnabledGUIComponent(boolean enabled)
	{
		getJPanel().setEnabled(enabled);
		// The panel and each button are switched together; the default button is in this list as
		// well.
		for (JRadioButton jRadioButton : this.radioButtonsList)
		{
			jRadioButton.setEnabled(enabled);
		}
	}

	/**
	 * Walks the parallel lists and returns the value at the selected button's position. It returns
	 * null when nothing is selected, for example when there is no default and no click yet.
	 */
	private T getSelectedValue()
	{
		int i = 0;
		for (JRadioButton jRadioButton : this.radioButtonsList)
		{
			if (jRadioButton.isSelected())
			{
				return this.valuesList.get(i);
			}
			i++;
		}
		return null;
	}

	/**
	 * indexOf matches by equals; a value that was never added gives -1 and throws.
	 */
	private void setSelectedValue(T value)
	{
		int i = this.valuesList.indexOf(value);					
		if ((i < 0) || (i > this.radioButtonsList.size()))
		{
			throw new IllegalStateException("Unexpected value ["+value+"]");
		}
		this.radioButtonsList.get(i).setSelected(true);
	}

	@Override
	public Criteria buildCriteria()
	{
		// A disabled editor, or no selection, gives an entry-free OR criteria, so the result never
		// combines values or shows siblings.
		if (!isEnabled())
		{
			return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), ListCriteria.Mode.OR, false);
		}

		T value = getSelectedValue();

		if(value != null)
		{
			return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), value, ListCriteria.Mode.OR, false);
		}
		else
		{
			return new ListCriteria(getColumnAccessor(), this.getEditorKey(), getLabel(), ListCriteria.Mode.OR, false);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setCriteria(Criteria criteria)
	{
		if (!(criteria instanceof ListCriteria<?>))
		{
			throw new IllegalArgumentException("Criteria not a ListCriteria");
		}
		reset();

		ListCriteria<T> listCriteria = (ListCriteria<T>)criteria;
		
		// Only an empty criteria or one with exactly one entry fits a single-choice editor; any
		// other count throws.
		if(!criteria.isEmpty())
		{
			Set<T> entries = listCriteria.getSelectedEntries();
			if(entries.size() != 1)
			{
				throw new IllegalStateException("Unexpected ListCriteria entries size ["+entries.size()+"]");
				
			}
			T entry = entries.iterator().next();
			setSelectedValue(entry);
		}

		// The selection is restored before this check, so a non-OR mode throws only after the
		// buttons have changed.
		ListCriteria.Mode mode = listCriteria.getMode();
		if (mode == ListCriteria.Mode.OR)
		{
			return;
		}
		throw new IllegalStateException("Illegal value " + mode);
	}
}
