/*
 * Shows a card-switching panel whose home card is a vertical column of buttons, one per plot
 * panel, and whose other cards are the plot panels themselves. Each button's action command is the
 * card name of its panel, so a click reaches actionPerformed, which switches the CardLayout to
 * that card; showHome switches back to the buttons.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class HandbookPlotsPanel extends JPanel implements ActionListener {
	private static final String CARD_BUTTONS = "buttons";
	/**
	 * Plot cards are named with this prefix plus the array index, for example "panel#2" for
	 * plotPanels[2]; the buttons' action commands and the pattern in actionPerformed rely on this
	 * same form.
	 */
	private static final String CARD_PLOT_PREFIX = "panel#";

	private CardLayout cardLayout;
	private JPanel jPanelButtons;
	private final HandbookPlotPanel<?, ?, ?>[] plotPanels;
	
	public HandbookPlotsPanel(final HandbookPlotPanel<?, ?, ?>[] plotPanels) {
		this.plotPanels = plotPanels;

		initialize();
	}
	
	private void initialize() {
		try {
			setLayout(getCardLayout());
			
			add(getJPanelButtons(), CARD_BUTTONS);
			for(int i = 0; i < plotPanels.length; i++) {
				add(plotPanels[i], CARD_PLOT_PREFIX + i);
			}

			getCardLayout().show(this, CARD_BUTTONS);
		} catch(final Throwable t) {
			handleException(t);
		}
	}

	private void handleException(final Throwable t) {
		t.printStackTrace();
	}

	private CardLayout getCardLayout() {
		if(cardLayout == null) {
			cardLayout = new CardLayout();
		}
		return cardLayout;
	}
	
	private JPanel getJPanelButtons() {
		if(jPanelButtons == null) {
			jPanelButtons = new JPanel(new GridBagLayout());
			jPanelButtons.setOpaque(false);
			int y = 0;
			for(int i = 0; i < plotPanels.length; i++) {
    			final GridBagConstraints gbc = new GridBagConstraints();
    			gbc.gridx = 0;
    			gbc.gridy = y++;
    			gbc.fill = GridBagConstraints.HORIZONTAL;
    			gbc.insets = new Insets(12, 12, 12, 12);
    			
    			final JButton button = buildJButton(i, plotPanels[i]);
    			jPanelButtons.add(button, gbc);
			}
		}

		return jPanelButtons;
	}
	
	private JButton buildJButton(final int iPanel, final HandbookPlotPanel<?, ?, ?> plotPanel) {
		final JButton button = new JButton(plotPanel.getPlotPanelLabel());

		button.setActionCommand(CARD_PLOT_PREFIX + iPanel);
		button.addActionListener(this);
		
		return button;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String actionCommand = e.getActionCommand();
		// Only commands of the form prefix plus digits switch cards; a command for an index with
		// no added card leaves the view unchanged, since CardLayout.show ignores unknown names.
		if((actionCommand != null) && (actionCommand.matches(CARD_PLOT_PREFIX + "(\\d+)") == true)) {
			getCardLayout().show(this, actionCommand);
		}
	}
	
	@Deprecated
	public void showHome() {
		getCardLayout().show(this, CARD_BUTTONS);
	}
}
