/*
 * Static helpers that copy, inspect, rewrite and type-check JSqlParser SELECT trees for this JDBC
 * layer. The clone overloads make deep copies. Column, table and parameter lookups walk the tree
 * through SelectParser.Visitor or getChildFromItems, and rewriteExpression with
 * rewriteChildExpression rebuilds expressions in place, adding parentheses by Precedence.
 * Predicates pass through splitPredicates, addPredicate and concatPredicates, which
 * normalizePredicate, removeDummyPredicates and removeIrrelativeDimensions build on. Result types
 * come from getJdbcDataType, which merges operand types and asks the FunctionHelper table in fhMap
 * about functions; getJdbcParameters uses the same table to number and type each ? placeholder,
 * and the static block fills SUMMARY_FUNCTIONS and fhMap once for later reads.
 */
package com.norrirex.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Modulo;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.Distinct;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.Top;

import org.apache.log4j.Logger;

/**
 * Helper functions of SQL tokens manipulation.
 * 
 */
public class SQLUtils {

	/**
	 * Shared log4j logger; each trace call below sits behind isTraceEnabled, so the String.format
	 * over whole SQL trees only runs when TRACE is on.
	 */
	private final static org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(SQLUtils.class);

	/** Pattern to check if alias name is c0 or c123; case insensitive. */
	private final static Pattern COLUMN_SEQ_P = Pattern.compile("^([cC])(\\d+)$");

	/** Pattern to check if alias name is t0 or t123; case insensitive. */
	private final static Pattern TABLE_SEQ_P = Pattern.compile("^([tT])(\\d+{1,9})$");

	/** Names of summary (aggregate) functions. */
	private final static TreeSet<String> SUMMARY_FUNCTIONS = new TreeSet<String>();

	/** All supported functions */
	private static HashMap<String, FunctionHelper> fhMap = null;

	/** Regular expression for database-schema-table qualifier. */
	private static final Pattern QUALIFIER_REGEX = Pattern
			.compile("^(\"[^\"]+\"|\\w+)(\\.(\"[^\"]+\"|\\w+)(\\.(\"[^\"]+\"|\\w+))?)?$");

	static {
		// Names are stored upper case because isSummary upper-cases a function name before the
		// lookup, so SUM, sum and Sum all count as aggregates.
		SUMMARY_FUNCTIONS.addAll(Arrays.asList("SUM", "TOTAL", "COUNT", "AVG", "AVERAGE", "MIN", "MINIMUM",
				"MAX", "MAXIMUM"));

		// fhMap is built once, when the class loads; getJdbcDataType, isSupportedFunction and
		// getJdbcParameters only read it afterwards, and no code in this class adds or removes
		// entries later.
		fhMap = initFunctionHelpers();
	}

	/**
	 * Clone SQL SELECT plain select statement.
	 * 
	 * @param ps
	 *            - source PlainSelect.
	 * @return cloned PlainSelect.
	 * @throws SQLException
	 */
	public static PlainSelect clone(PlainSelect ps) throws SQLException {
		// Builds a new PlainSelect part by part through the clone overloads, so later edits to the
		// copy's expression trees do not reach ps, except for JdbcParameter nodes, which both
		// trees share. Any select item, FROM item or expression kind that the overloads do not
		// handle makes the whole copy fail with SQLException.
		PlainSelect copy = new PlainSelect();

		// DISTINCT
		if (ps.getDistinct() != null) {
			// DISTINCT ON items accept the same three item kinds as the main select list; a plain
			// DISTINCT without an ON list becomes a Distinct with no ON items set.
			Distinct distinct = new Distinct();
			if (ps.getDistinct().getOnSelectItems() != null) {
				List<SelectItem> l = new ArrayList<SelectItem>();
				for (SelectItem si : ps.getDistinct().getOnSelectItems()) {
					if (si instanceof SelectExpressionItem) {
						l.add(clone((SelectExpressionItem) si));
					} else if (si instanceof AllTableColumns) {
						// table.* is rebuilt around a copy of its table, so the new item does not
						// point at the source statement's Table node.
						l.add(new AllTableColumns(((AllTableColumns) si).getTable().copy()));
					} else if (si instanceof AllColumns) {
						l.add(new AllColumns());
					} else {
						throw new SQLException(unsupportedSqlString(si));
					}
				}
				distinct.setOnSelectItems(l);
			} else {
				distinct.getOnSelectItems();
			}

			copy.setDistinct(distinct);
		}

		// TOP
		if (ps.getTop() != null) {
			Top top = new Top();
			// Only the TOP row count is carried over into the new Top.
			top.setRowCount(ps.getTop().getRowCount());

			copy.setTop(top);
		}

		// LIMIT
		if (ps.getLimit() != null) {
			Limit limit = new Limit();
			// Each Limit value and flag is copied one by one, including whether the offset and the
			// row count are JDBC parameters, so a placeholder form of LIMIT survives the copy.
			limit.setLimitAll(ps.getLimit().isLimitAll());
			limit.setLimitNull(ps.getLimit().isLimitNull());
			limit.setOffset(ps.getLimit().getOffset());
			limit.setOffsetJdbcParameter(ps.getLimit().isOffsetJdbcParameter());
			limit.setRowCount(ps.getLimit().getRowCount());
			limit.setRowCountJdbcParameter(ps.getLimit().isRowCountJdbcParameter());

			copy.setLimit(limit);
		}

		// attribute SELECT items
		List<SelectItem> sis = new ArrayList<SelectItem>();
		// Each select item is copied by kind: expression items through
		// clone(SelectExpressionItem), table.* and * rebuilt; any other kind raises SQLException.
		for (SelectItem si : ps.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				sis.add(clone((SelectExpressionItem) si));
			} else if (si instanceof AllTableColumns) {
				sis.add(new AllTableColumns(((AllTableColumns) si).getTable().copy()));
			} else if (si instanceof AllColumns) {
				sis.add(new AllColumns());
			} else {
				throw new SQLException(unsupportedSqlString(si));
			}
		}
		copy.setSelectItems(sis);

		// FROM
		copy.setFromItem(clone(ps.getFromItem()));

		// JOIN
		if (ps.getJoins() != null) {
			List<Join> joins = new ArrayList<Join>();
			// Each Join gets a cloned right item and ON expression plus all seven join-kind flags,
			// so forms such as LEFT OUTER or NATURAL keep their meaning in the copy.
			for (Join j : ps.getJoins()) {
				Join j1 = new Join();
				j1.setRightItem(clone(j.getRightItem()));
				j1.setOnExpression(clone(j.getOnExpression()));
				j1.setCross(j.isCross());
				j1.setFull(j.isFull());
				j1.setInner(j.isInner());
				j1.setLeft(j.isLeft());
				j1.setNatural(j.isNatural());
				j1.setOuter(j.isOuter());
				j1.setRight(j.isRight());

				joins.add(j1);
			}
			copy.setJoins(joins);
		}

		// WHERE
		copy.setWhere(clone(ps.getWhere()));

		// GROUP BY
		if (ps.getGroupByColumnReferences() != null) {
			List<Expression> groups = new ArrayList<Expression>();
			// GROUP BY expressions are cloned one by one; when the source has no list, the copy's
			// list is left unset rather than made empty.
			for (Expression expr : ps.getGroupByColumnReferences()) {
				groups.add(clone(expr));
			}
			copy.setGroupByColumnReferences(groups);
		}

		// HAVING
		copy.setHaving(clone(ps.getHaving()));

		// ORDER BY
		if (ps.getOrderByElements() != null) {
			List<OrderByElement> orders = new ArrayList<OrderByElement>();
			// ORDER BY elements keep their direction, the flag telling whether ASC or DESC was
			// written out, and their NULLS ordering, with the sort expression cloned.
			for (OrderByElement obe : ps.getOrderByElements()) {
				OrderByElement o1 = new OrderByElement();
				o1.setAsc(obe.isAsc());
				o1.setAscDescPresent(obe.isAscDescPresent());
				o1.setExpression(clone(obe.getExpression()));
				o1.setNullOrdering(obe.getNullOrdering());

				orders.add(o1);
			}
			copy.setOrderByElements(orders);
		}

		return copy;
	}

	/**
	 * Clone FromItem of SQL statement.
	 * 
	 * @param fi
	 *            - FromItem in SQL statement.
	 * @return Cloned FromItem.
	 * @throws SQLException
	 */
	private static FromItem clone(FromItem fi) throws SQLException {
		// A Table is copied with Table.copy; a SubSelect gets a newly cloned PlainSelect body plus
		// its alias name and AS flag. Any other FromItem, or a sub-select whose body is not a
		// PlainSelect, such as a set operation, raises SQLException.
		if (fi instanceof Table) {
			return ((Table) fi).copy();
		} else if (fi instanceof SubSelect) {
			SubSelect ss = new SubSelect();
			SelectBody sb = ((SubSelect) fi).getSelectBody();
			if (sb instanceof PlainSelect) {
				ss.setSelectBody(clone((PlainSelect) sb));

				if (fi.getAlias() != null) {
					ss.setAlias(new Alias(fi.getAlias().getName(), fi.getAlias().isUseAs()));
				}

				return ss;
			} else {
				throw new SQLException(unsupportedSqlString(fi));
			}
		} else {
			throw new SQLException(unsupportedSqlString(fi));
		}
	}

	/**
	 * Clone SelectExpressionItem.
	 * 
	 * @param sei
	 *            - SelectExpressionItem.
	 * @return Cloned SelectExpressionItem.
	 * @throws SQLException
	 */
	public static SelectExpressionItem clone(SelectExpressionItem sei) throws SQLException {
		// The expression is copied through clone(Expression) and the alias rebuilt from its name
		// and AS flag, so renaming the copy's alias leaves the original item untouched.
		SelectExpressionItem copy = new SelectExpressionItem();
		copy.setExpression(clone(sei.getExpression()));

		if (sei.getAlias() != null) {
			copy.setAlias(new Alias(sei.getAlias().getName(), sei.getAlias().isUseAs()));
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "clone", sei, copy));
		}

		return copy;
	}

	/**
	 * Clone Expression.
	 * 
	 * @param expr
	 *            - Expression.
	 * @return Cloned Expression.
	 * @throws SQLException
	 */
	public static Expression clone(Expression expr) throws SQLException {
		// Dispatches on the node class and rebuilds each supported node with recursively cloned
		// children. Null gives null, so optional parts such as WHERE, HAVING or ELSE are passed in
		// without checks; any class not matched below raises SQLException.
		Expression copy = null;

		if (expr == null)
			return null;

		Object result;
		if (expr instanceof Column) {
			result = ((Column) expr).copy();
		} else if (expr instanceof Function) {
			Function src = (Function) expr;
			Function f = new Function();
			f.setName(src.getName());
			// A function without a parameter list keeps a null list on the copy; otherwise the
			// argument list is rebuilt from cloned expressions.
			f.setParameters(src.getParameters() == null ? null
					: new ExpressionList(clone(src.getParameters().getExpressions())));
			result = f;
		} else if (expr instanceof CastExpression) {
			CastExpression src = (CastExpression) expr;
			CastExpression c = new CastExpression();
			c.setLeftExpression(clone(src.getLeftExpression()));
			c.setType(src.getType());
			c.setUseCastKeyword(src.isUseCastKeyword());
			result = c;
		} else if (expr instanceof NullValue) {
			result = new NullValue();
		} else if (expr instanceof LongValue) {
			// Numeric literals are rebuilt from their text form, so the copy prints exactly as the
			// source did.
			result = new LongValue(((LongValue) expr).toString());
		} else if (expr instanceof DoubleValue) {
			result = new DoubleValue(((DoubleValue) expr).toString());
		} else if (expr instanceof DateValue) {
			// The date, time and timestamp constructors take a quoted literal, so the value's
			// string form is wrapped in single quotes before it is handed back to them.
			result = new DateValue('\'' + ((DateValue) expr).getValue().toString() + '\'');
		} else if (expr instanceof TimeValue) {
			result = new TimeValue('\'' + ((TimeValue) expr).getValue().toString() + '\'');
		} else if (expr instanceof TimestampValue) {
			result = new TimestampValue('\'' + ((TimestampValue) expr).getValue().toString() + '\'');
		} else if (expr instanceof StringValue) {
			result = new StringValue(((StringValue) expr).toString());
		} else if (expr instanceof SignedExpression) {
			SignedExpression src = (SignedExpression) expr;
			SignedExpression se = new SignedExpression(src.getSign(), clone(src.getExpression()));
			result = se;
		} else if (expr instanceof Parenthesis) {
			Parenthesis par = (Parenthesis) expr;
			// The NOT flag of a parenthesis lives on the Parenthesis node itself, so it has to be
			// set again on the copy.
			Parenthesis parCopy = new Parenthesis(clone(par.getExpression()));
			if (par.isNot()) {
				parCopy.setNot();
			}
			result = parCopy;
		} else if (expr instanceof BinaryExpression) {
			BinaryExpression src = (BinaryExpression) expr;
			BinaryExpression binCopy = null;
			// AND and OR are built through their two-argument constructor with null operands;
			// every other binary operator is instantiated by reflection with its no-argument
			// constructor, so an operator class without an accessible one fails here with
			// SQLException wrapping the cause. Operands and the NOT flag are then filled in the
			// same way for all.
			if (src instanceof AndExpression) {
				binCopy = new AndExpression(null, null);
			} else if (src instanceof OrExpression) {
				binCopy = new OrExpression(null, null);
			} else {
				try {
					binCopy = src.getClass().newInstance();
				} catch (InstantiationException | IllegalAccessException e) {
					throw new SQLException(unsupportedSqlString(src), e);
				}
			}
			binCopy.setLeftExpression(clone(src.getLeftExpression()));
			binCopy.setRightExpression(clone(src.getRightExpression()));

			if (src.isNot()) {
				binCopy.setNot();
			}

			result = binCopy;
		} else if (expr instanceof Between) {
			Between src = (Between) expr;
			// BETWEEN copies its tested value, both bounds and the NOT flag.
			Between b = new Between();
			b.setLeftExpression(clone(src.getLeftExpression()));
			b.setBetweenExpressionStart(clone(src.getBetweenExpressionStart()));
			b.setBetweenExpressionEnd(clone(src.getBetweenExpressionEnd()));
			b.setNot(src.isNot());
			result = b;
		} else if (expr instanceof InExpression) {
			InExpression src = (InExpression) expr;
			InExpression ie = new InExpression();
			// An IN keeps either a single left expression or a left items list, tried in that
			// order, and fails when neither is present. The right side must be an ExpressionList,
			// since clone(ItemsList) throws for a sub-select or a multi-row list.
			if (src.getLeftExpression() != null) {
				ie.setLeftExpression(clone(src.getLeftExpression()));
			} else if (src.getLeftItemsList() != null) {
				ie.setLeftItemsList(clone(src.getLeftItemsList()));
			} else {
				throw new SQLException("Left side of IN expression is empty.");
			}
			ie.setRightItemsList(clone(src.getRightItemsList()));
			ie.setNot((src.isNot()));

			result = ie;
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression src = (IsNullExpression) expr;
			IsNullExpression isNull = new IsNullExpression();
			isNull.setLeftExpression(clone(src.getLeftExpression()));
			isNull.setNot(src.isNot());
			result = isNull;
		} else if (expr instanceof CaseExpression) {
			CaseExpression src = (CaseExpression) expr;
			CaseExpression c = new CaseExpression();
			// Switch value, WHEN list and ELSE go through the null-tolerant clone overloads, so a
			// searched CASE without a switch value or an ELSE is copied with those parts left
			// null.
			c.setSwitchExpression(clone(src.getSwitchExpression()));
			c.setWhenClauses(clone(src.getWhenClauses()));
			c.setElseExpression(clone(src.getElseExpression()));
			result = c;
		} else if (expr instanceof WhenClause) {
			WhenClause src = (WhenClause) expr;
			WhenClause wc = new WhenClause();
			wc.setWhenExpression(clone(src.getWhenExpression()));
			wc.setThenExpression(clone(src.getThenExpression()));
			result = wc;
		} else if (expr instanceof JdbcParameter) {
			// JDBC parameters are not copied: the copy holds the very same node, so the index and
			// data type that getJdbcParameters sets later show up in both trees.
			result = expr;
		} else {
			throw new SQLException(unsupportedSqlString(expr));
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "clone", expr, result));
		}

		return (Expression) result;
	}

	/**
	 * Clone list of Expression.
	 * 
	 * @param l
	 *            - source list of Expression.
	 * @return Cloned List of Expression.
	 * @throws SQLException
	 */
	private static List<Expression> clone(List<Expression> l) throws SQLException {
		// Null stays null; each element is cloned in order into a new ArrayList, so the copied
		// list can grow or shrink without touching the source list.
		if (l == null)
			return null;

		List<Expression> nl = new ArrayList<Expression>();
		for (Expression e : l) {
			nl.add(clone(e));
		}

		return nl;
	}

	/**
	 * Clone ItemsList.
	 * 
	 * @param il
	 *            - source ItemsList.
	 * @return cloned ItemsList.
	 * @throws SQLException
	 */
	private static ItemsList clone(ItemsList il) throws SQLException {
		if (il == null)
			return null;

		// Only a plain ExpressionList is supported; a sub-select or a multi-row list raises
		// SQLException.
		if (il instanceof ExpressionList) {
			return new ExpressionList(clone(((ExpressionList) il).getExpressions()));
		} else {
			throw new SQLException(unsupportedSqlString(il));
		}
	}

	/**
	 * Prepare result set metadata for a PlainSelect statement.
	 * 
	 * @param plainSelect
	 *            - PlainSelect statement.
	 * @param cogCatalog
	 *            - JdbcCatalog.
	 * @return ResultSetMetaData for the input PlainSelect.
	 * @throws SQLException
	 */
	public static ResultSetMetaData getResultSetMetaData(PlainSelect plainSelect, JdbcCatalog<?> cogCatalog)
			throws SQLException {
		// Builds metadata from the select list alone: every item must already be a
		// SelectExpressionItem carrying an alias, and the alias is passed for both name arguments
		// of JdbcColumn. cogCatalog is only written to the trace log.
		ResultSetMetaData rsMetaData = null;
		List<JdbcColumn> jColumns = new ArrayList<JdbcColumn>();

		for (SelectItem si : plainSelect.getSelectItems()) {

			// SELECT * or t.* must have been expanded into single items before this call;
			// otherwise SQLException.
			if (!(si instanceof SelectExpressionItem)) {
				throw new SQLException(String.format("%s is not expended to individual items.", si));
			} else {
				SelectExpressionItem sei = (SelectExpressionItem) si;
				if (sei.getAlias() == null) {
					throw new SQLException(String.format("%s is not given an alias yet.", si));
				}

				String aliasName = sei.getAlias().getName();
				// A type that cannot be inferred, for example a bare NULL literal, becomes
				// VARCHAR, so every metadata column has some type.
				JdbcDataType jDt = getJdbcDataType(sei.getExpression());
				jDt = jDt == null ? JdbcDataType.DT_VARCHAR : jDt;

				JdbcColumn jColumn = new JdbcColumn(null, aliasName, aliasName, jDt);

				jColumns.add(jColumn);
			}
		}

		// Columns keep select-list order, so result column 1 describes the first select item.
		rsMetaData = new com.norrirex.jdbc.JdbcResultSetMetaData(jColumns);

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", SQLUtils.class.getSimpleName(), "prepare", plainSelect,
					cogCatalog, rsMetaData));
		}

		return rsMetaData;
	}

	/**
	 * Transform JdbcCatalog to a database which is a tree map of
	 * net.sf.jsqlparser.schema.Column: The first map key is schema name, the
	 * second one is table name, the last one is column name. The database is in
	 * case-insensitive order. Only tables referenced by the PlainSelect are
	 * included.
	 * 
	 * @param jCatalog
	 *            - JdbcCatalog.
	 * @param ps
	 *            - PlainSelect whose referenced tables are transformed.
	 * @param columnEnhancer
	 *            - IColumnEnhancer of JdbcCatalog.
	 * @return A tree map of net.sf.jsqlparser.schema.Column: The first map key
	 *         is schema name, the second one is table name, the last one is
	 *         column name. The database is in case-insensitive order.
	 * @throws SQLException
	 * @throws NullPointerException
	 *             - If ps is null.
	 */
	public static <T extends JdbcColumn> Map<String, Map<String, Map<String, Column>>> convertToSqlColumn(
			JdbcCatalog<T> jCatalog, PlainSelect ps, IColumnEnhancer<T> columnEnhancer) throws SQLException {

		// Resolves every table the statement reads, then copies matching catalog columns into a
		// three-level case-insensitive map of schema, table and column name built from parser
		// Column objects. Tables without a schema are given one on the way, which changes the
		// Table nodes inside ps itself.
		if (ps == null) {
			throw new NullPointerException("Parameter PlainSelect is null.");
		}

		// The set holds the Table objects of ps itself, not copies, so the schema names filled in
		// below are written into the statement.
		Set<Table> refTables = new HashSet<Table>(getRefTables(ps));

		for (Table t : refTables) {
			if (t.getSchemaName() == null) {
				// A bare table name is resolved through getTable, which searches every schema and
				// fails when the name is missing or found in more than one; e.g. orders found only
				// in schema sales sets the schema name to sales.
				t.setSchemaName(getTable(jCatalog, t.getName()).getSchemaName());
			}
		}

		// String.CASE_INSENSITIVE_ORDER lets a lookup such as database.get("SALES") find an entry
		// stored as "sales".
		Map<String, Map<String, Map<String, Column>>> database = new TreeMap<String, Map<String, Map<String, Column>>>(
				String.CASE_INSENSITIVE_ORDER);

		for (Table refTable : refTables) {
			for (JdbcSchema<T> jSchema : jCatalog.getSchemas()) {
				// The nested loops scan the whole catalog for each referenced table and keep only
				// the schema and table whose names match ignoring case; schema and table maps are
				// created on first use, so several referenced tables of one schema share a single
				// schema map.
				if (!refTable.getSchemaName().equalsIgnoreCase(jSchema.getName())) {
					continue;
				}

				Map<String, Map<String, Column>> schema = database.get(jSchema.getName());
				if (schema == null) {
					schema = new TreeMap<String, Map<String, Column>>(String.CASE_INSENSITIVE_ORDER);
					database.put(jSchema.getName(), schema);
				}

				for (JdbcTable<T> jTable : jSchema.getTables()) {
					if (!refTable.getName().equalsIgnoreCase(jTable.getName())) {
						continue;
					}

					Map<String, Column> table = schema.get(jTable.getName());
					if (table == null) {
						table = new TreeMap<String, Column>(String.CASE_INSENSITIVE_ORDER);
						schema.put(jTable.getName(), table);
					}

					for (T jColumn : jTable.getColumns()) {
						// Each catalog column becomes a parser Column carrying a bare table name
						// and its data type passed through copy(); the enhancer, when given, may
						// copy further properties onto it.
						Column c = new Column(new Table(jColumn.getTable().getName()), jColumn.getName(),
								jColumn.getDataType().copy());
						if (columnEnhancer != null) {
							columnEnhancer.copyProperties(jColumn, c);
						}

						// Keyed by column name in a case-insensitive map, so two catalog columns
						// differing only in letter case share one entry and the later one wins.
						table.put(jColumn.getName(), c);
					}
				}
			}
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", SQLUtils.class.getSimpleName(), "convertToSqlColumn",
					jCatalog, columnEnhancer, database));
		}

		return database;
	}

	/**
	 * Retrieve all FromItems under the input plain select.
	 * 
	 * @param ps
	 *            - SELECT statement.
	 * @return List of FromItem under the input plain select.
	 */
	public static List<FromItem> getChildFromItems(PlainSelect ps) {
		// Lists the direct FROM item first and then each join's right item in join order, without
		// descending into sub-selects; callers that need nested items recurse on their own.
		List<FromItem> fis = new ArrayList<FromItem>();

		fis.add(ps.getFromItem());

		if (ps.getJoins() != null) {
			for (Join j : ps.getJoins()) {
				fis.add(j.getRightItem());
			}
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "getFromItems", ps, fis));
		}

		return fis;
	}

	/**
	 * Compose a Table from table name.<br>
	 * The table name is db.schema.table; or schema.table; or table<br>
	 * The result fills schemaName and name attributes; the database attribute
	 * is filled only if the catalog name is given. For example,
	 * db.sales.orders will fill both schemaName and database attributes.
	 * sales.orders will fill only schemaName and name attributes. For a bare
	 * table name the schema is looked up in the catalog.
	 * 
	 * @param jCatalog
	 *            - JdbcCatalog.
	 * @param tblName
	 *            - Table name in format of db.schema.table; or schema.table; or
	 *            table.
	 * @return Table.
	 * @throws SQLException
	 */
	public static Table getTable(JdbcCatalog<?> jCatalog, String tblName) throws SQLException {
		if (tblName == null) {
			throw new NullPointerException("Parameter tblName is null.");
		}

		// QUALIFIER_REGEX accepts one to three dot-separated parts, each either a double-quoted
		// name or a run of word characters. Group 1 holds the first part, group 3 the second and
		// group 5 the third, so a three-part name fills all three groups and a bare name fills
		// only group 1.
		Matcher m = QUALIFIER_REGEX.matcher(tblName);

		if (!m.matches()) {
			throw new SQLException(String.format("Invalid qualifier %s.", tblName));
		}

		Table table = new Table();

		String cn = null;
		String sn = null;
		String tn = null;

		// With three parts the first must equal the catalog's own name ignoring case; then schema
		// and table must exist. For db.sales.orders cn is db, sn sales and tn orders; for
		// sales.orders only sn and tn are set and the Database stays unset.
		if (m.group(5) != null || m.group(3) != null) {
			if (m.group(5) != null) {
				cn = trimIdentifier(m.group(1));
				if (!jCatalog.getName().equalsIgnoreCase(cn)) {
					throw new SQLException(String.format("Invalid catalog name %s.", tblName));
				}
				sn = trimIdentifier(m.group(3));
				tn = trimIdentifier(m.group(5));
			} else {
				sn = trimIdentifier(m.group(1));
				tn = trimIdentifier(m.group(3));
			}

			// The Table keeps the caller's spelling of schema and table here, while the bare-name
			// branch below takes the spelling stored in the catalog.
			if (jCatalog.getSchema(sn) == null) {
				throw new SQLException(String.format("Invalid schema name %s.", tblName));
			} else if (jCatalog.getSchema(sn).getTable(tn) == null) {
				throw new SQLException(String.format("Invalid table name table %s.", tblName));
			}
			
			if( cn != null ) {
				table.setDatabase(new Database(cn));
			}
			table.setSchemaName(sn);
			table.setName(tn);
		} else if (m.group(1) != null) {
			JdbcTable<?> theJTable = null;
			tn = trimIdentifier(m.group(1));
			// A bare name is searched in every schema ignoring case; a second match in any schema
			// makes it ambiguous and raises SQLException, and no match raises it as well. Schema
			// and table name on the result come from the catalog entry found.
			for (JdbcSchema<?> jSchema : jCatalog.getSchemas()) {
				for (JdbcTable<?> jTable : jSchema.getTables()) {
					if (jTable.getName().equalsIgnoreCase(tn)) {
						if (theJTable == null) {
							theJTable = jTable;
						} else {
							throw new SQLException(String.format("Arbitrary table name '%s'.", tblName));
						}
					}
				}
			}

			if (theJTable == null) {
				throw new SQLException(String.format("Invalid table name table %s.", tblName));
			}
			table.setSchemaName(theJTable.getSchema().getName());
			table.setName(theJTable.getName());
		} else {
			throw new SQLException(String.format("Invalide table name %s.", tblName));
		}

		return table;
	}

	/**
	 * Trace all the referenced tables along all child FromItems of a
	 * PlainSelect, including SubSelect's.
	 * 
	 * @param ps
	 *            - PlainSelect.
	 * @return List of referenced Table as FromItem.
	 */
	public static List<Table> getRefTables(PlainSelect ps) {
		// Collects base tables depth first: the tables of ps's own FROM and joins in order, with
		// each sub-select's tables inserted at its position. A sub-select body must be a
		// PlainSelect, and FROM items that are neither Table nor SubSelect are skipped.
		List<Table> tables = new ArrayList<Table>();

		for (FromItem fi : getChildFromItems(ps)) {
			if (fi instanceof Table) {
				tables.add((Table) fi);
			} else if (fi instanceof SubSelect) {
				tables.addAll(getRefTables((PlainSelect) ((SubSelect) fi).getSelectBody()));
			}
		}

		return tables;
	}

	/**
	 * Collect table names of columns referred in an expression. The intent is
	 * to build a TreeSet<String> to keep tables' original name in
	 * case-insensitive order.
	 * 
	 * @param expr
	 *            - Expression.
	 * @return TreeSet that collects tables' original name referred in
	 *         the Expression in case-insensitive order.
	 * @throws SQLException
	 */
	public static TreeSet<String> getRefColumnTableNames(Expression expr) throws SQLException {
		// Gathers the table qualifiers of the referenced columns, which may be aliases such as t0,
		// into a case-insensitive set; the first spelling seen is kept, so t0 followed by T0
		// yields just t0, and unqualified columns are skipped.
		TreeSet<String> tns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		for (Column c : getRefColumns(expr)) {
			if (c.getTable() != null && c.getTable().getName() != null) {
				tns.add(c.getTable().getName());
			}
		}

		return tns;
	}

	/**
	 * Retrieve all Columns involved in a SELECT statement.
	 * 
	 * @param ps
	 *            - PlainSelect
	 * @return List of all Columns involved in the SELECT statement.
	 * @throws SQLException
	 */
	public static List<Column> getRefColumns(PlainSelect ps) throws SQLException {
		// The anonymous visitor records every Column node it is handed; the overrides below choose
		// which Function arguments are entered and do nothing for sub-selects and ORDER BY
		// elements, so columns used only there are not returned. A column referenced twice appears
		// twice.
		final List<Column> cols = new ArrayList<Column>();

		ps.accept(new SelectParser.Visitor() {

			@Override
			public void visit(Column column) {
				cols.add(column);
			}

			@Override
			public void visit(Function f) {
				String fn = f.getName().toUpperCase();

				List<Expression> params = f.getParameters() == null ? new ArrayList<Expression>()
						: f.getParameters().getExpressions();

				Expression firstParam = params.size() > 0 ? params.get(0) : null;
				Expression secondParam = params.size() > 1 ? params.get(1) : null;
				Expression thirdParam = params.size() > 2 ? params.get(2) : null;

				// For TIMESTAMPADD and TIMESTAMPDIFF only the second and third arguments are
				// scanned, so the first argument is never reported as a column; such a call must
				// have at least three arguments.
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {
					secondParam.accept(this);
					thirdParam.accept(this);
				} else if (fn.equals("CONVERT")) {
					/*
					 * For function CONVERT, don't scan second parameter, which
					 * is a data type, i.e. CONVERT(lastname, VARCHAR) means
					 * lastname is converted to string.
					 */
					firstParam.accept(this);
				} else {
					// Every other function has all of its arguments scanned in order.
					for (Expression e : params) {
						e.accept(this);
					}
				}
			}

			// Empty body: nothing inside a sub-select is collected.
			@Override
			public void visit(SubSelect subSelect) {
			}

			// Empty body: ORDER BY expressions are not collected.
			@Override
			public void visit(OrderByElement orderBy) {
			}
		});

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "getRefColumns", ps, cols));
		}

		return cols;
	}

	/**
	 * Retrieve all Columns involved in a SQL expression.
	 * 
	 * @param expr
	 *            - Expression
	 * @return List of all Columns involved in the SQL expression.
	 * @throws SQLException
	 */
	public static List<Column> getRefColumns(Expression expr) throws SQLException {
		// Same collection rules as the PlainSelect overload, applied to one expression tree such
		// as a WHERE predicate or a single select item; e.g. t0.a + ROUND(t1.b, 2) yields t0.a and
		// t1.b.
		final List<Column> cols = new ArrayList<Column>();

		expr.accept(new SelectParser.Visitor() {

			@Override
			public void visit(Column column) {
				cols.add(column);
			}

			@Override
			public void visit(Function f) {
				String fn = f.getName().toUpperCase();

				List<Expression> params = f.getParameters() == null ? new ArrayList<Expression>()
						: f.getParameters().getExpressions();

				Expression firstParam = params.size() > 0 ? params.get(0) : null;
				Expression secondParam = params.size() > 1 ? params.get(1) : null;
				Expression thirdParam = params.size() > 2 ? params.get(2) : null;

				// Function arguments follow the same skipping rules as in the PlainSelect
				// overload, including the argument-count needs of TIMESTAMPADD, TIMESTAMPDIFF and
				// CONVERT.
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {
					secondParam.accept(this);
					thirdParam.accept(this);
				} else if (fn.equals("CONVERT")) {
					/*
					 * For function CONVERT, don't scan second parameter, which
					 * is a data type, i.e. CONVERT(lastname, VARCHAR) means
					 * lastname is converted to string.
					 */
					firstParam.accept(this);
				} else {
					for (Expression e : params) {
						e.accept(this);
					}
				}
			}

			@Override
			public void visit(SubSelect subSelect) {
			}

		});

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "getRefColumns", expr, cols));
		}

		return cols;
	}

	/**
	 * Get expressions from an ItemsList. The retrieved expression is just for
	 * returning class references.
	 * 
	 * @param items
	 *            - ItemsList.
	 * @return List of Expression included in the given ItemsList.
	 */
	public static List<Expression> getExpressions(ItemsList items) {
		// Copies the members of an ExpressionList into a new list, separate from the ItemsList, so
		// replacing entries in it changes nothing until a new ExpressionList is built from it. A
		// sub-select or multi-row list throws RuntimeException.
		final List<Expression> exprList = new ArrayList<Expression>();

		items.accept(new ItemsListVisitor() {

			@Override
			public void visit(SubSelect paramSubSelect) {
				throw new RuntimeException("never - SelectParser will throw exception before reaching here.");
			}

			@Override
			public void visit(ExpressionList paramExpressionList) {
				for (Expression expr : paramExpressionList.getExpressions()) {
					exprList.add(expr);
				}
			}

			@Override
			public void visit(MultiExpressionList paramMultiExpressionList) {
				throw new RuntimeException("never - SelectParser will throw exception before reaching here.");
			}

		});

		return exprList;
	}

	/**
	 * Rewrite/reconstruct an SQL expression by applying IExpressionRewriter to
	 * the expression and its sub-expressions.
	 * 
	 * @param rewriter
	 *            - IExpressionRewriter
	 * @param expr
	 *            - Expression
	 * @return A rewritten Expression.
	 * @throws SQLException
	 */
	public static Expression rewriteExpression(IExpressionRewriter rewriter, Expression expr) throws SQLException {
		// Walks the tree top down and changes it in place: Columns and Functions are handed to the
		// rewriter, and each child slot is refilled through rewriteChildExpression, which may wrap
		// the new child in parentheses. Literals and JDBC parameters are left alone, and the
		// returned node must replace expr because the rewriter can swap a Column for a different
		// node.
		if (expr == null) {
			return null;
		} else if (expr instanceof NullValue) {
			// do nothing
		} else if (expr instanceof LongValue) {
			// do nothing
		} else if (expr instanceof DoubleValue) {
			// do nothing
		} else if (expr instanceof DateValue) {
			// do nothing
		} else if (expr instanceof TimeValue) {
			// do nothing
		} else if (expr instanceof TimestampValue) {
			// do nothing
		} else if (expr instanceof StringValue) {
			// do nothing
		} else if (expr instanceof Column) {
			// The rewriter's result replaces the Column outright and may be any Expression.
			expr = rewriter.rewrite(expr);
		} else if (expr instanceof Function) {
			Function f = (Function) expr;
			// The rewriter must return a Function for a Function input, because the result is cast
			// back before its arguments are rewritten in place through params.set.
			f = (Function) rewriter.rewrite(f);
			if (f.getParameters() != null) {
				String fn = f.getName().toUpperCase();
				List<Expression> params = f.getParameters().getExpressions();
				
				// Argument slots mirror getRefColumns: TIMESTAMPADD and TIMESTAMPDIFF rewrite only
				// arguments 1 and 2 and CONVERT only argument 0, so CONVERT's data type argument
				// never reaches the rewriter.
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {					
					params.set(1, rewriteChildExpression(rewriter, params.get(1), Precedence.UNDEFINED));
					params.set(2, rewriteChildExpression(rewriter, params.get(2), Precedence.UNDEFINED));					
				} else if (fn.equals("CONVERT")) {
					//Don't process datatype for CONVERT
					params.set(0, rewriteChildExpression(rewriter, params.get(0), Precedence.UNDEFINED));
				} else {
					for (int i = 0; i < params.size(); i++) {
						params.set(i, rewriteChildExpression(rewriter, params.get(i), Precedence.UNDEFINED));						
					}
				}
			}
		} else if (expr instanceof CastExpression) {
			CastExpression castExpr = (CastExpression) expr;
			castExpr.setLeftExpression(
					rewriteChildExpression(rewriter, castExpr.getLeftExpression(), Precedence.UNDEFINED));
		} else if (expr instanceof SignedExpression) {
			SignedExpression signedExpr = (SignedExpression) expr;
			Expression tmp = rewriteChildExpression(rewriter, signedExpr.getExpression(), Precedence.UNDEFINED);
			// A rewritten binary or signed child is wrapped here because rewriteChildExpression
			// under UNDEFINED would leave it bare; without this, -x with x rewritten to a + b
			// would print as -a + b and negate only a.
			if (tmp instanceof BinaryExpression || tmp instanceof SignedExpression) {
				signedExpr.setExpression(new Parenthesis(tmp));
			} else {
				signedExpr.setExpression(tmp);
			}
		} else if (expr instanceof Parenthesis) {
			Parenthesis par = (Parenthesis) expr;
			par.setExpression(rewriteChildExpression(rewriter, par.getExpression(), Precedence.UNDEFINED));
		} else if (expr instanceof Addition || expr instanceof Subtraction || expr instanceof Concat) {
			// Operands of +, - and || are checked against ADDITION, so a looser child is wrapped:
			// in c * b with c rewritten to a + b the sum stays bare under * only if its constant
			// is declared earlier, and a sum (SIGN) under ADDITION is kept bare.
			BinaryExpression biExpr = (BinaryExpression) expr;
			biExpr.setLeftExpression(
					rewriteChildExpression(rewriter, biExpr.getLeftExpression(), Precedence.ADDITION));
			biExpr.setRightExpression(
					rewriteChildExpression(rewriter, biExpr.getRightExpression(), Precedence.ADDITION));
		} else if (expr instanceof Multiplication || expr instanceof Division || expr instanceof Modulo) {
			// Operands of *, / and % are checked against MULTIPLICATION by declaration order, so
			// an equal or later constant is wrapped: a * b * c rebuilt here prints as (a * b) * c,
			// and a sum operand such as c + d becomes (c + d).
			BinaryExpression biExpr = (BinaryExpression) expr;
			biExpr.setLeftExpression(
					rewriteChildExpression(rewriter, biExpr.getLeftExpression(), Precedence.MULTIPLICATION));
			biExpr.setRightExpression(
					rewriteChildExpression(rewriter, biExpr.getRightExpression(), Precedence.MULTIPLICATION));
		} else if (expr instanceof EqualsTo || expr instanceof NotEqualsTo || expr instanceof GreaterThan
				|| expr instanceof GreaterThanEquals || expr instanceof MinorThan || expr instanceof MinorThanEquals) {
			// Comparisons check children against COMPARISON: arithmetic children, declared
			// earlier, stay bare, while an AND or OR child is wrapped.
			OldOracleJoinBinaryExpression biExpr = (OldOracleJoinBinaryExpression) expr;
			biExpr.setLeftExpression(
					rewriteChildExpression(rewriter, biExpr.getLeftExpression(), Precedence.COMPARISON));
			biExpr.setRightExpression(
					rewriteChildExpression(rewriter, biExpr.getRightExpression(), Precedence.COMPARISON));
		} else if (expr instanceof AndExpression) {
			AndExpression andExpr = (AndExpression) expr;
			// Under AND, comparisons stay bare but a nested AND or an OR child is parenthesized,
			// since neither is declared before AND.
			andExpr.setLeftExpression(rewriteChildExpression(rewriter, andExpr.getLeftExpression(), Precedence.AND));
			andExpr.setRightExpression(rewriteChildExpression(rewriter, andExpr.getRightExpression(), Precedence.AND));
		} else if (expr instanceof OrExpression) {
			OrExpression orExpr = (OrExpression) expr;
			// Under OR, an AND child stays bare and a nested OR is wrapped, so a OR b OR c rebuilt
			// here prints as (a OR b) OR c.
			orExpr.setLeftExpression(rewriteChildExpression(rewriter, orExpr.getLeftExpression(), Precedence.OR));
			orExpr.setRightExpression(rewriteChildExpression(rewriter, orExpr.getRightExpression(), Precedence.OR));
		} else if (expr instanceof Between) {
			// BETWEEN, IN, IS NULL and CASE parts use UNDEFINED, under which only a child whose
			// own precedence is UNDEFINED gets parentheses.
			Between btw = (Between) expr;
			btw.setLeftExpression(
					rewriteChildExpression(rewriter, btw.getLeftExpression(), Precedence.UNDEFINED));
			btw.setBetweenExpressionStart(
					rewriteChildExpression(rewriter, btw.getBetweenExpressionStart(), Precedence.UNDEFINED));
			btw.setBetweenExpressionEnd(
					rewriteChildExpression(rewriter, btw.getBetweenExpressionEnd(), Precedence.UNDEFINED));
		} else if (expr instanceof InExpression) {
			InExpression in = (InExpression) expr;
			// An IN has either a left expression or a left items list; for the list form element 0
			// of the ExpressionList is rewritten and stored back with set.
			if (in.getLeftExpression() != null) {
				in.setLeftExpression(rewriteChildExpression(rewriter, in.getLeftExpression(), Precedence.UNDEFINED));
			} else {
				Expression tmp = ((ExpressionList) in.getLeftItemsList()).getExpressions().get(0);
				tmp = rewriteChildExpression(rewriter, tmp, Precedence.UNDEFINED);
				((ExpressionList) in.getLeftItemsList()).getExpressions().set(0, tmp);
			}

			// getExpressions returns a separate list, so the rewritten values take effect only by
			// installing a new ExpressionList.
			List<Expression> l = getExpressions(in.getRightItemsList());
			for (int i = 0; i < l.size(); i++) {
				l.set(i, rewriteChildExpression(rewriter, l.get(i), Precedence.UNDEFINED));
			}
			in.setRightItemsList(new ExpressionList(l));
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression isNull = (IsNullExpression) expr;
			isNull.setLeftExpression(
					rewriteChildExpression(rewriter, isNull.getLeftExpression(), Precedence.UNDEFINED));
		} else if (expr instanceof CaseExpression) {
			CaseExpression caseExpr = (CaseExpression) expr;
			// The switch value and ELSE are optional and skipped when null; every WHEN entry must
			// be a WhenClause.
			if (caseExpr.getSwitchExpression() != null) {
				caseExpr.setSwitchExpression(rewriteChildExpression(rewriter, caseExpr.getSwitchExpression(),
						Precedence.UNDEFINED));
			}
			for (Expression e : caseExpr.getWhenClauses()) {
				WhenClause wc = (WhenClause) e;
				wc.setWhenExpression(
						rewriteChildExpression(rewriter, wc.getWhenExpression(), Precedence.UNDEFINED));
				wc.setThenExpression(
						rewriteChildExpression(rewriter, wc.getThenExpression(), Precedence.UNDEFINED));
			}
			if (caseExpr.getElseExpression() != null) {
				caseExpr.setElseExpression(rewriteChildExpression(rewriter, caseExpr.getElseExpression(),
						Precedence.UNDEFINED));
			}
		} else if (expr instanceof JdbcParameter) {
			// Nothing to do
		} else {
			// Unlisted node types, for example LIKE, raise SQLException rather than passing
			// through unchanged.
			throw new SQLException(unsupportedSqlString(expr));
		}

		return expr;
	}

	/**
	 * Rewrite a child expression when parent expression is rewritten. The
	 * strategy is to keep the child expression unchanged if its Precedence is
	 * declared before the parent's Precedence; otherwise the child expression
	 * is encapsulated with parenthesis.
	 * 
	 * @param rewriter
	 *            - IExpressionRewriter
	 * @param childExpr
	 *            - Child expression.
	 * @param parentPrecedence
	 *            - Precedence of the parent expression.
	 * @return A rewritten child expression.
	 * @throws SQLException
	 */
	private static Expression rewriteChildExpression(IExpressionRewriter rewriter, Expression childExpr,
			Precedence parentPrecedence) throws SQLException {
		// The rewriter sees the child first and the recursive walk then covers whatever it
		// returned, so a child that is still a Column after the first call reaches the rewriter a
		// second time inside rewriteExpression. The child stays bare only if its Precedence
		// constant is declared before the parent's; compareTo goes by enum order, not by level.
		childExpr = rewriter.rewrite(childExpr);
		childExpr = rewriteExpression(rewriter, childExpr);
		return getPrecedence(childExpr).compareTo(parentPrecedence) < 0 ? childExpr : new Parenthesis(childExpr);
	}

	/**
	 * Split SQL predicate expression to a list of predicates. The function is
	 * to split by AND, or, for OR expression added with leading NOT, to split
	 * by OR. For example, ( predicate01 AND predicate02 ) will be split to two
	 * predicates predicate01 and predicate02.
	 * 
	 * @param expr
	 *            - SQL predicate Expression.
	 * @return List of split predicates.
	 * @throws SQLException
	 */
	public static List<Expression> splitPredicates(Expression expr) throws SQLException {
		// Public entry point: starts with no outer NOT and logs the resulting list at TRACE.
		List<Expression> ret = splitPredicates(expr, false);

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "splitPredicates", expr, ret));
		}

		return ret;
	}

	/**
	 * Split SQL predicate expression to a list of predicates. The function is
	 * to split by AND, or, for OR expression added with leading NOT, to split
	 * by OR.
	 * 
	 * @param expr
	 *            - SQL predicate Expression.
	 * @param leadingNot
	 *            - True if SQL expression is prefixed by NOT or the expression
	 *            is a sub tree of a predicate which is negated by a parent
	 *            expression.
	 * @return List of split predicates.
	 * @throws SQLException
	 */
	private static List<Expression> splitPredicates(Expression expr, boolean leadingNot) throws SQLException {
		// Flattens a predicate into conjuncts. A NOT on a parenthesis flips leadingNot; without
		// NOT an AND is split into its sides, and under NOT an OR is split instead, since NOT (a
		// OR b) equals NOT a AND NOT b. Example: NOT (a = 1 OR b = 2) gives [NOT a = 1, NOT b =
		// 2]; leaves go to addPredicate.
		List<Expression> predicates = new ArrayList<Expression>();

		if (expr instanceof Parenthesis) {
			Parenthesis pareExpr = (Parenthesis) expr;

			// Exclusive or of the inherited NOT and this parenthesis' own NOT: two NOTs cancel and
			// a single one remains.
			leadingNot = leadingNot && !pareExpr.isNot() || !leadingNot && pareExpr.isNot();

			Expression innerExpr = pareExpr.getExpression();

			// Nested parentheses pass the combined flag down, so ((a AND b)) splits the same way
			// as (a AND b).
			if (innerExpr instanceof Parenthesis) {
				predicates.addAll(splitPredicates(innerExpr, leadingNot));
			} else if (innerExpr instanceof AndExpression && !leadingNot) {
				AndExpression andExpr = (AndExpression) innerExpr;
				predicates.addAll(splitPredicates(andExpr.getLeftExpression(), leadingNot));
				predicates.addAll(splitPredicates(andExpr.getRightExpression(), leadingNot));
			} else if (innerExpr instanceof OrExpression && leadingNot) {
				OrExpression orExpr = (OrExpression) innerExpr;
				predicates.addAll(splitPredicates(orExpr.getLeftExpression(), leadingNot));
				predicates.addAll(splitPredicates(orExpr.getRightExpression(), leadingNot));
			} else {
				// Anything else under the parenthesis, including an OR that is not negated, goes
				// to addPredicate as one predicate.
				addPredicate(innerExpr, leadingNot, predicates);
			}
		} else if (expr instanceof AndExpression) {
			AndExpression andExpr = (AndExpression) expr;
			predicates.addAll(splitPredicates(andExpr.getLeftExpression(), leadingNot));
			predicates.addAll(splitPredicates(andExpr.getRightExpression(), leadingNot));
		} else {
			addPredicate(expr, leadingNot, predicates);
		}

		return predicates;
	}

	/**
	 * Add SQL predicate to predicates.
	 * 
	 * @param expr
	 *            - SQL predicate.
	 * @param leadingNot
	 *            - True if the predicate is negated by a parent expression.
	 * @param predicates
	 *            - List of Expression to be appended to.
	 * @throws SQLException
	 */
	private static void addPredicate(Expression expr, boolean leadingNot, List<Expression> predicates)
			throws SQLException {
		// Functions typed BOOLEAN, such as CONTAINS, are added unchanged; getJdbcDataType looks
		// the name up in fhMap, so an unknown function raises SQLException here.
		if (expr instanceof Function && getJdbcDataType(expr).getType() == Types.BOOLEAN) {
			predicates.add(expr);
		} else if (expr instanceof OldOracleJoinBinaryExpression) {
			// Comparisons become a new node of the same operator with cloned operands, and NOT is
			// set when exactly one of the inherited NOT and the node's own NOT applies; the source
			// node itself is not touched.
			OldOracleJoinBinaryExpression orig = (OldOracleJoinBinaryExpression) expr;
			OldOracleJoinBinaryExpression copy = null;

			if (orig instanceof EqualsTo) {
				copy = new EqualsTo();
			} else if (orig instanceof GreaterThan) {
				copy = new GreaterThan();
			} else if (orig instanceof GreaterThanEquals) {
				copy = new GreaterThanEquals();
			} else if (orig instanceof MinorThan) {
				copy = new MinorThan();
			} else if (orig instanceof MinorThanEquals) {
				copy = new MinorThanEquals();
			} else if (orig instanceof NotEqualsTo) {
				copy = new NotEqualsTo();
			} else {
				throw new RuntimeException(String.format("Unexpected predicate %s.", expr));
			}

			copy.setLeftExpression(clone(orig.getLeftExpression()));
			copy.setRightExpression(clone(orig.getRightExpression()));
			if (leadingNot && !orig.isNot() || !leadingNot && orig.isNot()) {
				copy.setNot();
			}

			predicates.add(copy);
		} else if (expr instanceof Between) {
			Between btw = (Between) expr;
			// BETWEEN, IN and IS NULL are changed in place by flipping their own NOT flag, so NOT
			// (x BETWEEN 1 AND 5) becomes x NOT BETWEEN 1 AND 5 and the caller's tree changes as
			// well.
			if (leadingNot) {
				btw.setNot(!btw.isNot());
			}
			predicates.add(btw);
		} else if (expr instanceof InExpression) {
			InExpression in = (InExpression) expr;
			if (leadingNot) {
				in.setNot(!in.isNot());
			}
			predicates.add(in);
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression isNull = (IsNullExpression) expr;
			if (leadingNot) {
				isNull.setNot(!isNull.isNot());
			}
			predicates.add(isNull);
		} else if (expr instanceof OrExpression) {
			OrExpression orExpr = (OrExpression) expr;

			// An OR that stays whole is wrapped in a new OrExpression over the same operands; only
			// the NOT flag can differ, and the operands are shared, not cloned.
			OrExpression copy = new OrExpression(orExpr.getLeftExpression(), orExpr.getRightExpression());
			if (leadingNot && !orExpr.isNot() || !leadingNot && orExpr.isNot()) {
				copy.setNot();
			}

			predicates.add(copy);
		} else if (expr instanceof Parenthesis) {
			Parenthesis pareExpr = (Parenthesis) expr;

			// A parenthesis reaching here is rebuilt around the same inner expression with the
			// combined NOT.
			Parenthesis copy = new Parenthesis();
			copy.setExpression(pareExpr.getExpression());
			if (leadingNot && !pareExpr.isNot() || !leadingNot && pareExpr.isNot()) {
				copy.setNot();
			}

			predicates.add(copy);
		} else {
			// Any other node, such as LIKE or a bare column, is rejected with an unchecked
			// RuntimeException rather than SQLException.
			throw new RuntimeException(String.format("Unexpected predicate %s.", expr));
		}
	}

	/**
	 * Concatenate Predicates to one Expression.
	 * 
	 * @param predicates
	 *            - List of Predicate.
	 * @return Concatenated Expression.
	 */
	public static Expression concatPredicates(List<Expression> predicates) {
		// Joins conjuncts into a left-deep AND chain: [p1, p2, p3] becomes (p1 AND p2) AND p3. An
		// OrExpression element is wrapped in parentheses first so the AND cannot bind into it;
		// null or an empty list gives null, and a single element is returned as is, without that
		// wrapping.
		Expression ret = null;

		if (predicates == null || predicates.size() == 0) {
			ret = null;
		} else if (predicates.size() == 1) {
			ret = predicates.get(0);
		} else {
			Expression left = predicates.get(0);
			if (left instanceof OrExpression) {
				left = new Parenthesis(left);
			}
			Expression right = predicates.get(1);
			if (right instanceof OrExpression) {
				right = new Parenthesis(right);
			}
			ret = new AndExpression(left, right);

			for (int i = 2; i < predicates.size(); i++) {
				right = predicates.get(i);

				if (right instanceof OrExpression) {
					right = new Parenthesis(right);
				}

				ret = new AndExpression(ret, right);
			}
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "concatPredicates",
					predicates, ret));
		}

		return ret;
	}

	/**
	 * Retrieve the max sequence of SelectItem alias like c###, ### is 0 to 9;
	 * caseinsensitive.
	 * 
	 * @param plainSelect
	 *            - PlainSelect.
	 * @param seq
	 *            - Current c sequence.
	 * @return - Max sequence of SelectItem.
	 */
	public static int getColumnSeq(PlainSelect plainSelect, int seq) {
		// Scans this level's select list for names of the letter c followed by digits, taking the
		// alias when present or else an unaliased column's name, then recurses into sub-selects
		// among FROM and join items. Returns the largest number found, or seq if that is larger;
		// e.g. seq 2 with aliases c0, c7 and x returns 7.
		int ret = seq;

		for (SelectItem si : plainSelect.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				SelectExpressionItem sei = (SelectExpressionItem) si;
				String aliasName = null;
				if (sei.getAlias() != null) {
					aliasName = sei.getAlias().getName();
				} else if (sei.getExpression() instanceof Column) {
					aliasName = ((Column) sei.getExpression()).getColumnName();
				} else {
					continue;
				}

				if (aliasName != null) {
					Matcher m = COLUMN_SEQ_P.matcher(aliasName);
					if (m.matches()) {
						ret = Math.max(ret, Integer.parseInt(m.group(2)));
					}
				}
			}
		}

		for (FromItem fromItem : getChildFromItems(plainSelect)) {
			if (fromItem instanceof SubSelect) {
				// Passing ret down lets the nested call start from the maximum so far, and
				// Math.max keeps the result from ever going below it.
				ret = Math.max(ret, getColumnSeq((PlainSelect) ((SubSelect) fromItem).getSelectBody(), ret));
			}
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", SQLUtils.class.getSimpleName(), "getColumnSeq",
					plainSelect, seq, ret));
		}

		return ret;
	}

	/**
	 * Retrieve the max sequence of SubSelect or Table alias like t# or t##, ##
	 * is 0 to 9; case insensitive.
	 * 
	 * @param plainSelect
	 *            - PlainSelect.
	 * @param seq
	 *            - Current t sequence.
	 * @return - Max sequence.
	 */
	public static int getTableSeq(PlainSelect plainSelect, int seq) throws SQLException {
		// Same idea for t-numbered FROM and join items: a SubSelect counts by its alias, a Table
		// by its alias or, when unaliased, by its own name, so a table really called t5 counts as
		// 5. Sub-selects are searched recursively and any other FromItem kind raises SQLException.
		int ret = seq;

		for (FromItem fromItem : getChildFromItems(plainSelect)) {
			String aliasName = null;
			if (fromItem instanceof SubSelect) {
				if (fromItem.getAlias() != null) {
					aliasName = fromItem.getAlias().getName();
				}
			} else if (fromItem instanceof Table) {
				if (fromItem.getAlias() != null) {
					aliasName = fromItem.getAlias().getName();
				} else {
					aliasName = ((Table) fromItem).getName();
				}
			} else {
				throw new SQLException(unsupportedSqlString(fromItem));
			}

			if (aliasName != null) {
				Matcher m = TABLE_SEQ_P.matcher(aliasName);
				if (m.matches()) {
					ret = Math.max(ret, Integer.parseInt(m.group(2)));
				}
			}

			if (fromItem instanceof SubSelect) {
				ret = Math.max(ret, getTableSeq((PlainSelect) ((SubSelect) fromItem).getSelectBody(), ret));
			}
		}
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", SQLUtils.class.getSimpleName(), "getSubSelectSeq",
					plainSelect, seq, ret));
		}

		return ret;
	}

	/**
	 * Retrieve JDBC data type of an SQL expression.
	 * 
	 * @param expr
	 *            - Expression.
	 * @return - Data type of the Expression.
	 */
	public static JdbcDataType getJdbcDataType(Expression expr) throws SQLException {
		// Infers a result type bottom up: literals map to fixed java.sql.Types, columns and JDBC
		// parameters return the type they carry, functions ask their FunctionHelper, and CAST
		// parses its target type. Null, a NULL literal and any node class not matched here give
		// null.
		JdbcDataType ret = null;

		if (expr == null) {
			return null;
		} else if (expr instanceof NullValue) {
			ret = null;
		} else if (expr instanceof Column) {
			ret = ((Column) expr).getJdbcDataType();
		} else if (expr instanceof LongValue) {
			ret = JdbcDataType.createDataType(Types.BIGINT);
		} else if (expr instanceof DoubleValue) {
			ret = JdbcDataType.createDataType(Types.DOUBLE);
		} else if (expr instanceof DateValue) {
			ret = JdbcDataType.createDataType(Types.DATE);
		} else if (expr instanceof TimestampValue) {
			ret = JdbcDataType.createDataType(Types.TIMESTAMP);
		} else if (expr instanceof StringValue) {
			ret = JdbcDataType.createDataType(Types.VARCHAR);
		} else if (expr instanceof SignedExpression) {
			ret = getJdbcDataType(((SignedExpression) expr).getExpression());
		} else if (expr instanceof Parenthesis) {
			ret = getJdbcDataType(((Parenthesis) expr).getExpression());
		} else if (expr instanceof Function) {
			Function f = (Function) expr;
			String fn = f.getName().toUpperCase();

			// Lookup uses the upper-cased name, so a function missing from fhMap fails here with
			// SQLException instead of yielding null; a function with no parameter list is given an
			// empty list.
			FunctionHelper helper = fhMap.get(fn);
			if (helper == null) {
				throw new SQLException(String.format("Function %s is not supported.", fn));
			}

			ret = helper.getReturnType(
					f.getParameters() == null ? new ArrayList<Expression>() : f.getParameters().getExpressions());
		} else if (expr instanceof CastExpression) {
			ret = JdbcDataType.parse(((CastExpression) expr).getType().toString());
		} else if (expr instanceof Addition || expr instanceof Subtraction || expr instanceof Multiplication
				|| expr instanceof Division || expr instanceof Modulo) {
			// Arithmetic typing takes the first rule that applies, in this order: any national
			// string, any string, DOUBLE or FLOAT, REAL, NUMERIC or DECIMAL, BIGINT, INTEGER, else
			// SMALLINT. Both operands must have a type; a NULL literal operand yields null and the
			// getType call then fails.
			BinaryExpression biExpr = (BinaryExpression) expr;

			JdbcDataType lDataType = getJdbcDataType(biExpr.getLeftExpression());
			JdbcDataType rDataType = getJdbcDataType(biExpr.getRightExpression());
			int lt = lDataType.getType();
			int rt = rDataType.getType();

			if (lt == java.sql.Types.NCHAR || lt == java.sql.Types.NVARCHAR || rt == java.sql.Types.NCHAR
					|| rt == java.sql.Types.NVARCHAR) {
				ret = JdbcDataType.createDataType(java.sql.Types.NVARCHAR);
			} else if (lt == java.sql.Types.CHAR || lt == java.sql.Types.VARCHAR || rt == java.sql.Types.CHAR
					|| rt == java.sql.Types.VARCHAR) {
				ret = JdbcDataType.createDataType(java.sql.Types.VARCHAR);
			} else if (lt == java.sql.Types.DOUBLE || rt == java.sql.Types.DOUBLE || lt == java.sql.Types.FLOAT
					|| rt == java.sql.Types.FLOAT) {
				ret = JdbcDataType.createDataType(java.sql.Types.DOUBLE);
			} else if (lt == java.sql.Types.REAL || rt == java.sql.Types.REAL) {
				ret = JdbcDataType.createDataType(java.sql.Types.REAL);
			} else if (lt == java.sql.Types.NUMERIC || lt == java.sql.Types.DECIMAL || rt == java.sql.Types.NUMERIC
					|| rt == java.sql.Types.DECIMAL) {
				// With a decimal operand, division always gives DOUBLE, so DECIMAL(10,2) / 3 is
				// DOUBLE.
				if (expr instanceof Division) {
					ret = JdbcDataType.createDataType(Types.DOUBLE);
				} else if (expr instanceof Multiplication) {
					// Multiplication adds precisions and scales: DECIMAL(10,2) * DECIMAL(8,3)
					// gives DECIMAL(18,5); a precision sum above 38, such as 20 + 20, returns
					// DOUBLE at once, skipping the trace log.
					int precision = lDataType.getPrecision() + rDataType.getPrecision();
					if (precision > 38)
						return JdbcDataType.createDataType(Types.DOUBLE);
					int scale = lDataType.getScale() + rDataType.getScale();
					ret = JdbcDataType.createDataType(Types.DECIMAL, precision, scale);
				} else {
					// Addition, subtraction and modulo keep the widest integer part and the widest
					// scale, counting non-decimal sides as 0: DECIMAL(10,2) + DECIMAL(8,3) gives
					// integer part max(8, 5) = 8 and scale 3, so DECIMAL(11,3), while
					// DECIMAL(10,2) + BIGINT stays DECIMAL(10,2). Precision is capped at 38.
					int beforeDecimal = Math.max(lt == java.sql.Types.NUMERIC || lt == java.sql.Types.DECIMAL
							? lDataType.getPrecision() - lDataType.getScale()
							: 0,
							rt == java.sql.Types.NUMERIC || rt == java.sql.Types.DECIMAL
									? rDataType.getPrecision() - rDataType.getScale()
									: 0);
					int scale = Math.max(
							lt == java.sql.Types.NUMERIC || lt == java.sql.Types.DECIMAL ? lDataType.getScale() : 0,
							rt == java.sql.Types.NUMERIC || rt == java.sql.Types.DECIMAL ? rDataType.getScale() : 0);
					ret = JdbcDataType.createDataType(Types.DECIMAL, Math.min(38, beforeDecimal + scale), scale);
				}
			} else if (lt == java.sql.Types.BIGINT || rt == java.sql.Types.BIGINT) {
				ret = JdbcDataType.createDataType(java.sql.Types.BIGINT);
			} else if (lt == java.sql.Types.INTEGER || rt == java.sql.Types.INTEGER) {
				ret = JdbcDataType.createDataType(java.sql.Types.INTEGER);
			} else {
				ret = JdbcDataType.createDataType(java.sql.Types.SMALLINT);
			}
		} else if (expr instanceof Concat) {
			// || yields NVARCHAR when either side is a national string and VARCHAR otherwise, even
			// for numeric operands; both sides must have a type.
			Concat concat = (Concat) expr;
			int lt = getJdbcDataType(concat.getLeftExpression()).getType();
			int rt = getJdbcDataType(concat.getRightExpression()).getType();
			if (lt == java.sql.Types.NCHAR || lt == java.sql.Types.NVARCHAR || rt == java.sql.Types.NCHAR
					|| rt == java.sql.Types.NVARCHAR) {
				ret = JdbcDataType.createDataType(java.sql.Types.NVARCHAR);
			} else {
				ret = JdbcDataType.createDataType(java.sql.Types.VARCHAR);
			}
		} else if (expr instanceof CaseExpression) {
			// The CASE type merges every THEN value and the ELSE through getCombinedDataType,
			// skipping NULL literals, so CASE WHEN c THEN 1 ELSE 2.5 END is DOUBLE and a CASE with
			// only NULL results is null.
			CaseExpression caseExpr = (CaseExpression) expr;

			for (Expression wc : caseExpr.getWhenClauses()) {
				Expression thenExpr = ((WhenClause) wc).getThenExpression();
				if (thenExpr != null && !(thenExpr instanceof NullValue))
					ret = getCombinedDataType(ret, getJdbcDataType(thenExpr));
			}
			if (caseExpr.getElseExpression() != null && !(caseExpr.getElseExpression() instanceof NullValue))
				ret = getCombinedDataType(ret, getJdbcDataType(caseExpr.getElseExpression()));
		} else if (expr instanceof JdbcParameter) {
			ret = ((JdbcParameter) expr).getDataType();
		}

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s) => %s", SQLUtils.class.getSimpleName(), "getJdbcDataType", expr, ret));
		}

		return ret;
	}

	/**
	 * Convert SQL '_' and '%' to RegExp, considering escape symbol.
	 * 
	 * @param filter
	 *            - SQL '_' and '%' wildcards.
	 * @param escapeChar
	 *            - Escape character in the filter.
	 * @param filterAsIdentifier
	 *            - Treat filter as an identifier.
	 * @return - Pattern of RegExp.
	 */
	public static Pattern getPattern(String filter, String escapeChar, boolean filterAsIdentifier) {
		// Turns an SQL LIKE filter into a case-insensitive regex: _ becomes ., % becomes .*, and
		// each literal run is quoted with \Q and \E so regex metacharacters in it match
		// themselves. A null or blank filter gives null, and the filter is trimmed first; e.g.
		// a_b% becomes \Qa\E.\Qb\E.*.
		Pattern ret = null;

		if (filter == null || filter.trim().length() == 0)
			return null;

		filter = filter.trim();

		if (filterAsIdentifier) {
			ret = Pattern.compile("\\Q" + filter + "\\E", Pattern.CASE_INSENSITIVE);
		}

		// An empty escape string is treated as no escape at all.
		escapeChar = escapeChar == null || escapeChar.length() == 0 ? null : escapeChar;

		StringBuilder regex = new StringBuilder();

		StringBuilder literal = new StringBuilder("\\Q");

		// With returnDelims set, _ and % come back as tokens of their own, so the text between
		// wildcards arrives as whole runs.
		StringTokenizer tk = new StringTokenizer(filter, "_%", true);

		String s = null;
		while (tk.hasMoreTokens()) {
			s = tk.nextToken();
			if (s.equals("_")) {
				regex.append(".");
				literal = new StringBuilder("\\Q");
			} else if (s.equals("%")) {
				regex.append(".*");
				literal = new StringBuilder("\\Q");
			} else if (escapeChar != null && s.endsWith(escapeChar)) {
				literal.append(s.substring(0, s.length() - 1));

				// afterEscape tells whether the wildcard about to be read is escaped. A wildcard
				// that is not escaped closes the literal and is emitted as a regex wildcard, and a
				// plain run closes it as text; either way the inner loop ends and the outer loop
				// resumes with the next token.
				boolean afterEscape = true;
				while (tk.hasMoreTokens()) {
					s = tk.nextToken();

					if (s.equals("_") || s.equals("%")) {
						if (afterEscape) {
							literal.append(s);
							afterEscape = false;
						} else {
							literal.append("\\E");
							regex.append(literal.toString());
							literal = new StringBuilder("\\Q");

							regex.append(s.equals("_") ? "." : ".*");
							break;
						}
					} else if (s.endsWith(escapeChar)) {
						literal.append(s.substring(0, s.length() - 1));
						afterEscape = true;
					} else {
						literal.append(s).append("\\E");
						regex.append(literal.toString());
						literal = new StringBuilder("\\Q");
						break;
					}
				}
			} else {
				literal.append(s).append("\\E");
				regex.append(literal.toString());
				literal = new StringBuilder("\\Q");
			}
		}

		ret = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s, %s, %s) => %s", SQLUtils.class.getSimpleName(), "getPattern", filter,
					escapeChar, filterAsIdentifier, ret));
		}

		return ret;
	}

	/**
	 * Rewrite rollup functions of a PlainSelect statement.
	 * 
	 * <br>
	 * Perform the transformation/mapping.<br>
	 * <br>
	 * Function name =&gt; SQL name.<br>
	 * [ TOTAL - SUM ]<br>
	 * [ COUNTD - COUNT(DISTINCT) ]<br>
	 * [ MINIMUM - MIN ]<br>
	 * [ MAXIMUM - MAX ]<br>
	 * [ AVERAGE - AVG ]<br>
	 * 
	 * @param ps
	 *            - PlainSelect.
	 */
	public static void rewriteRollupFunctions(PlainSelect ps) throws SQLException {
		// Renames alternate aggregate names in place throughout ps: TOTAL to SUM, MINIMUM to MIN,
		// MAXIMUM to MAX, AVERAGE to AVG, and COUNTD to COUNT with DISTINCT set, so COUNTD(x)
		// becomes COUNT(DISTINCT x). Names match in any case and are replaced in upper case.
		ps.accept(new SelectParser.Visitor() {

			@Override
			public void visit(Function f) {
				String n = f.getName().toUpperCase();

				if (n.equals("TOTAL")) {
					f.setName("SUM");
				} else if (n.equals("COUNTD")) {
					f.setName("COUNT");
					f.setDistinct(true);
				} else if (n.equals("MINIMUM")) {
					f.setName("MIN");
				} else if (n.equals("MAXIMUM")) {
					f.setName("MAX");
				} else if (n.equals("AVERAGE")) {
					f.setName("AVG");
				}

				// Arguments are visited after the rename, so ROUND(TOTAL(x), 2) has its inner
				// TOTAL renamed as well.
				if (f.getParameters() != null) {
					f.getParameters().accept(this);
				}
			}
		});
	}

	/**
	 * Check if a PlainSelect only refer to dual table in session schema. Such
	 * SELECT statement is for scalar value like functions, e.g. CURRENT_DATE.
	 * 
	 * @param ps
	 *            - PlainSelect.
	 * @return True if the PlainSelect only refer to dual table in session
	 *         schema.
	 */
	public static boolean refDualTableOnly(PlainSelect ps) {
		// True when every referenced table, sub-selects included, is SESSION.DUAL ignoring case,
		// and also when there are no tables at all; a DUAL without a schema name gives false.
		for (Table tbl : getRefTables(ps)) {
			if ("SESSION".equalsIgnoreCase(tbl.getSchemaName()) && "DUAL".equalsIgnoreCase(tbl.getName())) {
				continue;
			}
			return false;
		}

		return true;
	}

	/**
	 * Is summary Expression.
	 * 
	 * @param expr
	 *            - Expression.
	 * @return True if the Expression is summary; otherwise, false.
	 */
	public static boolean isSummary(Expression expr) {
		// The StringBuilder serves as a flag the anonymous visitor can set, since a local boolean
		// could not be assigned from inside it. Aggregate arguments are not searched further,
		// other functions' arguments are, so ROUND(SUM(x), 2) counts as a summary.
		final StringBuilder sb = new StringBuilder();

		expr.accept(new SelectParser.Visitor() {

			@Override
			public void visit(Function f) {
				String n = f.getName().toUpperCase();
				if (SUMMARY_FUNCTIONS.contains(n)) {
					sb.append(1);
				} else if (f.getParameters() != null) {
					f.getParameters().accept(this);
				}
			}
		});

		return sb.length() > 0;
	}

	/**
	 * Check if an expression should be removed or not when SQL statement
	 * referring link table as subquery.
	 * 
	 * @param ps
	 *            - Super SQL PlainSelect.
	 * @param expr
	 *            - Expression from sub-select referring link table.
	 * @param linkColumnName
	 *            - Column name of link table.
	 * @return True if there's no column referred as a link column, otherwise,
	 *         false.
	 * @throws SQLException
	 */
	public static boolean isDummyPredicate(PlainSelect ps, Expression expr, String linkColumnName) throws SQLException {
		// Null is never a dummy. Otherwise the result is true only when every column the
		// expression references resolves to the link column, so a predicate with no columns at
		// all, such as 1 = 1, also counts as dummy.
		if (expr == null)
			return false;

		for (Column col : getRefColumns(expr)) {
			if (!isLinkColumn(ps, col, linkColumnName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if column is a link column to link table.
	 * 
	 * @param ps
	 *            - Super SQL PlainSelect.
	 * @param col
	 *            - Dummy predicate column.
	 * @param linkColumnName
	 *            - Column name of link table.
	 * @return True if the Column is referred as a link column, otherwise, false.
	 * @throws SQLException
	 */
	public static boolean isLinkColumn(PlainSelect ps, Column col, String linkColumnName) throws SQLException {
		// Resolves a qualified column through the FROM and join items of ps by alias; every such
		// item must carry an alias, and the last one with a matching alias wins. A Table match
		// compares the column name with linkColumnName ignoring case; a SubSelect match follows
		// the select item whose alias equals the column name down into that sub-select.
		if (col.getTable() == null || col.getTable().getName() == null) {
			throw new SQLException(String.format("Column %s is not qualified with table name.", col));
		} else {
			FromItem tbl = null;
			for (FromItem fi : getChildFromItems(ps)) {
				if (fi.getAlias().getName().equalsIgnoreCase(col.getTable().getName())) {
					tbl = fi;
				}
			}

			if (tbl == null) {
				throw new SQLException(String.format("Invalid table name of column %s.", col));
			} else if (tbl instanceof Table) {
				return col.getColumnName().equalsIgnoreCase(linkColumnName);
			} else if (tbl instanceof SubSelect) {
				PlainSelect sps = (PlainSelect) ((SubSelect) tbl).getSelectBody();

				SelectExpressionItem sei = null;
				// Each item of the sub-select must be a SelectExpressionItem with an alias; the
				// last item whose alias matches the column name is used.
				for (SelectItem si : sps.getSelectItems()) {
					if (si instanceof SelectExpressionItem) {
						if (((SelectExpressionItem) si).getAlias().getName()
								.equalsIgnoreCase(col.getColumnName())) {
							sei = (SelectExpressionItem) si;
						}
					} else {
						throw new SQLException(unsupportedSqlString(si));
					}
				}

				if (sei != null) {
					List<Column> cols = getRefColumns(sei.getExpression());

					// The item must reference exactly one column, e.g. t0.link_id AS c3; an
					// expression over two columns, or over none, does not lead to a link column.
					if (cols.size() != 1) {
						return false;
					}

					// Recursion continues inside the sub-select, so a chain of nested sub-selects
					// is followed down until a Table is reached.
					return isLinkColumn(sps, cols.get(0), linkColumnName);
				} else {
					throw new SQLException(String.format("Column %s is not spefified in sub select.", col));
				}
			} else {
				throw new SQLException(unsupportedSqlString(tbl));
			}
		}
	}

	/**
	 * Remove dummy SQL predicates which is only for limiting prompt/filter
	 * values.
	 * 
	 * @param ps
	 *            - Super SQL.
	 * @param predicate
	 *            - Predicate of sub select referring link table.
	 * @param linkColumnName
	 *            - Column name of link table.
	 * @return Joined predicates without dummy predicate related to link table.
	 * @throws SQLException
	 */
	public static Expression removeDummyPredicates(PlainSelect ps, Expression predicate, String linkColumnName)
			throws SQLException {
		// Splits the predicate into conjuncts and walks them from the end, so removing entry i
		// never shifts the entries still to visit. Dummy conjuncts go; for an AND or OR entry both
		// sides are cleaned recursively: both empty drops it, both kept updates it in place, one
		// kept replaces it by that side with the OR's NOT, re-split and rejoined. Removing
		// everything gives null.
		List<Expression> l = splitPredicates(predicate);

		for (int i = l.size() - 1; i >= 0; i--) {
			Expression expr = l.get(i);

			if (isDummyPredicate(ps, expr, linkColumnName)) {
				l.remove(i);
			} else if (expr instanceof AndExpression || expr instanceof OrExpression) {
				BinaryExpression biExpr = (BinaryExpression) expr;
				Expression left = removeDummyPredicates(ps, biExpr.getLeftExpression(), linkColumnName);
				Expression right = removeDummyPredicates(ps, biExpr.getRightExpression(), linkColumnName);

				if (left == null && right == null) {
					l.remove(i);
				} else if (left != null && right != null) {
					// left and right are valid.
					biExpr.setLeftExpression(left);
					biExpr.setRightExpression(right);
				} else {
					Parenthesis par = new Parenthesis((left != null ? left : right));

					if (biExpr.isNot())
						par.setNot();

					l.set(i, concatPredicates(splitPredicates(par)));
				}
			}
		}

		return concatPredicates(l);
	}

	/**
	 * Trim redundant parenthesis of an SQL expression.
	 * 
	 * @param expr
	 *            - SQL Expression.
	 * @return SQL Expression with redundant parenthesis trimmed.
	 */
	public static Expression trimParenthesis(Expression expr) {
		// Strips any stack of parentheses and keeps only the parity of their NOTs: NOT ((a))
		// becomes NOT (a), NOT (NOT (a)) becomes a, and ((a)) becomes a. Null gives null.
		if (expr == null)
			return null;

		boolean leadingNot = false;
		Parenthesis p = null;

		while (expr instanceof Parenthesis) {
			p = (Parenthesis) expr;

			if (p.isNot()) {
				leadingNot = !leadingNot;
			}

			expr = p.getExpression();
		}

		if (leadingNot) {
			p = new Parenthesis(expr);
			p.setNot();
			return p;
		} else {
			return expr;
		}
	}

	/**
	 * Get identifier name by removing enclosing double quotes.
	 * 
	 * @param name
	 *            - SQL token.
	 * @return SQL identifier.
	 */
	public static String trimIdentifier(String name) {
		// Trims blanks, removes one pair of enclosing double quotes and trims again, turning an
		// empty result into null; a name written as "x" with spaces around it gives x, and quotes
		// inside the name are kept.
		if (name == null)
			return null;

		name = name.trim();

		if (name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1).trim();
		}

		return name.length() == 0 ? null : name;
	}

	/**
	 * Remove Double Quotes
	 * 
	 * @param value
	 *            - String possibly enclosed in double quotes.
	 * @return Stripped String
	 */
	public static String removeDoubleQuotes(String value) {
		// Unlike trimIdentifier, blanks are not trimmed and empty content is not turned into null;
		// a value quoted on one side only is returned unchanged.
		if (value == null)
			return null;
		if (value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);
		return value;
	}

	/**
	 * Error message for unsupported to generate SQL.
	 * 
	 * @param obj
	 *            - SQL token.
	 * @return Error message.
	 */
	public static String unsupportedSqlString(Object obj) {
		// The message holds the class's simple name and at most the first 100 characters of
		// toString, so a large subtree does not flood the error text; null is reported as null.
		return String.format("%s '%s' is not supported.", obj == null ? "null" : obj.getClass().getSimpleName(),
				obj == null ? "null" : obj.toString().substring(0, Math.min(100, obj.toString().length())));
	}

	/**
	 * Check if function name is supported.
	 * 
	 * @param funcName
	 *            - Function name.
	 * @return True if the function is supported; otherwise, false.
	 */
	public static boolean isSupportedFunction(String funcName) {
		// The name is upper-cased before lookup because every fhMap key is upper case; a null name
		// throws NullPointerException.
		return fhMap.containsKey(funcName.toUpperCase());
	}

	/**
	 * Retrieve the JdbcParameter of PlainSelect; assign its index and
	 * JdbcDataType; and set its mode.
	 * 
	 * @param ps
	 *            - PlainSelect.
	 * @return List of JdbcParameter in the PlainSelect.
	 */
	public static List<JdbcParameter> getJdbcParameters(PlainSelect ps) {
		// Numbers and types each ? placeholder in ps in the order the visitor reaches it, with
		// indexes from 0 drawn from this visitor's own Sequence. A parameter that already has an
		// index is collected unchanged; a new one gets a type from its nearest typed context,
		// VARCHAR when none is found, and mode 1. The same parameter objects are returned, so
		// their changes are visible through ps.
		final List<JdbcParameter> l = new ArrayList<>();

		new SelectParser.Visitor() {

			final Sequence seq = new Sequence();

			@Override
			public void visit(JdbcParameter jParam) {
				if (jParam.getIndex() != null) {
					l.add(jParam);
					return;
				}

				JdbcDataType jDt = null;

				try {
					// The code reads context as the chain of nodes enclosing the parameter with
					// the nearest one last, so the loop walks outward and stops at the first entry
					// that yields a type; e.g. in t0.qty * ? the Multiplication gives the type of
					// t0.qty.
					for (int i = context.size() - 1; i >= 0; i--) {
						Object p = context.get(i);
						List<Expression> l1 = null;

						// A comparison takes the type of its first typed side, so t0.price > ?
						// gets the type of t0.price.
						if (p instanceof OldOracleJoinBinaryExpression) {
							OldOracleJoinBinaryExpression oraBiExpr = (OldOracleJoinBinaryExpression) p;
							jDt = getJdbcDataType(oraBiExpr.getLeftExpression(), oraBiExpr.getRightExpression());
						} else if (p instanceof ExpressionList) {
							l1 = ((ExpressionList) p).getExpressions();
							jDt = getJdbcDataType(l1.toArray(new Expression[l1.size()]));
						} else if (p instanceof InExpression) {
							InExpression inExpr = (InExpression) p;

							// For IN, the left side's type wins and the listed values are tried
							// only when the left side has none.
							jDt = getJdbcDataType(inExpr.getLeftExpression());
							if (jDt == null) {
								l1 = getExpressions(inExpr.getRightItemsList());
								jDt = getJdbcDataType(l1.toArray(new Expression[l1.size()]));
							}

						} else if (p instanceof Addition || p instanceof Subtraction || p instanceof Multiplication
								|| p instanceof Division || p instanceof Modulo) {
							BinaryExpression biExpr = (BinaryExpression) p;
							jDt = getJdbcDataType(biExpr.getLeftExpression(), biExpr.getRightExpression());

							// When neither arithmetic operand has a type, DOUBLE is assumed so the
							// placeholder still gets a numeric type.
							if (jDt == null) {
								jDt = JdbcDataType.DT_DOUBLE;
							}
						} else if (p instanceof Concat) {
							// A placeholder under || is always typed VARCHAR.
							jDt = JdbcDataType.DT_VARCHAR;
						} else if (p instanceof Between) {
							// BETWEEN takes the first typed of the tested value and the two
							// bounds.
							Between btw = (Between) p;
							jDt = getJdbcDataType(btw.getLeftExpression(), btw.getBetweenExpressionStart(),
									btw.getBetweenExpressionEnd());
						} else if (p instanceof CastExpression) {
							CastExpression castExpr = (CastExpression) p;
							// CAST, THEN and ELSE decide the type only when the placeholder
							// itself, parentheses stripped and compared with equals, is that
							// operand: CAST(? AS INTEGER) gets the cast type, and a THEN or ELSE
							// value gets the merged type of the whole CASE.
							if (trimParenthesis(castExpr.getLeftExpression()).equals(jParam)) {
								jDt = getJdbcDataType(castExpr);
							}
						} else if (p instanceof WhenClause) {
							WhenClause wc = (WhenClause) p;
							if (trimParenthesis(wc.getThenExpression()).equals(jParam)) {
								// A WhenClause entry is read as sitting right after its
								// CaseExpression in context, hence the cast of entry i - 1.
								CaseExpression caseExpr = (CaseExpression) context.get(i - 1);

								jDt = getJdbcDataType(caseExpr);
							}
						} else if (p instanceof CaseExpression) {
							CaseExpression caseExpr = (CaseExpression) p;
							if (trimParenthesis(caseExpr.getElseExpression()).equals(jParam)) {
								jDt = getJdbcDataType(caseExpr);
							}
						} else if (p instanceof Function) {
							// Inside a function the placeholder's argument position picks the
							// helper's expected type, so SUBSTRING(t0.name, ?, 3) gives INTEGER;
							// the function must be in fhMap and have a parameter list.
							Function f = (Function) p;

							l1 = f.getParameters().getExpressions();
							for (int j = 0; j < l1.size(); j++) {
								if (trimParenthesis(l1.get(j)).equals(jParam)) {
									jDt = fhMap.get(f.getName().toUpperCase()).getExpectParameterType(j);
									break;
								}
							}
						}

						if (jDt != null) {
							break;
						}
					}

					// String results are replaced by the shared DT_ constant of the same java.sql
					// type; a string type outside the four listed raises SQLException, which the
					// catch below turns into the VARCHAR fallback.
					if (jDt != null && jDt.isString()) {
						switch (jDt.getType()) {
						case java.sql.Types.NCHAR:
							jDt = JdbcDataType.DT_NCHAR;
							break;
						case java.sql.Types.NVARCHAR:
							jDt = JdbcDataType.DT_NVARCHAR;
							break;
						case java.sql.Types.CHAR:
							jDt = JdbcDataType.DT_CHAR;
							break;
						case java.sql.Types.VARCHAR:
							jDt = JdbcDataType.DT_VARCHAR;
							break;
						default:
							throw new SQLException(unsupportedSqlString(jDt));
						}
					}
				} catch (SQLException e) {
					// Any SQLException during inference, including an out-of-range index from a
					// FunctionHelper, only means that no type was found.
					jDt = null;
				}

				jDt = jDt == null ? JdbcDataType.DT_VARCHAR : jDt;

				// Only new parameters draw an index, so parameters already indexed and returned
				// above do not advance the sequence.
				jParam.setIndex(new Integer(seq.next()));
				jParam.setDataType(jDt);
				jParam.setMode(1);

				l.add(jParam);
			}
		}.visit(ps);
		return l;
	}

	/**
	 * Returns the type of the first expression that has one, in argument order, or null when none
	 * has; e.g. (NULL, t0.x) gives the type of t0.x.
	 */
	private static JdbcDataType getJdbcDataType(Expression... expressions) throws SQLException {
		for (Expression expr : expressions) {
			JdbcDataType jDt = getJdbcDataType(expr);
			if (jDt != null)
				return jDt;
		}
		return null;
	}

	/**
	 * Sequence for indexing, like the i-th JDBC parameter.
	 * 
	 */
	public static class Sequence {

		/**
		 * Starts at -1 so the first next() returns 0.
		 */
		int seq = -1;

		/**
		 * Moves the counter to i; a value below the current one is rejected while an equal one is
		 * allowed, and the next call to next() then returns i + 1.
		 */
		public synchronized void set(int i) {
			if (i < seq) {
				throw new IllegalArgumentException(String.format("%d is less than current sequence %d.", i, seq));
			}

			this.seq = i;
		}

		/**
		 * Increment and read happen under the instance lock, so two concurrent callers never
		 * receive the same number.
		 */
		public synchronized int next() {
			this.seq++;
			return this.seq;
		}

		@Override
		public synchronized String toString() {
			return this.getClass().getSimpleName() + "[ seq=" + this.seq + " ]";
		}
	}

	/**
	 * Case-insensitive Comparator of Column by schema name, table name and
	 * column name. Columns without table come first.
	 */
	public static class ColumnComparator implements Comparator<Column> {

		/**
		 * A single shared instance; the comparator keeps no state of its own.
		 */
		public static ColumnComparator CASE_INSENSITIVE = new ColumnComparator();

		@Override
		public int compare(Column c1, Column c2) {
			// Columns without a table sort first; then schema name and table name decide, with a
			// null name before any other, and finally the column name, all compared ignoring case.
			// Two columns without a table compare by column name alone.
			Table t1 = c1.getTable();
			Table t2 = c2.getTable();
			int i = 0;

			if (t1 == null) {
				if (t2 != null) {
					return -1;
				}
			} else if (t2 == null) {
				return 1;
			} else {
				i = compareString(t1.getSchemaName(), t2.getSchemaName());
				if (i != 0) {
					return i;
				}

				i = compareString(t1.getName(), t2.getName());
				if (i != 0) {
					return i;
				}
			}

			return String.CASE_INSENSITIVE_ORDER.compare(c1.getColumnName(), c2.getColumnName());
		}

		private int compareString(String s1, String s2) {
			if (s1 == null) {
				return s2 == null ? 0 : -1;
			} else if (s2 == null) {
				return 1;
			} else {
				return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
			}
		}
	}

	/**
	 * Normalize an SQL predicate: split it, push leading NOTs down to the
	 * comparisons and concatenate the result again.
	 * 
	 * @param predicate
	 *            - SQL predicate Expression.
	 * @return Normalized predicate.
	 * @throws SQLException
	 */
	public static Expression normalizePredicate(Expression predicate) throws SQLException {
		// Splits the predicate into conjuncts, pushes NOTs down through each one with
		// simplifyPredicate and joins the results back with AND; e.g. NOT (a > 1 OR b = 2) comes
		// out as a <= 1 AND b <> 2.
		List<Expression> predicates = new ArrayList<Expression>();

		for (Expression expr : splitPredicates(predicate)) {
			predicates.add(simplifyPredicate(expr, false));
		}

		return concatPredicates(predicates);
	}

	/**
	 * Simplify a predicate by applying a leading NOT to AND/OR sub trees
	 * (De Morgan) and to the comparisons.
	 * 
	 * @param expr
	 *            - SQL predicate.
	 * @param leadingNot
	 *            - True if the predicate is negated.
	 * @return Simplified predicate.
	 * @throws SQLException
	 */
	private static Expression simplifyPredicate(Expression expr, boolean leadingNot) throws SQLException {
		// Parentheses are stripped first; a Parenthesis still left over carries an odd NOT, which
		// is folded into leadingNot.
		expr = trimParenthesis(expr);

		if (expr instanceof Parenthesis) {
			Parenthesis parExpr = (Parenthesis) expr;

			leadingNot = leadingNot && !parExpr.isNot() || !leadingNot && parExpr.isNot();

			Expression innerExpr = parExpr.getExpression();

			return simplifyPredicate(innerExpr, leadingNot);
		} else if (expr instanceof OrExpression && leadingNot || expr instanceof AndExpression && !leadingNot) {
			BinaryExpression biExpr = (BinaryExpression) expr;
			AndExpression andExpr = new AndExpression(null, null);

			Expression op = simplifyPredicate(biExpr.getLeftExpression(), leadingNot);
			if (op instanceof OrExpression) {
				op = new Parenthesis(op);
			}
			andExpr.setLeftExpression(op);

			op = simplifyPredicate(biExpr.getRightExpression(), leadingNot);
			if (op instanceof OrExpression) {
				op = new Parenthesis(op);
			}
			andExpr.setRightExpression(op);

			return andExpr;
		} else if (expr instanceof AndExpression && leadingNot || expr instanceof OrExpression && !leadingNot) {
			BinaryExpression biExpr = (BinaryExpression) expr;
			OrExpression orExpr = new OrExpression(null, null);

			orExpr.setLeftExpression(simplifyPredicate(biExpr.getLeftExpression(), leadingNot));
			orExpr.setRightExpression(simplifyPredicate(biExpr.getRightExpression(), leadingNot));

			return orExpr;
		} else {
			// Leaves go to normalizeComparison with the accumulated NOT.
			return normalizeComparison(expr, leadingNot);
		}
	}

	/**
	 * Normalize a comparison: column references are moved to the left side
	 * and a leading NOT is applied by inverting the comparison operator.
	 * 
	 * @param expr
	 *            - SQL predicate.
	 * @param leadingNot
	 *            - True if the predicate is negated.
	 * @return Normalized predicate.
	 * @throws SQLException
	 */
	private static Expression normalizeComparison(Expression expr, boolean leadingNot) throws SQLException {
		// Puts columns on the left of a comparison and folds a single NOT into its operator; IS
		// NULL, BETWEEN and IN have their NOT flag flipped in place, and other predicates are
		// returned as they are.
		expr = trimParenthesis(expr);

		if (expr instanceof GreaterThan || expr instanceof GreaterThanEquals || expr instanceof MinorThan
				|| expr instanceof MinorThanEquals || expr instanceof EqualsTo || expr instanceof NotEqualsTo) {
			OldOracleJoinBinaryExpression comp = (OldOracleJoinBinaryExpression) expr;

			// constant on the left, columns on the right: swap operands
			if (getRefColumns(comp.getLeftExpression()).size() == 0
					&& getRefColumns(comp.getRightExpression()).size() > 0) {
				// Operands are swapped only when the left side has no column and the right side
				// has one, so 5 < x becomes x > 5. Ordering operators are mirrored on a new node,
				// = and <> keep their node with operands exchanged, and the NOT flag is carried
				// over.
				Expression left = comp.getLeftExpression();
				Expression right = comp.getRightExpression();
				boolean not = comp.isNot();

				if (comp instanceof GreaterThan) {
					comp = new MinorThan();
				} else if (comp instanceof GreaterThanEquals) {
					comp = new MinorThanEquals();
				} else if (comp instanceof MinorThan) {
					comp = new GreaterThan();
				} else if (comp instanceof MinorThanEquals) {
					comp = new GreaterThanEquals();
				}

				comp.setLeftExpression(right);
				comp.setRightExpression(left);
				if (not) {
					comp.setNot();
				}
			}

			// negated comparison: invert the operator
			if (leadingNot && !comp.isNot() || !leadingNot && comp.isNot()) {
				// When exactly one NOT applies, the operator is replaced by its complement on a
				// new node without NOT: > becomes <=, >= becomes <, = becomes <>, and so on, so
				// NOT (x > 5) yields x <= 5.
				Expression left = comp.getLeftExpression();
				Expression right = comp.getRightExpression();

				if (comp instanceof GreaterThan) {
					comp = new MinorThanEquals();
				} else if (comp instanceof GreaterThanEquals) {
					comp = new MinorThan();
				} else if (comp instanceof MinorThan) {
					comp = new GreaterThanEquals();
				} else if (comp instanceof MinorThanEquals) {
					comp = new GreaterThan();
				} else if (comp instanceof EqualsTo) {
					comp = new NotEqualsTo();
				} else if (comp instanceof NotEqualsTo) {
					comp = new EqualsTo();
				}

				comp.setLeftExpression(left);
				comp.setRightExpression(right);
			}

			return comp;
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression ine = (IsNullExpression) expr;
			if (leadingNot) {
				ine.setNot(!ine.isNot());
			}
			return ine;
		} else if (expr instanceof Between) {
			Between btw = (Between) expr;
			if (leadingNot) {
				btw.setNot(!btw.isNot());
			}
			return btw;
		} else if (expr instanceof InExpression) {
			InExpression inExpr = (InExpression) expr;
			if (leadingNot) {
				inExpr.setNot(!inExpr.isNot());
			}
			return inExpr;
		} else {
			return expr;
		}
	}

	/**
	 * Combine two data types to the one that can hold values of both.
	 * 
	 * @param jdt1
	 *            - The first JdbcDataType.
	 * @param jdt2
	 *            - The second JdbcDataType.
	 * @return Combined JdbcDataType; null if both are null.
	 * @throws SQLException
	 */
	private static JdbcDataType getCombinedDataType(JdbcDataType jdt1, JdbcDataType jdt2) throws SQLException {
		// Merges two types for CASE branches and MOD. A null side yields the other; otherwise the
		// first matching rule wins in this order: national string, string, TIMESTAMP, DATE, TIME,
		// DOUBLE or FLOAT, REAL, DECIMAL or NUMERIC, BIGINT, INTEGER, SMALLINT, and any other pair
		// becomes VARCHAR. E.g. INTEGER with DATE gives DATE.
		if (jdt1 == null && jdt2 == null) {
			return null;
		} else if (jdt1 != null && jdt2 == null) {
			return jdt1;
		} else if (jdt1 == null && jdt2 != null) {
			return jdt2;
		}

		int t1 = jdt1.getType();
		int t2 = jdt2.getType();

		if (t1 == Types.NCHAR || t1 == Types.NVARCHAR || t2 == Types.NCHAR || t2 == Types.NVARCHAR) {
			return JdbcDataType.createDataType(Types.NVARCHAR);
		} else if (t1 == Types.CHAR || t1 == Types.VARCHAR || t2 == Types.CHAR || t2 == Types.VARCHAR) {
			return JdbcDataType.createDataType(Types.VARCHAR);
		} else if (t1 == Types.TIMESTAMP || t2 == Types.TIMESTAMP) {
			return JdbcDataType.createDataType(Types.TIMESTAMP);
		} else if (t1 == Types.DATE || t2 == Types.DATE) {
			return JdbcDataType.createDataType(Types.DATE);
		} else if (t1 == Types.TIME || t2 == Types.TIME) {
			return JdbcDataType.createDataType(Types.TIME);
		} else if (t1 == Types.DOUBLE || t2 == Types.DOUBLE || t1 == Types.FLOAT || t2 == Types.FLOAT) {
			return JdbcDataType.createDataType(Types.DOUBLE);
		} else if (t1 == Types.REAL || t2 == Types.REAL) {
			return JdbcDataType.createDataType(Types.REAL);
		} else if (t1 == Types.DECIMAL || t2 == Types.DECIMAL || t1 == Types.NUMERIC || t2 == Types.NUMERIC) {
			// Decimal merge keeps the widest integer part and scale, capped at precision 38:
			// DECIMAL(10,2) with DECIMAL(5,4) gives integer part 8 and scale 4, so DECIMAL(12,4).
			int beforeDecimal = Math.max(
					t1 == Types.DECIMAL || t1 == Types.NUMERIC ? jdt1.getPrecision() - jdt1.getScale() : 0,
					t2 == Types.DECIMAL || t2 == Types.NUMERIC ? jdt2.getPrecision() - jdt2.getScale() : 0);
			int scale = Math.max(t1 == Types.DECIMAL || t1 == Types.NUMERIC ? jdt1.getScale() : 0,
					t2 == Types.DECIMAL || t2 == Types.NUMERIC ? jdt2.getScale() : 0);
			return JdbcDataType.createDataType(Types.DECIMAL, Math.min(38, beforeDecimal + scale), scale);
		} else if (t1 == Types.BIGINT || t2 == Types.BIGINT) {
			return JdbcDataType.createDataType(Types.BIGINT);
		} else if (t1 == Types.INTEGER || t2 == Types.INTEGER) {
			return JdbcDataType.createDataType(Types.INTEGER);
		} else if (t1 == Types.SMALLINT || t2 == Types.SMALLINT) {
			return JdbcDataType.createDataType(Types.SMALLINT);
		} else {
			return JdbcDataType.createDataType(Types.VARCHAR);
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// ////////////// Function Helpers ///////////////////
	// ///////////////////////////////////////////////////////////////////
	private interface FunctionHelper {
		/**
		 * Result type of a call from its argument expressions; getJdbcDataType passes an empty
		 * list, not null, for a function without arguments.
		 */
		public JdbcDataType getReturnType(List<Expression> params) throws SQLException;

		/**
		 * Expected parameter type of the function.<br>
		 * <br>
		 * null to accept any type.<br>
		 * Like CONCAT accepts strings.
		 * 
		 * @param index
		 *            - Parameter index starting from 0.
		 * @return Required JdbcDataType.
		 * @throws SQLException
		 */
		public JdbcDataType getExpectParameterType(int index) throws SQLException;
	}

	/**
	 * Builds the function table, registering each helper under all of its upper-case names.
	 * Return-type methods index params directly, so a call with fewer arguments than a helper
	 * reads fails with IndexOutOfBoundsException; expected-type methods throw SQLException for an
	 * index outside the function's arguments, which getJdbcParameters turns into its VARCHAR
	 * fallback.
	 */
	private static HashMap<String, FunctionHelper> initFunctionHelpers() {
		HashMap<String, FunctionHelper> helpers = new HashMap<String, FunctionHelper>();

		// SUM()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// SUM and TOTAL keep their argument's type; a placeholder argument is expected to
				// be DOUBLE.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "SUM", "TOTAL");

		// MIN() MAX()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// MIN and MAX keep their argument's type and give a placeholder argument no
				// expected type.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return null;
			}
		}, "MIN", "MINIMUM", "MAX", "MAXIMUM");

		// AVG()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// AVG always reports DOUBLE, whatever its argument.
				return JdbcDataType.createDataType(Types.DOUBLE);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "AVG", "AVERAGE");

		// COUNT()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// COUNT always reports BIGINT, with no expected type for its argument.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return null;
			}
		}, "COUNT");

		// CEIL/FLOOR/SIGN()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// FLOOR, CEILING, CEIL and SIGN report BIGINT whatever their argument's type, and
				// expect DOUBLE.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "FLOOR", "CEILING", "CEIL", "SIGN");

		// MOD
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// MOD merges both argument types through getCombinedDataType, so MOD of a BIGINT
				// and an INTEGER gives BIGINT.
				return getCombinedDataType(getJdbcDataType(params.get(0)), getJdbcDataType(params.get(1)));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index >= 0 && index <= 1) {
					return JdbcDataType.DT_DOUBLE;
				} else {
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "MOD");

		// LOG/LOG10/SQRT/ACOS/ASIN/ATAN/COS/SIN/TAN/COT/EXP
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// The listed math functions always report DOUBLE and expect one DOUBLE argument.
				return JdbcDataType.createDataType(Types.DOUBLE);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "LOG", "LOG10", "SQRT", "ACOS", "ASIN", "ATAN", "COS", "SIN", "TAN", "COT", "EXP");

		// DEGREES/RADIANS
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// DEGREES and RADIANS report DOUBLE and expect one DOUBLE argument.
				return JdbcDataType.createDataType(Types.DOUBLE);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "DEGREES", "RADIANS");

		// TRUNCATE/ROUND
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// ROUND and TRUNCATE keep the first argument's type; for DECIMAL or NUMERIC with a
				// literal integer second argument the scale of the returned type object is set to
				// that number, so ROUND(price, 2) with price DECIMAL(10,4) reports scale 2 while
				// precision stays 10. The first argument must have a type.
				JdbcDataType jDt = getJdbcDataType(params.get(0));
				if ((jDt.getType() == Types.DECIMAL || jDt.getType() == Types.NUMERIC) && params.size() > 1
						&& (params.get(1) instanceof LongValue)) {
					jDt.setScale((int) ((LongValue) params.get(1)).getValue());
				}
				return jDt;
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index >= 0 && index <= 1) {
					// Placeholder expectations: the value is DOUBLE and the digit count INTEGER.
					return index == 0 ? JdbcDataType.DT_DOUBLE : JdbcDataType.DT_INTEGER;
				} else {
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "TRUNCATE", "ROUND");

		// ABS
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// ABS keeps its argument's type.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_DOUBLE;
			}
		}, "ABS");

		// POWER
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// POWER reports the base's type, so POWER(2, 3) is BIGINT, while a placeholder
				// exponent is expected to be INTEGER.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index >= 0 && index <= 1) {
					return index == 0 ? JdbcDataType.DT_DOUBLE : JdbcDataType.DT_INTEGER;
				} else {
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "POWER");

		// TIMESTAMPADD
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// TIMESTAMPADD takes its type from the third argument; the first argument has no
				// expected type, the second expects TIMESTAMP and the third DOUBLE.
				return getJdbcDataType(params.get(2));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return null;
				case 1:
					return JdbcDataType.DT_TIMESTAMP;
				case 2:
					return JdbcDataType.DT_DOUBLE;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 2." + index);
				}
			}
		}, "TIMESTAMPADD");

		// TIMESTAMPDIFF
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// TIMESTAMPDIFF reports BIGINT; both compared arguments expect TIMESTAMP.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return null;
				case 1:
				case 2:
					return JdbcDataType.DT_TIMESTAMP;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 2." + index);
				}
			}
		}, "TIMESTAMPDIFF");

		// CURRENT_DATE
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CURRENT_DATE reports DATE and every index yields no expected type.
				return JdbcDataType.createDataType(Types.DATE);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				return null;
			}
		}, "CURRENT_DATE");

		// CURRENT_TIMESTAMP
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CURRENT_TIMESTAMP reports TIMESTAMP and every index yields no expected type.
				return JdbcDataType.createDataType(Types.TIMESTAMP);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				return null;
			}
		}, "CURRENT_TIMESTAMP");

		// YEAR/QUARTER/MONTH/DAY/HOUR/MINUTE/SECOND/DAYOFYEAR/DAYOFMONTH/DAYOFWEEK/WEEK
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// Date-part functions report BIGINT and expect one TIMESTAMP argument.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_TIMESTAMP;
			}
		}, "YEAR", "QUARTER", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "DAYOFYEAR", "DAYOFMONTH", "DAYOFWEEK",
				"WEEK");

		// DAYNAME/MONTHNAME
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// DAYNAME and MONTHNAME report VARCHAR with 50 as the size argument.
				return JdbcDataType.createDataType(Types.VARCHAR, 50);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_TIMESTAMP;
			}
		}, "DAYNAME", "MONTHNAME");

		// ASCII
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// ASCII reports INTEGER and expects one CHAR argument.
				return JdbcDataType.createDataType(Types.INTEGER);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_CHAR;
			}
		}, "ASCII");

		// CHAR
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CHAR reports a CHAR of size 1 and expects an INTEGER code.
				return JdbcDataType.createDataType(Types.CHAR, 1);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_INTEGER;
			}
		}, "CHAR");

		// SPACE
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// SPACE reports VARCHAR; its single argument expects INTEGER.
				return JdbcDataType.createDataType(Types.VARCHAR);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return JdbcDataType.DT_INTEGER;
				default:
					throw new SQLException("Parameter index $d != 0." + index);
				}
			}
		}, "SPACE");

		// CHAR_LENGTH/CHARACTER_LENGTH
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CHAR_LENGTH and CHARACTER_LENGTH report BIGINT and expect VARCHAR.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_VARCHAR;
			}
		}, "CHAR_LENGTH", "CHARACTER_LENGTH");

		// LOCATE
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// LOCATE reports BIGINT; its first two arguments expect VARCHAR and any later
				// index is out of range.
				return JdbcDataType.createDataType(Types.BIGINT);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index >= 0 && index <= 1) {
					return JdbcDataType.DT_VARCHAR;
				} else {
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "LOCATE");

		// LCASE/UCASE/LTRIM/RTRIM/TRIM
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// Case and trim functions keep their argument's type and expect VARCHAR.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				if (index != 0)
					throw new SQLException("Parameter index $d != 0." + index);
				return JdbcDataType.DT_VARCHAR;
			}
		}, "LCASE", "UCASE", "LTRIM", "RTRIM", "TRIM");

		// SUBSTRING/SUBSTR
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// SUBSTRING keeps the source string's type, with start and length expected as
				// INTEGER.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return JdbcDataType.DT_VARCHAR;
				case 1:
				case 2:
					return JdbcDataType.DT_INTEGER;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 2." + index);
				}
			}
		}, "SUBSTRING", "SUBSTR");

		// LEFT/RIGHT
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// LEFT and RIGHT keep the source type; the count is expected as INTEGER.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return JdbcDataType.DT_VARCHAR;
				case 1:
					return JdbcDataType.DT_INTEGER;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "LEFT", "RIGHT");

		// REPLACE
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// REPLACE keeps the first argument's type; all three arguments expect VARCHAR.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
				case 1:
				case 2:
					return JdbcDataType.DT_VARCHAR;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 2." + index);
				}
			}
		}, "REPLACE");

		// CONCAT
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CONCAT adds the two sizes and caps the sum, at 4000 for a national string result
				// and 8000 otherwise, so VARCHAR(5000) with VARCHAR(5000) gives VARCHAR(8000);
				// only the first two arguments are read and both must have a type.
				JdbcDataType t0 = getJdbcDataType(params.get(0));
				JdbcDataType t1 = getJdbcDataType(params.get(1));
				if (t0.getType() == java.sql.Types.NCHAR || t0.getType() == java.sql.Types.NVARCHAR
						|| t1.getType() == java.sql.Types.NCHAR || t1.getType() == java.sql.Types.NVARCHAR) {
					return JdbcDataType.createDataType(Types.NVARCHAR, Math.min(t0.getPrecision() + t1.getPrecision(), 4000));
				} else {
					return JdbcDataType.createDataType(Types.VARCHAR, Math.min(t0.getPrecision() + t1.getPrecision(), 8000));
				}				
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
				case 1:
					return JdbcDataType.DT_VARCHAR;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "CONCAT");

		putFunctionHelper(helpers, new FunctionHelper() {
			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CONTAINS, STARTS_WITH and ENDS_WITH report BOOLEAN, which addPredicate checks to
				// keep such calls as whole predicates.
				return JdbcDataType.createDataType(java.sql.Types.BOOLEAN);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
				case 1:
					return JdbcDataType.DT_VARCHAR;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "CONTAINS", "STARTS_WITH", "ENDS_WITH");

		// CONVERT
		putFunctionHelper(helpers, new FunctionHelper() {
			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// CONVERT's type comes from its second argument: a Function node gives its name,
				// anything else its text with enclosing quotes removed, and
				// JdbcDataType.sqlNameToType maps that name to a java.sql type.
				Expression p1 = params.get(1);

				String sqlTypeName = p1 instanceof Function ? ((Function) p1).getName()
						: trimIdentifier(p1.toString());

				return JdbcDataType.createDataType(JdbcDataType.sqlNameToType(sqlTypeName));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
				case 1:
					return null;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "CONVERT");

		// to_date
		putFunctionHelper(helpers, new FunctionHelper() {
			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// TO_DATE reports the shared TIMESTAMP constant rather than DATE.
				return JdbcDataType.DT_TIMESTAMP;
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
				case 1:
					return JdbcDataType.DT_VARCHAR;
				default:
					throw new SQLException("Parameter index $d is out of range 0 to 1." + index);
				}
			}
		}, "TO_DATE");

		// IFNULL
		putFunctionHelper(helpers, new FunctionHelper() {
			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// IFNULL takes the first argument's type; only index 0 is in range for
				// placeholders.
				return getJdbcDataType(params.get(0));
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				switch (index) {
				case 0:
					return null;
				default:
					throw new SQLException("Parameter index $d != 0." + index);
				}
			}
		}, "IFNULL");

		// APP_USERNAME/DB_USERNAME()
		putFunctionHelper(helpers, new FunctionHelper() {

			@Override
			public JdbcDataType getReturnType(List<Expression> params) throws SQLException {
				// Both user-name functions report VARCHAR with 50 as the size argument.
				return JdbcDataType.createDataType(java.sql.Types.VARCHAR,50);
			}

			@Override
			public JdbcDataType getExpectParameterType(int index) throws SQLException {
				return null;
			}
		}, "APP_USERNAME","DB_USERNAME");

		
		return helpers;
	}

	private static void putFunctionHelper(HashMap<String, FunctionHelper> helpers, FunctionHelper helper,
			String... names) {
		// The same helper object is stored under each name, so TOTAL and SUM share one instance.
		for (String n : names) {
			helpers.put(n, helper);
		}
	}

	/**
	 * Remove irrelative dimensions from a PlainSelect. Irrelative dimension is
	 * such one that doesn't refer all tables involved in an aggregation. For
	 * example, SELECT SUM(t0.x) FROM t0 JOIN t1 ON t0.id = t1.id GROUP BY y; in
	 * the case, the group column y is not referred by t0.x so the table t1 is
	 * not relative to aggregation and should be removed from the PlainSelect.<br>
	 * <br>
	 * Currently it only handles table names in format of table_name or
	 * table_name.column, i.e. schema name is ignored.
	 * 
	 * @param ps
	 *            - PlainSelect.
	 * @throws SQLException
	 */
	public static void removeIrrelativeDimensions(PlainSelect ps) throws SQLException {
		// Keeps only what the select list's tables need, changing ps in place. The relative tables
		// are the qualifiers of columns in the select list, and each such column must be
		// qualified; unmatched joins go, the FROM item may be replaced, and WHERE, GROUP BY,
		// HAVING and ORDER BY lose parts naming other tables. E.g. SELECT SUM(t0.x) FROM t0 JOIN
		// t1 ON ... GROUP BY t1.y loses both the join and the grouping.
		TreeSet<String> relativeTables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		// collect tables of aggregations
		for (SelectItem si : ps.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				Expression expr = ((SelectExpressionItem) si).getExpression();
				for (Column col : getRefColumns(expr)) {
					if (col.getTable() == null || col.getTable().getName() == null) {
						throw new SQLException(String.format("Missing table name in column '%s'.", col));
					} else {
						relativeTables.add(col.getTable().getName());
					}
				}
			} else {
				throw new SQLException(unsupportedSqlString(si));
			}
		}

		FromItem fi = null;
		if (ps.getJoins() != null && ps.getJoins().size() > 0) {
			// Joins are walked from the end so removing index i keeps the earlier indexes valid; a
			// join is kept when its alias or its table name is a relative table, and a removed
			// join takes its ON condition with it.
			for (int i = ps.getJoins().size() - 1; i >= 0; i--) {
				fi = ps.getJoins().get(i).getRightItem();

				if ((fi.getAlias() == null || !relativeTables.contains(fi.getAlias().getName())) && !(fi instanceof Table
						&& relativeTables.contains(((Table) fi).getName()))) {
					ps.getJoins().remove(i);
				}
			}

			// An emptied join list is replaced by null.
			if (ps.getJoins().size() == 0) {
				ps.setJoins(null);
			}
		}

		fi = ps.getFromItem();
		// When the main FROM item is unmatched and joins remain, the first join's right item
		// becomes the FROM item and that join, ON condition included, is removed; with no joins
		// left the FROM item stays.
		if ((fi.getAlias() == null || !relativeTables.contains(fi.getAlias().getName()))
				&& !(fi instanceof Table && relativeTables.contains(((Table) fi).getName()))) {
			if (ps.getJoins() != null && ps.getJoins().size() > 0) {
				ps.setFromItem(ps.getJoins().get(0).getRightItem());
				ps.getJoins().remove(0);
			}
		}

		// WHERE and HAVING are pruned through removeIrrelativePredicates, which returns null when
		// nothing survives and so removes the clause.
		if (ps.getWhere() != null) {
			ps.setWhere(removeIrrelativePredicates(ps.getWhere(), relativeTables));
		}

		List<Expression> groups = ps.getGroupByColumnReferences();

		if (groups != null) {
			// Group and order entries are removed from the end for the same index reason; an entry
			// without columns, such as a literal, is kept.
			for (int i = groups.size() - 1; i >= 0; i--) {
				if (!refRelativeTablesOnly(groups.get(i), relativeTables)) {
					groups.remove(i);
				}
			}
		}

		if (ps.getHaving() != null) {
			ps.setHaving(removeIrrelativePredicates(ps.getHaving(), relativeTables));
		}

		List<OrderByElement> orders = ps.getOrderByElements();
		if (orders != null) {
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (!refRelativeTablesOnly(orders.get(i).getExpression(), relativeTables)) {
					orders.remove(i);
				}
			}
		}
	}

	/**
	 * Remove irrelative predicates like predicates from join.
	 * 
	 * @param expr
	 *            - Expression.
	 * @param relativeTables
	 *            - Table names.
	 * @return Expression of removal predicates.
	 * @throws SQLException
	 */
	private static Expression removeIrrelativePredicates(Expression expr, TreeSet<String> relativeTables)
			throws SQLException {
		// Prunes AND/OR trees leaf by leaf: a leaf survives only if all of its columns belong to
		// relativeTables, a connective with one surviving side is replaced by that side, and null
		// means nothing survived. Example: (t0.a = 1 AND t1.b = 2) becomes (t0.a = 1) when only t0
		// is relative; a parenthesis and its NOT are kept around a surviving inner part.
		if (expr instanceof Parenthesis) {
			Parenthesis p = (Parenthesis) expr;
			Expression inner = removeIrrelativePredicates(p.getExpression(), relativeTables);
			if (inner == null) {
				return null;
			}
			p.setExpression(inner);
			return p;
		} else if (expr instanceof AndExpression || expr instanceof OrExpression) {
			BinaryExpression binExpr = (BinaryExpression) expr;
			Expression l = removeIrrelativePredicates(binExpr.getLeftExpression(), relativeTables);
			Expression r = removeIrrelativePredicates(binExpr.getRightExpression(), relativeTables);

			if (l != null & r != null) {
				binExpr.setLeftExpression(l);
				binExpr.setRightExpression(r);

				return binExpr;
			} else if (l != null) {
				return l;
			} else if (r != null) {
				return r;
			} else {
				return null;
			}
		} else {
			return refRelativeTablesOnly(expr, relativeTables) ? expr : null;
		}
	}

	/**
	 * Check if referenced tables are all relative tables.
	 * 
	 * @param expr
	 *            - Expression.
	 * @param relativeTables
	 *            - Relative table names.
	 * @return True if referenced tables in Expression are all relative tables.
	 * @throws SQLException
	 */
	private static boolean refRelativeTablesOnly(Expression expr, TreeSet<String> relativeTables) throws SQLException {
		// A column without a table qualifier raises SQLException; otherwise the check fails at the
		// first qualifier missing from relativeTables, and an expression without columns passes.
		for (Column col : getRefColumns(expr)) {
			if (col.getTable() == null) {
				throw new SQLException(String.format("Missing table name in column '%s'.", col));
			}

			if (!relativeTables.contains(col.getTable().getName())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Precedence in concatenating SQL expressions. The smaller the level is the
	 * higher the precedence.
	 */
	public enum Precedence {
		/**
		 * The level numbers are what comparePrecedence subtracts, but rewriteChildExpression
		 * compares constants with compareTo, which uses declaration order, so moving a constant
		 * changes which children get parentheses even when its level stays the same.
		 */
		UNARY(0), 
		BITWISE_NOT(1), 
		MULTIPLICATION(2), 
		DIVISION(2), 
		MODULUS(2), 
		SIGN(3), 
		ADDITION(3), 
		CONCATENAION(3), 
		SUBTRACTION(3), 
		BITWISE_AND(3), 
		BITWISE_XOR(3), 
		BITWISE_OR(3), 
		COMPARISON(4), 
		NOT(5), 
		AND(6), 
		ALL(7), ANY(7), BETWEEN(7), IN(7), LIKE(7), OR(7), SOME(7), 
		ASSIGNMENT(8), 
		/**
		 * UNDEFINED is declared last and has the largest level, so under it only another UNDEFINED
		 * child is wrapped in parentheses.
		 */
		UNDEFINED(Integer.MAX_VALUE);

		private int level = 0;

		private Precedence(int aLevel) {
			this.level = aLevel;
		}

		public int getLevel() {
			return level;
		}
	}

	/**
	 * Compare two Expressions by SQL Precedence. 
	 * 
	 * @param expr1
	 *            - The first Expression.
	 * @param expr2
	 *            - The second Expression.
	 * @return value of (expr1 precedence level - expr2 precedence level)
	 */
	public static int comparePrecedence(Expression expr1, Expression expr2) {
		// Positive when expr1 binds more loosely than expr2 by level; e.g. an OR against a
		// comparison gives 7 - 4 = 3, and equal levels give 0.
		Precedence p1 = getPrecedence(expr1);
		Precedence p2 = getPrecedence(expr2);

		return p1.level - p2.level;
	}

	/**
	 * Get SQL Precedence of an expression.
	 * 
	 * @param expr
	 *            - Expression.
	 * @return SQL Precedence of the Expression.
	 */
	public static Precedence getPrecedence(Expression expr) {
		// Columns, functions, casts, literals, parameters and self-contained forms such as
		// parentheses, IS NULL and CASE are UNARY; anything not matched below, null included, is
		// UNDEFINED.
		if (expr == null) {
			return Precedence.UNDEFINED;
		} else if (expr instanceof Column || expr instanceof Function || expr instanceof CastExpression) {
			return Precedence.UNARY;
		} else if (expr instanceof NullValue || expr instanceof LongValue || expr instanceof DoubleValue
				|| expr instanceof DateValue || expr instanceof TimeValue || expr instanceof TimestampValue
				|| expr instanceof StringValue) {
			return Precedence.UNARY;
		} else if (expr instanceof Parenthesis || expr instanceof IsNullExpression || expr instanceof CaseExpression) {
			return Precedence.UNARY;
		} else if (expr instanceof JdbcParameter) {
			return Precedence.UNARY;
		} else if (expr instanceof SignedExpression) {
			return Precedence.SIGN;
		} else if (expr instanceof Addition) {
			return Precedence.SIGN;
		} else if (expr instanceof Division) {
			return Precedence.DIVISION;
		} else if (expr instanceof Multiplication) {
			return Precedence.MULTIPLICATION;
		} else if (expr instanceof Subtraction) {
			return Precedence.SUBTRACTION;
		} else if (expr instanceof Modulo) {
			return Precedence.MODULUS;
		} else if (expr instanceof Concat) {
			return Precedence.CONCATENAION;
		} else if (expr instanceof AndExpression) {
			return Precedence.AND;
		} else if (expr instanceof OrExpression) {
			return Precedence.OR;
		} else if (expr instanceof OldOracleJoinBinaryExpression && !(expr instanceof Matches)) {
			// Matches is kept out of the comparison branch so that it reaches the LIKE branch
			// further down.
			return Precedence.COMPARISON;
		} else if (expr instanceof Between) {
			return Precedence.BETWEEN;
		} else if (expr instanceof InExpression) {
			return Precedence.IN;
		} else if (expr instanceof LikeExpression) {
			return Precedence.LIKE;
		} else if (expr instanceof AllComparisonExpression) {
			return Precedence.ALL;
		} else if (expr instanceof AnyComparisonExpression) {
			return Precedence.ANY;
		} else if (expr instanceof Matches) {
			return Precedence.LIKE;
		} else if (expr instanceof BitwiseAnd) {
			return Precedence.BITWISE_AND;
		} else if (expr instanceof BitwiseOr) {
			return Precedence.BITWISE_OR;
		} else if (expr instanceof BitwiseXor) {
			return Precedence.BITWISE_XOR;
		} else {
			return Precedence.UNDEFINED;
		}
	}
}
