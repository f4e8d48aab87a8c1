/*
 * A list of columns together with iteration over rows keyed by those columns.
 */
package org.brametro.handbook.domain.search;

import java.util.List;

import org.brametro.handbook.schema.Column;

public interface QueryResult extends Iterable<QueryResultRow> {

	public List<Column> getColumns();

}
