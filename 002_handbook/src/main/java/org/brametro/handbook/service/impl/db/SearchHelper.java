/*
 * Builds one parameterised SELECT from a Query and either streams the matching rows with typed
 * values or counts distinct keys. buildWhere visits each criteria with this object as the visitor.
 * Each criteria first visits its column accessor. The accessor's visit adds the column's table to
 * the shared SearchSQLQuery and leaves an Access there, and the criteria then appends WHERE
 * clauses and bound arguments in the same order. search and count join the selected and reached
 * tables with all their ancestors, parents first, and search reads each row by the select
 * positions it recorded while building the column list.
 */
package org.brametro.handbook.service.impl.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.brametro.handbook.domain.DataValue;
import org.brametro.handbook.domain.HandbookTreeItem;
import org.brametro.handbook.domain.Renderable;
import org.brametro.handbook.domain.search.ColumnAccessor;
import org.brametro.handbook.domain.search.ColumnAccessorVisitor;
import org.brametro.handbook.domain.search.CombinedCriteria;
import org.brametro.handbook.domain.search.ContainsColumnAccessor;
import org.brametro.handbook.domain.search.Criteria;
import org.brametro.handbook.domain.search.CriteriaVisitor;
import org.brametro.handbook.domain.search.ListCriteria;
import org.brametro.handbook.domain.search.MapperColumnAccessor;
import org.brametro.handbook.domain.search.PairColumnAccessor;
import org.brametro.handbook.domain.search.PercentColumnAccessor;
import org.brametro.handbook.domain.search.Query;
import org.brametro.handbook.domain.search.QueryColumns;
import org.brametro.handbook.domain.search.QueryCount;
import org.brametro.handbook.domain.search.QueryCountImpl;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.handbook.domain.search.RangeCriteria;
import org.brametro.handbook.domain.search.SimpleColumnAccessor;
import org.brametro.handbook.domain.search.StreamingJdbcTemplate;
import org.brametro.handbook.domain.search.StreamingQueryResult;
import org.brametro.handbook.domain.search.TaggedColumnAccessor;
import org.brametro.handbook.domain.search.TextCriteria;
import org.brametro.handbook.domain.search.TreeColumnAccessor;
import org.brametro.handbook.domain.search.TreeCriteria;
import org.brametro.handbook.domain.search.ValueCriteria;
import org.brametro.handbook.schema.AbstractTable;
import org.brametro.handbook.schema.Column;
import org.brametro.handbook.schema.ErrorDefinition;
import org.brametro.handbook.schema.Schema;
import org.brametro.handbook.schema.Table;
import org.brametro.handbook.service.HandbookLookupsService;
import org.brametro.math.units.BigDecimalValue;
import org.brametro.math.units.Unit;
import org.brametro.math.units.Units;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Turns a {@link Query} and the wanted columns into one parameterised SELECT over the schema's
 * tables, each table joined to its parent by the parent's key, and streams the rows with their
 * values converted to the column types. Also counts the level-1 and level-2 rows that a query
 * matches.
 */
public class SearchHelper extends BasicSearchHelper implements CriteriaVisitor, ColumnAccessorVisitor
{
	/**
	 * The SQL query of one search: besides the clauses and arguments, the tables that the
	 * criteria reach and the access of the last visited column accessor.
	 */
	private static class SearchSQLQuery extends SQLQuery
	{
		/**
		 * Filled by column() while criteria are visited, so tables reached only through criteria
		 * still join the query.
		 */
		private final Set<AbstractTable> tables = new HashSet<>();
		/**
		 * Overwritten by every accessor visit; access() reads it straight after accept, so it
		 * holds only the most recent accessor.
		 */
		private Access access;
	}
	
	/**
	 * How a column accessor is reached in SQL: the column expression (two for a pair), the
	 * conversion of a domain value into the bound value, and the clause matching one value.
	 */
	private static class Access
	{
		/**
		 * For a single column both expressions are the same string, which is how
		 * visitRangeCriteria tells a single column from a pair; contains and tagged accessors
		 * leave both null.
		 */
		private final String expression;
		private final String expressionSecond;
		/**
		 * Converts a domain value, such as a range bound or a selected entry, into the value bound
		 * to a "?".
		 */
		private final Function<Object, Object> sqlValue;
		/** Null for the plain "expression = ?" */
		private final BiFunction<Object, List<Object>, String> match;
		
		/**
		 * The match function, when given, must add exactly one argument per "?" it writes, in the
		 * same order.
		 */
		Access(
				final String expression,
				final String expressionSecond,
				final Function<Object, Object> sqlValue,
				final BiFunction<Object, List<Object>, String> match)
		{
			this.expression = expression;
			this.expressionSecond = expressionSecond;
			this.sqlValue = sqlValue;
			this.match = match;
		}
		
		/**
		 * Returns one clause and appends its arguments. For example, a simple accessor on alias t,
		 * column C and value 5 adds 5 and returns "t.C = ?".
		 */
		String match(
				final Object domainValue,
				final List<Object> args)
		{
			if (this.match != null)
			{
				return this.match.apply(domainValue, args);
			}
			args.add(this.sqlValue.apply(domainValue));
			return this.expression + " = ?";
		}
	}
	
	/**
	 * A Renderable is bound by its SQL id; any other value is bound as it is.
	 */
	private static final Function<Object, Object> RENDERABLE_OR_VALUE = v -> v instanceof Renderable
			? ((Renderable) v).getSQLId()
			: v;
	
	/**
	 * Resolves column paths into columns and gives the factories for column types the reader does
	 * not handle itself.
	 */
	private final Schema schema;
	
	public SearchHelper(final Schema schema)
	{
		this.schema = schema;
	}
	
	/**
	 * Selects the non-virtual columns among <code>columns</code>, with their scale, unit and error
	 * companions, from the rows matching <code>query</code>, ordered by the keys of the selected
	 * tables. Rows of a table reached only by the criteria are not repeated in the result.
	 */
	public StreamingQueryResult search(
			final StreamingJdbcTemplate jdbcTemplate,
			final HandbookLookupsService lookupsService,
			final Query query,
			final QueryColumns columns)
	{
		// Built before the join list, so the tables reached by the criteria are known when
		// joinedTables is computed.
		final SearchSQLQuery sqlQuery = buildWhere(query);
		final Set<AbstractTable> selectedTables = new HashSet<>();
		for (final Column column : columns)
		{
			if (!column.isVirtual())
			{
				selectedTables.add(column.getTable());
			}
		}
		final Set<AbstractTable> tables = new HashSet<>(selectedTables);
		tables.addAll(sqlQuery.tables);
		// Parents come first in this list, and from() relies on that order.
		final List<AbstractTable> joinedTables = withAncestors(tables);
		
		// Each selected expression once, with its 1-based position
		final Map<String, Integer> select = new LinkedHashMap<>();
		// Ordinal positions for ORDER BY, e.g. "ORDER BY 1, 2". Because joinedTables lists parents
		// first, the keys of a parent come before those of its children, and these keys take the
		// first select positions.
		final List<Integer> orderBy = new ArrayList<>();
		for (final AbstractTable table : joinedTables)
		{
			if (selectedTables.contains(table))
			{
				for (final Column pk : table.getPkColumns())
				{
					orderBy.add(position(select, pk.getTable(), pk.getId()));
				}
			}
		}
		// position() reuses an expression already selected, so a column that is also a key shares
		// the key's position rather than being selected twice.
		final Map<Column, int[]> positions = new LinkedHashMap<>();
		for (final Column column : columns)
		{
			if (!column.isVirtual())
			{
				positions.put(column, positions(select, column));
			}
		}
		
		final StringBuilder sql = new StringBuilder("SELECT ");
		// A joined table with no selected column, reached only by a criteria or as an ancestor,
		// can match several times per selected row. DISTINCT folds those copies into one.
		if (!selectedTables.containsAll(joinedTables))
		{
			sql.append("DISTINCT ");
		}
		// The key set's iteration order matches the positions, because each new expression is
		// numbered size + 1 on insertion.
		sql.append(String.join(", ", select.keySet())).append(' ');
		sql.append(from(joinedTables));
		sql.append(where(sqlQuery.whereClauses));
		sql.append(" ORDER BY ");
		for (int i = 0; i < orderBy.size(); i++)
		{
			sql.append(i > 0 ? ", " : "").append(orderBy.get(i));
		}
		
		// Each row holds the converted value of every non-virtual column, read from the positions
		// computed above.
		final RowMapper<QueryResultRow> rowMapper = (rs, rowNum) -> {
			final QueryResultRow row = new QueryResultRow();
			for (final Map.Entry<Column, int[]> en : positions.entrySet())
			{
				row.put(en.getKey(), read(rs, en.getKey(), en.getValue(), lookupsService));
			}
			return row;
		};
		// The argument array follows the order in which the visitors appended their "?" markers.
		return jdbcTemplate.stream(new ArrayList<>(columns), sql.toString(), rowMapper, sqlQuery.argsList.toArray());
	}
	
	/**
	 * Counts the distinct keys of <code>level1Table</code> and of <code>level2Table</code> in the
	 * rows matching <code>query</code>.
	 */
	public QueryCount count(
			final JdbcTemplate jdbcTemplate,
			final Query query,
			final Table level1Table,
			final Table level2Table)
	{
		// The WHERE part is built once and shared read-only by both counts.
		final SearchSQLQuery sqlQuery = buildWhere(query);
		return new QueryCountImpl(
				countKeys(jdbcTemplate, sqlQuery, level1Table),
				countKeys(jdbcTemplate, sqlQuery, level2Table));
	}
	
	private int countKeys(
			final JdbcTemplate jdbcTemplate,
			final SearchSQLQuery sqlQuery,
			final Table table)
	{
		// A copy, so adding the counted table does not leak into the second countKeys call through
		// sqlQuery.tables.
		final Set<AbstractTable> tables = new HashSet<>(sqlQuery.tables);
		tables.add(table);
		final List<String> keys = new ArrayList<>();
		for (final Column pk : table.getPkColumns())
		{
			// Inherited key columns are qualified by the alias of the table that declares them,
			// which is why pk.getTable() is used.
			keys.add(expression(pk.getTable(), pk.getId()));
		}
		// An outer-joined table without a row for its parent has no key to count
		final List<String> whereClauses = new ArrayList<>(sqlQuery.whereClauses);
		// Only the table's own key columns are tested, qualified by its own alias.
		for (final Column pk : table.getPkColumnsNoInheritance())
		{
			whereClauses.add(expression(table, pk.getId()) + " IS NOT NULL");
		}
		// DISTINCT in the subquery makes COUNT(*) count keys rather than joined rows. Two matching
		// rows that share one key count as 1.
		final String sql = "SELECT COUNT(*) FROM (SELECT DISTINCT " + String.join(", ", keys) + " "
				+ from(withAncestors(tables)) + where(whereClauses) + ") q";
		return jdbcTemplate.queryForObject(sql, Integer.class, sqlQuery.argsList.toArray());
	}
	
	/**
	 * Every criteria adds its clauses to the one SearchSQLQuery; where() joins them all with AND.
	 */
	private SearchSQLQuery buildWhere(final Query query)
	{
		final SearchSQLQuery sqlQuery = new SearchSQLQuery();
		for (final Criteria criteria : query.getCriteriaList())
		{
			criteria.accept(this, sqlQuery);
		}
		return sqlQuery;
	}
	
	//==================================================================================== SQL ==
	
	/**
	 * The tables with all their ancestors, parents first.
	 */
	private static List<AbstractTable> withAncestors(final Collection<AbstractTable> tables)
	{
		// A set, so an ancestor shared by several tables is joined once.
		final Set<AbstractTable> all = new HashSet<>();
		for (AbstractTable table : tables)
		{
			// Walks from each table up to its root, adding every table on the way.
			for (; table != null; table = table.getParentTable())
			{
				all.add(table);
			}
		}
		final List<AbstractTable> result = new ArrayList<>(all);
		// Depth puts the root first, and the id makes the order among tables of equal depth fixed.
		result.sort(Comparator.comparingInt(SearchHelper::depth).thenComparing(AbstractTable::getId));
		return result;
	}
	
	/**
	 * The root has depth 0, its child 1, and a grandchild 2.
	 */
	private static int depth(final AbstractTable table)
	{
		return table.getParentTable() == null ? 0 : 1 + depth(table.getParentTable());
	}
	
	/**
	 * FROM the root table, each other table joined to its parent by the parent's key columns.
	 */
	private static String from(final List<AbstractTable> tables)
	{
		// The first table of the sorted list is taken as the root. An empty list makes get(0)
		// throw.
		final AbstractTable root = tables.get(0);
		final StringBuilder sb = new StringBuilder();
		sb.append("FROM ").append(root.getId()).append(' ').append(root.getPreferredAlias());
		for (final AbstractTable table : tables.subList(1, tables.size()))
		{
			sb.append(table.getJoinType() == AbstractTable.JoinType.LEFT_OUTER ? " LEFT OUTER JOIN " : " INNER JOIN ");
			sb.append(table.getId()).append(' ').append(table.getPreferredAlias()).append(" ON ");
			boolean first = true;
			// Each key column of the parent is compared between the child's alias and the alias of
			// the table declaring the key. For a parent p with key ID and a child c, this gives
			// "c.ID = p.ID".
			for (final Column pk : table.getParentTable().getPkColumns())
			{
				sb.append(first ? "" : " AND ");
				sb.append(expression(table, pk.getId())).append(" = ").append(expression(pk.getTable(), pk.getId()));
				first = false;
			}
		}
		return sb.toString();
	}
	
	private static String where(final List<String> whereClauses)
	{
		// With no clauses the query gets no WHERE at all.
		return whereClauses.isEmpty() ? "" : " WHERE " + String.join(" AND ", whereClauses);
	}
	
	private static String expression(
			final AbstractTable table,
			final String columnId)
	{
		return table.getPreferredAlias() + "." + columnId;
	}
	
	private static int position(
			final Map<String, Integer> select,
			final AbstractTable table,
			final String columnId)
	{
		// The lambda runs before the new entry is inserted, so the first expression gets 1, the
		// next 2, and a repeated expression gets back its first number.
		return select.computeIfAbsent(expression(table, columnId), e -> select.size() + 1);
	}
	
	/**
	 * Positions of the value, scale, unit, error, error unit and confidence columns; 0 when absent.
	 */
	private static int[] positions(
			final Map<String, Integer> select,
			final Column column)
	{
		final AbstractTable table = column.getTable();
		// Slot 0 means absent, which cannot be mistaken for a real column because JDBC positions
		// start at 1. Slot 0 of the array is always filled.
		final int[] result = new int[6];
		result[0] = position(select, table, column.getId());
		if (column.getScaleColumnId() != null)
		{
			result[1] = position(select, table, column.getScaleColumnId());
		}
		if (column.getUnitColumnId() != null)
		{
			result[2] = position(select, table, column.getUnitColumnId());
		}
		final ErrorDefinition ed = column.getErrorDefinition();
		if (ed != null)
		{
			result[3] = position(select, table, ed.getErrorColumnId());
			if (ed.getErrorUnitColumnId() != null)
			{
				result[4] = position(select, table, ed.getErrorUnitColumnId());
			}
			if (ed.getConfidenceErrorColumnId() != null)
			{
				result[5] = position(select, table, ed.getConfidenceErrorColumnId());
			}
		}
		return result;
	}
	
	//================================================================================ Reading ==
	
	private Comparable<?> read(
			final ResultSet rs,
			final Column column,
			final int[] pos,
			final HandbookLookupsService lookupsService)
		throws SQLException
	{
		// The switch works on the column's type name; any type not listed goes to the schema's
		// factory with the raw column object.
		switch (column.getType())
		{
			case "int":
				// getInt returns 0 for SQL NULL, so wasNull tells a stored 0 from a missing value.
				final int i = rs.getInt(pos[0]);
				return rs.wasNull() ? null : i;
			case "string":
				return rs.getString(pos[0]);
			case "bigdecimal":
				return readBigDecimal(rs, pos);
			case "bigdecimalvalue":
			{
				final BigDecimal value = readBigDecimal(rs, pos);
				// With no unit column pos[2] is 0, and readUnit then relies on the fixed unit or
				// its dimensionless fallback.
				return value == null ? null : new BigDecimalValue(value, readUnit(rs, column.getUnit(), pos[2]));
			}
			case "datavalue":
			{
				final BigDecimal value = readBigDecimal(rs, pos);
				if (value == null)
				{
					return null;
				}
				final Unit unit = readUnit(rs, column.getUnit(), pos[2]);
				final ErrorDefinition ed = column.getErrorDefinition();
				BigDecimalValue error = null;
				Integer confidence = null;
				if (ed != null)
				{
					// pos[3] is filled whenever there is an error definition, so this read always
					// has a real column.
					final BigDecimal e = rs.getBigDecimal(pos[3]);
					if (e != null)
					{
						// Without an error unit, the error is in the value's unit
						final Unit errorUnit = ed.getErrorUnit() == null && ed.getErrorUnitColumnId() == null
								? unit
								: readUnit(rs, ed.getErrorUnit(), pos[4]);
						error = new BigDecimalValue(e, errorUnit);
					}
					// Without a confidence column pos[5] stays 0 and confidence stays null.
					if (pos[5] > 0)
					{
						final int c = rs.getInt(pos[5]);
						confidence = rs.wasNull() ? null : c;
					}
				}
				return new DataValue(new BigDecimalValue(value, unit), error, confidence);
			}
			case "boolean":
				// As with int, getBoolean returns false for SQL NULL, so wasNull tells the two
				// apart.
				final boolean b = rs.getBoolean(pos[0]);
				return rs.wasNull() ? null : b;
			case "date":
				final Timestamp ts = rs.getTimestamp(pos[0]);
				// The timestamp becomes a java.util.Date holding the same milliseconds.
				return ts == null ? null : new Date(ts.getTime());
			default:
				return this.schema.getFactory(column.getType()).newInstance(lookupsService, rs.getObject(pos[0]));
		}
	}
	
	/**
	 * The value, set to the scale read from the scale column when there is one.
	 */
	private static BigDecimal readBigDecimal(
			final ResultSet rs,
			final int[] pos)
		throws SQLException
	{
		// With a scale, 1.5 at scale 3 becomes 1.500, and 1.235 at scale 2 becomes 1.24 (HALF_UP).
		// A NULL scale leaves the value unchanged.
		final BigDecimal value = rs.getBigDecimal(pos[0]);
		if (value == null || pos[1] == 0)
		{
			return value;
		}
		final int scale = rs.getInt(pos[1]);
		return rs.wasNull() ? value : value.setScale(scale, RoundingMode.HALF_UP);
	}
	
	/**
	 * The fixed unit, else the unit read from its column; dimensionless when neither is given.
	 */
	private static Unit readUnit(
			final ResultSet rs,
			final Unit fixedUnit,
			final int position)
		throws SQLException
	{
		// A fixed unit wins even when a unit column is also selected.
		if (fixedUnit != null)
		{
			return fixedUnit;
		}
		final String symbol = position == 0 ? null : rs.getString(position);
		return Units.getInstance().parseUnit(symbol == null ? "" : symbol);
	}
	
	//======================================================================= Column accessors ==
	
	private Access access(
			final ColumnAccessor columnAccessor,
			final SQLQuery sqlQuery)
	{
		// accept dispatches to the matching visit method, which stores the Access that is read
		// back here.
		columnAccessor.accept(this, sqlQuery);
		return ((SearchSQLQuery) sqlQuery).access;
	}
	
	/**
	 * The SQL expression of the column, whose table joins the query.
	 */
	private String column(
			final String columnPath,
			final SQLQuery sqlQuery)
	{
		// Adding the table is a side effect that makes any column used by a criteria join the
		// query.
		final Column column = this.schema.getColumn(columnPath);
		((SearchSQLQuery) sqlQuery).tables.add(column.getTable());
		return expression(column.getTable(), column.getId());
	}
	
	private static void setAccess(
			final SQLQuery sqlQuery,
			final Access access)
	{
		((SearchSQLQuery) sqlQuery).access = access;
	}
	
	@Override
	public void visitSimple(
			final SimpleColumnAccessor columnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(columnAccessor.getColumnPath(), sqlQuery);
		// The same string for both expressions makes a range on this accessor a single-column
		// range.
		setAccess(sqlQuery, new Access(e, e, RENDERABLE_OR_VALUE, null));
	}
	
	@Override
	public void visitPair(
			final PairColumnAccessor columnAccessor,
			final SQLQuery sqlQuery)
	{
		final String first = column(columnAccessor.getColumnPathFirst(), sqlQuery);
		final String second = column(columnAccessor.getColumnPathSecond(), sqlQuery);
		// Two expressions, so a range on a pair tests overlap, unless both paths resolve to the
		// same column.
		setAccess(sqlQuery, new Access(first, second, RENDERABLE_OR_VALUE, null));
	}
	
	@Override
	public void visitMapper(
			final MapperColumnAccessor mapperColumnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(mapperColumnAccessor.getColumnPath(), sqlQuery);
		// The mapper accessor converts each domain value into its SQL value.
		setAccess(sqlQuery, new Access(e, e, mapperColumnAccessor::getSqlValue, null));
	}
	
	/**
	 * A value matches when the column contains its SQL value, or, with a false match flag, when
	 * the column does not contain it.
	 */
	@Override
	public void visitContains(
			final ContainsColumnAccessor containsColumnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(containsColumnAccessor.getColumnPath(), sqlQuery);
		// The negative form also tests IS NULL, because INSTR on a NULL column yields NULL, which
		// satisfies neither "= 0" nor "> 0".
		setAccess(sqlQuery, new Access(null, null, containsColumnAccessor::getSqlValue, (v, args) -> {
			args.add(containsColumnAccessor.getSqlValue(v));
			return containsColumnAccessor.getMatchFlag(v)
					? "INSTR(" + e + ", ?) > 0"
					: "(" + e + " IS NULL OR INSTR(" + e + ", ?) = 0)";
		}));
	}
	
	/**
	 * A tag matches when the tags table holds it for the row's key.
	 */
	@Override
	public void visitTagged(
			final TaggedColumnAccessor taggedColumnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(taggedColumnAccessor.getColumnPath(), sqlQuery);
		final String keyId = this.schema.getColumn(taggedColumnAccessor.getColumnPath()).getId();
		// One argument per tag value. The tags table's key column is named like the searched
		// column, and it is compared with that column's expression.
		setAccess(sqlQuery, new Access(null, null, RENDERABLE_OR_VALUE, (v, args) -> {
			args.add(RENDERABLE_OR_VALUE.apply(v));
			return "EXISTS (SELECT 1 FROM " + taggedColumnAccessor.getTagsTable() + " x WHERE x." + keyId + " = " + e
					+ " AND x." + taggedColumnAccessor.getTagColumn() + " = ?)";
		}));
	}
	
	@Override
	public void visitPercent(
			final PercentColumnAccessor percentColumnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(percentColumnAccessor.getColumnPath(), sqlQuery);
		// Percent values are handed to the accessor as Numbers for conversion.
		setAccess(sqlQuery, new Access(e, e, v -> percentColumnAccessor.getSqlValue((Number) v), null));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends HandbookTreeItem<?>> void visitTree(
			final TreeColumnAccessor<T> treeColumnAccessor,
			final SQLQuery sqlQuery)
	{
		final String e = column(treeColumnAccessor.getColumnPath(), sqlQuery);
		// The cast is unchecked; the value must be an item of the accessor's tree type.
		setAccess(sqlQuery, new Access(e, e, v -> treeColumnAccessor.getSqlValue((T) v), null));
	}
	
	//=============================================================================== Criteria ==
	
	@Override
	public void visitValueCriteria(
			final ValueCriteria valueCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(valueCriteria.getColumnAccessor(), sqlQuery);
		// A single value gives one clause through the accessor's match.
		sqlQuery.whereClauses.add(access.match(valueCriteria.getValue(), sqlQuery.argsList));
	}
	
	/**
	 * On one column, the value (or its absolute value) lies between the bounds. On a pair of
	 * different columns, the [first, second] range of the row, either end open when null,
	 * overlaps the bounds; a row with both columns null does not match.
	 */
	@Override
	public void visitRangeCriteria(
			final RangeCriteria<? extends Comparable<?>> rangeCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(rangeCriteria.getColumnAccessor(), sqlQuery);
		// When absolute values are asked for, both ends get ABS, and so does the single column.
		final String minColumn = rangeCriteria.useAbsoluteValue() ? "ABS(" + access.expression + ")" : access.expression;
		final String maxColumn = rangeCriteria.useAbsoluteValue()
				? "ABS(" + access.expressionSecond + ")"
				: access.expressionSecond;
		// A null bound stays null and leaves that side of the range open; bounds are converted
		// like any other matched value.
		final Object min = rangeCriteria.getMin() == null ? null : access.sqlValue.apply(rangeCriteria.getMin());
		final Object max = rangeCriteria.getMax() == null ? null : access.sqlValue.apply(rangeCriteria.getMax());
		if (minColumn.equals(maxColumn))
		{
			if (min != null)
			{
				sqlQuery.whereClauses.add(minColumn + " >= ?");
				sqlQuery.argsList.add(min);
			}
			if (max != null)
			{
				sqlQuery.whereClauses.add(minColumn + " <= ?");
				sqlQuery.argsList.add(max);
			}
		}
		else if (min != null && max != null)
		{
			// The arguments are added as max, min, max, min, matching the order of the "?"
			// markers. With bounds [2, 5], a row (3, null) matches because 3 <= 5, and a row (1,
			// 4) matches because 1 <= 5 and 4 >= 2.
			sqlQuery.whereClauses.add("((" + minColumn + " IS NOT NULL AND " + maxColumn + " IS NULL AND " + minColumn + " <= ?)"
					+ " OR (" + minColumn + " IS NULL AND " + maxColumn + " IS NOT NULL AND " + maxColumn + " >= ?)"
					+ " OR (" + minColumn + " <= ? AND " + maxColumn + " >= ?))");
			sqlQuery.argsList.add(max);
			sqlQuery.argsList.add(min);
			sqlQuery.argsList.add(max);
			sqlQuery.argsList.add(min);
		}
		else if (min != null)
		{
			// A row with an open upper end matches; otherwise its second end must reach min.
			sqlQuery.whereClauses.add("((" + minColumn + " IS NOT NULL AND " + maxColumn + " IS NULL) OR (" + maxColumn + " >= ?))");
			sqlQuery.argsList.add(min);
		}
		else
		{
			// A row whose first end is null matches when its second end is given; otherwise its
			// first end must be at most the bound.
			sqlQuery.whereClauses.add("((" + minColumn + " IS NULL AND " + maxColumn + " IS NOT NULL) OR (" + minColumn + " <= ?))");
			sqlQuery.argsList.add(max);
		}
	}
	
	@Override
	public void visitListCriteria(
			final ListCriteria<? extends Renderable> listCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(listCriteria.getColumnAccessor(), sqlQuery);
		// In AND mode every selected entry must match, in OR mode at least one.
		sqlQuery.whereClauses.add(matchAll(access, listCriteria.getSelectedEntries(),
				listCriteria.getMode() == ListCriteria.Mode.AND, sqlQuery.argsList));
	}
	
	@Override
	public void visitTreeCriteria(
			final TreeCriteria<? extends HandbookTreeItem<?>> treeCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(treeCriteria.getColumnAccessor(), sqlQuery);
		sqlQuery.whereClauses.add(matchAll(access, treeCriteria.getSelectedEntries(),
				treeCriteria.getMode() == TreeCriteria.Mode.AND, sqlQuery.argsList));
	}
	
	/**
	 * The selected values must all match (and), or one of them (or).
	 */
	@Override
	public void visitCombinedCriteria(
			final CombinedCriteria<? extends Renderable> combinedCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(combinedCriteria.getColumnAccessor(), sqlQuery);
		// The combined criteria compares its mode with the ListCriteria AND mode.
		sqlQuery.whereClauses.add(matchAll(access, combinedCriteria.getSelectedValues(),
				combinedCriteria.getMode() == ListCriteria.Mode.AND, sqlQuery.argsList));
		// When given, the rows must also hold the value for selected in its column
		if (combinedCriteria.getColumnAccessorForSelected() != null && combinedCriteria.getValueForSelected() != null)
		{
			// This second visit replaces sqlQuery.access, which does no harm because the first
			// Access has already been used.
			final Access accessForSelected = access(combinedCriteria.getColumnAccessorForSelected(), sqlQuery);
			sqlQuery.whereClauses.add(accessForSelected.match(combinedCriteria.getValueForSelected(), sqlQuery.argsList));
		}
	}
	
	private static String matchAll(
			final Access access,
			final Collection<?> values,
			final boolean and,
			final List<Object> args)
	{
		// Each value adds its own clause and arguments. For OR with values a and b on a simple
		// column: "(t.C = ? OR t.C = ?)" with arguments a, b.
		final List<String> clauses = new ArrayList<>();
		for (final Object value : values)
		{
			clauses.add(access.match(value, args));
		}
		return "(" + String.join(and ? " AND " : " OR ", clauses) + ")";
	}
	
	/**
	 * LIKE with '\' escaping the pattern's own wildcards; without case, both sides in upper case.
	 */
	@Override
	public void visitTextCriteria(
			final TextCriteria textCriteria,
			final SQLQuery sqlQuery)
	{
		final Access access = access(textCriteria.getColumnAccessor(), sqlQuery);
		String e = access.expression;
		String pattern = textCriteria.getPattern();
		if (!textCriteria.isCaseSensitive())
		{
			e = "UPPER(" + e + ")";
			// Locale.ROOT keeps the upper-casing independent of the default locale, so the pattern
			// is changed by the same rules on every system.
			pattern = pattern.toUpperCase(Locale.ROOT);
		}
		// Backslashes are escaped first; otherwise the backslashes added before % and _ would be
		// doubled. For example, "50%_a" becomes "50\%\_a".
		final String escaped = pattern.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		switch (textCriteria.getOperator())
		{
			// "=" has no wildcards, so the unescaped pattern is bound, and the early return skips
			// the LIKE clause.
			case EQUALS:
				sqlQuery.whereClauses.add(e + " = ?");
				sqlQuery.argsList.add(pattern);
				return;
			case STARTS_WITH:
				// For STARTS_WITH with "ab", the bound value is "ab%".
				sqlQuery.argsList.add(escaped + "%");
				break;
			case ENDS_WITH:
				sqlQuery.argsList.add("%" + escaped);
				break;
			default:
				sqlQuery.argsList.add("%" + escaped + "%");
				break;
		}
		// One LIKE clause serves the three wildcard operators; only the bound pattern differs.
		sqlQuery.whereClauses.add(e + " LIKE ? ESCAPE '\\'");
	}
}
