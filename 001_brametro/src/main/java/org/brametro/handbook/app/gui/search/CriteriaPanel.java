/*
 * One card of the search screen: criteria editors laid out in rows, one or more editors of equal
 * width per row, and nested criteria panels that the criteria tree shows as its children. A row
 * holding an editor that fills vertically takes the extra height; otherwise the rows keep their
 * preferred height at the top of the card.
 */
package org.brametro.handbook.app.gui.search;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Panel holding criteria editors, shown as a card for its node in the criteria tree
 */
public class CriteriaPanel extends JPanel {

	private final String title;
	private final boolean preferredInitialDisplay;
	private final List<CriteriaEditor> criteriaEditors;
	private final List<CriteriaPanel> subPanels;

	/**
	 * Takes the space below the rows while no row fills vertically.
	 */
	private final JPanel jPanelFiller;
	private int nbRows;
	private boolean verticalFilling;

	public CriteriaPanel(String title) {
		this(title, false);
	}

	public CriteriaPanel(String title, boolean preferredInitialDisplay) {
		super(new GridBagLayout());
		this.title = title;
		this.preferredInitialDisplay = preferredInitialDisplay;
		this.criteriaEditors = new ArrayList<CriteriaEditor>();
		this.subPanels = new ArrayList<CriteriaPanel>();
		this.jPanelFiller = new JPanel();
		this.jPanelFiller.setOpaque(false);
		setName(title);
		add(jPanelFiller, buildFillerConstraints());
	}

	public String getTitle() {
		return title;
	}

	public boolean isPreferredInitialDisplay() {
		return preferredInitialDisplay;
	}

	public boolean containsEditors() {
		return !criteriaEditors.isEmpty();
	}

	/**
	 * Adds one row with the given editors side by side, sharing the width equally.
	 */
	public CriteriaPanel addRow(CriteriaEditor... editors) {
		boolean rowFillsVertically = false;
		JPanel jPanelRow = new JPanel(new GridLayout(1, editors.length, 4, 0));
		jPanelRow.setOpaque(false);
		for (CriteriaEditor editor : editors) {
			rowFillsVertically |= editor.isVerticalBagFilling();
			jPanelRow.add(editor.getJComponent());
			criteriaEditors.add(editor);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = nbRows;
		gbc.weightx = 1.0;
		gbc.weighty = rowFillsVertically ? 1.0 : 0.0;
		gbc.fill = rowFillsVertically ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 2);
		add(jPanelRow, gbc);
		nbRows++;
		verticalFilling |= rowFillsVertically;
		((GridBagLayout) getLayout()).setConstraints(jPanelFiller, buildFillerConstraints());
		return this;
	}

	private GridBagConstraints buildFillerConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = nbRows;
		gbc.weighty = verticalFilling ? 0.0 : 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		return gbc;
	}

	public CriteriaPanel addSubPanel(CriteriaPanel subPanel) {
		subPanels.add(subPanel);
		return this;
	}

	public List<CriteriaPanel> getSubPanels() {
		return subPanels;
	}

}
