/*
 * Orders query result rows by their values, column by column, in the order of a given column list,
 * and the first column that differs decides. A missing value sorts before any present one.
 */
package org.brametro.handbook.domain.search;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.brametro.handbook.schema.Column;

/*package-local*/ class BufferingQueryResultTestSupportClosure implements Comparator<QueryResultRow> {
	/**
	 * Raw list whose elements are cast to Column in compare, so earlier columns take priority over
	 * later ones.
	 */
	final List columnsOrder;
	final BufferingQueryResultTestSupport support;

	/*package-local*/ BufferingQueryResultTestSupportClosure(BufferingQueryResultTestSupport support, List columns) {
		this.support = support;
		this.columnsOrder = columns;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(QueryResultRow row1, QueryResultRow row2) {
		for (Iterator iter = columnsOrder.iterator(); iter.hasNext();) {
			Object col = iter.next();
			Comparable val1 = (Comparable)row1.get((Column)col);
			Comparable val2 = (Comparable)row2.get((Column)col);
			// missing values sort before present ones
			if (val1 == null) {
				if (val2 == null) {
					// Both values are missing, so this column is a tie and the next column
					// decides.
					continue;
				}
				return -1;
			} else {
				if (val2 == null) {
					return +1;
				}
			}
			int r = val1.compareTo(val2);
			if (r != 0) {
				return r;
			}
		} // for
		// Reached when every column ties or the column list is empty.
		return 0;


	}
}
