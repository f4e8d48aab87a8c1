/*
 * Shared query result with no rows and no columns; the private constructor makes INSTANCE the only
 * instance.
 */
package org.brametro.handbook.domain.search;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.brametro.handbook.schema.Column;

public class EmptyQueryResult implements BufferingQueryResult {

    public static final EmptyQueryResult INSTANCE = new EmptyQueryResult();

    private EmptyQueryResult() {
    }

    @Override
    public List<QueryResultRow> getRows() {
        // The returned list is immutable, so callers that try to add rows or columns get an
        // exception.
        return Collections.emptyList();
    }

    @Override
    public List<Column> getColumns() {
        return Collections.emptyList();
    }

    @Override
    public Iterator<QueryResultRow> iterator() {
        return Collections.<QueryResultRow> emptyList().iterator();
    }

}
