package org.brametro.handbook.app.gui.search;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.RangeCriteria;

/**
 * A component that allows the selection of the bounds for a double value to a
 * given criteria parameter (destined for columns with *numeric* types).
 */
public class CriteriaEditorDouble extends CriteriaEditor
{

	/* columns in the text fields */
	private static final int TEXTFIELDS_COLUMNS = 5;

	@SuppressWarnings("hiding")
	private class EventHandler implements FocusListener, ItemListener
	{
		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent
		 * )
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			fireCriteriaChangedEvent();
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent
		 * )
		 */
		@Override
		public void focusGained(FocusEvent e)
		{

		}

		/*
		 * (non-Javadoc)
		 * @see
		 * java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public void focusLost(FocusEvent e)
		{
			// Every field, whichever has lost focus, triggers the same event; the criteria is
			// rebuilt from all fields at once.
			if (e.getSource() == getJTextFieldValue())
			{
				fireCriteriaChangedEvent();
			} else if (e.getSource() == getJTextFieldDelta())
			{
				fireCriteriaChangedEvent();
			} else if (e.getSource() == getJTextFieldMin())
			{
				fireCriteriaChangedEvent();
			} else if (e.getSource() == getJTextFieldMax())
			{
				fireCriteriaChangedEvent();
			} else if (e.getSource() == getJCheckBoxAbs())
			{
				// The check box also reports through its item listener, so a click fires an event
				// even when focus does not change.
				fireCriteriaChangedEvent();
			}
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	/** flag to show or no the abs checkbox */
	private boolean showAbsCheckBox = false;

	/** the default value for the check box */
	private boolean defaultToAbsoluteValue = false;

	/* the components */
	private JPanel jPanel;
	private JLabel jLabelValue;
	private JTextField jTextFieldValue;
	private JLabel jLabelDelta;
	private JTextField jTextFieldDelta;
	private JLabel jLabelMin;
	private JTextField jTextFieldMin;
	private JLabel jLabelMax;
	private JTextField jTextFieldMax;
	private JCheckBox jCheckBoxAbs;

	/** default textfield background color */
	private static Color defaultTextfieldBackgroundColor;

	/** default textfield foreground color */
	private static Color defaultTextfieldForegroundColor;

	/**
	 * Constructor.
	 *
	 * @param listener
	 *            the editor event listener
	 * @param editorKey
	 *            the editor key
	 * @param label
	 *            the editor label
	 * @param columnAccessor
	 *            the column accessor
	 */
	public CriteriaEditorDouble(CriteriaEditorListener listener,
			String editorKey, String label, ColumnAccessor columnAccessor)
	{
		super(listener, editorKey, label, columnAccessor);
	}

	/**
	 * Set the option to permits the user to select if the criteria is apply
	 * to the absolute value. Act like a checkbox next to the TextField
	 * displays "Abs"
	 *
	 * @return self
	 */
	public CriteriaEditorDouble absoluteValueOption()
	{
		this.showAbsCheckBox = true;
		return this;
	}

	/**
	 * Set the default to absolute value selection in the check box. This
	 * option does have an effect only if the abs. value option is activated.
	 *
	 * @return self
	 */
	public CriteriaEditorDouble defaultToAbsoluteValue()
	{
		this.defaultToAbsoluteValue = true;
		return this;
	}

	@Override
	public boolean isVerticalBagFilling()
	{
		return false;
	}

	/**
	 * Returns the component of this criteria editor.
	 *
	 * @return the component
	 */
	@Override
	public JComponent getJComponent()
	{
		return getJPanel();
	}

	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel(new GridBagLayout());
			jPanel.setBorder(new TitledBorder(getLabel()));

			GridBagConstraints gbc = new GridBagConstraints();

			// Row 1 of the panel
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(4, 4, 2, 2);
			jPanel.add(getJLabelValue(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 2, 2, 2);
			jPanel.add(getJTextFieldValue(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(4, 2, 2, 2);
			jPanel.add(getJLabelDelta(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 2, 2, 4);
			jPanel.add(getJTextFieldDelta(), gbc);

			// Row 2 of the ranges are a bit the same
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 4, 4, 2);
			jPanel.add(getJLabelMin(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(2, 2, 4, 2);
			jPanel.add(getJTextFieldMin(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(2, 2, 4, 2);
			jPanel.add(getJLabelMax(), gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 3;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(2, 2, 4, 4);
			jPanel.add(getJTextFieldMax(), gbc);

			// Column 4 : the abs. check box spanning both rows
			gbc = new GridBagConstraints();
			gbc.gridx = 4;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(4, 4, 4, 4);
			jPanel.add(getJCheckBoxAbs(), gbc);
		}

		return jPanel;
	}

	private JLabel getJLabelValue()
	{
		if (jLabelValue == null)
		{
			jLabelValue = new JLabel("Value : ");
			jLabelValue.setLabelFor(getJTextFieldValue());
		}

		return jLabelValue;
	}

	private JTextField getJTextFieldValue()
	{
		if (jTextFieldValue == null)
		{
			jTextFieldValue = new JTextField();
			jTextFieldValue.setColumns(TEXTFIELDS_COLUMNS);
			jTextFieldValue.addFocusListener(eventHandler);

			// The default colours are static and are taken from the first value field created;
			// every editor resets its fields to these colours after an error.
			defaultTextfieldBackgroundColor = jTextFieldValue.getBackground();
			defaultTextfieldForegroundColor = jTextFieldValue.getForeground();
		}

		return jTextFieldValue;
	}

	private JLabel getJLabelDelta()
	{
		if (jLabelDelta == null)
		{
			jLabelDelta = new JLabel("+/- : ");
			jLabelDelta.setLabelFor(getJTextFieldDelta());
		}

		return jLabelDelta;
	}

	private JTextField getJTextFieldDelta()
	{
		if (jTextFieldDelta == null)
		{
			jTextFieldDelta = new JTextField();
			jTextFieldDelta.setColumns(TEXTFIELDS_COLUMNS);
			jTextFieldDelta.addFocusListener(eventHandler);
		}

		return jTextFieldDelta;
	}

	private JCheckBox getJCheckBoxAbs()
	{
		if (jCheckBoxAbs == null)
		{
			jCheckBoxAbs = new JCheckBox("Abs");
			jCheckBoxAbs.addItemListener(eventHandler);
			// The check box is always created and laid out but only shown when
			// absoluteValueOption() was called before the panel was built.
			jCheckBoxAbs.setVisible(showAbsCheckBox);
			// The default must be set before the panel is first built; calling
			// defaultToAbsoluteValue() later only affects reset().
			jCheckBoxAbs.setSelected(defaultToAbsoluteValue);
		}

		return jCheckBoxAbs;
	}

	private JLabel getJLabelMin()
	{
		if (jLabelMin == null)
		{
			jLabelMin = new JLabel("OR >= ");
			jLabelMin.setLabelFor(getJTextFieldMin());
		}

		return jLabelMin;
	}

	private JTextField getJTextFieldMin()
	{
		if (jTextFieldMin == null)
		{
			jTextFieldMin = new JTextField();
			jTextFieldMin.setColumns(TEXTFIELDS_COLUMNS);
			jTextFieldMin.addFocusListener(eventHandler);
		}

		return jTextFieldMin;
	}

	private JLabel getJLabelMax()
	{
		if (jLabelMax == null)
		{
			jLabelMax = new JLabel("<= ");
			jLabelMax.setLabelFor(getJTextFieldMax());
		}

		return jLabelMax;
	}

	private JTextField getJTextFieldMax()
	{
		if (jTextFieldMax == null)
		{
			jTextFieldMax = new JTextField();
			jTextFieldMax.setColumns(TEXTFIELDS_COLUMNS);
			jTextFieldMax.addFocusListener(eventHandler);
		}

		return jTextFieldMax;
	}

	/**
	 * This method is called to reset the component content to the
	 * "selection empty/cleared" state.
	 */
	@Override
	public void reset()
	{
		// The fields are read directly, so getJComponent() must have built the panel before
		// reset() is called.
		jTextFieldValue.setText("");
		jTextFieldDelta.setText("");
		jTextFieldMin.setText("");
		jTextFieldMax.setText("");

		jTextFieldValue.setBackground(defaultTextfieldBackgroundColor);
		jTextFieldValue.setForeground(defaultTextfieldForegroundColor);

		jTextFieldDelta.setBackground(defaultTextfieldBackgroundColor);
		jTextFieldDelta.setForeground(defaultTextfieldForegroundColor);

		jTextFieldMin.setBackground(defaultTextfieldBackgroundColor);
		jTextFieldMin.setForeground(defaultTextfieldForegroundColor);

		jTextFieldMax.setBackground(defaultTextfieldBackgroundColor);
		jTextFieldMax.setForeground(defaultTextfieldForegroundColor);

		// Default for abs value
		jCheckBoxAbs.setSelected(defaultToAbsoluteValue);
	}

	/**
	 * This method is called to set the GUI component to enabled or not.
	 *
	 * @param enabled
	 *            true to enable else false
	 */
	@Override
	protected void setEnabledGUIComponent(boolean enabled)
	{
		getJPanel().setEnabled(enabled);
		getJTextFieldValue().setEnabled(enabled);
		getJTextFieldDelta().setEnabled(enabled);
		getJTextFieldMin().setEnabled(enabled);
		getJTextFieldMax().setEnabled(enabled);
		getJLabelValue().setEnabled(enabled);
		getJLabelDelta().setEnabled(enabled);
		getJLabelMin().setEnabled(enabled);
		getJLabelMax().setEnabled(enabled);
		getJCheckBoxAbs().setEnabled(enabled);
	}

	/**
	 * Returns the decimal value present in the specified text field.
	 * Background and foreground color of the text field is set to a special
	 * color if the value is not parseable.
	 *
	 * @param tf
	 *            the text field to extract value
	 * @return the number if parseable else null
	 */
	private BigDecimal getFieldValue(JTextField tf)
	{
		BigDecimal result;

		// Extract the string to check and parse
		String valueStr = tf.getText().trim();

		try
		{
			// Extract the value to compute
			result = (valueStr.length() > 0 ? new BigDecimal(valueStr) : null);

			// Restore the default style
			tf.setBackground(defaultTextfieldBackgroundColor);
			tf.setForeground(defaultTextfieldForegroundColor);
		} catch (NumberFormatException e)
		{
			result = null;

			// indicates error
			tf.setBackground(Color.RED);
			tf.setForeground(Color.WHITE);
		}

		return result;
	}

	/**
	 * This method is called to build a Criteria from the information
	 * contained in the component.
	 *
	 * @return the criteria
	 */
	@Override
	public Criteria buildCriteria()
	{
		//
		// Case 1 : the criteria is disabled
		//
		if (!isEnabled())
		{
			return new RangeCriteria(getColumnAccessor(), getEditorKey(),
					getLabel(), null, null);
		}

		//
		// Case 2 : the criteria is enabled - parse the values
		//
		BigDecimal value = getFieldValue(getJTextFieldValue());
		BigDecimal delta = getFieldValue(getJTextFieldDelta());
		BigDecimal min = getFieldValue(getJTextFieldMin());
		BigDecimal max = getFieldValue(getJTextFieldMax());

		// A value overrides anything in the min and max fields: alone it gives an exact match, for
		// example value 10 gives the range 10 to 10.
		if (value != null)
		{
			min = value;
			max = value;

			if (delta != null)
			{
				// With a delta the range is centred on the value, so value 10 and delta 2 give 8
				// to 12; a negative delta gives min greater than max.
				max = value.add(delta);
				min = value.subtract(delta);
			}
		}

		// The abs flag is only used when the check box is shown, so a hidden check box that is
		// selected by default has no effect.
		return new RangeCriteria(getColumnAccessor(), getEditorKey(),
				getLabel(), min, max, (showAbsCheckBox ? getJCheckBoxAbs()
						.isSelected() : false), null);
	}

	/**
	 * This method is called to initialize the GUI set corresponding to the
	 * given criteria. Important : the given criteria does
	 * <b>no</b> checked by this method to be a criteria created by this
	 * component.
	 *
	 * @param criteria
	 *            the criteria to set
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setCriteria(Criteria criteria)
	{
		//
		// Check the criteria - must be an instance of RangeCriteria
		//
		if (!(criteria instanceof RangeCriteria))
		{
			throw new IllegalArgumentException("Criteria not a RangeCriteria");
		}

		reset();

		//
		// Extract the criteria value
		//
		if (!criteria.isEmpty())
		{
			RangeCriteria<BigDecimal> rangeCriteria = (RangeCriteria<BigDecimal>) criteria;

			BigDecimal min = rangeCriteria.getMin();
			if (min != null)
			{
				// A criteria is always shown back through the min and max fields; value and delta
				// stay empty even if the criteria came from them.
				getJTextFieldMin().setText(min.toString());
			}

			BigDecimal max = rangeCriteria.getMax();
			if (max != null)
			{
				getJTextFieldMax().setText(max.toString());
			}

			// The abs. value checkbox
			boolean useAbsoluteValue = rangeCriteria.useAbsoluteValue();
			// The flag is applied either way, so a false flag clears a default set by reset().
			getJCheckBoxAbs().setSelected(useAbsoluteValue);
		}
	}
}
