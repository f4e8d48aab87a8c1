/*
 * Shows a hierarchical query result as two tables in a split pane. Selecting rows in the first
 * (master) table filters the second (detail) table's model to those rows. setQueryResult installs
 * both models, each wrapped in a TableSorter, and must run before the hide actions, because the
 * sorters and models stay null until then. Row indexes go from view order to sorter model rows,
 * then through getDecoratedModelRows, both when filtering details and when hiding rows through
 * themeResultPanel. Components and actions are built lazily by their getters, so each listener and
 * key binding is attached exactly once.
 */
package org.brametro.handbook.app.gui.result;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.app.gui.FormatedRenderer;
import org.brametro.handbook.app.gui.result.export.ExportTable;
import org.brametro.handbook.domain.FileLink;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.TableModelHierachical;
import org.brametro.tools.table.TableSorter;

/**
 * View the results of an "hierarchical" request as two tables.
 */
public class JResultViewHierarchical extends JResultView {

	/**
	 * Internal class handling listener events for this panel
	 */
	private class EventHandler implements ListSelectionListener, MouseListener {
		/**
		 * Handles selection events for both tables by checking which selection model fired. Only a
		 * master-table change does real work, because onTable2Selection is empty. Adjusting events
		 * are skipped so that a mouse drag updates the detail table once, when the selection
		 * settles, instead of on every intermediate row.
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Ignore extra messages.
			if (e.getValueIsAdjusting())
				return;
			// This listener is registered on each table's own selection model in getJTable1 and
			// getJTable2, so comparing the event source by identity tells which table changed.
			if (e.getSource() == getJTable1().getSelectionModel()) {
				onTable1Selection();
			} else if (e.getSource() == getJTable2().getSelectionModel()) {
				onTable2Selection();
			}
		}

		/**
		 * Opens a FileLink cell on a double-click. Single clicks fall through to the tables'
		 * normal selection handling.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				Object value = null;
				if (e.getSource() == getJTable1()) {
					// rowAtPoint and columnAtPoint return -1 when the click lands outside any
					// cell, for example below the last row, so the value stays null there.
					int row = getJTable1().rowAtPoint(e.getPoint());
					int col = getJTable1().columnAtPoint(e.getPoint());
					if (row >= 0 && col >= 0)
						value = getJTable1().getValueAt(row, col);
				} else if (e.getSource() == getJTable2()) {
					int row = getJTable2().rowAtPoint(e.getPoint());
					int col = getJTable2().columnAtPoint(e.getPoint());
					if (row >= 0 && col >= 0)
						value = getJTable2().getValueAt(row, col);
				}
				// instanceof is false for null, so clicks outside cells and clicks on non-link
				// values do nothing. Example: a double-click on a String cell reads the String,
				// and nothing opens.
				if (value instanceof FileLink<?>) {
					FileLink<?> link = (FileLink<?>) value;
					themeResultPanel.openLink(link);
				}
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * The popup trigger is checked on both press and release because Swing platforms differ in
		 * which of the two mouse events reports it.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger())
				popupEvent(e);
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger())
				popupEvent(e);
		}

		/**
		 * Sends the popup to the menu of the table that was clicked, so menu actions always act on
		 * that same table.
		 */
		private void popupEvent(MouseEvent e) {
			if (e.getSource() == getJTable1())
				showPopupMenu1(e);
			else if (e.getSource() == getJTable2())
				showPopupMenu2(e);
		}
	}

	// ------------------------------------------------------------

	private final EventHandler eventHandler = new EventHandler();

	/**
	 * All actions are created on first request. A suffix of 1 or 2 marks the table an action reads
	 * its selection from. actionUnhideAllRows has no suffix and is shared by both menus.
	 */
	private Action actionSaveAs, actionClipboardCopy1, actionClipboardCopy2;
	private Action actionHideSelectedRows1, actionHideSelectedRows2, actionHideUnselectedRows1,
			actionHideUnselectedRows2, actionUnhideAllRows, actionContextMenu1, actionContextMenu2;
	private JSplitPane jSplitPane;
	private JScrollPane jScrollPane1, jScrollPane2;
	private JTable jTable1, jTable2;
	/**
	 * Both models are null until setQueryResult. Each JTable displays its sorter rather than the
	 * model, so table row indexes are sorter indexes and must be translated before use.
	 */
	private TableModelHierachical model1, model2;
	private TableSorter sorter1, sorter2;

	// ------------------------------------------------------------

	public JResultViewHierarchical(AbstractThemeResultPanel themeResultPanel) {
		super(themeResultPanel, "hierarchical");
		initialize();
	}

	// ------------------------------------------------------------

	private void initialize() {
		// Any failure while building the panel goes to the application error handler instead of
		// escaping the constructor.
		try {
			setLayout(new BorderLayout());
			add(getJSplitPane(), BorderLayout.CENTER);
			InputMap im = getInputMap();
			ActionMap am = getActionMap();
			// Ctrl+S goes into this panel's focused input map and triggers the Save As action,
			// which asks which of the two tables to export.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), AbstractMainFrame.ACTION_FILE_SAVE_AS);
			am.put(AbstractMainFrame.ACTION_FILE_SAVE_AS, getSaveAsAction());
		} catch (Throwable t) {
			HandbookErrorHandler.errorHandler.catchError(t);
		}
	}

	/**
	 * Left holds the master table and right the detail table. When the split is vertical,
	 * JSplitPane places the LEFT component on top, which the Save As labels depend on.
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			jSplitPane.add(getJScrollPane1(), JSplitPane.LEFT);
			jSplitPane.add(getJScrollPane2(), JSplitPane.RIGHT);
			// The proportional divider location is computed from the pane's current size, so it is
			// set again after each new result and each orientation change.
			jSplitPane.setDividerLocation(0.5);
		}
		return jSplitPane;

	}

	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			// The tables use AUTO_RESIZE_OFF, so a horizontal scrollbar appears whenever the
			// fitted column widths exceed the visible width.
			jScrollPane1 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane1.setViewportView(getJTable1());
		}
		return jScrollPane1;
	}

	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane2.setViewportView(getJTable2());
		}
		return jScrollPane2;
	}

	@SuppressWarnings("serial")
	private JTable getJTable1() {
		// The first call creates the table, its listeners and its key bindings. Later calls return
		// the same instance, so the listeners are never added twice.
		if (jTable1 == null) {
			jTable1 = new JTable();
			jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable1.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable1.getSelectionModel().addListSelectionListener(eventHandler);
			setupTableRenderers(jTable1);

			InputMap im = jTable1.getInputMap();
			ActionMap am = jTable1.getActionMap();
			jTable1.addMouseListener(eventHandler);
			// Delete hides the selected rows. Ctrl+Insert and Ctrl+C share one action key, so both
			// run the same copy action.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_HIDE_SELECTED_ROWS);
			am.put(ACTION_HIDE_SELECTED_ROWS, getActionHideSelectedRows1());
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy1());

			// The context-menu keyboard key opens the same menu as a right-click, anchored on the
			// selected row.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), ACTION_CONTEXT_MENU);
			am.put(ACTION_CONTEXT_MENU, getActionContextMenu1());
		}
		return jTable1;
	}

	@SuppressWarnings("serial")
	private JTable getJTable2() {
		// Mirrors getJTable1 with the same action keys. Each table has its own ActionMap, so the
		// same key resolves to that table's own action object.
		if (jTable2 == null) {
			jTable2 = new JTable();
			jTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jTable2.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			jTable2.getSelectionModel().addListSelectionListener(eventHandler);
			setupTableRenderers(jTable2);

			InputMap im = jTable2.getInputMap();
			ActionMap am = jTable2.getActionMap();
			jTable2.addMouseListener(eventHandler);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), ACTION_HIDE_SELECTED_ROWS);
			am.put(ACTION_HIDE_SELECTED_ROWS, getActionHideSelectedRows2());
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), ACTION_CLIPBOARD_COPY);
			am.put(ACTION_CLIPBOARD_COPY, getActionClipboardCopy2());

			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0), ACTION_CONTEXT_MENU);
			am.put(ACTION_CONTEXT_MENU, getActionContextMenu2());
		}
		return jTable2;
	}

	// ============================================================
	// ACTION

	@SuppressWarnings("serial")
	private Action getActionHideSelectedRows1() {
		if (actionHideSelectedRows1 == null) {
			// Passes the view-order selection to hideRows1, which does the index translation. An
			// empty selection passes an empty array.
			actionHideSelectedRows1 = new AbstractAction("Hide selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						int[] selectedRows = getJTable1().getSelectedRows();
						hideRows1(selectedRows);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionHideSelectedRows1;
	}

	@SuppressWarnings("serial")
	private Action getActionHideUnselectedRows1() {
		if (actionHideUnselectedRows1 == null) {
			actionHideUnselectedRows1 = new AbstractAction("Show only selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						// The unselected rows are the complement of the selection. Hiding them
						// leaves only the selected rows visible.
						int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTable1());
						hideRows1(unselectedRows);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionHideUnselectedRows1;
	}

	@SuppressWarnings("serial")
	private Action getActionClipboardCopy1() {
		if (actionClipboardCopy1 == null) {
			actionClipboardCopy1 = new AbstractAction("Copy to clipboard") {
				public void actionPerformed(ActionEvent e) {
					try {
						clipboardToolbox.setSystemClipboardTable(getJTable1());
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionClipboardCopy1;
	}

	@SuppressWarnings("serial")
	private Action getActionContextMenu1() {
		if (actionContextMenu1 == null) {
			actionContextMenu1 = new AbstractAction("Show contextual menu") {
				public void actionPerformed(ActionEvent e) {
					try {
						// getSelectedRow returns the lowest selected index, or -1 when nothing is
						// selected. The menu is placed at the top-left corner of that row's first
						// cell. With no selection, showPopupMenu1 still returns without showing a
						// menu.
						int selectedRow = getJTable1().getSelectedRow();
						if (selectedRow < 0)
							selectedRow = 0;
						Rectangle cellRect = getJTable1().getCellRect(selectedRow, 0, false);
						showPopupMenu1(cellRect.x, cellRect.y);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionContextMenu1;
	}

	// ------------------------------------------------------------

	@SuppressWarnings("serial")
	private Action getActionHideSelectedRows2() {
		if (actionHideSelectedRows2 == null) {
			// Detail rows are hidden through the same themeResultPanel.hideRows as master rows.
			// They are translated first through sorter2 and then through model2.
			actionHideSelectedRows2 = new AbstractAction("Hide selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						int[] selectedRows = getJTable2().getSelectedRows();
						hideRows2(selectedRows);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionHideSelectedRows2;
	}

	@SuppressWarnings("serial")
	private Action getActionHideUnselectedRows2() {
		if (actionHideUnselectedRows2 == null) {
			actionHideUnselectedRows2 = new AbstractAction("Show only selected row(s)") {
				public void actionPerformed(ActionEvent e) {
					try {
						int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTable2());
						hideRows2(unselectedRows);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionHideUnselectedRows2;
	}

	@SuppressWarnings("serial")
	private Action getActionClipboardCopy2() {
		if (actionClipboardCopy2 == null) {
			actionClipboardCopy2 = new AbstractAction("Copy to clipboard") {
				public void actionPerformed(ActionEvent e) {
					try {
						clipboardToolbox.setSystemClipboardTable(getJTable2());
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionClipboardCopy2;
	}

	@SuppressWarnings("serial")
	private Action getActionContextMenu2() {
		if (actionContextMenu2 == null) {
			actionContextMenu2 = new AbstractAction("Show contextual menu") {
				public void actionPerformed(ActionEvent e) {
					try {
						int selectedRow = getJTable2().getSelectedRow();
						if (selectedRow < 0)
							selectedRow = 0;
						Rectangle cellRect = getJTable2().getCellRect(selectedRow, 0, false);
						showPopupMenu2(cellRect.x, cellRect.y);
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionContextMenu2;
	}

	// ------------------------------------------------------------

	@SuppressWarnings("serial")
	private Action getActionUnhideAllRows() {
		if (actionUnhideAllRows == null) {
			// A single action serves both menus. It asks the theme panel to show every row again,
			// so rows hidden from either table come back.
			actionUnhideAllRows = new AbstractAction("Unhide all rows") {
				public void actionPerformed(ActionEvent e) {
					try {
						unhideAllRows();
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionUnhideAllRows;
	}

	private void showPopupMenu1(MouseEvent e) {
		showPopupMenu1(e.getX(), e.getY());
	}

	/**
	 * No menu appears unless at least one row is selected. A new JPopupMenu is built on each call.
	 * Its items share the cached Action objects, so Unhide follows the panel's state: it is
	 * enabled only when isShowingAllRows reports that some rows are hidden.
	 */
	private void showPopupMenu1(int x, int y) {
		int nbRowsSelected = getJTable1().getSelectedRowCount();
		if (nbRowsSelected <= 0)
			return;
		getActionUnhideAllRows().setEnabled(!themeResultPanel.isShowingAllRows());
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem(getActionHideSelectedRows1()));
		popupMenu.add(new JMenuItem(getActionHideUnselectedRows1()));
		popupMenu.add(new JMenuItem(getActionUnhideAllRows()));
		popupMenu.add(new JMenuItem(getActionClipboardCopy1()));
		popupMenu.show(getJTable1(), x, y);
	}

	private void showPopupMenu2(MouseEvent e) {
		showPopupMenu2(e.getX(), e.getY());
	}

	/**
	 * Same as showPopupMenu1, but reads the selection from the detail table and uses its actions.
	 */
	private void showPopupMenu2(int x, int y) {
		int nbRowsSelected = getJTable2().getSelectedRowCount();
		if (nbRowsSelected <= 0)
			return;
		getActionUnhideAllRows().setEnabled(!themeResultPanel.isShowingAllRows());
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem(getActionHideSelectedRows2()));
		popupMenu.add(new JMenuItem(getActionHideUnselectedRows2()));
		popupMenu.add(new JMenuItem(getActionUnhideAllRows()));
		popupMenu.add(new JMenuItem(getActionClipboardCopy2()));
		popupMenu.show(getJTable2(), x, y);
	}

	// ============================================================

	public void setSplitOrientation(int splitOrientation) {
		// Expects JSplitPane.HORIZONTAL_SPLIT or VERTICAL_SPLIT. The orientation also decides the
		// table labels offered by Save As. The divider is re-centred because the old proportion
		// was computed for the previous layout.
		getJSplitPane().setOrientation(splitOrientation);
		getJSplitPane().setDividerLocation(0.5);
	}

	/**
	 * Each formatter list needs at least as many entries as its table has columns, or get(i)
	 * throws IndexOutOfBoundsException. A null entry keeps the column's default renderer. Example:
	 * three columns with formaters1 = [null, f, null] give only the middle column a right-aligned
	 * FormatedRenderer. The previous sorters' header listeners are removed first, so clicking a
	 * header no longer sorts a discarded model.
	 */
	public void setQueryResult(TableModelHierachical model1, List<Format> formaters1, TableModelHierachical model2, List<Format> formaters2) {
		if (sorter1 != null)
			sorter1.removeTableHeaderMouseListener(getJTable1());
		if (sorter2 != null)
			sorter2.removeTableHeaderMouseListener(getJTable2());

		this.model1 = model1;
		this.sorter1 = new TableSorter(this.model1);
		sorter1.addTableHeaderMouseListener(getJTable1());
		// To have a consitent order when the model1 change.
		sorter1.sortByAllColumns(true);
		// setModel rebuilds the column model in model column order. That is why the renderer loops
		// below must run after it, and why index i matches formatter i.
		getJTable1().setModel(sorter1);

		this.model2 = model2;
		this.sorter2 = new TableSorter(this.model2);
		sorter2.addTableHeaderMouseListener(getJTable2());
		// To have a consitent order when the model2 change.
		sorter2.sortByAllColumns(true);
		getJTable2().setModel(sorter2);

		// Set formatters on column of the master table.
		TableColumnModel columnModel1 = getJTable1().getColumnModel();
		for (int i = 0; i < columnModel1.getColumnCount(); i++) {
			Format formater = formaters1.get(i);
			if (formater != null) {
				columnModel1.getColumn(i).setCellRenderer(new FormatedRenderer(formater, JLabel.RIGHT));
			}
		}

		// Set formatters on the column of the details table.
		TableColumnModel columnModel2 = getJTable2().getColumnModel();
		for (int i = 0; i < columnModel2.getColumnCount(); i++) {
			Format formater = formaters2.get(i);
			if (formater != null) {
				columnModel2.getColumn(i).setCellRenderer(new FormatedRenderer(formater, JLabel.RIGHT));
			}
		}

		// update the display of the JSpitPane
		getJSplitPane().setDividerLocation(0.5);

		// Column widths are fitted last, once both models and all renderers are in place.
		JTableToolbox.sizeAllColumnsWidthToFit(getJTable1());
		JTableToolbox.sizeAllColumnsWidthToFit(getJTable2());
	}

	/**
	 * Example: the user selects view rows 0 and 2 of the master table. sorter1 maps them to, say,
	 * model1 rows 5 and 1. getDecoratedModelRows maps those into the underlying row space, and
	 * model2 then keeps only the details of those rows. sorter1 is set in the same setQueryResult
	 * call as model2, so it is non-null here.
	 */
	private void onTable1Selection() {
		if (this.model2 == null)
			// Should no happen
			return;
		// Set the details for the selected rows, line are in
		// model1.
		int[] selectedRows = jTable1.getSelectedRows();
		if (selectedRows.length <= 0) {
			// Empty selection, set empty details.
			model2.setFilter(null);
		} else {
			// The rows are ordered according to the sorter1, we need
			// to transform back into the master table order.
			int[] model1Rows = sorter1.sortedRowsToModelRows(selectedRows);
			int[] mainModelRows = model1.getDecoratedModelRows(model1Rows);
			model2.setFilter(mainModelRows);
		}
		JTableToolbox.sizeAllColumnsWidthToFit(getJTable2());
	}

	/**
	 * Selection changes in the detail table do not affect the master table or anything else.
	 */
	private void onTable2Selection() {
	}

	// ============================================================
	// HIDDENS ROW

	private void hideRows1(int[] selectedRows) {
		// Throws when no result has been installed. Every calling action catches the exception and
		// passes it to the application error handler.
		if (sorter1 == null)
			throw new IllegalStateException("No TableSorter");
		// selectedRows are the row indexes in the current
		// TableSorter, we need to transform those into the
		// index of this table in the model1.
		int[] model1Rows = sorter1.sortedRowsToModelRows(selectedRows);
		int[] modelRows = model1.getDecoratedModelRows(model1Rows);
		// themeResultPanel receives indexes in the decorated model's row space, which both tables
		// translate into before hiding.
		themeResultPanel.hideRows(modelRows);
	}

	private void hideRows2(int[] selectedRows) {
		if (sorter2 == null)
			throw new IllegalStateException("No TableSorter");
		// selectedRows are the row indexes in the current
		// TableSorter, we need to transform those into the
		// index of this table in the model2.
		int[] model2Rows = sorter2.sortedRowsToModelRows(selectedRows);
		int[] modelRows = model2.getDecoratedModelRows(model2Rows);
		themeResultPanel.hideRows(modelRows);
	}

	private void unhideAllRows() {
		themeResultPanel.showAllRows();
	}

	// ============================================================
	// OVERRIDE METHOD FROM JResultView

	public <T> List<T> getSelectedObject(Class<T> clazz) {
		// Objects from the master table's selection come first, then those from the detail table.
		// Duplicates found in both tables are kept.
		List<T> result = new ArrayList<T>();
		result.addAll(AbstractThemeResultPanel.getSelectedObjectsImpl(getJTable1(), clazz));
		result.addAll(AbstractThemeResultPanel.getSelectedObjectsImpl(getJTable2(), clazz));
		return result;
	}

	public boolean hasColumnClass(Class<?> clazz) {
		// True if either table has a column of the requested class. The master table is checked
		// first.
		return AbstractThemeResultPanel.hasColumnClassImpl(getJTable1(), clazz) //
				|| AbstractThemeResultPanel.hasColumnClassImpl(getJTable2(), clazz);
	}

	// ============================================================

	@SuppressWarnings("serial")
	private Action getSaveAsAction() {
		if (actionSaveAs == null) {
			actionSaveAs = new AbstractAction("Save As...") {
				@Override
				public boolean isEnabled() {
					// Enablement is evaluated on each query rather than stored, so it reflects the
					// master table's current model.
					return (getJTable1().getModel() != null);
				}

				public void actionPerformed(ActionEvent e) {
					try {
						String[] tableChoices;
						// The labels follow the split orientation so that each name matches the
						// table's position on screen. Index 0 always means the master table and
						// index 1 the detail table.
						switch (getJSplitPane().getOrientation()) {
						case JSplitPane.VERTICAL_SPLIT:
							tableChoices = new String[] { "Top table", "Bottom table" };
							break;
						case JSplitPane.HORIZONTAL_SPLIT:
							tableChoices = new String[] { "Left table", "Right table" };
							break;
						default:
							throw new IllegalStateException("Unexpected JSplitPane orientation : " + getJSplitPane().getOrientation());
						}
						// showInputDialog returns the chosen array entry, or null when the dialog
						// is cancelled. The result is matched with equals against the same array.
						Object userChoice = JOptionPane.showInputDialog(JResultViewHierarchical.this, "Select table to save",
								themeResultPanel.getThemePanel().getVersions().getAppName(), JOptionPane.QUESTION_MESSAGE, null, tableChoices,
								tableChoices[0]);
						// Cancelled
						if (userChoice == null)
							return;
						if (userChoice.equals(tableChoices[0])) {
							// Exports the table's current model, which is the sorter installed by
							// setQueryResult. An empty table shows a warning instead of an export
							// dialog.
							if (getJTable1().getModel() != null && getJTable1().getModel().getRowCount() > 0)
								ExportTable.exportTable(getJTable1().getModel(), JResultViewHierarchical.this, themeResultPanel.getSettings());
							else
								JOptionPane.showMessageDialog(JResultViewHierarchical.this, "No results to save", themeResultPanel.getThemePanel()
										.getVersions().getAppName(), JOptionPane.WARNING_MESSAGE);
						} else if (userChoice.equals(tableChoices[1])) {
							if (getJTable2().getModel() != null && getJTable2().getModel().getRowCount() > 0)
								ExportTable.exportTable(getJTable2().getModel(), JResultViewHierarchical.this, themeResultPanel.getSettings());
							else
								JOptionPane.showMessageDialog(JResultViewHierarchical.this, "No results to save", themeResultPanel.getThemePanel()
										.getVersions().getAppName(), JOptionPane.WARNING_MESSAGE);
						}
					} catch (Throwable t) {
						// should not occur here
						HandbookErrorHandler.errorHandler.catchError(t);
					}
				}
			};
		}
		return actionSaveAs;
	}

}
