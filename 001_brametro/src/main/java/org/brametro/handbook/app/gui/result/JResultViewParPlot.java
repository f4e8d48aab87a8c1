/*
 * Shows a parallel-coordinates plot of a query result table, with a filter panel below it for
 * choosing which columns become axes. A CardLayout panel switches between a "not enough columns"
 * label and the current ParPlot. refreshView rebuilds the plot from the shared ParPlotFilterModel
 * whenever setQueryResult supplies a table or that table fires a change. The filter panel edits
 * the same model, so its check boxes decide what refreshView draws. Ctrl+S runs a Save As action
 * that renders the card panel into a PNG file.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.Format;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.tools.filechooser.JFileChooserHelper;
import org.parplot.ParPlot;
import org.parplot.ParPlotModel;

public class JResultViewParPlot extends JResultView {

    /**
     * Keys under which the label and the plot are registered in jPanelCards; CardLayout.show
     * switches between cards by these names.
     */
    public static final String CARD_LABEL = "L";
    public static final String CARD_PLOT = "P";
    private final ParPlotFilterModel model;
    private CardLayout cardLayout;
    private JPanel jPanelCards;
    private JLabel jLabelCannotDisplay;
    private JParplotFilterPanel jFilterPanel;
    /**
     * The plot now in the plot card, or null while the label card is shown; the Save As action is
     * enabled only while this is non-null.
     */
    private ParPlot currentParplot;
    private Action actionSaveAs;

    /**
     * Redraws on any change to the result table, so reloaded or edited rows show up without
     * another setQueryResult call.
     */
    private class EventHandler implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            refreshView();
        }
    }

    private final EventHandler eventHandler = new EventHandler();

    /**
     * The model is passed on to the filter panel created in initialize, so selections made there
     * are exactly what refreshView reads.
     */
    public JResultViewParPlot(AbstractThemeResultPanel themeResultPanel, ParPlotFilterModel parPlotFilterModel) {
        super(themeResultPanel, "parplot");
        model = parPlotFilterModel;
        currentParplot = null;
        initialize();
    }

    private void initialize() {
        setLayout(new BorderLayout());
        add(getJPanelCards(), BorderLayout.CENTER);
        add(getFilterParPlotPanel(), BorderLayout.SOUTH);

        // The default input map of a JComponent is the focused-component map, so Ctrl+S acts only
        // while this view itself has focus.
        InputMap im = getInputMap();
        ActionMap am = getActionMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), AbstractMainFrame.ACTION_FILE_SAVE_AS);
        am.put(AbstractMainFrame.ACTION_FILE_SAVE_AS, getSaveAsAction());
    }

    private CardLayout getCardLayout() {
        if (cardLayout == null) {
            cardLayout = new CardLayout();
        }
        return cardLayout;
    }

    private JPanel getJPanelCards() {
        if (jPanelCards == null) {
            jPanelCards = new JPanel(getCardLayout());

            jPanelCards.add(getJLabelCannotDisplay(), CARD_LABEL);
            // The empty placeholder makes the plot card name exist before any plot is built;
            // refreshView later adds each real plot under the same key.
            jPanelCards.add(new JLabel(), CARD_PLOT);
        }
        return jPanelCards;
    }

    private JLabel getJLabelCannotDisplay() {
        if (jLabelCannotDisplay == null) {
            jLabelCannotDisplay = new JLabel("Not enough selected columns");
            jLabelCannotDisplay.setHorizontalAlignment(SwingConstants.CENTER);
            jLabelCannotDisplay.setLabelFor(null);
        }
        return jLabelCannotDisplay;
    }

    private JParplotFilterPanel getFilterParPlotPanel() {
        if (jFilterPanel == null) {
            jFilterPanel = new JParplotFilterPanel(this, model);
        }
        return jFilterPanel;
    }

    /**
     * Order matters: the model must hold the new table before the filter panel rebuilds its
     * choices from the model's columns, and both must be done before refreshView builds a plot;
     * columnsPosToUncheck holds table column indexes that start unchecked.
     */
    public void setQueryResult(TableModel tableModel, List<Format> formaters, Set<Integer> columnsPosToUncheck) {
        if (model.getResultsTableModel() != null) {
            model.getResultsTableModel().removeTableModelListener(eventHandler);
        }
        tableModel.addTableModelListener(eventHandler);
        model.setResultsTableModel(tableModel, columnsPosToUncheck);
        jFilterPanel.updateChoicePanel();
        refreshView();
    }

    /**
     * With at least two checked columns a brand-new ParPlot replaces the old one, which is removed
     * first so stale plots do not pile up in the panel; revalidate and repaint are needed because
     * the children changed after layout.
     */
    public void refreshView() {
        if (model.canDisplayParPlot()) {
            ParPlotModel parPlotModel = model.buildParPlotModel();
            ParPlot newParplot = new ParPlot(parPlotModel);
            if (currentParplot != null) {
                getJPanelCards().remove(currentParplot);
            }
            getJPanelCards().add(newParplot, CARD_PLOT);
            currentParplot = newParplot;
            getJPanelCards().revalidate();
            getJPanelCards().repaint();
            getCardLayout().show(getJPanelCards(), CARD_PLOT);
        } else {
            getCardLayout().show(getJPanelCards(), CARD_LABEL);
            // Clearing the plot disables Save As while only the label is visible.
            if (currentParplot != null) {
                getJPanelCards().remove(currentParplot);
            }
            currentParplot = null;
        }
    }

    /**
     * This view exposes no selectable rows, so every requested type yields an empty list.
     */
    @Override
    public <T> List<T> getSelectedObject(Class<T> clazz) {
        return Collections.emptyList();
    }

    @Override
    public boolean hasColumnClass(Class<?> clazz) {
        return false;
    }

    private Action getSaveAsAction() {
        if (actionSaveAs == null) {
            actionSaveAs = new AbstractAction("Save As...") {
                @Override
                public boolean isEnabled() {
                    return getJPanelCards() != null && currentParplot != null;
                }

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (currentParplot == null) {
                        return;
                    }

                    try {
                        // The chooser stores its last folder under a key built from this view's
                        // settings id, offers a PNG filter, and returns null when the user
                        // cancels.
                        File outputFile = JFileChooserHelper.dialog(getParent())
                                .settings(getSettingsId() + ".last_path")
                                .addFilter("PNG image files", "png")
                                .saveAs();
                        if (outputFile == null) {
                            return;
                        }
                        // The image takes the plot's current on-screen size, and the whole card
                        // panel is painted into it; ARGB keeps unpainted areas transparent.
                        final BufferedImage bi = new BufferedImage(currentParplot.getSize().width, currentParplot.getSize().height, BufferedImage.TYPE_INT_ARGB);
                        final Graphics g = bi.createGraphics();
                        getJPanelCards().paint(g);
                        g.dispose();
                        ImageIO.write(bi, "png", outputFile);
                    } catch (Throwable t) {
                        HandbookErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
        }
        return actionSaveAs;
    }
}
