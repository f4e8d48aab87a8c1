/*
 * Swing panel with two rows. The first holds a checkbox, spinner and mode combo for topN; the
 * second a checkbox and spinner for nbPointsMin. Each control shares one handler, so any click,
 * spin or selection runs update. Update recomputes both values and fires a change for each one.
 * The controls are created lazily by their getters, once, when the constructor's initialize lays
 * them out.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of the plot limits, published as the bound properties "topN" and "nbPointsMin".
 * <p>topN is 0 (no limit) unless checked; then N keeps the N categories of largest values,
 * and -N the N/2 of smallest values and the rest of largest ones. nbPointsMin is 0 (no minimum)
 * unless checked.
 */
public class HandbookPlotLimitsEditor extends JPanel {

	/**
	 * The index matters: update gives index 0 a positive topN and index 1 a negative one.
	 */
	private static final String[] TOP_N_MODES = { "largest", "smallest and largest" };

	private JCheckBox jCheckTopN;
	private JSpinner jSpinnerTopN;
	private JComboBox<String> jComboTopNMode;
	private JCheckBox jCheckNbPointsMin;
	private JSpinner jSpinnerNbPointsMin;

	/**
	 * Both start at 0, matching the unchecked boxes; update is not run at construction, so the
	 * first events come with the first user change.
	 */
	private int topN = 0;
	private int nbPointsMin = 0;

	private class EventHandler implements ActionListener, ChangeListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			update();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			update();
		}
	}

	private final EventHandler eventHandler = new EventHandler();

	public HandbookPlotLimitsEditor() {
		initialize();
	}

	public int getTopN() {
		return topN;
	}

	public int getNbPointsMin() {
		return nbPointsMin;
	}

	/**
	 * Reads the controls and fires a property change for each value that changed.
	 */
	private void update() {
		int n = (Integer) getJSpinnerTopN().getValue();
		// Checked with 10 and mode "smallest and largest" gives -10; unchecked gives 0 whatever
		// the spinner shows.
		int newTopN = !getJCheckTopN().isSelected() ? 0 : (getJComboTopNMode().getSelectedIndex() == 0 ? n : -n);
		// Checked with the spinner at 2 gives 2; unchecked gives 0.
		int newNbPointsMin = getJCheckNbPointsMin().isSelected() ? (Integer) getJSpinnerNbPointsMin().getValue() : 0;

		int oldTopN = topN;
		// The field is set before firing, so a listener calling getTopN already sees the new
		// value.
		topN = newTopN;
		// Component.firePropertyChange with int values does nothing when old and new are equal, so
		// one update fires none, one or both events.
		firePropertyChange("topN", oldTopN, newTopN);

		int oldNbPointsMin = nbPointsMin;
		nbPointsMin = newNbPointsMin;
		firePropertyChange("nbPointsMin", oldNbPointsMin, newNbPointsMin);
	}

	private void initialize() {
		setLayout(new GridBagLayout());

		JPanel rowTopN = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		rowTopN.add(getJCheckTopN());
		rowTopN.add(getJSpinnerTopN());
		rowTopN.add(getJComboTopNMode());

		JPanel rowNbPointsMin = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		rowNbPointsMin.add(getJCheckNbPointsMin());
		rowNbPointsMin.add(getJSpinnerNbPointsMin());
		rowNbPointsMin.add(new JLabel("points"));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		add(rowTopN, gbc);
		gbc.gridy = 1;
		add(rowNbPointsMin, gbc);
	}

	private JCheckBox getJCheckTopN() {
		if (jCheckTopN == null) {
			jCheckTopN = new JCheckBox("Show only the");
			jCheckTopN.addActionListener(eventHandler);
		}
		return jCheckTopN;
	}

	private JSpinner getJSpinnerTopN() {
		if (jSpinnerTopN == null) {
			// Values run from 1 to 1000, starting at 10, so a checked topN is never 0 and its size
			// is 1 to 1000.
			jSpinnerTopN = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));
			jSpinnerTopN.addChangeListener(eventHandler);
		}
		return jSpinnerTopN;
	}

	private JComboBox<String> getJComboTopNMode() {
		if (jComboTopNMode == null) {
			jComboTopNMode = new JComboBox<String>(TOP_N_MODES);
			jComboTopNMode.addActionListener(eventHandler);
		}
		return jComboTopNMode;
	}

	private JCheckBox getJCheckNbPointsMin() {
		if (jCheckNbPointsMin == null) {
			jCheckNbPointsMin = new JCheckBox("Groups with at least");
			jCheckNbPointsMin.addActionListener(eventHandler);
		}
		return jCheckNbPointsMin;
	}

	private JSpinner getJSpinnerNbPointsMin() {
		if (jSpinnerNbPointsMin == null) {
			// Values run from 1 to 1000, starting at 2.
			jSpinnerNbPointsMin = new JSpinner(new SpinnerNumberModel(2, 1, 1000, 1));
			jSpinnerNbPointsMin.addChangeListener(eventHandler);
		}
		return jSpinnerNbPointsMin;
	}
}
