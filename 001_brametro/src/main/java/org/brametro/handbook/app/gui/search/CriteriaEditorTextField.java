/*
 * Provides a Swing editor for a text search criterion: a combo box of every TextOperator, a
 * pattern text field and a "case sensitive" check box in a titled panel. Components are built
 * lazily by their getters. The combo box holds adapters around the operators so that
 * RenderableRenderer can show each operator's description. Losing focus in the text field, or any
 * item change on the combo box or check box, calls fireCriteriaChangedEvent. buildCriteria reads
 * the three controls into a TextCriteria. setCriteria resets the controls and then pushes a
 * TextCriteria back into them.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.app.gui.RenderableRenderer;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.TextCriteria;
import org.brametro.handbook.domain.search.TextOperator;
import org.brametro.tools.Adapter;

public class CriteriaEditorTextField extends CriteriaEditor {


    /** Text Operator Adapter to ease the rendering process */
    private static class TextOperatorAdapter extends Adapter<TextOperator> implements Renderable {
        public TextOperatorAdapter(TextOperator textOperator) {
            super(textOperator);
        }
        @Override
        public String getDescr() {
            return this.getAdaptee().getDescr();
        }

        /**
         * Entries are only displayed, so asking an entry for an SQL id throws
         * UnsupportedOperationException.
         */
        @Override
        public Object getSQLId() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * focusLost only reacts to the text field. itemStateChanged receives events from both the
     * combo box and the check box. A JComboBox selection change reports a deselect and then a
     * select, so an operator change fires two criteria events.
     */
    private class EventHandler implements FocusListener, ItemListener {
        @Override
        public void focusGained(FocusEvent e) {
            // empty
        }

        @Override
        public void focusLost(FocusEvent e) {
            if (e.getSource() == getJTextField()) {
                fireCriteriaChangedEvent();
            }
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            fireCriteriaChangedEvent();
        }
    }


    private final EventHandler eventHandler = new EventHandler();


    /**
     * Serves a fixed array of adapters built once in the constructor. getElementAt and getSize
     * read that array instead of the list inherited from DefaultComboBoxModel.
     */
    private static class MyComboBoxModel extends DefaultComboBoxModel<TextOperatorAdapter> {

        private final TextOperatorAdapter[] operators;

        public MyComboBoxModel(TextOperator[] operators) {
            this.operators = new TextOperatorAdapter[operators.length];
            // One adapter per operator, in the order returned by TextOperator.values().
            for( int i = 0 ; i < operators.length ; i++) {
                this.operators[i] = new TextOperatorAdapter(operators[i]);
            }
        }

        @Override
        public TextOperatorAdapter getElementAt(int i) {
            return operators[i];
        }

        @Override
        public int getSize() {
            return operators.length;
        }
    }


    private JPanel jPanel;
    private JComboBox<TextOperatorAdapter> jComboBox;
    private JTextField jTextField;
    private JCheckBox  jCheckBox;



    public CriteriaEditorTextField(CriteriaEditorListener listener, String editorKey, String label,SimpleColumnAccessor columnAccessor) {
        super(listener, editorKey, label, columnAccessor);
    }


    @Override
    public boolean isVerticalBagFilling() {
        return false;
    }


    @Override
    public JComponent getJComponent() {
        return getJPanel();
    }


    @SuppressWarnings("unused")
    private JPanel getJPanel() {

        if (jPanel == null) {
            jPanel = new JPanel(new GridBagLayout());
            jPanel.setBorder(new TitledBorder(getLabel()));

            GridBagConstraints gbc;

            // Row 0 holds the combo box and then the text field; only the text field has weightx,
            // so it takes all extra width. Row 1 holds the check box, spanning both columns.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4,4,2,4);
            jPanel.add(getJComboBox(),gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.insets = new Insets(4,2,4,2);
            jPanel.add(getJTextField(),gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.fill  = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(4,2,4,2);
            jPanel.add(getJCheckBox(),gbc);
        }
        return jPanel;
    }


    private JComboBox<TextOperatorAdapter> getJComboBox() {
        if (jComboBox == null) {
            jComboBox = new JComboBox<>();
            ComboBoxModel<TextOperatorAdapter> model = new MyComboBoxModel(TextOperator.values());
            jComboBox.setRenderer(new RenderableRenderer(false));
            jComboBox.setModel(model);

            // Defaults to the first operator, which needs at least one TextOperator. The listener
            // is added afterwards, so this initial selection fires no criteria event.
            jComboBox.setSelectedIndex(0);

            jComboBox.addItemListener(eventHandler);
        }
        return jComboBox;
    }


    private JTextField getJTextField() {
        if (jTextField == null) {
            jTextField = new JTextField();
            jTextField.setColumns(20);
            // The preferred width comes from 20 columns. A 50-pixel minimum width lets
            // GridBagLayout shrink the field when the panel is narrow.
            Dimension dim = jTextField.getMinimumSize();
            dim.width = 50;
            jTextField.setMinimumSize(dim);

            jTextField.addFocusListener(eventHandler);
        }
        return jTextField;
    }


    private JCheckBox getJCheckBox() {
        if (jCheckBox == null) {
            jCheckBox = new JCheckBox("case sensitive");
            jCheckBox.addItemListener(eventHandler);

            // case insensitive by default
            jCheckBox.setSelected(false);
        }
        return jCheckBox;
    }


    @Override
    public void reset() {
        // The listeners are attached, so any of these changes on the combo box or check box fires
        // criteria events.
        getJComboBox().setSelectedIndex(0);
        getJTextField().setText("");
        getJCheckBox().setSelected(false);
    }


    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        getJPanel().setEnabled(enabled);
        getJComboBox().setEnabled(enabled);
        getJTextField().setEnabled(enabled);
        getJCheckBox().setEnabled(enabled);
    }


    @Override
    public Criteria buildCriteria() {
        // When disabled, the operator and pattern are null and matching is not case sensitive.
        if (!isEnabled()) {
            return new TextCriteria((SimpleColumnAccessor)getColumnAccessor(),getEditorKey(), getLabel(),null,null,false);
        }

        // The model holds only TextOperatorAdapter elements, so the cast matches them. The pattern
        // is trimmed, and an empty field gives an empty string, not null.
        TextOperator operator = ((TextOperatorAdapter)getJComboBox().getSelectedItem()).getAdaptee();
        String pattern = getJTextField().getText().trim();

        boolean caseSensitive = getJCheckBox().isSelected();

        return new TextCriteria((SimpleColumnAccessor)getColumnAccessor(), getEditorKey(), getLabel(), operator, pattern, caseSensitive);
    }


    @Override
    public void setCriteria(Criteria criteria) {
        if (! (criteria instanceof TextCriteria) ) {
            throw new IllegalArgumentException("Criteria not a TextCriteria");
        }
        // The reset gives defaults to anything the criteria does not set, such as a blank pattern
        // for an empty criteria.
        reset();
        TextCriteria textCriteria = (TextCriteria)criteria;

        // operation type
        TextOperator operator = textCriteria.getOperator();
        // JComboBox selects an entry of a non-editable box only when it equals one of the model
        // elements, so this depends on how Adapter defines equality. The operator is applied even
        // when the criteria is empty.
        getJComboBox().setSelectedItem(new TextOperatorAdapter(operator));

        if (!textCriteria.isEmpty()) {
            String pattern = textCriteria.getPattern();
            getJTextField().setText(pattern);
        }

        // Applied whether or not the criteria is empty.
        boolean caseSensitive = textCriteria.isCaseSensitive();
        getJCheckBox().setSelected(caseSensitive);
    }


}
