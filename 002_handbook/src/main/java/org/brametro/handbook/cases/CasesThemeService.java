/*
 * Runs the searches and counts of the cases handbook through SearchHelper, over the cases schema
 * and the inherited jdbcTemplate. The lookups service resolves dictionary values in the search
 * results.
 */
package org.brametro.handbook.cases;

import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryCount;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.handbook.service.ThemeService;
import org.brametro.handbook.service.impl.db.SearchHelper;
import org.brametro.handbook.service.impl.db.ServiceBase;

/**
 * Searches and counts the cases and their calculations.
 */
public class CasesThemeService extends ServiceBase implements ThemeService
{
	private final CasesSchema schema;
	private final HandbookLookupsService lookupsService;

	public CasesThemeService(CasesSchema schema, HandbookLookupsService lookupsService)
	{
		this.schema = schema;
		this.lookupsService = lookupsService;
	}

	@Override
	public StreamingQueryResult search(Query query, QueryColumns columns) throws Exception
	{
		// Builds a new SearchHelper on each call. The caller receives a streaming result that it
		// is expected to close, as CasesPlotUncertaintiesService does in a finally block.
		return new SearchHelper(schema).search(jdbcTemplate, lookupsService, query, columns);
	}

	/**
	 * Counts the cases and the calculations.
	 */
	@Override
	public QueryCount count(Query query) throws Exception
	{
		// Counts at two levels, the cases table first and the calculations table second.
		return new SearchHelper(schema).count(jdbcTemplate, query, schema.getTable("cases"),
				schema.getTable("calculations"));
	}
}
