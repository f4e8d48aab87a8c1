/*
 * Exercises the three result-table decorators over one four-row model: TableFilter hides rows,
 * TableModelHierachical groups them into master and detail views, and TableSorter sorts by all
 * columns or by a clicked header. Each test builds a fresh model, so changes to filters and
 * sorting never carry over between tests.
 */
package org.brametro.tools.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The result views' chain: hidden rows filter, then the hierarchical split or the sorted table.
 */
class TableModelsTest {

	/**
	 * Rows 0 and 2 are the same in case and n (B, 2). Rows 1 and 3 share case A but differ in n (1
	 * and null), so only the B rows can merge.
	 */
	private static TableModel model() {
		return new DefaultTableModel(new Object[][] {
			{ "B", 2, 10.0 },
			{ "A", 1, 20.0 },
			{ "B", 2, 30.0 },
			{ "A", null, 40.0 },
		}, new Object[] { "case", "n", "value" });
	}

	/**
	 * Reads through getValueAt, so the values come in the row order of the decorator passed in.
	 */
	private static Object[] column(TableModel m, int c) {
		final Object[] values = new Object[m.getRowCount()];
		for (int r = 0; r < values.length; r++) {
			values[r] = m.getValueAt(r, c);
		}
		return values;
	}

	@Test
	void hiddenRowsAddUpUntilReset() {
		final TableModel model = model();
		// An empty HideRowsFilter hides nothing, so all four rows show.
		final TableFilter filter = new TableFilter(model, new TableFilter.HideRowsFilter());
		assertTrue(filter.isShowingAllRows());
		// The filter is built from an empty previous one plus row 1, so only model row 1 (value
		// 20.0) is hidden.
		TableFilter.HideRowsFilter hide = new TableFilter.HideRowsFilter(new TableFilter.HideRowsFilter(), new int[] { 1 });
		filter.setFilter(hide);
		assertArrayEquals(new Object[] { 10.0, 30.0, 40.0 }, column(filter, 2));
		// Rows given as rows of the filter map to model rows 2 and 3; hiding them keeps row 1 hidden.
		hide = new TableFilter.HideRowsFilter(hide, filter.filteredRowsToModelRows(new int[] { 1, 2 }));
		filter.setFilter(hide);
		assertArrayEquals(new Object[] { 10.0 }, column(filter, 2));
		assertFalse(filter.isShowingAllRows());
		// A fresh empty filter replaces the chain, so every hidden row comes back.
		filter.setFilter(new TableFilter.HideRowsFilter());
		assertEquals(4, filter.getRowCount());
	}

	@Test
	void hierarchicalMergesIdenticalRowsAndFiltersDetails() {
		final TableFilter filter = new TableFilter(model(), new TableFilter.HideRowsFilter());
		// Master over columns 0 and 1: B/2 merges model rows 0 and 2, while A/1 and A/null stay
		// separate, which gives three rows.
		final TableModelHierachical master = new TableModelHierachical(filter, new int[] { 0, 1 }, true);
		final TableModelHierachical details = new TableModelHierachical(filter, new int[] { 2 }, true);
		assertEquals(3, master.getRowCount());
		assertEquals("n", master.getColumnName(1));
		assertArrayEquals(new Object[] { "B", "A", "A" }, column(master, 0));
		// Master row 0 (B, 2) stands for both underlying rows 0 and 2.
		assertArrayEquals(new int[] { 0, 2 }, master.getDecoratedModelRows(new int[] { 0 }));
		// The values of column 2 are all different, so the details view keeps all four rows.
		assertEquals(4, details.getRowCount());

		details.setFilter(master.getDecoratedModelRows(new int[] { 0 }));
		assertArrayEquals(new Object[] { 10.0, 30.0 }, column(details, 0));
		// A null filter leaves the details view empty, not unfiltered.
		details.setFilter(null);
		assertEquals(0, details.getRowCount());

		// The master follows the rows hidden underneath: the "B" row now stands for one row.
		filter.setFilter(new TableFilter.HideRowsFilter(new TableFilter.HideRowsFilter(), new int[] { 0 }));
		// With model row 0 hidden, the filter shows A/1, B/2, A/null, and the master follows that
		// first-seen order.
		assertArrayEquals(new Object[] { "A", "B", "A" }, column(master, 0));
		// The result is a row of the filter (its row 1 is model row 2), not a model row. It only
		// matched the model rows earlier because nothing was hidden then.
		assertArrayEquals(new int[] { 1 }, master.getDecoratedModelRows(new int[] { 1 }));
	}

	private static void clickHeader(JTable table, int viewColumn) {
		// Two pixels inside the left edge of the column's header rectangle, so the click lands on
		// that column.
		final int x = table.getTableHeader().getHeaderRect(viewColumn).x + 2;
		// A single click is dispatched straight to the header component, which reaches whatever
		// listener the sorter added.
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, x, 2, 1, false));
	}

	@Test
	void sorterSortsByAllColumnsThenByClickedHeader() {
		final TableSorter sorter = new TableSorter(model());
		final JTable table = new JTable(sorter);
		sorter.addTableHeaderMouseListener(table);
		// Case A rows come first: row 3 (n null) comes before row 1 (n 1). Case B rows 0 and 2 tie
		// on n and are ordered by value, 10 before 30.
		sorter.sortByAllColumns(true);
		// Nulls first, then the next columns break ties.
		assertArrayEquals(new int[] { 3, 1, 0, 2 }, sorter.sortedRowsToModelRows(new int[] { 0, 1, 2, 3 }));

		// The first click sorts column 2 ascending, and the second click on the same column
		// reverses it.
		clickHeader(table, 2);
		assertArrayEquals(new Object[] { 10.0, 20.0, 30.0, 40.0 }, column(sorter, 2));
		clickHeader(table, 2);
		assertArrayEquals(new Object[] { 40.0, 30.0, 20.0, 10.0 }, column(sorter, 2));

		// Once the listener is removed, clicks do nothing and the descending order stays.
		sorter.removeTableHeaderMouseListener(table);
		clickHeader(table, 2);
		assertEquals(40.0, sorter.getValueAt(0, 2));
	}
}
