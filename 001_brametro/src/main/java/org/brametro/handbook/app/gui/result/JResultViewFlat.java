/*
 * Shows a query result as one sortable JTable in a scroll pane, with key bindings and a popup menu
 * to hide rows, copy to the clipboard and save. setQueryResult wraps each new model in a
 * TableSorter, installs per-column format renderers and fits column widths. The row actions turn
 * selected view rows into model rows through that sorter before asking the theme result panel to
 * hide them. The table, scroll pane and actions are built lazily and cached in fields, and a
 * double click on a FileLink cell opens it through the panel.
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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.handbook.app.gui.AbstractMainFrame;
import org.brametro.handbook.app.gui.FormatedRenderer;
import org.brametro.handbook.app.gui.result.export.ExportTable;
import org.brametro.handbook.domain.FileLink;
import org.brametro.tools.JTableToolbox;
import org.brametro.tools.table.TableSorter;

public class JResultViewFlat extends JResultView {

	/**
	 * Mouse listener on the table; the popup trigger is tested on both press and release because
	 * platforms differ on which of the two events reports it.
	 */
	private class EventHandler implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount()==2) { // Double clic--> open Link
				int row = getJTable().rowAtPoint(e.getPoint());
				int col = getJTable().columnAtPoint(e.getPoint());
				// rowAtPoint and columnAtPoint return -1 for a click outside every cell, such as
				// empty space below the last row, so this guard keeps getValueAt from getting a
				// bad index.
				if( row>=0 && col>=0 ) {
					Object value = getJTable().getValueAt(row, col);
					if(value instanceof FileLink) {
						FileLink<?> link = (FileLink<?>) value;
						themeResultPanel.openLink(link);
					}
				}
			} 
		}

		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {
			if(e.isPopupTrigger()) 
				showPopupMenu(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) 
				showPopupMenu(e);
		}
	}

	/**
	 * One handler instance is shared, so the table is given a single listener.
	 */
	private final EventHandler eventHandler=new EventHandler();
	private Action actionSaveAs;
	private Action actionClipboardCopy; 
	private Action actionHideSelectedRows;
	private Action actionHideUnselectedRows;
	private Action actionUnhideAllRows;
	private Action actionContextMenu;

	private JScrollPane jScrollPaneTable;
	private JTable jTable;
	private JPopupMenu popupMenu;
	/**
	 * Replaced by each setQueryResult call and null until the first one; the hide and unhide
	 * actions refuse to run while it is null.
	 */
	private TableSorter sorter;

	public JResultViewFlat(AbstractThemeResultPanel themeResultPanel) {
		super(themeResultPanel,"flat");
		initialize();
	}

	/**
	 * Initialize the GUI
	 */
	private void initialize() {
		try {
			this.setLayout(new BorderLayout());
			this.add(getJScrollPaneTable(), BorderLayout.CENTER);

			// Ctrl+S on this panel runs the save-as action, stored under the main frame's action
			// key.
			final InputMap  im = this.getInputMap();
			final ActionMap am = this.getActionMap();
			im.put(KeyStroke.getKeyStroke( KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK ), AbstractMainFrame.ACTION_FILE_SAVE_AS);
			am.put(AbstractMainFrame.ACTION_FILE_SAVE_AS,getSaveAsAction());
		} catch (final Throwable t) {
			HandbookErrorHandler.errorHandler.catchError( t );
		}
	}



	/**
	 * @return the jScrollPaneTable
	 */
	private JScrollPane getJScrollPaneTable() {
		// Built on the first call; later calls return the same pane, whose viewport holds the
		// cached table.
		if (this.jScrollPaneTable == null) {
			this.jScrollPaneTable = new JScrollPane(
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			this.jScrollPaneTable.setViewportView(getJTable());
		}
		return this.jScrollPaneTable;
	}

	/**
	 * Initialize the JTable
	 */
	private JTable getJTable() {
		if (this.jTable == null) {
			this.jTable = new JTable();
			// With auto-resize off, columns keep their fitted widths and the horizontal scroll bar
			// appears, instead of every column being squeezed into the viewport width.
			this.jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setupTableRenderers(this.jTable);

			final InputMap  im = this.jTable.getInputMap();
			final ActionMap am = this.jTable.getActionMap();
			this.jTable.addMouseListener(eventHandler);
			// Delete hides the selected rows, Ctrl+Insert and Ctrl+C both copy, and the
			// context-menu key opens the popup near the selected row.
			im.put(KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), ACTION_HIDE_SELECTED_ROWS);
			am.put(ACTION_HIDE_SELECTED_ROWS,getActionHideSelectedRows());
			im.put(KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK ), ACTION_CLIPBOARD_COPY);
			im.put(KeyStroke.getKeyStroke( KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK ), ACTION_CLIPBOARD_COPY);
			am.put(ACTION_CLIPBOARD_COPY,getActionClipboardCopy());
			im.put(KeyStroke.getKeyStroke( KeyEvent.VK_CONTEXT_MENU, 0 ), ACTION_CONTEXT_MENU);
			am.put(ACTION_CONTEXT_MENU,getActionContextMenu());
		}
		return this.jTable;
	}

	/**
	 * Show popup menu at location (e.getX(), e.getY())
	 * @param e mouse event
	 */
	private void showPopupMenu(MouseEvent e) {
		showPopupMenu(e.getX(), e.getY());
	}

	/**
	 * Show popup menu
	 * @param x x-position in the JTable component.
	 * @param y y-position in the JTable component
	 */
	private void showPopupMenu(int x, int y) {
		final int nbRowsSelected = getJTable().getSelectedRowCount();
		// The popup only appears while at least one row is selected.
		if(nbRowsSelected<=0) 
			return;
		// Unhide is enabled only while the panel is hiding some rows.
		getActionUnhideAllRows().setEnabled(!themeResultPanel.isShowingAllRows());

		// A fresh menu is built each time, but its items share the cached actions, so enabled
		// state matches the key bindings.
		popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem(getActionHideSelectedRows()));
		popupMenu.add(new JMenuItem(getActionHideUnselectedRows()));
		popupMenu.add(new JMenuItem(getActionUnhideAllRows()));
		popupMenu.add(new JMenuItem(getActionClipboardCopy()));
		popupMenu.show(getJTable(),x,y);
	}

	public void setQueryResult(TableModel model, List<Format> formaters) {
		// deals with sort
		if(sorter!=null)
			sorter.removeTableHeaderMouseListener(getJTable());
		sorter = new TableSorter(model);
		sorter.addTableHeaderMouseListener(getJTable());
		sorter.sortByAllColumns(true);
		getJTable().setModel(sorter);

		// specific renderer for dates...
		final TableColumnModel columnModel = getJTable().getColumnModel();
		// Formatters are matched to columns by position, so the list needs at least one entry per
		// column; a null keeps the default renderer. Example: three columns with [null,
		// dateFormat, null] give only column 1 a right-aligned FormatedRenderer.
		for(int i=0; i<columnModel.getColumnCount(); i++) {			
			final Format formater = formaters.get(i);
			if(formater!=null)
				columnModel.getColumn(i).setCellRenderer(new FormatedRenderer(formater,SwingConstants.RIGHT));
		}
		// Widths are fitted after the new renderers are installed.
		JTableToolbox.sizeAllColumnsWidthToFit(getJTable());
	}


	private Action getActionHideSelectedRows() {
		if(actionHideSelectedRows==null) {
			actionHideSelectedRows = new AbstractAction("Hide selected row(s)") {				
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if( sorter==null)
							throw new IllegalStateException("No TableSorter");

						final int[] selectedRows = getJTable().getSelectedRows();
						// Selected indices are view positions in sorted order, while hideRows
						// works on model rows; after a sort, view row 0 may be model row 5.
						final int[] modelRows = sorter.sortedRowsToModelRows(selectedRows);

						themeResultPanel.hideRows(modelRows);
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}};
		}
		return actionHideSelectedRows;
	}

	private Action getActionHideUnselectedRows() {
		if(actionHideUnselectedRows==null) {
			actionHideUnselectedRows = new AbstractAction("Show only selected row(s)") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						if( sorter==null )
							throw new IllegalStateException("No TableSorter");

						// Takes the complement of the selection, so hiding those rows leaves only
						// the selected ones shown.
						final int[] unselectedRows = JTableToolbox.getUnselectedRows(getJTable());
						final int[] modelRows = sorter.sortedRowsToModelRows(unselectedRows);

						themeResultPanel.hideRows(modelRows);
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}};
		}
		return actionHideUnselectedRows;
	}

	private Action getActionUnhideAllRows() {
		if(actionUnhideAllRows==null) {
			actionUnhideAllRows = new AbstractAction("Unhide all rows") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// No sorter means no result has been loaded yet.
						if( sorter==null )
							throw new IllegalStateException("No TableSorter");
						themeResultPanel.showAllRows();
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}}
			;
		}
		return actionUnhideAllRows;
	}


	/**
	 * @return the action copying the table to the system clipboard
	 */
	private Action getActionClipboardCopy() {
		if(actionClipboardCopy==null) {
			actionClipboardCopy = new AbstractAction("Copy to clipboard") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Copies from the table, so the sorted view is what gets copied.
						clipboardToolbox.setSystemClipboardTable(getJTable());
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}}
			;
		}
		return actionClipboardCopy;
	}

	private Action getActionContextMenu() {
		if(actionContextMenu==null) {
			actionContextMenu = new AbstractAction("Show contextual menu") {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						int selectedRow = getJTable().getSelectedRow();
						// With no selection the position falls back to the first row;
						// showPopupMenu still needs a selected row before it shows anything.
						if(selectedRow<0) selectedRow=0;
						// The popup is anchored at the top-left corner of that row's first cell,
						// in table coordinates.
						Rectangle cellRect=getJTable().getCellRect(selectedRow, 0, false);
						showPopupMenu(cellRect.x,cellRect.y);
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}}
			;
		}
		return actionContextMenu;
	}
	
	/* (non-Javadoc)
	 * @see org.brametro.handbook.app.gui.result.JResultView#getSelectedObject(java.lang.Class)
	 */
	@Override
	public <T> List<T> getSelectedObject(Class<T> clazz) {
		// Delegates to the panel's shared helper, passing this view's table.
		return AbstractThemeResultPanel.getSelectedObjectsImpl(getJTable(),clazz);
	}
	
	/* (non-Javadoc)
	 * @see org.brametro.handbook.app.gui.result.JResultView#hasColumnClass(java.lang.Class)
	 */
	@Override
	public boolean hasColumnClass(Class<?> clazz) {
		// Same shared helper pattern, checking this view's table columns.
		return AbstractThemeResultPanel.hasColumnClassImpl(getJTable(),clazz);
	}

	private Action getSaveAsAction() {
		if(actionSaveAs==null) {
			actionSaveAs = new AbstractAction("Save As...") {
				@Override
				public boolean isEnabled() {
					// Worked out on every call rather than stored, so it follows model changes
					// without any setEnabled call.
					return getJTable().getModel()!=null; 
				}
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// An empty result shows a warning titled with the application name instead
						// of exporting; otherwise the sorter model, in its current row order, is
						// exported with the panel's settings.
						if(getJTable().getModel()==null || getJTable().getModel().getRowCount()<=0)
							JOptionPane.showMessageDialog(JResultViewFlat.this, "No results to save", 
									themeResultPanel.getThemePanel().getVersions().getAppName() , 
									JOptionPane.WARNING_MESSAGE);
						else
							ExportTable.exportTable(getJTable().getModel(),JResultViewFlat.this,themeResultPanel.getSettings());								
					} catch (final Throwable t) {
						HandbookErrorHandler.errorHandler.catchError( t );
					}
				}
			};
		}
		return actionSaveAs;
	}
}
