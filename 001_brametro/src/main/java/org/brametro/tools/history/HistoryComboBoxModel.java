/*
 * Lets a combo box show a History without copying it: size and elements are read straight from the
 * history on each call, and every history change is passed on as a contents change of the whole
 * list. The selected item is kept apart from the history, so it may be a value the history does
 * not hold.
 */
package org.brametro.tools.history;

import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combo box model showing a {@link History} directly, most recent entry first.
 *
 * @param <T> type of the entries
 */
@SuppressWarnings("serial")
public class HistoryComboBoxModel<T extends Serializable> extends AbstractListModel<T> implements ComboBoxModel<T> {

    private final History<T> history;
    private Object selectedItem;

    public HistoryComboBoxModel(History<T> history) {
        this.history = history;
        history.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The end index of Integer.MAX_VALUE covers the whole list, because the number of
                // entries before the change is not known here.
                fireContentsChanged(HistoryComboBoxModel.this, 0, Integer.MAX_VALUE);
            }
        });
    }

    @Override
    public int getSize() {
        return history.size();
    }

    @Override
    public T getElementAt(int index) {
        return history.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        // Null-safe comparison, so an event is fired only when the selection really changes; the
        // indexes -1, -1 are the combo box convention for a selection change.
        if (item == null ? selectedItem != null : !item.equals(selectedItem)) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }
}
