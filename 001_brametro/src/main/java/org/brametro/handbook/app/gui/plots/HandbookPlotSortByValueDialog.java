/*
 * Lets the user pick one sort criterion from a single-selection list that callers fill with
 * addSortByValueCriteria before showing the dialog. Showing it blocks until OK, a double-click,
 * Cancel or the window close hides it. setVisible(true) clears the result first, so only OK or a
 * double-click on a selected row leaves a value in result. The list and its model are created once
 * and reused, so criteria added before later showings stay in the list after the earlier ones.
 */
package org.brametro.handbook.app.gui.plots;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import org.brametro.handbook.domain.plots.SortByValueCriteria;

/**
 * Modal dialog choosing the value the plot categories are sorted by, among the choices the plot
 * panel adds. {@link #getResult()} is the choice made, or null when the dialog was cancelled.
 */
public class HandbookPlotSortByValueDialog extends JDialog {

	/**
	 * Backs the list. Entries are only ever added here, so the order of addSortByValueCriteria
	 * calls is the display order.
	 */
	private final DefaultListModel<SortByValueCriteria> listModel = new DefaultListModel<>();
	private JList<SortByValueCriteria> jList;
	/**
	 * Written only by onOk. Cleared each time the dialog is shown, so Cancel or the window close
	 * leave it null.
	 */
	private SortByValueCriteria result;

	public HandbookPlotSortByValueDialog(Window parent) {
		super(parent, "Sort by value", ModalityType.APPLICATION_MODAL);
		initialize();
	}

	public void addSortByValueCriteria(SortByValueCriteria criteria) {
		listModel.addElement(criteria);
		// Selects the first entry as soon as the list has one, so OK has a value to return. Later
		// additions keep whatever the user selected.
		if (getJList().getSelectedIndex() < 0) {
			getJList().setSelectedIndex(0);
		}
		// Resizes the dialog so the list can grow to its visible row count as entries arrive.
		pack();
	}

	public SortByValueCriteria getResult() {
		return result;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// a closed or cancelled dialog gives no result
			result = null;
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(b);
	}

	private void onOk() {
		// Reads the list's selection when OK is pressed; this is null if nothing is selected.
		result = getJList().getSelectedValue();
		setVisible(false);
	}

	private void initialize() {
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.add(new JScrollPane(getJList()), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(new AbstractAction("OK") {
			@Override
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		buttons.add(ok);
		buttons.add(new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}));
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter in the dialog presses OK.
		getRootPane().setDefaultButton(ok);
		pack();
	}

	private JList<SortByValueCriteria> getJList() {
		if (jList == null) {
			jList = new JList<>(listModel);
			jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// With more than 8 criteria the scroll pane shows a scroll bar.
			jList.setVisibleRowCount(8);
			jList.setCellRenderer(new DefaultListCellRenderer() {
				@Override
				public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					// Shows each criterion by its getLabel text instead of its toString.
					return super.getListCellRendererComponent(list, ((SortByValueCriteria) value).getLabel(), index,
							isSelected, cellHasFocus);
				}
			});
			jList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double-click acts as OK only while a row is selected, so double-clicking
					// an empty list gives no result.
					if (e.getClickCount() == 2 && jList.getSelectedIndex() >= 0) {
						onOk();
					}
				}
			});
		}
		return jList;
	}
}
