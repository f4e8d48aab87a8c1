/*
 * Shows GUIRenderable objects by their toGUIString() text in both tables and lists. In a table,
 * DefaultTableCellRenderer calls the overridden setValue itself. In a list,
 * getListCellRendererComponent calls setValue and then applies the list's selection colors.
 */
package org.brametro.handbook.app.gui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

import org.brametro.handbook.domain.GUIRenderable;

/**
 * A ListCellRenderer for displaying GUIRenderable objects
 * 
 */
public class GUIRenderableCellRenderer extends DefaultTableCellRenderer implements ListCellRenderer<GUIRenderable> 
{
    /*
     * (non-Javadoc)
     * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
     */
    @Override
    protected void setValue(Object value) {
        // Any other value, including null, is passed unchanged to the default handling.
        if (value instanceof GUIRenderable) {
            GUIRenderable gr = (GUIRenderable) value;
            super.setValue(gr.toGUIString());
        }
        else {
            super.setValue(value);
        }
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends GUIRenderable> list,
            GUIRenderable value, int index, boolean isSelected, boolean cellHasFocus) {
        setValue(value);
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        
        // One component instance is reused for every list cell, so each call must reset both the
        // text and the colors.
        return this;
    }
}
