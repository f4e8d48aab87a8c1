/*
 * A query result whose rows are read from an open source while iterating; close releases that
 * source and may be called more than once.
 */
package org.brametro.handbook.domain.search;

public interface StreamingQueryResult extends QueryResult {

    void close();

}
