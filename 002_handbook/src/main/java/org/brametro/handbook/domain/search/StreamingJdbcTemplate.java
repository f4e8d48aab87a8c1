/*
 * A JdbcTemplate that can also stream a query: the rows are mapped one by one while the caller
 * iterates, and the statement and connection stay open until the result is closed.
 */
package org.brametro.handbook.domain.search;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.brametro.handbook.schema.Column;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class StreamingJdbcTemplate extends JdbcTemplate {

    public StreamingJdbcTemplate(final DataSource dataSource) {
        super(dataSource);
    }

    /**
     * Runs the query at once; the rows are read lazily, so the result can be iterated only once.
     */
    public StreamingQueryResult stream(final List<Column> columns, final String sql,
        final RowMapper<QueryResultRow> rowMapper, final Object... args)
    {
        final Stream<QueryResultRow> stream = queryForStream(sql, rowMapper, args);
        return new StreamingQueryResult() {

            @Override
            public List<Column> getColumns() {
                return columns;
            }

            @Override
            public Iterator<QueryResultRow> iterator() {
                return stream.iterator();
            }

            @Override
            public void close() {
                // A closed stream ignores further calls.
                stream.close();
            }
        };
    }

}
