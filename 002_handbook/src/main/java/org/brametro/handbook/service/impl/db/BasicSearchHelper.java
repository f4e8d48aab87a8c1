/*
 * Builds a SELECT statement from pieces: an SQLQuery collects join targets, WHERE conditions and
 * their bind arguments, the append methods turn number criteria into conditions, and buildSQL
 * writes them out joined with AND. The arguments in argsList must keep the order of the ? marks
 * across the clauses, since buildSQL writes clauses in list order.
 */
package org.brametro.handbook.service.impl.db;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.brametro.handbook.domain.searchsimple.NumberCriteria;

public abstract class BasicSearchHelper
{
	public static class SQLQuery
	{
		/**
		 * A HashSet drops duplicate joins but keeps no order, so joins must not depend on each
		 * other's order or carry ? arguments.
		 */
		public final Set<String> innerJoins = new HashSet<>();
		public final List<String> whereClauses = new ArrayList<>();
		public final List<Object> argsList = new ArrayList<>();
		
		public void append(
				final NumberCriteria crit,
				final String column)
		{
			// Either bound may be null and is then skipped; with both null nothing is added.
			if (crit.getMin() != null)
			{
				this.whereClauses.add(column + " >= ?");
				this.argsList.add(crit.getMin());
			}
			if (crit.getMax() != null)
			{
				this.whereClauses.add(column + " <= ?");
				this.argsList.add(crit.getMax());
			}
		}
		
		/** Matches rows whose [minColumn, maxColumn] range (either bound may be null) overlaps the criteria range. */
		public void append(
				final NumberCriteria crit,
				final String minColumn, final String maxColumn)
		{
			if (crit.getMin() != null && crit.getMax() != null)
			{
				//@formatter:off
				this.whereClauses.add("(     (" + minColumn + " IS NOT NULL AND " + maxColumn + " IS NULL     AND " + minColumn + " <= ?)"
						+ "  OR (" + minColumn + " IS NULL     AND " + maxColumn + " IS NOT NULL AND " + maxColumn + " >= ?)"
						+ "  OR (" + minColumn + " IS NOT NULL AND " + maxColumn + " IS NOT NULL AND " + minColumn + " <= ? AND " + maxColumn + " >= ?))"
						);
				//@formatter:on
				this.argsList.add(crit.getMax());
				// Arguments follow the ? order in the clause: max, min, then max and min again.
				// E.g. criteria 5..10 matches a row with min 8 and max null because 8 <= 10, and a
				// row with min 2 and max 6 because 2 <= 10 and 6 >= 5.
				this.argsList.add(crit.getMin());
				this.argsList.add(crit.getMax());
				this.argsList.add(crit.getMin());
			}
			else if (crit.getMin() != null)
			{
				//@formatter:off
				this.whereClauses.add("((" + minColumn + " IS NOT NULL AND " + maxColumn + " IS NULL) OR (" + maxColumn + " >= ?))");
				//@formatter:on
				this.argsList.add(crit.getMin());
			}
			else if (crit.getMax() != null)
			{
				// @formatter:off
				this.whereClauses.add("((" + minColumn + " IS NULL AND " + maxColumn + " IS NOT NULL) OR (" + minColumn + " <= ?))");
				//@formatter:on
				this.argsList.add(crit.getMax());
			}
		}
	}
	
	/**
	 * E.g. nb 3 gives "?,?,?"; nb 0 or less gives an empty string.
	 */
	public static String placeholders(final int nb)
	{
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nb; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
	
	public static String buildSQL(
			final SQLQuery sqlQuery,
			final String mainTable,
			final String resultColumn)
	{
		final StringBuilder sbSql = new StringBuilder();
		sbSql.append("SELECT ").append(resultColumn).append(" \n");
		sbSql.append("FROM ").append(mainTable).append(" \n");
		for (final String join : sqlQuery.innerJoins)
		{
			sbSql.append("  INNER JOIN ").append(join).append(" \n");
		}
		// With no clauses no WHERE is written and the joining below yields an empty string, so
		// every row of the joined tables is selected.
		if (!sqlQuery.whereClauses.isEmpty())
		{
			sbSql.append("WHERE \n  ");
		}
		sbSql.append(sqlQuery.whereClauses.stream().collect(Collectors.joining(" \n  AND ")));
		return sbSql.toString();
	}
}
