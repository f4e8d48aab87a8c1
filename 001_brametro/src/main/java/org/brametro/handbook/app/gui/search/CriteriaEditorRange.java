/*
 * Provides a Swing editor for a range search criterion: "From" and "To" text fields in a titled
 * panel, each parsed with a supplied Format into a Comparable bound of type T. The panel and its
 * children are built lazily by their getters. The first call to getJTextFieldFrom also records the
 * default colours that reset and successful parsing restore. Losing focus in either field calls
 * fireCriteriaChangedEvent. buildCriteria then parses both fields, marks unparsable ones red and
 * wraps the bounds in a RangeCriteria. setCriteria goes the other way: it clears the fields and
 * writes the criteria's min and max back as text.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.RangeCriteria;

public class CriteriaEditorRange<T extends Comparable<T>> extends CriteriaEditor {

    /**
     * One instance serves both text fields, so focusLost checks the event source to tell them
     * apart.
     */
    private class EventHandler implements FocusListener {
        @Override
        public void focusGained(FocusEvent e) {
            // empty
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Both branches do the same thing; focus events from any other source are ignored.
            if (e.getSource() == getJTextFieldFrom()) {
                fireCriteriaChangedEvent();
            }
            else if (e.getSource() == getJTextFieldTo()) {
                fireCriteriaChangedEvent();
            }
        }
    }

    private final EventHandler eventHandler = new EventHandler();


    /**
     * Width in columns given to both fields through setColumns, which sets their preferred width.
     */
    private static final int TEXTFIELDS_COLUMNS = 5;


    // GUI
    private JPanel    jPanel;
    private JLabel    jLabelFrom;
    private JTextField jTextFieldFrom;
    private JLabel    jLabelTo;
    private JTextField jTextFieldTo;

    /**
     * The same instance parses both fields and is handed to every RangeCriteria built here.
     */
    private final Format formater;

    /**
     * Captured only from the From field when it is created. reset and getFieldValue apply these
     * values to both fields, and they stay null until getJTextFieldFrom has run once.
     */
    private Color defaultTextfieldBackgroundColor;
    private Color defaultTextfieldForegroundColor;


    public CriteriaEditorRange(CriteriaEditorListener listener, String editorKey, String label, PairColumnAccessor columnAccessor, Format formater) {
        super(listener, editorKey, label, columnAccessor);
        this.formater = formater;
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

        // Built once on first call. Each add goes through a lazy getter, so laying out the panel
        // also creates the labels and fields. The four components sit in row 0 at gridx 0 to 3. No
        // weightx is set, so extra panel width is not handed to the fields.
        if (jPanel == null) {
            jPanel = new JPanel(new GridBagLayout());
            jPanel.setBorder(new TitledBorder(getLabel()));

            GridBagConstraints gbc;

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4,4,2,4);
            jPanel.add(getJLabelFrom(),gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4,2,4,2);
            jPanel.add(getJTextFieldFrom(),gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.insets = new Insets(4,2,4,2);
            jPanel.add(getJLabelTo(),gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 0;
            gbc.fill  = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(4,2,4,4);
            jPanel.add(getJTextFieldTo(),gbc);
        }
        return jPanel;
    }


    private JLabel getJLabelFrom() {
        if (jLabelFrom == null) {
            jLabelFrom = new JLabel("From : ");
            // setLabelFor calls getJTextFieldFrom, so creating this label also creates the field
            // and stores the default colours.
            jLabelFrom.setLabelFor(getJTextFieldFrom());
        }
        return jLabelFrom;
    }


    protected JTextField getJTextFieldFrom() {
        if (jTextFieldFrom == null) {
            jTextFieldFrom = new JTextField();
            jTextFieldFrom.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldFrom.addFocusListener(eventHandler);

            // store defaults colors for the text field
            defaultTextfieldBackgroundColor = jTextFieldFrom.getBackground();
            defaultTextfieldForegroundColor = jTextFieldFrom.getForeground();
       }
        return jTextFieldFrom;
    }


    private JLabel getJLabelTo() {
        if (jLabelTo == null) {
            jLabelTo = new JLabel("To : ");
            jLabelTo.setLabelFor(getJTextFieldTo());
        }
        return jLabelTo;
    }


    protected JTextField getJTextFieldTo() {
        if (jTextFieldTo == null) {
            jTextFieldTo = new JTextField();
            jTextFieldTo.setColumns(TEXTFIELDS_COLUMNS);
            jTextFieldTo.addFocusListener(eventHandler);
        }
        return jTextFieldTo;
    }


    @Override
    public void reset() {
        // Going through the getters first makes sure both fields exist and the default colours are
        // stored before the direct field accesses below.
        getJTextFieldFrom().setText("");
        getJTextFieldTo().setText("");
        // reset colors
        jTextFieldFrom.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldFrom.setForeground(defaultTextfieldForegroundColor);
        jTextFieldTo.setBackground(defaultTextfieldBackgroundColor);
        jTextFieldTo.setForeground(defaultTextfieldForegroundColor);
     }


    @Override
    protected void setEnabledGUIComponent(boolean enabled) {
        // Uses the getters, so enabling or disabling works even before getJComponent has built the
        // panel.
        getJPanel().setEnabled(enabled);
        getJTextFieldFrom().setEnabled(enabled);
        getJTextFieldTo().setEnabled(enabled);
        getJLabelFrom().setEnabled(enabled);
        getJLabelTo().setEnabled(enabled);
    }


    /**
     * Returns null for blank text after trimming, and also for text that fails to parse. On a
     * parse failure it paints the field red with white text; on success it restores the default
     * colours. toField is not read here; the year subclass overrides this method to treat the
     * upper bound differently.
     */
    protected T getFieldValue(JTextField tf,boolean toField) {
        String valueStr = tf.getText().trim();
        if (valueStr.length() <= 0) {
            return null;
        }
        // Parsing starts at index 0, and the result is accepted only if the whole string was
        // consumed. With a "yyyy" format, "2000x" parses 2000 but stops at index 4, which is less
        // than the length 5, so the field is flagged as invalid.
        ParsePosition pos = new ParsePosition(0);
        Object obj = formater.parseObject(valueStr, pos);
        if (obj == null || pos.getIndex() < valueStr.length()) {
           tf.setBackground(Color.RED);
           tf.setForeground(Color.WHITE);
           return null;
        }
        tf.setBackground(defaultTextfieldBackgroundColor);
        tf.setForeground(defaultTextfieldForegroundColor);

        // The cast is unchecked and erased, so a Format that yields something other than T is not
        // detected here.
        @SuppressWarnings("unchecked")
        T result = (T)obj;
        return result;
    }


    /**
     * @see org.brametro.handbook.app.gui.search.CriteriaEditor#buildCriteria()
     */
    @Override
    public Criteria buildCriteria() {

        // When disabled, both bounds are null whatever the fields contain. The fields are not
        // parsed, so their colours are left as they are.
        if (!isEnabled()) {
            return new RangeCriteria<T>(getColumnAccessor(), getEditorKey(), getLabel(), null, null,false,formater);
        }

        // Each call parses both fields again and refreshes the red marking. An invalid bound comes
        // back as null, so the criteria is built with only the other bound.
        T from = getFieldValue(getJTextFieldFrom(),false);
        T to   = getFieldValue(getJTextFieldTo(),true);
        return new RangeCriteria<T>(getColumnAccessor(), getEditorKey(), getLabel(), from, to, false,formater);
    }


    /**
     * @see org.brametro.handbook.app.gui.search.CriteriaEditor#setCriteria(org.brametro.handbook.domain.search.Criteria)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setCriteria(Criteria criteria) {
        // Wrong criteria types are rejected before reset runs, so the fields keep their contents
        // on this error.
        if (! (criteria instanceof RangeCriteria<?>) ) {
            throw new IllegalArgumentException("Criteria not a RangeCriteria");
        }
        reset();
        // An empty criteria leaves both fields blank after the reset above.
        if (!criteria.isEmpty()) {
            RangeCriteria<T> rangeCriteria = (RangeCriteria<T>)criteria;
            if (rangeCriteria.getMin() != null) {
                // Bounds are written back with toString, not with formater.
                getJTextFieldFrom().setText(rangeCriteria.getMin().toString());
            }
            if (rangeCriteria.getMax() != null) {
                getJTextFieldTo().setText(rangeCriteria.getMax().toString());
            }
        }
    }


}
