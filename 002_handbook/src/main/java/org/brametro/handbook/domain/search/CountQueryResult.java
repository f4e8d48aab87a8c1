/*
 * Adds a per-group distinct count as a new integer column to a buffered result. Rows are grouped
 * by one column's value; within each group the distinct combinations of the chosen columns,
 * optionally reshaped by an adapter, are counted, and every row receives its group's count. The
 * source result's column and row lists are used directly, so they are changed in place. If any
 * needed column is missing, the rows and columns are left as they are.
 */
package org.brametro.handbook.domain.search;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.handbook.schema.Column;

public class CountQueryResult implements BufferingQueryResult {

    private final List<Column> columns;
    private final List<QueryResultRow> rows;

    /**
     * Lets callers rewrite or drop the values used for distinctness before they are counted;
     * returning an empty map makes the row count for nothing.
     */
    public interface ColumnsCountAdapter {
        Map<Column, Comparable<?>> transform(Map<Column, Comparable<?>> values);
    }

    public CountQueryResult(
            final BufferingQueryResult bqr,
            final String countResultId,
            final Set<Column> columnsCountDistinct,
            final Column columnCountGroupBy,
            final ColumnsCountAdapter columnsCountAdapter) {

        columns = bqr.getColumns();
        rows = bqr.getRows();

        if (!(columns.containsAll(columnsCountDistinct) &&
                columns.contains(columnCountGroupBy))) {
            // Returning early leaves no count column, so callers cannot assume countResultId is
            // present.
            return;
        }

        final Map<Comparable<?>, Set<Map<Column, Comparable<?>>>> countMap =
                new HashMap<Comparable<?>, Set<Map<Column, Comparable<?>>>>();

        for (final Map<Column, Comparable<?>> row : rows) {
            // One map per row holds only the count-distinct columns, so rows that differ elsewhere
            // but agree on these count once.
            Map<Column, Comparable<?>> countDistinctValues = new HashMap<Column, Comparable<?>>();
            for (final Column col : columnsCountDistinct) {
                countDistinctValues.put(col, row.get(col));
            }
            if (columnsCountAdapter != null) {
                countDistinctValues = columnsCountAdapter.transform(countDistinctValues);
            }
            final Comparable<?> groupByValue = row.get(columnCountGroupBy);
            // Group keys are raw values from the group-by column; a null value forms its own group
            // in the HashMap.
            Set<Map<Column, Comparable<?>>> distinctValues = countMap.get(groupByValue);
            if (distinctValues == null) {
                distinctValues = new HashSet<Map<Column, Comparable<?>>>();
                countMap.put(groupByValue, distinctValues);
            }
            // The group is registered even when nothing is added, so every row's group exists in
            // the second pass and an empty group counts as zero.
            if (!countDistinctValues.isEmpty()) {
                distinctValues.add(countDistinctValues);
            }
        }

        final Column countResultColumn = new Column(countResultId, "int", Integer.class);
        // Appended to the shared column list, which also changes the column list of the result
        // passed in.
        columns.add(countResultColumn);
        for (final Map<Column, Comparable<?>> row : rows) {
            final Comparable<?> groupByValue = row.get(columnCountGroupBy);
            final Set<Map<Column, Comparable<?>>> distinctValues = countMap.get(groupByValue);
            // Example: rows (A,1), (A,1), (A,2), (B,3) with group-by on the first column and
            // distinct on the second give A=2 and B=1, written into every row of each group.
            row.put(countResultColumn, distinctValues.size());
        }
    }

    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public List<QueryResultRow> getRows() {
        return rows;
    }

    @Override
    public Iterator<QueryResultRow> iterator() {
        return rows.iterator();
    }

}
