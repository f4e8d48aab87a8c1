/*
 * Turns any query result into a fully in-memory one, optionally enforcing a row limit. Streaming
 * results are drained row by row into a list and always closed afterwards, even when the limit is
 * exceeded. Results that are already buffered are only checked against the limit and returned
 * unchanged. A limit of zero disables the check.
 */
package org.brametro.handbook.domain.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brametro.handbook.schema.Column;

public class BufferingQueryResultImpl implements BufferingQueryResult {

    private final List<Column> columns;
    private final List<QueryResultRow> rows;

    private BufferingQueryResultImpl(final StreamingQueryResult sqr, final int limitNbRows) throws TooManyResultRowsException {
        if (limitNbRows < 0) {
            throw new IllegalArgumentException("limitNbRows < 0 : " + limitNbRows);
        }
        // Columns are copied into a new list, so later changes to the streaming result's column
        // list do not affect this buffer.
        columns = new ArrayList<Column>(sqr.getColumns());
        rows = new ArrayList<QueryResultRow>();
        try {
            for (final QueryResultRow r : sqr) {
                rows.add(r);
                // a limit of 0 means no limit
                if ((limitNbRows != 0) && (rows.size() > limitNbRows)) {
                    // The check runs after each add, so exactly limitNbRows rows are accepted:
                    // with a limit of 100, the 101st row triggers the exception.
                    throw new TooManyResultRowsException(limitNbRows);
                }
            }
        } finally {
            // Closing in finally releases the stream on normal completion, on the limit exception
            // and on any runtime failure during iteration.
            sqr.close();
        }
    }

    public static BufferingQueryResult buffer(final QueryResult qr, final int limitNbRows) throws TooManyResultRowsException {
        if (limitNbRows < 0) {
            throw new IllegalArgumentException("limitNbRows < 0 : " + limitNbRows);
        }
        if (qr instanceof StreamingQueryResult) {
            return new BufferingQueryResultImpl((StreamingQueryResult) qr, limitNbRows);

        } else if (qr instanceof BufferingQueryResult) {
            final BufferingQueryResult bqr = (BufferingQueryResult) qr;
            if ((limitNbRows != 0) && (bqr.getRows().size() > limitNbRows)) {
                throw new TooManyResultRowsException(limitNbRows);
            }
            // No copy is made; the caller gets the same instance it passed in.
            return bqr;
        }
        // Reached for any other QueryResult implementation; a null argument fails here as well,
        // when getClass is called on null.
        throw new IllegalStateException("Unexpected QueryResult type : " + qr.getClass());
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
