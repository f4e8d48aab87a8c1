/*
 * Shows one check box per value in a horizontal row, with AND/OR radio buttons beside it, and
 * turns the checked values into a CombinedCriteria. Values and boxes are kept in two parallel
 * lists matched by index. Box and radio events are forwarded to the listener as criteria changes;
 * reset and setCriteria change the boxes in code and so raise the same events.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.CombinedCriteria;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.ListCriteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;

public class CriteriaEditorCheckBoxes<T extends Renderable> extends CriteriaEditor {

	private class EventHandler implements ItemListener, ActionListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Recounts the checked boxes on every change. The radios are enabled only when two or
			// more boxes are checked: checking a second box raises nbChecked to 2 and enables
			// both, and unchecking it drops the count to 1 and disables them. The change event
			// fires once, for the box that is the event source.
			int nbChecked = 0;
			for (JCheckBox jCheckBox : checkBoxesList) {
				if (jCheckBox.isSelected())
					nbChecked++;
				if (e.getSource() == jCheckBox)
					fireCriteriaChangedEvent();
			}
			getJRadioButtonAnd().setEnabled(nbChecked > 1);
			getJRadioButtonOr().setEnabled(nbChecked > 1);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Choosing either mode changes the resulting criteria, so both buttons fire a change.
			if (e.getSource().equals(getJRadioButtonAnd()))
				fireCriteriaChangedEvent();
			else if (e.getSource().equals(getJRadioButtonOr()))
				fireCriteriaChangedEvent();
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	/**
	 * When false, the radios are hidden and buildCriteria uses OR whichever radio is selected.
	 */
	private boolean combinable;
	private final boolean titledBorder;

	private JPanel jPanelCheckBoxes;
	/**
	 * Parallel to valuesList: the box at index i stands for the value at index i, and addCheckBox
	 * appends to both together.
	 */
	private List<JCheckBox> checkBoxesList;
	private List<T> valuesList;
	private JPanel jPanel;
	private JRadioButton jRadioButtonOr;
	private JRadioButton jRadioButtonAnd;
	private ButtonGroup buttonGroupMode;
	private SimpleColumnAccessor columnAccessorForSelected;
	/**
	 * Passed unchanged into every criteria built while enabled; null unless setValueForSelected is
	 * called.
	 */
	private Serializable valueForSelected;

	public CriteriaEditorCheckBoxes(CriteriaEditorListener listener,
			String editorKey,
			String label,
			ColumnAccessor columnAccessor) {
		// Uses a titled border by default.
		this(listener, editorKey, label, columnAccessor, true);
	}

	public CriteriaEditorCheckBoxes(CriteriaEditorListener listener,
			String editorKey,
			String label,
			ColumnAccessor columnAccessor,
			boolean titledBorder) {
		super(listener, editorKey, label, columnAccessor);
		this.titledBorder = titledBorder;
		this.checkBoxesList = new ArrayList<JCheckBox>();
		this.valuesList = new ArrayList<T>();
		this.combinable = true;
	}

	@Override
	public boolean isVerticalBagFilling() {
		return false;
	}

	@Override
	public JComponent getJComponent() {
		return getJPanel();
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel(new GridBagLayout());
			// ---
			GridBagConstraints gbc = new GridBagConstraints();
			// The check-box panel spans both rows of column 0 and stretches vertically; AND sits
			// in row 0 and OR in row 1 of column 1, each indented 50 pixels.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridheight = 2;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.weighty = 1.0;
			jPanel.add(getJPanelCheckBoxes(), gbc);
			// ---
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 50, 0, 0);
			jPanel.add(getJRadioButtonAnd(), gbc);
			// ---
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 50, 0, 0);
			jPanel.add(getJRadioButtonOr(), gbc);
		}
		return jPanel;
	}

	private JPanel getJPanelCheckBoxes() {
		if (jPanelCheckBoxes == null) {
			jPanelCheckBoxes = new JPanel();
			jPanelCheckBoxes.setLayout(new BoxLayout(jPanelCheckBoxes, BoxLayout.X_AXIS));
			if (titledBorder)
				jPanelCheckBoxes.setBorder(new TitledBorder(getLabel()));
		}
		return jPanelCheckBoxes;
	}

	private JRadioButton getJRadioButtonAnd() {
		if (jRadioButtonAnd == null) {
			jRadioButtonAnd = new JRadioButton("Combine with AND");
			jRadioButtonAnd.addActionListener(eventHandler);
			jRadioButtonAnd.setEnabled(false);
			getButtonGroupMode().add(jRadioButtonAnd);
		}
		return jRadioButtonAnd;
	}

	private JRadioButton getJRadioButtonOr() {
		if (jRadioButtonOr == null) {
			jRadioButtonOr = new JRadioButton("Combine with OR");
			jRadioButtonOr.addActionListener(eventHandler);
			// Both radios start disabled because no box is checked yet; OR starts selected, so the
			// default mode is OR.
			jRadioButtonOr.setSelected(true);
			jRadioButtonOr.setEnabled(false);
			getButtonGroupMode().add(jRadioButtonOr);
		}
		return jRadioButtonOr;
	}

	private ButtonGroup getButtonGroupMode() {
		if (buttonGroupMode == null) {
			buttonGroupMode = new ButtonGroup();
		}
		return buttonGroupMode;
	}

	public void addCheckBox(
			T value,
			String label) {
		JCheckBox jCheckBox = new JCheckBox(label);
		checkBoxesList.add(jCheckBox);
		valuesList.add(value);
		getJPanelCheckBoxes().add(jCheckBox);
		// The listener is attached after the unchecked box is created, so adding a box fires no
		// change.
		jCheckBox.addItemListener(eventHandler);
	}

	public CriteriaEditorCheckBoxes<T> combinable(boolean combinable) {
		this.combinable = combinable;
		getJRadioButtonAnd().setVisible(combinable);
		getJRadioButtonOr().setVisible(combinable);
		return this;
	}

	@Override
	public void reset() {
		for (JCheckBox jCheckBox : checkBoxesList) {
			jCheckBox.setSelected(false);
		}
		// Unchecking boxes fires item events and therefore change events; OR is reselected as the
		// default mode.
		getJRadioButtonOr().setSelected(true);
	}

	@Override
	protected void setEnabledGUIComponent(boolean enabled) {
		getJPanel().setEnabled(enabled);
		// The radios are not changed here; their enabled state follows only the checked count.
		for (JCheckBox jCheckBox : checkBoxesList) {
			jCheckBox.setEnabled(enabled);
		}
	}

	/**
	 * Collects the values of checked boxes by index; for example, boxes for A, B and C with A and
	 * C checked give {A, C}. The HashSet drops duplicates by the values' equals and hashCode and
	 * keeps no order.
	 */
	private Set<T> getSelectedValues() {
		Set<T> result = new HashSet<T>();
		int i = 0;
		for (JCheckBox jCheckBox : checkBoxesList) {
			if (jCheckBox.isSelected())
				result.add(valuesList.get(i));
			i++;
		}
		return result;
	}

	private void check(T value) {
		// Finds the first box whose value equals the given one; a value that was never added
		// throws IllegalStateException.
		int i = valuesList.indexOf(value);
		if (i < 0 || i > checkBoxesList.size())
			throw new IllegalStateException("Unexpected value [" + value + "]");
		checkBoxesList.get(i).setSelected(true);
	}

	@Override
	public Criteria buildCriteria() {
		// Mode defaults to OR and becomes AND only when the editor is combinable and AND is
		// selected.
		ListCriteria.Mode currentMode = ListCriteria.Mode.OR;
		if (combinable) {
			if (getJRadioButtonAnd().isSelected()) {
				currentMode = ListCriteria.Mode.AND;
			}
		}
		// A disabled editor returns a criteria that carries only the accessors, key and label,
		// with no selected values, mode or value-for-selected set.
		if (!isEnabled())
			return new CombinedCriteria<T>(getColumnAccessor(), columnAccessorForSelected, getEditorKey(), getLabel());
		CombinedCriteria<T> result = new CombinedCriteria<T>(getColumnAccessor(), columnAccessorForSelected, getEditorKey(), getLabel());
		result.setSelectedValues(getSelectedValues());
		result.setMode(currentMode);
		result.setValueForSelected(valueForSelected);
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setCriteria(Criteria criteria) {
		// Only CombinedCriteria is accepted; its values are taken to be of this editor's type T.
		if (!(criteria instanceof CombinedCriteria))
			throw new IllegalArgumentException("Criteria not a CombinedCriteria");
		final CombinedCriteria<T> cc = (CombinedCriteria<T>) criteria;
		// Starts from a clean state so that only the given values end up checked.
		reset();
		Set<T> entries = cc.getSelectedValues();
		for (T t : entries) {
			check(t);
		}
		// Restores the stored mode; any other mode value throws IllegalStateException.
		switch (cc.getMode()) {
		case OR:
			getJRadioButtonOr().setSelected(true);
			break;
		case AND:
			getJRadioButtonAnd().setSelected(true);
			break;
		default:
			throw new IllegalStateException("Illegal value " + cc.getMode());
		}
	}

	public void setColumnAccessorForSelected(SimpleColumnAccessor columnAccessorForSelected) {
		this.columnAccessorForSelected = columnAccessorForSelected;
	}

	public void setValueForSelected(Serializable valueForSelected) {
		this.valueForSelected = valueForSelected;
	}

}
