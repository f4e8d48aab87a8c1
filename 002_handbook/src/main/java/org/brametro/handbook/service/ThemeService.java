package org.brametro.handbook.service;

import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryCount;
import org.brametro.handbook.domain.search.StreamingQueryResult;

/**
 * This service is responsible of searching in the database table attached to a specific theme.
 */
public interface ThemeService
{
	/**
	 * @return a query results filtered by and sorted according to the query.
	 * @throws Exception
	 */
	StreamingQueryResult search(Query query, QueryColumns columns) throws Exception;
	
	/**
	 * @return the number of results filtered by the query.
	 * @throws Exception
	 */
	QueryCount count(Query query) throws Exception;
}
