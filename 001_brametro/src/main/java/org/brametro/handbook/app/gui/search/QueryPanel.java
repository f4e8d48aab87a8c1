/*
 * Shows a theme panel's current query: a one-column table of criteria, a list of removable result
 * columns, a combo of past queries and Clear and Search buttons. Criteria and result-column lists
 * arrive through propertyChange, and each event replaces the table or list model with a new one.
 * User edits (remove, clear, pick from history) are not applied here but sent to the theme panel's
 * search or result panel, so this panel updates only when a matching property event comes back.
 * Widgets are built lazily by their getters, so code must call the getter rather than read the
 * field. One History instance backs the combo and is also used for adding, loading and saving
 * queries.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractThemePanel;
import org.brametro.handbook.app.gui.HandbookRenderer;
import org.brametro.handbook.app.gui.HighlightButton;
import org.brametro.handbook.app.gui.result.AbstractThemeResultPanel;
import org.brametro.handbook.app.gui.result.ColumnsChooserColumns;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.Query;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.history.History;
import org.brametro.tools.history.HistoryComboBoxModel;

public class QueryPanel extends JPanel implements PropertyChangeListener
{

    /**
     * Action-map keys that tie the DEL keystroke in the criteria table and in the result-column
     * list to their remove actions.
     */
    private static final String ACTION_REMOVE_CRITERIA = "RemoveCriteria";

    private static final String ACTION_REMOVE_RESULTCOLUMN = "RemoveResultColumn";

    /**
     * Each action is built once, on first call to its getter, and shared by the button or key
     * binding that uses it.
     */
    private Action actionClear;

    private Action actionRemoveSelectedCriteria;

    private Action actionRemoveSelectedResultColumn;

    private Action actionSearch;

    /**
     * Owner of this panel; it supplies the search and result panels that receive every edit, the
     * version source for history files, and the search itself.
     */
    private final AbstractThemePanel<?> themePanel;

    private JPanel jPanelLeft;

    private JScrollPane jScrollPaneCriteria;

    private JTable jTableCriteria;

    private JScrollPane jScrollPaneResultColumns;

    private JList<ColumnsChooserColumns> jListResultColumns;

    private JPanel jPanelHistory;

    private JLabel jLabelHistory;

    private JComboBox<Query> jComboBoxHistory;

    private JPanel jPanelButtons;

    private JButton jButtonClear;

    private JButton jButtonSearch;

    /**
     * Stays null until the first criteria-list event, which the remove-criteria action checks
     * before reading selected rows.
     */
    private QueryPanelCriteriaTableModel queryPanelCriteriaTableModel;

    /**
     * First built in getJListResultColumns from the result panel's columns, then replaced on each
     * result-columns event.
     */
    private QueryPanelResultColumnsListModel queryPanelResultColumnsListModel;

    /**
     * Same instance wrapped by the combo's model and used by historyAddQuery, historyLoad and
     * historySave.
     */
    private final History<Query> history;

    /**
     * Passed to History and also used as the combo's visible row count, so a full history drops
     * down without scrolling.
     */
    private static final int HISTORY_MAX_SIZE = 10;

    /**
     * Renders a Query as its criteria texts joined by " and "; for criteria A and B the combo
     * shows "A and B".
     */
    private static class ComboHistoryRenderer extends HandbookRenderer
    {

        public ComboHistoryRenderer()
        {
            super(false);
        }

        @Override
        public String getValueText(Object value)
        {
            // Null occurs while the combo has no selection, for example after a pick resets the
            // index to -1, so an empty entry is shown.
            if (value == null) return "";
            // Anything other than a Query falls back to its String.valueOf text.
            if (!(value instanceof Query)) return String.valueOf(value);
            Query query = (Query)value;
            List<Criteria> criteriaList = query.getCriteriaList();
            List<String> stringRepresentations = new ArrayList<String>(criteriaList.size());
            for (Criteria criteria : criteriaList)
            {
                stringRepresentations.add(criteria.getStringRepresentation());
            }
            return StringToolbox.join(" and ", stringRepresentations);
        }

        @Override
        public String getValueTooltip(Object value)
        {
            return null;
        }
    }

    /**
     * Turns a history pick into a criteria change on the search panel.
     */
    private class EventHandler implements ItemListener
    {

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // A pick fires DESELECTED for the old item and SELECTED for the new one; acting only
            // on SELECTED applies each pick once.
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                Object obj = getJComboBoxHistory().getSelectedItem();
                // The instanceof test also rejects a null selection.
                if (obj instanceof Query)
                {
                    Query query = (Query)obj;
                    onComboHistory(query);
                    // Clearing the selection leaves the combo empty, so picking the same entry
                    // again fires SELECTED again; the DESELECTED event this causes is ignored
                    // above.
                    getJComboBoxHistory().setSelectedIndex(-1);
                }
            }
        }

    }

    /**
     * Instance field initializers run before the constructor body, so the listener already exists
     * when initialize builds the combo.
     */
    private final EventHandler eventHandler = new EventHandler();

    public QueryPanel(AbstractThemePanel<?> themePanel)
    {
        this.themePanel = themePanel;
        // Must come before initialize, because building the combo wraps this history in its model.
        this.history = new History<Query>(HISTORY_MAX_SIZE);
        this.initialize();
    }

    private void initialize()
    {
        // Any exception during construction goes to the shared error handler, which may leave the
        // panel only partly built.
        try
        {
            setName("QueryPanel");
            setBorder(new TitledBorder("Query"));
            setLayout(new BorderLayout(4, 4));
            add(getJPanelLeft(), BorderLayout.CENTER);
            add(getJPanelButtons(), BorderLayout.EAST);
        }
        catch (java.lang.Exception e)
        {
            HandbookErrorHandler.errorHandler.catchError(e);
        }
    }

    /**
     * Criteria table in the centre, result columns to the east and history along the bottom.
     */
    private JPanel getJPanelLeft()
    {
        if (jPanelLeft == null)
        {
            jPanelLeft = new JPanel();
            jPanelLeft.setLayout(new BorderLayout(2, 2));
            jPanelLeft.add(getJScrollPaneCriteria(), BorderLayout.CENTER);
            jPanelLeft.add(getJScrollPaneResultColumns(), BorderLayout.EAST);
            jPanelLeft.add(getJPanelHistory(), BorderLayout.SOUTH);
        }
        return jPanelLeft;
    }

    private JScrollPane getJScrollPaneCriteria()
    {
        if (jScrollPaneCriteria == null)
        {
            jScrollPaneCriteria = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            jScrollPaneCriteria.setViewportView(getJTableCriteria());
            // Preferred and maximum size are both fixed at 600x80, so the table scrolls instead of
            // growing.
            jScrollPaneCriteria.setPreferredSize(new Dimension(600, 80));
            jScrollPaneCriteria.setMaximumSize(new Dimension(600, 80));
        }
        return jScrollPaneCriteria;
    }

    private JTable getJTableCriteria()
    {
        if (jTableCriteria == null)
        {
            jTableCriteria = new JTable();
            // There is a single column, so no header is needed.
            jTableCriteria.setTableHeader(null);
            jTableCriteria.setShowGrid(false);
            jTableCriteria.setFillsViewportHeight(true);
            // The no-argument getInputMap is the WHEN_FOCUSED map, so DEL removes criteria only
            // while the table has focus.
            InputMap im = jTableCriteria.getInputMap();
            ActionMap am = jTableCriteria.getActionMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE_CRITERIA);
            am.put(ACTION_REMOVE_CRITERIA, getActionRemoveSelectedCriteria());
        }
        return jTableCriteria;
    }

    private JScrollPane getJScrollPaneResultColumns()
    {
        if (jScrollPaneResultColumns == null)
        {
            jScrollPaneResultColumns = new JScrollPane(getJListResultColumns());
        }
        return jScrollPaneResultColumns;
    }

    private JList<ColumnsChooserColumns> getJListResultColumns()
    {
        if (jListResultColumns == null)
        {
            jListResultColumns = new JList<ColumnsChooserColumns>();
            jListResultColumns.setToolTipText("Result columns to retrieve, use DEL key to remove some");
            jListResultColumns.setCellRenderer(new QueryPanelResultColumnsListRenderer());
            // VERTICAL_WRAP with a visible row count of -1 fills as many rows as the height
            // allows, then wraps into further columns.
            jListResultColumns.setLayoutOrientation(JList.VERTICAL_WRAP);
            jListResultColumns.setVisibleRowCount(-1);
            // Requires the theme panel's result panel to exist when this panel is built.
            queryPanelResultColumnsListModel = new QueryPanelResultColumnsListModel(themePanel.getResultPanel()
                    .getResultColumns());
            jListResultColumns.setModel(queryPanelResultColumnsListModel);
            InputMap im = jListResultColumns.getInputMap();
            ActionMap am = jListResultColumns.getActionMap();
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_REMOVE_RESULTCOLUMN);
            am.put(ACTION_REMOVE_RESULTCOLUMN, getActionRemoveSelectedResultColumn());
        }
        return jListResultColumns;
    }

    private JPanel getJPanelButtons()
    {
        if (jPanelButtons == null)
        {
            jPanelButtons = new JPanel();
            // Clear sits at the top and Search fills the remaining height.
            jPanelButtons.setLayout(new BorderLayout());
            jPanelButtons.add(getJButtonClear(), BorderLayout.NORTH);
            jPanelButtons.add(getJButtonSearch(), BorderLayout.CENTER);
        }
        return jPanelButtons;
    }

    private JButton getJButtonClear()
    {
        if (jButtonClear == null)
        {
            jButtonClear = new JButton(getActionClear());
        }
        return jButtonClear;
    }

    private JButton getJButtonSearch()
    {
        if (jButtonSearch == null)
        {
            jButtonSearch = new JButton(getActionSearch());
            HighlightButton.highlight(jButtonSearch, true, true, true);
        }
        return jButtonSearch;
    }

    private JPanel getJPanelHistory()
    {
        if (jPanelHistory == null)
        {
            jPanelHistory = new JPanel();
            jPanelHistory.setLayout(new BorderLayout());
            jPanelHistory.add(getJLabelHistory(), BorderLayout.LINE_START);
            jPanelHistory.add(getJComboBoxHistory(), BorderLayout.CENTER);
        }
        return jPanelHistory;
    }

    private JLabel getJLabelHistory()
    {
        if (jLabelHistory == null)
        {
            jLabelHistory = new JLabel("History : ");
            // Links the label to the combo for accessibility and label mnemonics.
            jLabelHistory.setLabelFor(getJComboBoxHistory());
        }
        return jLabelHistory;
    }

    private JComboBox<Query> getJComboBoxHistory()
    {
        if (jComboBoxHistory == null)
        {
            jComboBoxHistory = new JComboBox<Query>();
            // Wraps the shared History rather than a copy, so the combo and the history methods
            // below work on the same entries.
            jComboBoxHistory.setModel(new HistoryComboBoxModel<Query>(history));
            jComboBoxHistory.setRenderer(new ComboHistoryRenderer());
            jComboBoxHistory.setMaximumRowCount(HISTORY_MAX_SIZE);
            jComboBoxHistory.addItemListener(eventHandler);
        }
        return jComboBoxHistory;
    }

    /**
     * Rebuilds the criteria table model or the result-column list model from the event's new
     * value; other property names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (AbstractThemeSearchPanel.PROPERTY_CRITERIALIST.equals(evt.getPropertyName()))
        {
            @SuppressWarnings("unchecked")
            List<Criteria> newCriteriaList = (List<Criteria>)evt.getNewValue();
            // The new model holds the event's list itself, so table row indices are indices into
            // that list.
            queryPanelCriteriaTableModel = new QueryPanelCriteriaTableModel(newCriteriaList);
            getJTableCriteria().setModel(queryPanelCriteriaTableModel);

        }
        else if (AbstractThemeResultPanel.PROPERTY_RESULTCOLUMNS.equals(evt.getPropertyName()))
        {
            @SuppressWarnings("unchecked")
            List<ColumnsChooserColumns> newResultColumns = (List<ColumnsChooserColumns>)evt.getNewValue();
            // The new model drops always-selected columns, so list indices no longer match the
            // result panel's own list.
            queryPanelResultColumnsListModel = new QueryPanelResultColumnsListModel(newResultColumns);
            getJListResultColumns().setModel(queryPanelResultColumnsListModel);
        }
    }

    /**
     * Sends the query's criteria to the search panel; the criteria table changes only when the
     * resulting criteria-list event arrives.
     */
    public void onComboHistory(Query query)
    {
        // Copy criteria in search panel
        themePanel.getSearchPanel().setCriteria(query.getCriteriaList());
    }

    private Action getActionClear()
    {
        if (actionClear == null)
        {
            actionClear = new AbstractAction("Clear")
            {

                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Clears criteria and result columns on their owning panels, then empties
                        // the history selection so no past query looks active.
                        themePanel.getSearchPanel().clearCriteriaList();
                        themePanel.getResultPanel().clearResultColumns();
                        getJComboBoxHistory().setSelectedIndex(-1);
                    }
                    catch (Throwable t)
                    {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
            // Alt+C triggers Clear.
            actionClear.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_C);
        }
        return actionClear;
    }

    private Action getActionRemoveSelectedCriteria()
    {
        if (actionRemoveSelectedCriteria == null)
        {
            actionRemoveSelectedCriteria = new AbstractAction("Remove")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // No criteria event has arrived yet, so there is nothing to remove.
                        if (queryPanelCriteriaTableModel == null) return;
                        // No row sorter is installed, so view rows equal model rows and index the
                        // criteria list directly.
                        int[] selectedRows = getJTableCriteria().getSelectedRows();
                        List<Criteria> criteriaToRemove = new ArrayList<Criteria>(selectedRows.length);
                        for (int i = 0; i < selectedRows.length; i++)
                        {
                            // For selected rows {0, 2}, the first and third criteria are collected
                            // and removed together in one call.
                            criteriaToRemove.add(queryPanelCriteriaTableModel.getCriteria(selectedRows[i]));
                        }
                        themePanel.getSearchPanel().removeCriteria(criteriaToRemove);
                    }
                    catch (Throwable t)
                    {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
        }
        return actionRemoveSelectedCriteria;
    }

    private Action getActionRemoveSelectedResultColumn()
    {
        if (actionRemoveSelectedResultColumn == null)
        {
            @SuppressWarnings("serial")
            AbstractAction abstractAction = new AbstractAction("Remove")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        if (queryPanelResultColumnsListModel == null) return;
                        // Indices refer to the filtered list model; with columns [A (always
                        // selected), B, C] the model holds [B, C], so index 1 maps to C.
                        int[] selectedIdx = getJListResultColumns().getSelectedIndices();
                        List<ColumnsChooserColumns> resultColumnsToRemove = new ArrayList<ColumnsChooserColumns>(
                                selectedIdx.length);
                        for (int i = 0; i < selectedIdx.length; i++)
                        {
                            resultColumnsToRemove.add(queryPanelResultColumnsListModel.getResultColumn(selectedIdx[i]));
                        }
                        // All selected columns go to the result panel in one call; the list is
                        // rebuilt when its result-columns event comes back.
                        themePanel.getResultPanel().removeResultColumns(resultColumnsToRemove);
                    }
                    catch (Throwable t)
                    {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
            actionRemoveSelectedResultColumn = abstractAction;
        }
        return actionRemoveSelectedResultColumn;
    }

    private Action getActionSearch()
    {
        if (actionSearch == null)
        {
            @SuppressWarnings("serial")
            AbstractAction abstractAction = new AbstractAction("Search !")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    try
                    {
                        // Any failure during the search, including a runtime exception, is passed
                        // to the shared error handler.
                        themePanel.launchSearch();
                    }
                    catch (Throwable t)
                    {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
            actionSearch = abstractAction;
            // Alt+S triggers Search.
            abstractAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
        }
        return actionSearch;
    }

    /**
     * Adds to the same History the combo's model wraps.
     */
    public void historyAddQuery(Query query)
    {
        history.add(query);
    }

    public void historyLoad(File f)
    {
        // Loading and saving pass the theme panel's version source to History along with the file.
        history.load(f, themePanel.getVersions().getVersionSource());
    }

    public void historySave(File f)
    {
        history.save(f, themePanel.getVersions().getVersionSource());
    }

}
