/*
 * Merges rows that are identical apart from one column, collecting that column's values into a
 * GroupedValues that replaces them. Each row is split into the grouped value and a remainder map
 * used as a hash key; equal remainders share one GroupedValues. The merged rows are then rebuilt
 * from the map in the order of each remainder's first row in the input. If the column is absent,
 * the source rows are returned as they are.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brametro.handbook.schema.Column;

public class GroupedQueryResult implements BufferingQueryResult {

    private final List<Column> columns;
    private List<QueryResultRow> rows;

    public GroupedQueryResult(final BufferingQueryResult bqr, final Column columnToGroup) {

        // The column list is shared with the source result, not copied.
        columns = bqr.getColumns();

        if (columns.contains(columnToGroup)) {

            final Map<QueryResultRow, GroupedValues> newRowsBuffers = new LinkedHashMap<QueryResultRow, GroupedValues>();
            final List<QueryResultRow> rawRows = bqr.getRows();
            for (final QueryResultRow rawRow : rawRows) {
                final Comparable<?> groupColumnValue = rawRow.get(columnToGroup);
                // The remainder holds every column except the grouped one, so two rows differing
                // only in that column produce equal keys.
                final QueryResultRow rawRowReminder = new QueryResultRow();
                for (final Map.Entry<Column, Comparable<?>> entry : rawRow.entrySet()) {
                    if (!entry.getKey().equals(columnToGroup)) {
                        rawRowReminder.put(entry.getKey(), entry.getValue());
                    }
                }
                GroupedValues values = newRowsBuffers.get(rawRowReminder);
                if (values != null) {
                    // Example: rows (X,1) and (X,2), grouped on the second column, share the key
                    // {X}, so the group gathers 1 and 2.
                    values.addValue(groupColumnValue);
                } else {
                    values = new GroupedValues(groupColumnValue);
                    newRowsBuffers.put(rawRowReminder, values);
                }
            }
            rows = new ArrayList<QueryResultRow>(newRowsBuffers.size());
            for (final Map.Entry<QueryResultRow, GroupedValues> entry : newRowsBuffers.entrySet()) {
                final QueryResultRow key = entry.getKey();
                final GroupedValues values = entry.getValue();

                // The remainder map is reused as the output row; putting the grouped column back
                // restores the full column set, for example (X, "1, 2").
                key.put(columnToGroup, values);
                rows.add(key);
            }

        } else {
            // No grouping happens, and the list is the source's own.
            rows = bqr.getRows();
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
