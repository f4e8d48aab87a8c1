/*
 * Main frame tab that puts the single CasesPlotPanel inside a HandbookPlotsPanel filling the
 * centre of the tab, and hands storeSettings on to that plot panel.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;

import org.brametro.handbook.app.gui.HandbookMainFramePanel;
import org.brametro.handbook.app.gui.StatusBarInterface;

/**
 * Main frame tab of the plots of the Cases theme.
 */
public class CasesPlotsTab extends HandbookMainFramePanel {

	/**
	 * Kept as a field so storeSettings can reach the plot panel after construction.
	 */
	private final CasesPlotPanel casesPlotPanel;

	public CasesPlotsTab(StatusBarInterface statusBarInterface) {
		super(statusBarInterface);
		casesPlotPanel = new CasesPlotPanel(statusBarInterface);
		setLayout(new BorderLayout());
		add(new HandbookPlotsPanel(new HandbookPlotPanel<?, ?, ?>[] { casesPlotPanel }), BorderLayout.CENTER);
	}

	@Override
	public String getHandbookTabTitle() {
		return "C/E plots";
	}

	@Override
	public void storeSettings() {
		casesPlotPanel.storeSettings();
	}
}
