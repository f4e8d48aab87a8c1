/*
 * Query result that holds all of its rows in memory, exposing them as a list rather than only
 * through iteration.
 */
package org.brametro.handbook.domain.search;

import java.util.List;

public interface BufferingQueryResult extends QueryResult {
    List<QueryResultRow> getRows();
}
