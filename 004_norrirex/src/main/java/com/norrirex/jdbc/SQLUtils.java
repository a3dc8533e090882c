/*
 * Provides static helpers over JSqlParser select trees: splitting and comment-stripping raw SQL,
 * deep-copying selects and expressions, collecting referenced tables, columns and JDBC parameters,
 * and resolving table names against a JdbcCatalog. Rewriting walks an expression bottom-up,
 * replaces children in place, passes each node to a caller's IExpressionRewriter and adds
 * parentheses by Precedence. Predicates are split into AND-parts, get NOT pushed down and are
 * joined back by concatPredicates. Types come from getJdbcDataType, which reads literals, column
 * types and the static registries fhMap and khMap, built once at class load. Many methods mutate
 * the tree they receive rather than copying it.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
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
import net.sf.jsqlparser.expression.BooleanFunction;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Keyword;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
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
import net.sf.jsqlparser.statement.create.table.ColDataType;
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
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.Top;

import org.apache.log4j.Logger;

/**
 * All members are static. The only shared state is the pair of helper registries, filled once
 * during class initialisation; no code in this class changes them afterwards.
 */
public class SQLUtils {

	/* ******************************************************************************************
	 * constants and fields
	 * ****************************************************************************************/
	
	private static final Logger LOGGER = Logger.getLogger(SQLUtils.class);
	// pattern of sequenced column aliases, e.g. C1
	private static final Pattern COLUMN_SEQ_P = Pattern.compile("^([cC])(\\d+)$");
	// pattern of sequenced table aliases, e.g. T1
	private static final Pattern TABLE_SEQ_P = Pattern.compile("^([tT])(\\d+{1,9})$");
	// names of summary functions
	private static final TreeSet<String> SUMMARY_FUNCTIONS = new TreeSet<>();
	static {
		// Entries are upper case because isSummary upper-cases each function name before the
		// lookup. Besides SUM, COUNT, AVG, MIN and MAX, the set holds the aliases TOTAL, AVERAGE,
		// MINIMUM and MAXIMUM, which the function helpers and rewriteRollupFunctions map back to
		// the standard names.
		SUMMARY_FUNCTIONS.addAll(Arrays.asList(
			"SUM", "TOTAL", 
			"COUNT", "AVG", "AVERAGE",
			"MIN", "MINIMUM", "MAX", "MAXIMUM"
		));
	}
	// rules to split semi-colon(;) separated SQL statements
	private static final Pattern QUERY_SPLIT_P1 = Pattern.compile(";(?=([^']*'[^']*')*[^']*$)");
	/**
	 * Each pattern matches a semicolon only when the rest of the input holds an even number of its
	 * quote character, meaning the semicolon sits outside such quotes. For "a';'b;c", the
	 * semicolon at offset 2 is followed by one single quote and is skipped; the one at offset 5 is
	 * followed by none and matches.
	 */
	private static final Pattern QUERY_SPLIT_P2 = Pattern.compile(";(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
	// mapping of supported function handlers
	private static HashMap<String, AFunctionHelper> fhMap =
		initFunctionHelpers();
	/**
	 * Keyword helpers describe names used without parentheses. Both maps are keyed by upper-case
	 * name, so callers upper-case before a lookup; isKeyword also trims.
	 */
	private static HashMap<String, KeywordHelper> khMap =
		initKeywordHelpers();
	// pattern to recognize qualifiers of 1, 2, or 3 parts
	private static final Pattern QUALIFIER_REGEX =
		Pattern.compile("^(\"[^\"]+\"|\\w+)(\\.(\"[^\"]+\"|\\w+)(\\.(\"[^\"]+\"|\\w+))?)?$");
	/**
	 * Shared instance used by the SUBSTRING-to-STARTS_WITH/ENDS_WITH rewrite to peel case and trim
	 * wrappers off a column operand; it has no fields, so sharing it has no side effects.
	 */
	private static final TrimCaseHelper TC_HELPER =
		new TrimCaseHelper(); 

	
	
	/* ******************************************************************************************
	 * Base Methods
	 * ****************************************************************************************/
	
	/**
	 * split SQL statements by semi-colon(;).
	 * 
	 * @param stmts SQL statements
	 * @return list of individual statements.
	 */
	public static List<String> splitStatements(String stmts) {
		// find out all the single and double quotes. The semi-colons inside quotes are protected by the regexp.
		// and the 2 lists are intersected to find out the real semi-colon. 
		List<Integer> singleQuoteSplits = new ArrayList<Integer>();
		// Offsets of semicolons outside single quotes and outside double quotes. Successive find()
		// calls fill each list in ascending order, and that order drives the slicing loop below.
		List<Integer> doubleQuoteSplits = new ArrayList<Integer>();
		Matcher m = null;
		
		m = QUERY_SPLIT_P1.matcher(stmts);
		while (m.find())
			singleQuoteSplits.add(new Integer(m.start()));
		
		m = QUERY_SPLIT_P2.matcher(stmts);
		while (m.find())
			doubleQuoteSplits.add(new Integer(m.start()));
		
		// Only a semicolon outside both kinds of quotes is a real separator, so the two offset
		// lists are intersected. Example "select 1; select ';'": offset 8 appears in both lists,
		// offset 18 only in the double-quote list, so only offset 8 is kept.
		List<Integer> splitPoints = new ArrayList<Integer>(singleQuoteSplits); 
		splitPoints.retainAll(doubleQuoteSplits);
		
		// split the given query one by one.
		List<String> ret = new ArrayList<String>();
		
		// i is the start of the current statement. Each separator closes the slice [i, j), and i
		// then moves past the semicolon. Two adjacent semicolons therefore yield an empty string
		// between them.
		int i = 0;
		for (Integer j: splitPoints) {
			ret.add(stmts.substring(i, j).trim());
			i = j + 1;
		}
		
		// handle for left over query for a "lost" semi-colon. 
		if (i < stmts.length()) {
			// Adds the text after the last separator. An input that ends with ";" leaves i equal
			// to the length and adds nothing, but trailing whitespace after the last ";" adds an
			// empty string.
			String lastStmt = stmts.substring(i).trim();
			ret.add(lastStmt);
		}
		
		return ret;
	}
	
	public static String removeComments(String query) {
		if (query == null)
			return null;
		
		// Inputs of length 0 or 1 cannot hold a two-character comment opener and are returned
		// untouched, not trimmed.
		if (query.length() <= 1)
			return query;
		
		StringBuilder sb = new StringBuilder();
		// A trailing pad lets the loop always read the look-ahead character c1 at i + 1 while
		// still visiting every original character; the loop stops before the pad, so it is never
		// copied.
		query = query + ' ';
		
		// States: 0 outside quotes and comments, 1 inside single quotes, 2 inside double quotes, 3
		// inside a line comment, 4 inside a block comment.
		int state = 0;
		char c0 = 0xffff;
		char c1 = 0xffff;
		
		for (int i = 0; i < query.length() - 1; i++) {
			c0 = query.charAt(i);
			c1 = query.charAt(i + 1);
			
			switch (state) {
			case 0:	// out of any quotes or comments.
				if (c0 == '\'') {
					state = 1;
					sb.append(c0);
					
				} else if (c0 == '"') {
					state = 2;
					sb.append(c0);
					
				} else if (c0 == '-' && c1 == '-') {
					state = 3;
					i++;
					
				} else if (c0 == '/' && c1 == '*') {
					state = 4;
					i++;
					
				} else {
					sb.append(c0);
				}
				break;
			
			case 1:	// in single quote.
				// A single quote followed by another character closes the literal and is copied.
				if (c0 == '\'' && c1 != '\'') {
					state = 0;
					sb.append(c0);
				
				} else if (c0 == '\'' && c1 == '\'') {
					// A doubled quote is an escaped quote inside the literal. Both characters are
					// copied and the state stays 1, so 'it''s' is kept whole.
					sb.append(c0).append(c1);
					i++;
				
				} else {
					sb.append(c0);
				}
				break;
				
			case 2:	// in double quotes.
				if (c0 == '"' && c1 != '"') {
					state = 0;
					sb.append(c0);
				
				} else if (c0 == '"' && c1 == '"') {
					// Doubled double quotes inside a quoted identifier are handled the same way as
					// doubled single quotes.
					sb.append(c0).append(c1);
					i++;
				
				} else {
					sb.append(c0);
				}
				break;
				
			case 3:	// in single line comment.
				// A line comment ends at CRLF or a bare LF. The line break itself is copied so the
				// lines around the comment stay separate; all other comment characters are
				// dropped.
				if (c0 == '\r' && c1 == '\n') {
					state = 0;
					sb.append(c0).append(c1);
					i++;
				
				} else if (c0 == '\n') {
					state = 0;
					sb.append(c0);
				}
				break;
				
			case 4:	// in multi-line comment.
				if (c0 == '*' && c1 == '/') {
					state = 0;
					i++;
				}
				break;
			}
		}
		
		// The result is trimmed, so text that held only comments and whitespace becomes an empty
		// string.
		return sb.toString().trim();
	}
	
	/**
	 * Builds a new PlainSelect part by part. Expressions are deep-copied through
	 * clone(Expression), tables through Table.copy(), and sub-selects recursively. Select items
	 * other than expression items, t.* and * raise SQLException, as do from items that are neither
	 * tables nor sub-selects over a PlainSelect.
	 */
	public static PlainSelect clone(PlainSelect ps) throws SQLException {
		PlainSelect copy = new PlainSelect();
		
		// distinct
		if (ps.getDistinct() != null) {
			// DISTINCT ON items are copied with the same three-way dispatch as the main select
			// list.
			Distinct distinct = new Distinct();
			if (ps.getDistinct().getOnSelectItems() != null) {
				List<SelectItem> l = new ArrayList<SelectItem>();
				for (SelectItem si: ps.getDistinct().getOnSelectItems()) {
					if (si instanceof SelectExpressionItem)
						l.add(SQLUtils.clone((SelectExpressionItem)si));
					else if (si instanceof AllTableColumns)
						l.add(new AllTableColumns(((AllTableColumns) si).getTable().copy()));
					else if (si instanceof AllColumns)
						l.add(new AllColumns());
					else
						throw new SQLException(SQLUtils.unsupportedSqlString(si));
				}
				distinct.setOnSelectItems(l);
			} else {
				distinct.getOnSelectItems();
			}
			copy.setDistinct(distinct);
		}
		
		// top
		if (ps.getTop() != null) {
			// For TOP only the row count is carried over to the new Top object.
			Top top = new Top();
			top.setRowCount(ps.getTop().getRowCount());
			copy.setTop(top);
		}
		
		// limit
		if (ps.getLimit() != null) {
			// Every limit setting readable through the shown getters is transferred, including the
			// flags that mark offset and row count as JDBC parameters.
			Limit limit = new Limit();
			limit.setLimitAll(ps.getLimit().isLimitAll());
			limit.setLimitNull(ps.getLimit().isLimitNull());
			limit.setOffset(ps.getLimit().getOffset());
			limit.setOffsetJdbcParameter(ps.getLimit().isOffsetJdbcParameter());
			limit.setRowCount(ps.getLimit().getRowCount());
			limit.setRowCountJdbcParameter(ps.getLimit().isRowCountJdbcParameter());
			copy.setLimit(limit);
		}
		
		// select items
		List<SelectItem> sis = new ArrayList<SelectItem>();
		// The new select list keeps the original order. AllTableColumns gets a copied table, and
		// AllColumns needs no state, so a fresh instance is used.
		for (SelectItem si: ps.getSelectItems()) {
			if (si instanceof SelectExpressionItem)
				sis.add(SQLUtils.clone((SelectExpressionItem)si));
			else if (si instanceof AllTableColumns)
				sis.add(new AllTableColumns(((AllTableColumns) si).getTable().copy()));
			else if (si instanceof AllColumns)
				sis.add(new AllColumns());
			else
				throw new SQLException(SQLUtils.unsupportedSqlString(si));
		}
		copy.setSelectItems(sis);
		
		// from item
		copy.setFromItem(SQLUtils.clone(ps.getFromItem()));
		
		// joins
		if (ps.getJoins() != null) {
			// Each join's right item goes through clone(FromItem), so a SubJoin on the right side
			// raises SQLException. A missing ON expression stays null because clone(Expression)
			// maps null to null.
			List<Join> joins = new ArrayList<Join>();
			for (Join j: ps.getJoins()) {
				Join copyJoin = new Join();
				copyJoin.setRightItem(SQLUtils.clone(j.getRightItem()));
				copyJoin.setOnExpression(SQLUtils.clone(j.getOnExpression()));
				copyJoin.setCross(j.isCross());
				copyJoin.setFull(j.isFull());
				copyJoin.setInner(j.isInner());
				copyJoin.setLeft(j.isLeft());
				copyJoin.setNatural(j.isNatural());
				copyJoin.setOuter(j.isOuter());
				copyJoin.setRight(j.isRight());
				joins.add(copyJoin);
			}
			copy.setJoins(joins);
		}
		
		// where
		copy.setWhere(SQLUtils.clone(ps.getWhere()));
		
		// group by
		if (ps.getGroupByColumnReferences() != null) {
			// GROUP BY expressions are deep-copied into a new list so rewriting the copy cannot
			// touch the source.
			List<Expression> groups = new ArrayList<Expression>();
			for (Expression expr: ps.getGroupByColumnReferences())
				groups.add(SQLUtils.clone(expr));
			copy.setGroupByColumnReferences(groups);
		}
		
		// having
		copy.setHaving(SQLUtils.clone(ps.getHaving()));
		
		// order by
		if (ps.getOrderByElements() != null) {
			// ORDER BY elements are rebuilt field by field; the ordering expression is deep-copied
			// and the ASC/DESC and null-ordering settings are transferred.
			List<OrderByElement> orders = new ArrayList<OrderByElement>();
			for (OrderByElement obe: ps.getOrderByElements()) {
				OrderByElement copyOrder = new OrderByElement();
				copyOrder.setAsc(obe.isAsc());
				copyOrder.setAscDescPresent(obe.isAscDescPresent());
				copyOrder.setExpression(SQLUtils.clone(obe.getExpression()));
				copyOrder.setNullOrdering(obe.getNullOrdering());
				orders.add(copyOrder);
			}
			copy.setOrderByElements(orders);
		}
		
		return copy;
	}

	/**
	 * Tables are copied with Table.copy(). A sub-select is rebuilt only when its body is a
	 * PlainSelect, with a new Alias of the same name and AS flag. Any other kind, such as a
	 * SubJoin or a set operation body, raises SQLException.
	 */
	private static FromItem clone(FromItem fi) throws SQLException {
		if (fi instanceof Table) {
			return ((Table)fi).copy();
			
		} else if (fi instanceof SubSelect) {
			SubSelect ss = new SubSelect();
			SelectBody sb = ((SubSelect)fi).getSelectBody();
			if (sb instanceof PlainSelect) {
				ss.setSelectBody(SQLUtils.clone((PlainSelect)sb));
				if (fi.getAlias() != null)
					ss.setAlias(new Alias(fi.getAlias().getName(), fi.getAlias().isUseAs()));
			} else {
				throw new SQLException(SQLUtils.unsupportedSqlString(fi));
			}
			return ss;
		}
		
		throw new SQLException(SQLUtils.unsupportedSqlString(fi));
	}

	/**
	 * The alias is recreated from its name and AS flag rather than shared, so renaming the copy's
	 * alias leaves the source alone.
	 */
	public static SelectExpressionItem clone(SelectExpressionItem sei) throws SQLException {
		SelectExpressionItem copy = new SelectExpressionItem();
		copy.setExpression(SQLUtils.clone(sei.getExpression()));
		if (sei.getAlias() != null)
			copy.setAlias(new Alias(sei.getAlias().getName(), sei.getAlias().isUseAs()));
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "clone", sei, copy));
		
		return copy;
	}
	
	/**
	 * Deep-copies an expression by dispatching on its runtime type; null gives null. Literals are
	 * rebuilt from their text: numbers and strings from toString(), dates, times and timestamps by
	 * wrapping getValue() in single quotes, the literal form their constructors parse. Node types
	 * not handled below raise SQLException.
	 */
	public static Expression clone(Expression expr) throws SQLException {
		Expression copy = null;
		
		if (expr == null)
			return null;
		
		// column
		if (expr instanceof Column)
			copy = ((Column)expr).copy();
		
		// function
		else if (expr instanceof Function) {
			Function src = (Function)expr;
			// A BooleanFunction source yields a BooleanFunction copy so its NOT flag can be
			// carried over; every other function becomes a plain Function.
			Function f = (src instanceof BooleanFunction) ?
				new BooleanFunction() : new Function();
			f.setName(src.getName());
			f.setParameters(src.getParameters() == null ?
				null : new ExpressionList(SQLUtils.clone(src.getParameters().getExpressions())));
			f.setAllColumns(src.isAllColumns());
			f.setAttribute(src.getAttribute());
			f.setDistinct(src.isDistinct());
			f.setEscaped(src.isEscaped());
			f.setKeep(src.getKeep());
			if (src instanceof BooleanFunction)
				((BooleanFunction)f).setNot(((BooleanFunction)src).isNot());
			copy = f;
		
		// keyword
		} else if (expr instanceof Keyword) {
			Keyword k = (Keyword)expr;
			copy = new Keyword(k.getName());
			
		// cast
		} else if (expr instanceof CastExpression) {
			// The cast target type object is shared with the source, while the operand is
			// deep-copied.
			CastExpression src = (CastExpression)expr;
			CastExpression c = new CastExpression();
			c.setLeftExpression(SQLUtils.clone(src.getLeftExpression()));
			c.setType(src.getType());
			c.setUseCastKeyword(src.isUseCastKeyword());
			copy = c;
		
		// literals
		} else if (expr instanceof NullValue)
			copy = new NullValue();
		else if (expr instanceof LongValue)
			copy = new LongValue(((LongValue)expr).toString());
		else if (expr instanceof DoubleValue)
			copy = new DoubleValue(((DoubleValue)expr).toString());
		else if (expr instanceof DateValue)
			copy = new DateValue('\'' + ((DateValue)expr).getValue().toString() + '\'');
		else if (expr instanceof TimeValue)
			copy = new TimeValue('\'' + ((TimeValue)expr).getValue().toString() + '\'');
		else if (expr instanceof TimestampValue)
			copy = new TimestampValue('\'' + ((TimestampValue)expr).getValue().toString() + '\'');
		else if (expr instanceof StringValue)
			copy = new StringValue(((StringValue)expr).toString());
		
		// expressions
		else if (expr instanceof SignedExpression) {
			SignedExpression src = (SignedExpression)expr;
			SignedExpression se = new SignedExpression(src.getSign(), 
				SQLUtils.clone(src.getExpression()));
			copy = se;
		
		} else if (expr instanceof Parenthesis) {
			// The NOT flag of a NOT-parenthesis must be copied separately because the constructor
			// takes only the inner expression.
			Parenthesis p1 = (Parenthesis)expr;
			Parenthesis p2 = new Parenthesis(SQLUtils.clone(p1.getExpression()));
			if (p1.isNot())
				p2.setNot();
			copy = p2;
			
		} else if (expr instanceof BinaryExpression) {
			BinaryExpression src = (BinaryExpression)expr;
			// AND and OR are built through their two-argument constructors. Every other binary
			// operator is created reflectively and needs a public no-argument constructor; if that
			// fails, the reflective exception is wrapped in an SQLException.
			Object binCopy = null;
			if (src instanceof AndExpression)
				binCopy = new AndExpression(null, null);
			else if (src instanceof OrExpression)
				binCopy = new OrExpression(null, null);
			else try {
				binCopy = src.getClass().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new SQLException(SQLUtils.unsupportedSqlString(src), e);
			}
			
			((BinaryExpression)binCopy).setLeftExpression(SQLUtils.clone(src.getLeftExpression()));
			((BinaryExpression)binCopy).setRightExpression(SQLUtils.clone(src.getRightExpression()));
			if (src.isNot())
				((BinaryExpression)binCopy).setNot();
			// LikeExpression is a BinaryExpression, so it is handled in this branch and only its
			// ESCAPE value needs extra copying.
			if (expr instanceof LikeExpression)
				((LikeExpression)binCopy).setEscape(((LikeExpression)src).getEscape());
			copy = (Expression)binCopy;
			
		} else if (expr instanceof Between) {
			Between src = (Between)expr;
			Between b = new Between();
			b.setLeftExpression(SQLUtils.clone(src.getLeftExpression()));
			b.setBetweenExpressionStart(SQLUtils.clone(src.getBetweenExpressionStart()));
			b.setBetweenExpressionEnd(SQLUtils.clone(src.getBetweenExpressionEnd()));
			b.setNot(src.isNot());
			copy = b;
			
		} else if (expr instanceof InExpression) {
			// Exactly one of the left expression or left items list is expected. The right side
			// goes through clone(ItemsList), so only plain value lists can be copied and IN with a
			// sub-query raises SQLException.
			InExpression src = (InExpression)expr;
			InExpression ie = new InExpression();
			if (src.getLeftExpression() != null)
				ie.setLeftExpression(SQLUtils.clone(src.getLeftExpression()));
			else if (src.getLeftItemsList() != null)
				ie.setLeftItemsList(SQLUtils.clone(src.getLeftItemsList()));
			else
				throw new SQLException("Left side of IN expression is empty.");
			ie.setRightItemsList(SQLUtils.clone(src.getRightItemsList()));
			ie.setNot(src.isNot());
			copy = ie;
			
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression src = (IsNullExpression)expr;
			IsNullExpression isNull = new IsNullExpression();
			isNull.setLeftExpression(SQLUtils.clone(src.getLeftExpression()));
			isNull.setNot(src.isNot());
			copy = isNull;
			
		} else if (expr instanceof ExtractExpression) {
			ExtractExpression src = (ExtractExpression)expr;
			ExtractExpression extract = new ExtractExpression();
			extract.setExpression(SQLUtils.clone(src.getExpression()));
			extract.setName(src.getName());
			copy = extract;
			
		} else if (expr instanceof NotExpression) {
			NotExpression src = (NotExpression)expr;
			copy = new NotExpression(SQLUtils.clone(src.getExpression()));
		
		} else if (expr instanceof CaseExpression) {
			// WHEN clauses are copied through clone(List), which sends each element back here to
			// the WhenClause branch.
			CaseExpression src = (CaseExpression)expr;
			CaseExpression c = new CaseExpression();
			c.setSwitchExpression(SQLUtils.clone(src.getSwitchExpression()));
			c.setWhenClauses(SQLUtils.clone(src.getWhenClauses()));
			c.setElseExpression(SQLUtils.clone(src.getElseExpression()));
			copy = c;
						
		} else if (expr instanceof WhenClause) {
			WhenClause src = (WhenClause)expr;
			WhenClause wc = new WhenClause();
			wc.setWhenExpression(SQLUtils.clone(src.getWhenExpression()));
			wc.setThenExpression(SQLUtils.clone(src.getThenExpression()));
			copy = wc;
		
		} else if (expr instanceof JdbcParameter) {
			// JDBC parameters are not copied; the copy shares the node with the source, so the
			// index and type set later by getJdbcParameters are visible in both trees.
			copy = expr;
			
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(expr));
		}
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "clone", expr, copy));
		
		return copy;
	}
	
	/**
	 * Null stays null. Otherwise every element is deep-copied in order, and null elements stay
	 * null.
	 */
	private static List<Expression> clone(List<Expression> l) throws SQLException {
		if (l == null)
			return null;
		
		List<Expression> nl = new ArrayList<Expression>();
		for (Expression e: l)
			nl.add(SQLUtils.clone(e));
		
		return nl;
	}

	/**
	 * Only ExpressionList is copyable. Sub-selects and multi-row lists raise SQLException.
	 */
	private static ItemsList clone(ItemsList il) throws SQLException {
		if (il == null)
			return null;
		else if (il instanceof ExpressionList)
			return new ExpressionList(SQLUtils.clone(((ExpressionList)il).getExpressions()));
		
		throw new SQLException(SQLUtils.unsupportedSqlString(il));
	}

	/**
	 * get result set meta data from the given plain select
	 * 
	 * @param plainSelect
	 * @return result set meta data
	 */
	public static JdbcResultSetMetaData getResultSetMetaData(PlainSelect plainSelect, JdbcCatalog<?> cogCatalog) throws SQLException {
		// Expects every select item to be already expanded to a single expression with an alias;
		// star items or unaliased items raise SQLException. Each alias becomes both the column
		// name and label of a JdbcColumn without a table.
		JdbcResultSetMetaData rsMetaData = null;

		List<JdbcColumn> jColumns = new ArrayList<JdbcColumn>();
		for (SelectItem si : plainSelect.getSelectItems()) {
			if (!(si instanceof SelectExpressionItem))
				throw new SQLException(String.format("%s is not expended to individual items.", si));

			SelectExpressionItem sei = (SelectExpressionItem) si;
			if (sei.getAlias() == null)
				throw new SQLException(String.format("%s is not given an alias yet.", si));

			String aliasName = sei.getAlias().getName();
			JdbcDataType jDt = SQLUtils.getJdbcDataType(sei.getExpression());
			// getJdbcDataType returns null for a NULL literal, or for a CASE whose branches are
			// all NULL; such columns are reported as VARCHAR.
			jDt = (jDt == null) ? JdbcDataType.DT_VARCHAR : jDt; // data type of NULL expression
			JdbcColumn jColumn = new JdbcColumn(null, aliasName, aliasName, jDt);
			jColumns.add(jColumn);
		}
		rsMetaData = new JdbcResultSetMetaData(jColumns);
	
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", 
				SQLUtils.class.getSimpleName(), "prepare", plainSelect, cogCatalog, rsMetaData));
		
		return rsMetaData;
	}

	/**
	 * <li>the method is used to prepare the environment. the method 
	 * throws exception if there's any table doesn't exist in database.
	 * 
	 * @param jCatalog
	 * @param ps
	 *            the sql statement
	 * @return a map of {schema, {table, {column name, column}}}
	 * @throws SQLException
	 */
	public static <T extends JdbcColumn> Map<String, Map<String, Map<String, Column>>> convertToSqlColumn(
			JdbcCatalog<T> jCatalog, PlainSelect ps, IColumnEnhancer<T> columnEnhancer
	) throws SQLException {
		// Returns a case-insensitive nested map of schema name to table name to column name to a
		// Column built from the catalog entry. Only tables referenced by the select, including
		// those inside sub-selects, are loaded.
		if (ps == null)
			throw new NullPointerException("Parameter PlainSelect is null.");

		// find out the required tables from JDBC catalog
		Set<Table> refTables = new HashSet<>(getRefTables(ps));

		// resolve schema of unqualified tables
		for(Table t : refTables) {
			if (t.getSchemaName() == null) {
				// Unqualified tables get a schema through getTable(jCatalog, name), which throws
				// if the name is missing or found in more than one schema. The Table objects come
				// from the query tree itself, so this writes the schema into the caller's
				// PlainSelect.
				t.setSchemaName(getTable(jCatalog, t.getName()).getSchemaName());
			} 
		}

		// TreeMaps with CASE_INSENSITIVE_ORDER let later lookups such as "SALES" find a schema
		// registered as "sales".
		Map<String, Map<String, Map<String, Column>>> database = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (Table refTable : refTables) {
			
		    // for each table referenced in the query, search for the table in catalog
			for (JdbcSchema<T> jSchema : jCatalog.getSchemas()) {
				// Schemas and tables are matched case-insensitively, and the catalog's spelling
				// becomes the map key.
				if (!refTable.getSchemaName().equalsIgnoreCase(jSchema.getName()))
					continue;
				
				Map<String, Map<String, Column>> schema = database.get(jSchema.getName());
				if (schema == null) {
					schema = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
					database.put(jSchema.getName(), schema);
				}
				
				for (JdbcTable<T> jTable : jSchema.getTables()) {
					if (!refTable.getName().equalsIgnoreCase(jTable.getName()))
						continue;

					Map<String, Column> table = schema.get(jTable.getName());
					if (table == null) {
						table = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
						schema.put(jTable.getName(), table);
					}

					for (T jColumn : jTable.getColumns()) {
						// Each column is bound to a new Table carrying only the table name, and
						// gets a copy of the catalog data type, so later changes to the type do
						// not reach the catalog.
						Column c = new Column(
							new Table(jColumn.getTable().getName()),
							jColumn.getName(),
							jColumn.getDataType().copy());
						
						// The optional enhancer copies extra, subclass-specific column properties
						// onto the new Column.
						if (columnEnhancer != null)
							columnEnhancer.copyProperties(jColumn, c);
							
						table.put(jColumn.getName(), c);
					}
				}
			}
		}

		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", 
				SQLUtils.class.getSimpleName(), "convertToSqlColumn", jCatalog, columnEnhancer, database));
		
		return database;
	}
	
	/**
	 * Maps a JdbcDataType to a parser ColDataType. Arguments are written only when a precision
	 * exists: DECIMAL with precision 10 and scale 2 gives arguments "10" and "2", and a type with
	 * scale but no precision gets no arguments.
	 */
	public static ColDataType convertToSqlDataType(JdbcDataType jDt) {
		ColDataType type = new ColDataType();
		type.setDataType(jDt.getTypeName());
		if (jDt.hasPrecision()) {
			List<String> args = new ArrayList<>();
			if (jDt.hasPrecision())
				args.add( String.valueOf(jDt.getPrecision()) );
			if (jDt.hasScale())
				args.add( String.valueOf(jDt.getScale()) );
			type.setArgumentsStringList(args);
		} else {
			type.setArgumentsStringList(null);
		}
		
		return type;
	}
	
	/**
	 * get from items of the given PlainSelect, resolving sub-joins recursively
	 * 
	 * @param ps
	 * @return list of child FromItems
	 * @throws SQLException
	 */
	public static List<FromItem> getChildFromItems(PlainSelect ps) throws SQLException {
		// Flattens the from clause into a list: the main from item first, then each join's right
		// item in order. SubJoins are opened recursively, while tables and sub-selects are added
		// whole without entering the sub-select.
		List<FromItem> fis = new ArrayList<FromItem>();
		SQLUtils.getChildFromItem(ps.getFromItem(), fis);
		if (ps.getJoins() != null) {
			for (Join j : ps.getJoins())
				SQLUtils.getChildFromItem(j.getRightItem(), fis);
		}
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "getFromItems", ps, fis));
		return fis;
	}

	/**
	 * A SubJoin contributes its left item and its join's right item, each expanded again so nested
	 * sub-joins flatten fully. Other from item kinds raise SQLException.
	 */
	private static void getChildFromItem(FromItem fi, List<FromItem> fis) throws SQLException {
		if (fi instanceof Table) {
			fis.add(fi);
		} else if (fi instanceof SubSelect) {
			fis.add(fi);
		} else if (fi instanceof SubJoin) {
			SubJoin sj = (SubJoin) fi;
			SQLUtils.getChildFromItem(sj.getLeft(), fis);
			SQLUtils.getChildFromItem(sj.getJoin().getRightItem(), fis);
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(fis));
		}
	}
	
	/**
	 * Resolves a table name of one, two or three parts against the catalog. One part is looked up
	 * in every schema and must match exactly one table; two parts are schema.table; three parts
	 * are catalog.schema.table and the catalog part must equal the catalog's own name, ignoring
	 * case.
	 */
	public static Table getTable(JdbcCatalog<?> jCatalog, String tblName) throws SQLException {
		if (tblName == null)
			throw new NullPointerException("Parameter tblName is null.");
		
		// Group 1 holds the first part, group 3 the second and group 5 the third; each part is
		// either a double-quoted name or a run of word characters. "sales.orders" gives groups 1
		// and 3 only, so it is read as schema "sales", table "orders".
		Matcher m = QUALIFIER_REGEX.matcher(tblName);
		if (!(m.matches())) {
			throw new SQLException(String.format("Invalid qualifier %s.", tblName));
			
		} else {
			Table table = new Table();
			String cn = null, sn = null, tn = null;
			
			if ((m.group(5) == null) && (m.group(3) == null)) {
					if (m.group(1) == null)
						throw new SQLException(String.format("Invalide table name %s.", tblName));
					JdbcTable<?> theJTable = null;
					// Quotes are removed before comparing, so "Orders" in double quotes matches a
					// catalog table named orders. A single-part name takes its schema and name
					// spelling from the catalog object, not from the input.
					tn = SQLUtils.trimIdentifier(m.group(1));
					for (JdbcSchema<?> jSchema: jCatalog.getSchemas()) {
						for (JdbcTable<?> jTable: jSchema.getTables()) {
							if (jTable.getName().equalsIgnoreCase(tn)) {
								if (theJTable == null)
									theJTable = jTable;
								else
									throw new SQLException(String.format("Arbitrary table name '%s'.", tblName));
							}
						}
					}
					if (theJTable == null)
						throw new SQLException(String.format("Invalid table name table %s.", tblName));
					table.setSchemaName(theJTable.getSchema().getName());
					table.setName(theJTable.getName());

			} else {
					// With three parts, the leading catalog name is checked and later stored as
					// the Table's Database; with two, the first part is the schema. In both cases
					// the input spelling of the names is kept once they are validated.
					if (m.group(5) != null) {
						// table name has 3 parts, first part is catalog name
						cn = SQLUtils.trimIdentifier(m.group(1));
						if (!jCatalog.getName().equalsIgnoreCase(cn))
							throw new SQLException(String.format("Invalid catalog name %s.", tblName));
						sn = SQLUtils.trimIdentifier(m.group(3));
						tn = SQLUtils.trimIdentifier(m.group(5));
					} else {
						// table name has no catalog
						sn = SQLUtils.trimIdentifier(m.group(1));
						tn = SQLUtils.trimIdentifier(m.group(3));
					}

					// check if schema exists
					if (jCatalog.getSchema(sn) == null)
						throw new SQLException(String.format("Invalid schema name %s.", tblName));
					// check if table exists
					if (jCatalog.getSchema(sn).getTable(tn) == null)
						throw new SQLException(String.format("Invalid table name table %s.", tblName));

					if (cn != null)
						table.setDatabase(new Database(cn));
					table.setSchemaName(sn);
					table.setName(tn);
			}
				
			return table;
		}
	}
	
	/**
	 * Resolves a parsed Table to its catalog entry. A qualified table must exist in the named
	 * schema. An unqualified one is tried in defaultSch first and then in every schema, where more
	 * than one hit raises SQLException.
	 */
	public static JdbcTable<?> getTable(JdbcCatalog<?> jCatalog, String defaultSch, Table tbl) throws SQLException {
		
		String tblName = tbl.getName();
		JdbcSchema<?> jSchema = null;
		JdbcTable<?> jTbl = null;

		if (tbl.getSchemaName() != null) {
			jSchema = jCatalog.getSchema(tbl.getSchemaName());
			if (jSchema == null)
				throw new SQLException(String.format("Invalid schema %s", tbl.getSchemaName()));
			
			jTbl = jSchema.getTable(tblName);
			if (jTbl == null)
				throw new SQLException(String.format("Invalid table %s", tbl));
			return jTbl;
		} 
		
		// try default schema
		jSchema = jCatalog.getSchema(defaultSch);
		if (jSchema != null) {
			jTbl = jSchema.getTable(tblName);
			if (jTbl != null)
				return jTbl;
		}
		
		// try all schemas
		for (JdbcSchema<?> sch : jCatalog.getSchemas()) {
			if (sch.getTable(tblName) != null) {
				if (jTbl == null)
					jTbl = sch.getTable(tblName);
				else
					throw new SQLException(String.format("Arbitrary table %s", tbl));
			}
		}
		if (jTbl != null)
			return jTbl;
		
		throw new SQLException(String.format("Invalid table %s", tbl));
	}

	/**
	 * get references tables of the given PlainSelect recursively. PlainSelect 
	 * may reference multiple tables with subselect.
	 * 
	 * @param ps
	 * @return a list of referenced tables.
	 * @throws SQLException
	 */
	/**
	 * @return the tables of each plain select of a select body; for a set operation those of all
	 * its selects.
	 */
	public static List<Table> getRefTables(SelectBody sBody) throws SQLException {
		// Tables from the selects of a set operation are appended in select order and duplicates
		// are kept. Bodies that are neither plain selects nor set operations raise SQLException.
		if (sBody instanceof PlainSelect)
			return getRefTables((PlainSelect) sBody);
		if (sBody instanceof SetOperationList) {
			List<Table> tables = new ArrayList<>();
			for (SelectBody sb : ((SetOperationList) sBody).getSelects())
				tables.addAll(getRefTables(sb));
			return tables;
		}
		throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
	}

	/**
	 * Returns the Table nodes of the tree itself, not copies, from the from item, joins and
	 * sub-joins, then recurses into each sub-select's body, which is cast to PlainSelect.
	 * Sub-selects elsewhere, such as in WHERE, are not searched.
	 */
	public static List<Table> getRefTables(PlainSelect ps) throws SQLException {
		List<Table> tables = new ArrayList<>();
		for(FromItem fi : SQLUtils.getChildFromItems(ps)) {
			if(fi instanceof Table) {
				tables.add((Table)fi);
			} else if(fi instanceof SubSelect) {
				tables.addAll(getRefTables( (PlainSelect)(((SubSelect) fi).getSelectBody()) ));
			}
		}
		return tables;
	}

	
	/**
	 * Collects the table qualifiers written on columns, so an alias is returned as it stands. For
	 * "t1.a + T1.b + c" the result is {t1}: the set ignores case and unqualified columns add
	 * nothing.
	 */
	public static TreeSet<String> getRefColumnTableNames(Expression expr) throws SQLException {
		TreeSet<String> tns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (Column c: getRefColumns(expr)) {
			if (c.getTable() != null && c.getTable().getName() != null)
				tns.add(c.getTable().getName());
		}
		return tns;
	}
	
	/**
	 * get columns referenced by given PlainSelect.
	 * 
	 * @param ps
	 * @return list of referenced columns.
	 * @throws SQLException
	 */
	public static List<Column> getRefColumns(PlainSelect ps) throws SQLException {
		// Collects Column nodes in visit order with duplicates kept. The visitor does not descend
		// into sub-selects or ORDER BY elements, so only columns of this query level are reported.
		final List<Column> cols = new ArrayList<Column>();
		ps.accept(new SelectParser.Visitor() {
			public void visit(Column column) {
				cols.add(column);
			}
			
			// Function arguments are visited selectively because some positions hold words rather
			// than values; those words would otherwise be reported as columns.
			public void visit(Function f) {
				String fn = f.getName().toUpperCase();
				List<Expression> params = f.getParameters() == null ? 
					new ArrayList<Expression>() :
					f.getParameters().getExpressions();
				Expression firstParam = params.size() > 0 ? params.get(0) : null;
				Expression secondParam = params.size() > 1 ? params.get(1) : null;
				Expression thirdParam = params.size() > 2 ? params.get(2) : null;
				// For TIMESTAMPADD and TIMESTAMPDIFF the first argument is skipped and only the
				// second and third are visited; these calls are expected to carry three arguments.
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {
					secondParam.accept(this);
					thirdParam.accept(this);
				} else if (fn.equals("CONVERT")) {
					// For CONVERT only the value argument is visited; the second argument names
					// the target type.
					firstParam.accept(this);
				} else {
					for (Expression e : params)
						e.accept(this);
				}
			}
			
			// do nothing in sub-select
			public void visit(SubSelect subSelect) {}
			
			// order by elements are not visited
			public void visit(OrderByElement orderBy) {}
		});
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "getRefColumns", ps, cols));

		return cols;
	}
	
	/**
	 * get columns referenced by given Expression.
	 * 
	 * @param expr
	 * @return list of referenced columns.
	 * @throws SQLException
	 */
	public static List<Column> getRefColumns(Expression expr) throws SQLException {
		// Same collection as the PlainSelect overload, starting from a single expression;
		// sub-selects inside it are not entered.
		final List<Column> cols = new ArrayList<Column>();
		expr.accept(new SelectParser.Visitor() {
			public void visit(Column column) {
				cols.add(column);
			}
			public void visit(Function f) {
				String fn = f.getName().toUpperCase();
				List<Expression> params = f.getParameters() == null ? 
					new ArrayList<Expression>() :
					f.getParameters().getExpressions();
				Expression firstParam = params.size() > 0 ? params.get(0) : null;
				Expression secondParam = params.size() > 1 ? params.get(1) : null;
				Expression thirdParam = params.size() > 2 ? params.get(2) : null;
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {
					secondParam.accept(this);
					thirdParam.accept(this);
				} else if (fn.equals("CONVERT")) {
					firstParam.accept(this);
				} else for (Expression e : params) {
					e.accept(this);
				}
			}
			// do nothing in sub-select
			public void visit(SubSelect subSelect) {}
		});
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "getRefColumns", expr, cols));
		return cols;
	}

	/**
	 * Copies the expressions of a plain value list into a new list, so replacing entries in the
	 * result leaves the original list untouched. Sub-select and multi-row item lists raise
	 * RuntimeException.
	 */
	public static List<Expression> getExpressions(final ItemsList items) {
		final List<Expression> exprList = new ArrayList<Expression>();
		items.accept(new ItemsListVisitor() {
			public void visit(SubSelect paramSubSelect) {
				throw new RuntimeException("never - SelectParser will throw exception before reaching here.");
			}
			public void visit(ExpressionList paramExpressionList) {
				for (Expression expr : paramExpressionList.getExpressions())
					exprList.add(expr);
			}
			public void visit(MultiExpressionList paramMultiExpressionList) {
				throw new RuntimeException("never - SelectParser will throw exception before reaching here.");
			}
		});
		return exprList;
	}
	
	/**
	 * rewrite expression in given PlainSelect.
	 * 
	 * @param rewriter an implementation of application defined rewriter.
	 * @param ps a PlainSelect.
	 * @param rewriteSubSelect true to rewrite expression in sub-select.
	 * @throws SQLException
	 */
	/**
	 * Replaces the keywords USER, CURRENT_DATABASE and CURRENT_SCHEMA, matched in any case, with
	 * quoted string literals. The values come from the connection's user name, catalog and schema,
	 * escaped for SQL. Each plain select of a set operation is handled, sub-selects included.
	 */
	public static void replaceEnvVariables(SelectBody sBody, final Connection conn) throws SQLException {
		// A set operation is handled by recursing into each member select, and any other non-plain
		// body raises SQLException.
		if (sBody instanceof SetOperationList) {
			for (SelectBody sb : ((SetOperationList) sBody).getSelects())
				replaceEnvVariables(sb, conn);
			return;
		} else if (!(sBody instanceof PlainSelect)) {
			throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
		}
		// The rewriter only replaces keyword nodes; every other node, including keyword aliases
		// such as CURRENT_USER, is returned as it is.
		IExpressionRewriter r = new IExpressionRewriter() {
			public Expression rewrite(Expression expr) throws SQLException {
				if (expr == null)
					return(null);
				if (expr instanceof Keyword) {
					Keyword k = (Keyword)expr;
					String kn = k.getName().toUpperCase();
					if ("USER".equals(kn)) {
						// The value is escaped by doubling single quotes before it is quoted, so a
						// user named O'Neil becomes the literal 'O''Neil'.
						return(new StringValue('\'' + SQLUtils.escapeString(conn.getMetaData().getUserName()) + '\''));
					}
					else if ("CURRENT_DATABASE".equals(kn)) {
						return(new StringValue('\'' + SQLUtils.escapeString(conn.getCatalog()) + '\''));
					}
					else if ("CURRENT_SCHEMA".equals(kn)) {
						return(new StringValue('\'' + SQLUtils.escapeString(conn.getSchema()) + '\''));
					}
				}
				return(expr);
			}
		};

		// Let the rewriter check for function with no parenthesis
		SQLUtils.rewriteExpression(r, (PlainSelect) sBody, true);
	}

	/**
	 * @return the select items of a plain select, or of the first select of a set operation,
	 * which names the columns of the whole set operation.
	 */
	public static List<SelectItem> getSelectExpressionItems(SelectBody sBody) throws SQLException {
		// An empty set operation list falls through to the SQLException.
		if (sBody instanceof PlainSelect)
			return ((PlainSelect) sBody).getSelectItems();
		if (sBody instanceof SetOperationList && ((SetOperationList) sBody).getSelects().size() > 0)
			return getSelectExpressionItems(((SetOperationList) sBody).getSelects().get(0));
		throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
	}

	/**
	 * Rewrites the expressions of each plain select of a select body, see
	 * {@link #rewriteExpression(IExpressionRewriter, PlainSelect, boolean)}.
	 */
	public static void rewriteExpression(IExpressionRewriter rewriter, SelectBody sBody, boolean rewriteSubSelect) throws SQLException {
		if (sBody instanceof PlainSelect) {
			rewriteExpression(rewriter, (PlainSelect) sBody, rewriteSubSelect);
		} else if (sBody instanceof SetOperationList) {
			for (SelectBody sb : ((SetOperationList) sBody).getSelects())
				rewriteExpression(rewriter, sb, rewriteSubSelect);
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
		}
	}

	/**
	 * Rewrites in place in clause order: the from item and the right items of joins, then ON
	 * conditions, select expressions, WHERE, GROUP BY, HAVING and ORDER BY. Sub-selects in FROM
	 * are rewritten only when rewriteSubSelect is true. Star select items are left alone.
	 */
	public static void rewriteExpression(IExpressionRewriter rewriter, PlainSelect ps, boolean rewriteSubSelect) throws SQLException {
		
		// from items
		SQLUtils.rewriteExpression(rewriter, ps.getFromItem(), rewriteSubSelect);

		// joins
		if (ps.getJoins() != null)
			for (Join j : ps.getJoins()) {
				// The right item is rewritten before the ON condition, so a sub-select on the
				// right side is done before the condition that refers to it.
				SQLUtils.rewriteExpression(rewriter, j.getRightItem(), rewriteSubSelect);
				j.setOnExpression(SQLUtils.rewriteExpression(rewriter, j.getOnExpression()));
			}

		// select item
		for (SelectItem si : ps.getSelectItems())
			if (si instanceof SelectExpressionItem) {
				SelectExpressionItem sei = (SelectExpressionItem) si;
				sei.setExpression(SQLUtils.rewriteExpression(rewriter, sei.getExpression()));
			}

		ps.setWhere(SQLUtils.rewriteExpression(rewriter, ps.getWhere()));

		// GROUP BY, drop group items which are columns rewritten to a literal value
		if (ps.getGroupByColumnReferences() != null) {
			List<Expression> gs = new ArrayList<Expression>();
			// A grouping column that the rewriter turned into an integer literal is dropped,
			// because an integer in GROUP BY reads as a select-list position. Example: if column c
			// becomes 1, "GROUP BY c, d" becomes "GROUP BY d"; a column turned into a string
			// literal is kept.
			for (Expression g : ps.getGroupByColumnReferences()) {
				Expression ng = SQLUtils.rewriteExpression(rewriter, g);
				if (g instanceof Column && ng instanceof LongValue)
					continue;
				else
					gs.add(ng);
			}
			ps.setGroupByColumnReferences(gs);
		}

		// HAVING
		Expression h = ps.getHaving();
		if (h != null)
			ps.setHaving(SQLUtils.rewriteExpression(rewriter, h));

		// ORDER BY, skip order item if it's a LongValue rewritten from a Column
		if (ps.getOrderByElements() != null) {
			// ORDER BY follows the same rule, since "ORDER BY 1" means the first select column.
			// Surviving elements are reused with their new expression, so ASC/DESC settings stay
			// as they were.
			List<OrderByElement> os = new ArrayList<OrderByElement>();
			for (OrderByElement obe : ps.getOrderByElements()) {
				Expression o = obe.getExpression();
				Expression no = SQLUtils.rewriteExpression(rewriter, o);
				if (o instanceof Column && no instanceof LongValue)
					continue;
				else {
					obe.setExpression(no);
					os.add(obe);
				}
			}
			ps.setOrderByElements(os);
		}
	}

	/**
	 * rewrite the given FromItem and it's sub-selects (recursively) with given
	 * IExpressionRewriter.
	 * 
	 * @param rewriter
	 * @param fi
	 *            FromItem to be rewritten
	 * @param rewriteSubSelect
	 *            true to rewrite sub-select, and it's child sub-selects
	 *            (recursively).
	 * @throws SQLException
	 */
	private static void rewriteExpression(IExpressionRewriter rewriter, FromItem fi, boolean rewriteSubSelect)
			throws SQLException {
		// Tables have no expressions to rewrite. A SubJoin has its left item, right item and ON
		// condition rewritten, and its nested sub-selects are also governed by rewriteSubSelect.
		if (fi instanceof Table) {
			// ignore tables
		} else if (fi instanceof SubSelect) {
			// The sub-select body is cast to PlainSelect, so a set operation body inside a from
			// item is not accepted here.
			if (rewriteSubSelect)
				SQLUtils.rewriteExpression(rewriter, (PlainSelect) ((SubSelect) fi).getSelectBody(), rewriteSubSelect);
		} else if (fi instanceof SubJoin) {
			SubJoin sj = (SubJoin) fi;
			SQLUtils.rewriteExpression(rewriter, sj.getLeft(), rewriteSubSelect);
			SQLUtils.rewriteExpression(rewriter, sj.getJoin().getRightItem(), rewriteSubSelect);
			sj.getJoin().setOnExpression(SQLUtils.rewriteExpression(rewriter, sj.getJoin().getOnExpression()));
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(fi));
		}
	}

	/**
	 * rewrite expression and it's children by application defined
	 * implementation of IExpressionRewriter. The children of the given
	 * expression are rewritten in place first, then the expression itself
	 * is passed to the rewriter.
	 * 
	 * @param rewriter
	 *            an application defined IExpressionRewriter
	 * @param expr
	 *            an expression to be rewritten
	 * @return the rewritten expression, null if the given expression is null.
	 * @throws SQLException
	 */
	public static Expression rewriteExpression(IExpressionRewriter rewriter, Expression expr) throws SQLException {
		if (expr == null)
			return null;

		// Leaves such as literals, columns, keywords and JDBC parameters go straight to the
		// rewriter. Composite nodes first have each child replaced through rewriteChildExpression,
		// and the node itself is then passed to the rewriter, whose result replaces it in the
		// parent.
		if (expr instanceof NullValue || 
			expr instanceof LongValue || expr instanceof DoubleValue || 
			expr instanceof DateValue || expr instanceof TimeValue || expr instanceof TimestampValue || 
			expr instanceof StringValue)
			return rewriter.rewrite(expr);

		else if (expr instanceof Column) {
			return rewriter.rewrite(expr);

		// function
		} else if (expr instanceof Function) {
			Function f = (Function)expr;
			// rewrite nested expressions first
			if (f.getParameters() != null) {
				// Arguments are replaced in the function's own parameter list with set(), so the
				// list must allow element replacement. The argument positions skipped here match
				// those skipped by getRefColumns.
				String fn = f.getName().toUpperCase();
				List<Expression> params = f.getParameters().getExpressions();
				if (fn.equals("TIMESTAMPADD") || fn.equals("TIMESTAMPDIFF")) {
					params.set(1, rewriteChildExpression(rewriter, params.get(1), Precedence.UNDEFINED));
					params.set(2, rewriteChildExpression(rewriter, params.get(2), Precedence.UNDEFINED));
				} else if (fn.equals("CONVERT")) {
					params.set(0, rewriteChildExpression(rewriter, 
						params.get(0), Precedence.UNDEFINED));
				} else {
					for (int i = 0; i < params.size(); i++)
						params.set(i, rewriteChildExpression(rewriter, 
							params.get(i), Precedence.UNDEFINED));
				}
			} 

			// A function with no parameter list still goes to the rewriter, which is how
			// parameterless calls can be replaced.
			return rewriter.rewrite(f);

		// keyword
		} else if (expr instanceof Keyword) {
			return rewriter.rewrite(expr);
			
		// cast
		} else if (expr instanceof CastExpression) {
			CastExpression castExpr = (CastExpression)expr;
			castExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				castExpr.getLeftExpression(), Precedence.UNDEFINED));
			return rewriter.rewrite(castExpr);

		// expressions
		} else if (expr instanceof SignedExpression) {
			SignedExpression signedExpr = (SignedExpression) expr;

			Expression tmp = rewriteChildExpression(rewriter, 
				signedExpr.getExpression(), Precedence.UNDEFINED);
			
			// keep the parenthesis
			if (tmp instanceof BinaryExpression || tmp instanceof SignedExpression) {
				signedExpr.setExpression(new Parenthesis(tmp));
				
			// normal
			} else {
				signedExpr.setExpression(tmp);
			}

			return rewriter.rewrite(signedExpr);

		} else if (expr instanceof Parenthesis) {
			Parenthesis par = (Parenthesis) expr;
			par.setExpression(rewriteChildExpression(rewriter, par.getExpression(), Precedence.UNDEFINED));
			return rewriter.rewrite(par);

		// binary expressions
		} else if (expr instanceof Addition || expr instanceof Subtraction || expr instanceof Concat) {
			// ADDITION as the parent level makes a child that binds more loosely, such as a
			// Subtraction or Concat, come back in parentheses; "(a - b) + c" keeps its grouping,
			// while a Multiplication child stays bare.
			BinaryExpression biExpr = (BinaryExpression) expr;
			biExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				biExpr.getLeftExpression(), Precedence.ADDITION));
			biExpr.setRightExpression(rewriteChildExpression(rewriter, 
				biExpr.getRightExpression(), Precedence.ADDITION));
			return rewriter.rewrite(biExpr);
				
		} else if (expr instanceof Multiplication || expr instanceof Division || expr instanceof Modulo) {
			// With MULTIPLICATION as the parent level, a sum child such as "a + b" is wrapped,
			// giving "(a + b) * c".
			BinaryExpression biExpr = (BinaryExpression) expr;
			biExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				biExpr.getLeftExpression(), Precedence.MULTIPLICATION));
			biExpr.setRightExpression(rewriteChildExpression(rewriter, 
				biExpr.getRightExpression(), Precedence.MULTIPLICATION));
			return rewriter.rewrite(biExpr);
	
		} else if (expr instanceof EqualsTo || expr instanceof NotEqualsTo 
			|| expr instanceof GreaterThan || expr instanceof GreaterThanEquals
			|| expr instanceof MinorThan || expr instanceof MinorThanEquals) {
			// rewrite nested expressions
			OldOracleJoinBinaryExpression biExpr = (OldOracleJoinBinaryExpression) expr;
			// The six comparison operators share the COMPARISON level, so arithmetic operands stay
			// bare and AND or OR operands get parentheses.
			biExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				biExpr.getLeftExpression(), Precedence.COMPARISON));
			biExpr.setRightExpression(rewriteChildExpression(rewriter, 
				biExpr.getRightExpression(), Precedence.COMPARISON));

			return rewriter.rewrite(biExpr);
				
		} else if (expr instanceof AndExpression) {
			// AND operands that are themselves AND nodes are wrapped, since the parent level is
			// not lower than the child's; "a AND b AND c", parsed left-deep, becomes "(a AND b)
			// AND c". Comparisons stay bare.
			AndExpression andExpr = (AndExpression) expr;
			
			andExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				andExpr.getLeftExpression(), Precedence.AND));
			andExpr.setRightExpression(rewriteChildExpression(rewriter, 
				andExpr.getRightExpression(), Precedence.AND));
			return rewriter.rewrite(andExpr);
				
		} else if (expr instanceof OrExpression) {
			// Under OR, AND, BETWEEN, IN, LIKE and IS NULL operands stay bare because their
			// constants come earlier in Precedence; OR operands come back wrapped.
			OrExpression orExpr = (OrExpression) expr;
			orExpr.setLeftExpression(rewriteChildExpression(rewriter, 
				orExpr.getLeftExpression(), Precedence.OR));
			orExpr.setRightExpression(rewriteChildExpression(rewriter, 
				orExpr.getRightExpression(), Precedence.OR));
			return rewriter.rewrite(orExpr);
	
		// predicates
		} else if (expr instanceof Between) {
			Between btw = (Between)expr;
			btw.setLeftExpression(rewriteChildExpression(rewriter, 
				btw.getLeftExpression(), Precedence.UNDEFINED));
			btw.setBetweenExpressionStart(rewriteChildExpression(rewriter, 
				btw.getBetweenExpressionStart(), Precedence.UNDEFINED));
			btw.setBetweenExpressionEnd(rewriteChildExpression(rewriter, 
				btw.getBetweenExpressionEnd(), Precedence.UNDEFINED));
			return rewriter.rewrite(btw);
	
		} else if (expr instanceof InExpression) {
			InExpression in = (InExpression)expr;
			if (in.getLeftExpression() != null)
				in.setLeftExpression(rewriteChildExpression(rewriter, 
					in.getLeftExpression(), Precedence.UNDEFINED));
			// only the first item of a left items list is rewritten
			else {
				// The left items list is expected to be an ExpressionList.
				Expression tmp = ((ExpressionList) in.getLeftItemsList())
					.getExpressions().get(0);			
				tmp = rewriteChildExpression(rewriter, tmp, Precedence.UNDEFINED);
				((ExpressionList) in.getLeftItemsList()).getExpressions().set(0, tmp);
			}
			// The right side is read through getExpressions, so IN with a sub-query raises
			// RuntimeException. The rewritten values are written back as a new ExpressionList.
			List<Expression> l = SQLUtils.getExpressions(in.getRightItemsList());
			for (int i = 0; i < l.size(); i++) {
				l.set(i, rewriteChildExpression(rewriter, 
					l.get(i), Precedence.UNDEFINED));
			}
			in.setRightItemsList(new ExpressionList(l));
			return rewriter.rewrite(in);
	
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression isNull = (IsNullExpression)expr;
			isNull.setLeftExpression(rewriteChildExpression(rewriter, 
				isNull.getLeftExpression(), Precedence.UNDEFINED));
			return isNull;
	
		} else if (expr instanceof LikeExpression) {
			LikeExpression like = (LikeExpression)expr;
			like.setLeftExpression(rewriteChildExpression(rewriter, 
				like.getLeftExpression(), Precedence.UNDEFINED));
			like.setRightExpression(rewriteChildExpression(rewriter, 
				like.getRightExpression(), Precedence.UNDEFINED));
			return rewriter.rewrite(like);
	
		} else if (expr instanceof ExtractExpression) {
			ExtractExpression extract = (ExtractExpression)expr;
			extract.setExpression(rewriteChildExpression(rewriter, 
				extract.getExpression(), Precedence.UNDEFINED));
			return rewriter.rewrite(extract);
	
		} else if (expr instanceof NotExpression) {
			NotExpression ne = (NotExpression)expr;
			// NOT uses its own level, so a comparison operand stays bare while AND and OR operands
			// are wrapped: "NOT (a OR b)".
			ne.setExpression(SQLUtils.rewriteChildExpression(rewriter, ne.getExpression(), Precedence.NOT));
			return rewriter.rewrite(ne);
			
		// case
		}  else if (expr instanceof CaseExpression) {
			CaseExpression caseExpr = (CaseExpression)expr;
			if (caseExpr.getSwitchExpression() != null)
				caseExpr.setSwitchExpression(rewriteChildExpression(rewriter, 
					caseExpr.getSwitchExpression(), Precedence.UNDEFINED));
			// WHEN clauses are cast and rewritten in place; the clause objects themselves are not
			// passed to the rewriter, only the CASE node that holds them.
			for (Expression e : caseExpr.getWhenClauses()) {
				WhenClause wc = (WhenClause)e;
				wc.setWhenExpression(rewriteChildExpression(rewriter, 
					wc.getWhenExpression(), Precedence.UNDEFINED));
				wc.setThenExpression(rewriteChildExpression(rewriter, 
					wc.getThenExpression(), Precedence.UNDEFINED));
			}
			if (caseExpr.getElseExpression() != null)
				caseExpr.setElseExpression(rewriteChildExpression(rewriter, 
					caseExpr.getElseExpression(), Precedence.UNDEFINED));
			return rewriter.rewrite(caseExpr); 
			
		// prepared statement
		} else if (expr instanceof JdbcParameter) {
			return rewriter.rewrite( (JdbcParameter)expr );
			
		} else {
			// Any node type not listed above, such as a sub-select used as a value, raises
			// SQLException.
			throw new SQLException(SQLUtils.unsupportedSqlString(expr));
		}

	}
	
	/**
	 * rewrite child expression, and wrap the result in parenthesis unless
	 * it binds tighter than its parent expression.
	 * 
	 * @param rewriter
	 * @param childExpr child expression to be rewritten
	 * @param parentPrecedence precedence of the parent expression
	 * @return rewritten child expression, wrapped in parenthesis if required.
	 * @throws SQLException
	 */
	private static Expression rewriteChildExpression(IExpressionRewriter rewriter, 
		Expression childExpr, Precedence parentPrecedence) throws SQLException {
		// Rewrites the child fully before deciding on parentheses, so a rewriter that already
		// returns a Parenthesis is not wrapped twice, because Parenthesis is UNARY.
		Expression rewriteChild = SQLUtils.rewriteExpression(rewriter, childExpr);
		// compareTo on an enum compares declaration order, not level, so this decision depends on
		// the order of the Precedence constants. The child stays bare only when its constant is
		// declared strictly before the parent's; equal constants are wrapped.
		return (SQLUtils.getPrecedence(rewriteChild).compareTo(parentPrecedence) < 0) ?
			rewriteChild : new Parenthesis(rewriteChild);
	}

	/**
	 * spliting conditions of NOT, AND and OR separated predicates to
	 * individual ones.
	 * 
	 * @param expr
	 * @return list of child predicates or given expression if it's not  splittable.
	 * @throws SQLException
	 */
	public static List<Expression> splitPredicates(Expression expr) throws SQLException {
		// Returns the AND-separated parts of a predicate as separate expressions, with NOT pushed
		// onto the parts where possible. Example "a = 1 AND NOT (b = 2 OR c = 3)" gives [a = 1,
		// NOT b = 2, NOT c = 3].
		List<Expression> ret = SQLUtils.splitPredicates(expr, false);
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "splitPredicates", expr, ret));	
		return ret;
	}

	/**
	 * leadingNot records whether an odd number of enclosing NOT-parentheses applies to expr.
	 */
	private static List<Expression> splitPredicates(Expression expr, boolean leadingNot) throws SQLException {
		List<Expression> predicates = new ArrayList<Expression>();
		
		if (expr instanceof Parenthesis) {
			Parenthesis pareExpr = (Parenthesis) expr;
			// Each NOT-parenthesis flips the flag, so "NOT (NOT (x))" ends with leadingNot false.
			leadingNot = (leadingNot && !pareExpr.isNot()) || (!leadingNot && pareExpr.isNot());
			Expression innerExpr = pareExpr.getExpression();
			
			if (innerExpr instanceof Parenthesis)
				predicates.addAll(splitPredicates(innerExpr, leadingNot));

			else if (innerExpr instanceof AndExpression && !leadingNot) {
				// Without a pending NOT, an AND inside parentheses splits into its operands.
				AndExpression andExpr = (AndExpression)innerExpr;
				predicates.addAll(splitPredicates(andExpr.getLeftExpression(), leadingNot));
				predicates.addAll(splitPredicates(andExpr.getRightExpression(), leadingNot));
			
			} else if (innerExpr instanceof OrExpression && leadingNot) {
				// Under a pending NOT, an OR splits by De Morgan: NOT (a OR b) equals NOT a AND
				// NOT b, and each operand keeps leadingNot true.
				OrExpression orExpr = (OrExpression)innerExpr;
				predicates.addAll(splitPredicates(orExpr.getLeftExpression(), leadingNot));
				predicates.addAll(splitPredicates(orExpr.getRightExpression(), leadingNot));
			
			} else {
				// Anything else inside the parentheses is added as a single predicate with the
				// accumulated NOT.
				SQLUtils.addPredicate(innerExpr, leadingNot, predicates);
			}
		
		} else if (expr instanceof AndExpression) {
			// A bare AND splits into its operands with the current flag passed on.
			AndExpression andExpr = (AndExpression)expr;
			predicates.addAll(splitPredicates(andExpr.getLeftExpression(), leadingNot));
			predicates.addAll(splitPredicates(andExpr.getRightExpression(), leadingNot));
		
		} else {
			SQLUtils.addPredicate(expr, leadingNot, predicates);
		}
		
		return predicates;
	}

	/**
	 * Adds one leaf predicate, applying the pending NOT. Comparisons are rebuilt as new nodes with
	 * deep-copied operands; BETWEEN, IN, IS NULL and LIKE have their NOT flag flipped on the
	 * original node. OR and parenthesis nodes get new wrappers around shared operands, bare
	 * columns are dropped, and unknown kinds raise RuntimeException.
	 */
	private static void addPredicate(Expression expr, boolean leadingNot, List<Expression> predicates) throws SQLException {		
		// boolean function
		if (expr instanceof Function && getJdbcDataType(expr).getType() == Types.BOOLEAN) {
			predicates.add(expr);

		} else if (expr instanceof OldOracleJoinBinaryExpression) {
			// The comparison kind is recreated from the six known subclasses; any other
			// OldOracleJoinBinaryExpression subclass raises RuntimeException.
			OldOracleJoinBinaryExpression orig = (OldOracleJoinBinaryExpression)expr;
			OldOracleJoinBinaryExpression copy = null;

			if (orig instanceof EqualsTo)
				copy = new EqualsTo();
			else if (orig instanceof GreaterThan)
				copy = new GreaterThan();
			else if (orig instanceof GreaterThanEquals)
				copy = new GreaterThanEquals();
			else if (orig instanceof MinorThan)
				copy = new MinorThan();
			else if (orig instanceof MinorThanEquals)
				copy = new MinorThanEquals();
			else if (orig instanceof NotEqualsTo)
				copy = new NotEqualsTo();
			else 
				throw new RuntimeException(String.format("Unexpected predicate %s.", expr));
			
			copy.setLeftExpression(SQLUtils.clone(orig.getLeftExpression()));
			copy.setRightExpression(SQLUtils.clone(orig.getRightExpression()));
			// NOT is set when exactly one of the pending NOT and the node's own NOT flag is true.
			// Example: a pending NOT on "NOT a = 1" gives a plain "a = 1".
			if ((leadingNot && !orig.isNot()) || (!leadingNot && orig.isNot()))
				copy.setNot();
			predicates.add(copy);
		
		} else if (expr instanceof Between) {
			// These predicates are changed in place, so the caller's tree sees the flipped NOT
			// flag too.
			Between btw = (Between)expr;
			if (leadingNot) btw.setNot(!btw.isNot());
			predicates.add(btw);
		
		} else if (expr instanceof InExpression) {
			InExpression in = (InExpression)expr;
			if (leadingNot) in.setNot(!in.isNot());
			predicates.add(in);
		
		} else if (expr instanceof IsNullExpression) {
			IsNullExpression isNull = (IsNullExpression)expr;
			if (leadingNot) isNull.setNot(!isNull.isNot());
			predicates.add(isNull);
		
		} else if (expr instanceof LikeExpression) {
			LikeExpression like = (LikeExpression)expr;
			if (leadingNot) like.setNot(!like.isNot());
			predicates.add(like);
			
		} else if (expr instanceof NotExpression) {
			// A NOT expression is kept whole; its operand is not split.
			predicates.add(expr);
		
		} else if (expr instanceof OrExpression) {
			OrExpression orExpr = (OrExpression)expr;
			// The new OR node shares both operands with the source, so only the NOT flag differs
			// from the original.
			OrExpression copy = new OrExpression(orExpr.getLeftExpression(), orExpr.getRightExpression());
			if ((leadingNot && !orExpr.isNot()) || (!leadingNot && orExpr.isNot()))
				copy.setNot();
			predicates.add(copy);
		
		} else if (expr instanceof Parenthesis) {
			// A parenthesis reaching this point is one that splitPredicates did not open. It is
			// rewrapped with the combined NOT flag around the same inner expression.
			Parenthesis pareExpr = (Parenthesis)expr;
			Parenthesis copy = new Parenthesis();
			copy.setExpression(pareExpr.getExpression());
			if ((leadingNot && !pareExpr.isNot()) || (!leadingNot && pareExpr.isNot()))
				copy.setNot();
			predicates.add(copy);
			
		} else if (expr instanceof Column) {
			// a bare column is skipped
		
		} else {
			throw new RuntimeException(String.format("Unexpected predicate %s.", expr));
		}
		
	}

	/**
	 * concat child predicates with AND. OR predicates are wrapped in
	 * parenthesis.
	 * 
	 * @param predicates
	 * @return the concatenated predicate, null if the list is null or empty.
	 */
	public static Expression concatPredicates(List<Expression> predicates) {
		// Joins predicates left-deep: [p1, p2, p3] becomes (p1 AND p2) AND p3 as nested
		// AndExpressions without parentheses. OR parts are wrapped so that AND does not absorb
		// them: [a = 1, b = 2 OR c = 3] gives "a = 1 AND (b = 2 OR c = 3)". A null or empty list
		// gives null, and a single element is returned as it is.
		Expression ret = null;
		
		if (predicates == null || predicates.size() == 0)
			ret = null;
		else if (predicates.size() == 1)
			ret = predicates.get(0);
		else {
			Expression left = predicates.get(0);
			if (left instanceof OrExpression)
				left = new Parenthesis(left);
			Expression right = predicates.get(1);
			if (right instanceof OrExpression)
				right = new Parenthesis(right);
			ret = new AndExpression(left, right);
			// Later OR parts are wrapped the same way before being chained onto the running
			// result.
			for (int i = 2; i < predicates.size(); i++) {
				right = predicates.get(i);
				if (right instanceof OrExpression)
					right = new Parenthesis(right);
				ret = new AndExpression(ret, right);
			}
		}
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "concatPredicates", predicates, ret));	
		
		return ret;
	}

	/**
	 * recursively trace the largest sequence of column aliases.
	 * 
	 * @param plainSelect
	 * @param seq
	 * @return the largest column sequence.
	 * @throws SQLException 
	 */
	public static int getColumnSeq(PlainSelect plainSelect, int seq) throws SQLException {
		// Returns the largest N among select names of the form C followed by digits, such as C12,
		// at this level and in every sub-select reached through getChildFromItems, or seq if none
		// is larger. Unaliased items count their column name, and other unaliased expressions are
		// skipped. A digit run beyond int range makes Integer.parseInt throw
		// NumberFormatException.
		int ret = seq;
		
		for (SelectItem si : plainSelect.getSelectItems()) {
			if (!(si instanceof SelectExpressionItem))
				continue;
			SelectExpressionItem sei = (SelectExpressionItem) si;

			String aliasName = null;
			if (sei.getAlias() != null)
				aliasName = sei.getAlias().getName();
			else if (sei.getExpression() instanceof Column)
				aliasName = ((Column) sei.getExpression()).getColumnName();
			else
				continue;

			if (aliasName != null) {
				// Matching ignores only the case of the letter: "c7" and "C7" both count as 7,
				// while "C7a" does not match.
				Matcher m = SQLUtils.COLUMN_SEQ_P.matcher(aliasName);
				if (m.matches())
					ret = Math.max(ret, Integer.parseInt(m.group(2)));
			}
		}

		// check sequence of subselects
		for (FromItem fromItem : SQLUtils.getChildFromItems(plainSelect))
			if (fromItem instanceof SubSelect)
				ret = Math.max(ret, 
					SQLUtils.getColumnSeq((PlainSelect) ((SubSelect) fromItem).getSelectBody(), ret));

		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", 
				SQLUtils.class.getSimpleName(), "getColumnSeq", plainSelect, seq, ret));

		return ret;
	}

	/**
	 * get the largest sequence of table aliases, starting from the given
	 * sequence.
	 * 
	 * @param plainSelect
	 * @param seq
	 * @return the largest sequence among given PlainSelects
	 * @throws SQLException
	 */
	public static int getTableSeq(PlainSelect plainSelect, int seq) throws SQLException {
		// Returns the largest table sequence found among from-item names matching TABLE_SEQ_P,
		// recursing into sub-selects, or seq if none is larger. A table without an alias uses its
		// own name; a sub-select without an alias contributes only through its contents.
		int ret = seq;

		for (FromItem fromItem : SQLUtils.getChildFromItems(plainSelect)) {
			
			// check from item name
			String aliasName = null;
			if (fromItem instanceof SubSelect) {
				if (fromItem.getAlias() != null)
					aliasName = fromItem.getAlias().getName();
			} else if (fromItem instanceof Table) {
				if (fromItem.getAlias() != null)
					aliasName = fromItem.getAlias().getName();
				else
					aliasName = ((Table) fromItem).getName();
			} else {
				// getChildFromItems has already opened SubJoins, so only tables and sub-selects
				// are expected here.
				throw new SQLException(SQLUtils.unsupportedSqlString(fromItem));
			}
			
			if (aliasName != null) {
				Matcher m = SQLUtils.TABLE_SEQ_P.matcher(aliasName);
				if (m.matches())
					ret = Math.max(ret, Integer.parseInt(m.group(2)));
			}

			// check sub select
			if (fromItem instanceof SubSelect)
				ret = Math.max(ret, 
					SQLUtils.getTableSeq((PlainSelect) ((SubSelect) fromItem).getSelectBody(), ret));
		}

		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s, %s) => %s", 
				SQLUtils.class.getSimpleName(), "getSubSelectSeq", plainSelect, seq, ret));

		return ret;
	}

	/**
	 * get JdbcDataType of given expression.
	 * 
	 * @param expr
	 * @return JdbcDataType, null if it can't be determined.
	 * @throws SQLException
	 */
	public static JdbcDataType getJdbcDataType(Expression expr) throws SQLException {
		JdbcDataType ret = null;
		
		if (expr == null)
			return null;
		
		// A NULL literal has no type of its own; callers turn null into VARCHAR or combine it
		// away.
		if (expr instanceof NullValue) {
			ret = null;
			
		} else if (expr instanceof Column) {
			// A column's type comes from the data type stored on the Column node, such as the one
			// that convertToSqlColumn attaches from the catalog.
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
			SignedExpression signedExpr = (SignedExpression) expr;
			ret = getJdbcDataType(signedExpr.getExpression());
			
		} else if (expr instanceof Parenthesis) {
			ret = getJdbcDataType(((Parenthesis) expr).getExpression());
			
		} else if (expr instanceof Function) {
			Function f = (Function) expr;
			String fn = f.getName().toUpperCase();
			// Function types come from the helper registered under the upper-cased name; an
			// unregistered name raises SQLException. A call without a parameter list passes an
			// empty list to the helper.
			AFunctionHelper helper = fhMap.get(fn);
			if (helper == null) {
				throw new SQLException(String.format(
					"Function %s is not supported.", fn));
			} else {
				ret = helper.getReturnType(f.getParameters() == null ?
					new ArrayList<Expression>() : f.getParameters().getExpressions());
			}
			
		// functions without parameters and paranthesis
		} else if (expr instanceof Keyword) {
			Keyword k = (Keyword)expr;
			// Keywords are looked up the same way in khMap; the name is expected to be registered
			// there.
			ret = khMap.get(k.getName().toUpperCase()).getReturnType();
			
		// cast
		} else if (expr instanceof CastExpression) {
			// The cast's target type is turned into text and parsed, so "CAST(x AS DECIMAL(10,2))"
			// reports DECIMAL with precision 10 and scale 2.
			ret = JdbcDataType.parse(((CastExpression)expr).getType().toString());
						

		// binary expressions
		} else if (expr instanceof Addition || expr instanceof Subtraction
				|| expr instanceof Multiplication || expr instanceof Division
				|| expr instanceof Modulo) {
			// Arithmetic takes the widest kind among both operands, checked in this order:
			// national strings, strings, DOUBLE or FLOAT, REAL, exact decimals, BIGINT, INTEGER,
			// then SMALLINT. Example: INTEGER + DOUBLE gives DOUBLE; SMALLINT + INTEGER gives
			// INTEGER.
			BinaryExpression biExpr = (BinaryExpression) expr;
			JdbcDataType lDataType = SQLUtils.getJdbcDataType(biExpr.getLeftExpression());
			JdbcDataType rDataType = SQLUtils.getJdbcDataType(biExpr.getRightExpression());

			int lt = lDataType.getType();
			int rt = rDataType.getType();

			if (lt == Types.NCHAR || lt == Types.NVARCHAR
					|| rt == Types.NCHAR || rt == Types.NVARCHAR) {
				ret = JdbcDataType.createDataType(Types.NVARCHAR);

			} else if (lt == Types.CHAR || lt == Types.VARCHAR
					|| rt == Types.CHAR || rt == Types.VARCHAR) {
				ret = JdbcDataType.createDataType(Types.VARCHAR);

			} else if (lt == Types.DOUBLE || rt == Types.DOUBLE || lt == Types.FLOAT || rt == Types.FLOAT) {
				ret = JdbcDataType.createDataType(Types.DOUBLE);
				
			} else if (lt == Types.REAL || rt == Types.REAL) {
				ret = JdbcDataType.createDataType(Types.REAL);
			
			} else if (lt == Types.NUMERIC || rt == Types.NUMERIC || lt == Types.DECIMAL || rt == Types.DECIMAL) {
				// division of decimals results in DOUBLE
				if (expr instanceof Division) {
					// Dividing exact decimals gives DOUBLE, so no precision and scale rules are
					// needed for division.
					ret = JdbcDataType.createDataType(Types.DOUBLE);
				
				} else if (expr instanceof Multiplication) {
					// Multiplication adds precisions and scales: DECIMAL(20,2) * DECIMAL(10,3)
					// gives DECIMAL(30,5). A precision sum over 38 returns DOUBLE at once, as with
					// DECIMAL(30,2) * DECIMAL(10,0).
					int precision = lDataType.getPrecision() + rDataType.getPrecision();
					if (precision > 38)
						return JdbcDataType.createDataType(Types.DOUBLE);
					else {
						int scale = lDataType.getScale() + rDataType.getScale();
						ret = JdbcDataType.createDataType(Types.DECIMAL, precision, scale);
					}
				} else {
					// For +, - and % the result keeps the most integer digits and the largest
					// scale of the decimal operands, capped at precision 38. DECIMAL(10,2) +
					// DECIMAL(8,4): digits max(8, 4) = 8, scale 4, giving DECIMAL(12,4). A
					// non-decimal operand counts as 0 digits and 0 scale.
					int beforeDecimal = Math.max(
							((lt == Types.NUMERIC || lt == Types.DECIMAL) ? lDataType.getPrecision() - lDataType.getScale() : 0),
							((rt == Types.NUMERIC || rt == Types.DECIMAL) ? rDataType.getPrecision() - rDataType.getScale() : 0));
					int scale = Math.max(
							((lt == Types.NUMERIC || lt == Types.DECIMAL) ? lDataType.getScale() : 0),
							((rt == Types.NUMERIC || rt == Types.DECIMAL) ? rDataType.getScale() : 0));
					ret = JdbcDataType.createDataType(Types.DECIMAL, 
					    Math.min(38, beforeDecimal + scale), 
					    scale);
				}

			} else if (lt == Types.BIGINT || rt == Types.BIGINT) {
				ret = JdbcDataType.createDataType(Types.BIGINT);
				
			} else if (lt == Types.INTEGER || rt == Types.INTEGER) {
				ret = JdbcDataType.createDataType(Types.INTEGER);

			} else {
				ret = JdbcDataType.createDataType(Types.SMALLINT);
			}
		// concatenation
		} else if (expr instanceof Concat) {
			// Concatenation is typed as NVARCHAR if either side is a national string and as
			// VARCHAR otherwise, whatever the operand types are.
			Concat concat = (Concat)expr;
			
			int lt = SQLUtils.getJdbcDataType(concat.getLeftExpression()).getType();
			int rt = SQLUtils.getJdbcDataType(concat.getRightExpression()).getType();
			
			if (lt == Types.NCHAR || lt == Types.NVARCHAR
					|| rt == Types.NCHAR || rt == Types.NVARCHAR) {
				ret = JdbcDataType.createDataType(Types.NVARCHAR);

			} else {
				ret = JdbcDataType.createDataType(Types.VARCHAR);
			}

		// extract expression e.g., SELECT EXTRACT(YEAR FROM orderdate::timestamp) AS year, SUM(price) AS revenue FROM sales GROUP BY year;
		} else if (expr instanceof ExtractExpression) {
			// EXTRACT always yields a whole number such as a year or month, so BIGINT is returned
			// directly.
			return JdbcDataType.DT_BIGINT;
		
		// CASE expression
		} else if (expr instanceof CaseExpression) {
			// CASE combines the types of every non-NULL THEN value and the ELSE value through
			// getCombinedDataType; if they are all NULL, the result stays null.
			CaseExpression caseExpr = (CaseExpression) expr;
			for(Expression wc : caseExpr.getWhenClauses()) {
				Expression thenExpr = ((WhenClause) wc).getThenExpression();
				if(thenExpr != null && !(thenExpr instanceof NullValue)){
					ret = SQLUtils.getCombinedDataType(ret, SQLUtils.getJdbcDataType(thenExpr));
				}
			}
			if(caseExpr.getElseExpression() != null && !(caseExpr.getElseExpression() instanceof NullValue) ){
				ret = SQLUtils.getCombinedDataType( ret, getJdbcDataType(caseExpr.getElseExpression()));
			}
			
		// prepared statement of JDBC
		} else if (expr instanceof JdbcParameter) {
			// A JDBC parameter reports the type that getJdbcParameters assigned, which is null
			// before that method has run on it.
			ret = ((JdbcParameter)expr).getDataType();
		}
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s) => %s", 
				SQLUtils.class.getSimpleName(), "getJdbcDataType", expr, ret));
		
		return ret;
	}
	
	/**
	 * @param filter
	 *		filter value with wildcards '_' and '%'.
	 * @param escapeChar
	 * 		escape character of wildcards, may be null or empty.
	 * @param filterAsIdentifier
	 * 
	 * @return
	 * 		RegEx pattern for search condition with wildcard in filter value.
	 */
	public static Pattern getPattern(String filter, String escapeChar, boolean filterAsIdentifier) {
		// Converts a LIKE-style filter into a case-insensitive regex: "_" becomes ".", "%" becomes
		// ".*", and literal text is quoted with \Q...\E. Example "ab_c%" becomes \Qab\E.\Qc\E.*. A
		// null or blank filter gives null, and the filter is trimmed first.
		Pattern ret = null;
		
		if (filter == null || filter.trim().length() == 0)
			return null;
		else
			filter = filter.trim();

		// insensitive comparison of identifier
		if (filterAsIdentifier)
			ret = Pattern.compile("\\Q" + filter + "\\E", Pattern.CASE_INSENSITIVE);
		
		// An empty escape string is treated as no escape character at all.
		escapeChar = (escapeChar == null || escapeChar.length() == 0) ?
			null : escapeChar;
		
		StringBuilder p = new StringBuilder();
		StringBuilder l = new StringBuilder("\\Q");
		// The wildcards are returned as tokens of their own, so each token is either a wildcard or
		// a run of literal text.
		StringTokenizer tk = new StringTokenizer(filter, "_%", true);
		String s = null;
		while (tk.hasMoreTokens()) {
			s = tk.nextToken();
			// Each wildcard starts a fresh literal buffer because the previous literal run was
			// already closed and appended.
			if (s.equals("_")) {
				p.append(".");
				l = new StringBuilder("\\Q");
			} else if (s.equals("%")) {
				p.append(".*");
				l = new StringBuilder("\\Q");
			} else if (escapeChar != null && s.endsWith(escapeChar)) {
				// A literal token ending in the escape character begins an escaped run. The escape
				// character, one character long, is cut off and the text is kept open so that the
				// next wildcard can be appended as plain text.
				l.append(s.substring(0, s.length() - 1));
				boolean afterEscape = true;
				// With escape "\", filter "a\_b" splits into "a\", "_" and "b": the "_" is added
				// literally, "b" closes the run, and the pattern is \Qa_b\E. An unescaped wildcard
				// after the run closes it and appends its regex form.
				while (tk.hasMoreTokens()) {
					s = tk.nextToken();
					if (s.equals("_") || s.equals("%")) {
						if (afterEscape) {
							l.append(s);
							afterEscape = false;
						} else {
							l.append("\\E");
							p.append(l.toString());
							l = new StringBuilder("\\Q");
							p.append(s.equals("_") ? "." : ".*");
							break;
						}
					} else {
						// Another token ending in the escape character keeps the run open and
						// allows one more literal wildcard.
						if (s.endsWith(escapeChar)) {
							l.append(s.substring(0, s.length() - 1));
							afterEscape = true;
						} else {
							l.append(s).append("\\E");
							p.append(l.toString());
							l = new StringBuilder("\\Q");
							break;
						}
					}
				}
			} else {
				// Plain literal text is closed and appended, so regex metacharacters in it, such
				// as "." or "(", match themselves.
				l.append(s).append("\\E");
				p.append(l.toString());
				l = new StringBuilder("\\Q");
			}
		}
		
		// The pattern has no anchors; callers need matches() rather than find() to compare the
		// whole value.
		ret = Pattern.compile(p.toString(), Pattern.CASE_INSENSITIVE);
		
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.%s(%s, %s, %s) => %s",  
				SQLUtils.class.getSimpleName(), "getPattern", filter, escapeChar, filterAsIdentifier, ret));
		
		return ret;
	}

	/**
	 * converts the functions of rollup combinators to standard ones.
	 *  
	 * @param ps
	 */
	public static void rewriteRollupFunctions(PlainSelect ps) throws SQLException {
		
		// Renames aggregate aliases in place throughout the select: TOTAL to SUM, COUNTD to COUNT
		// DISTINCT, and MINIMUM, MAXIMUM and AVERAGE to MIN, MAX and AVG.
		ps.accept(new SelectParser.Visitor() {
		
			@Override
			public void visit(Function f) {
				// The name is captured before any rename, so after TOTAL becomes SUM the later
				// checks still test the original name and none of them match.
				String n = f.getName().toUpperCase();
				
				// 1) SUM/TOTAL
				if ( n.equals("TOTAL"))
					f.setName("SUM");
				
				// 2) DISTINCT modifier
				if ( n.equals("COUNTD")) {
					// COUNTD gets COUNT plus the DISTINCT flag, so "COUNTD(x)" prints as
					// "COUNT(DISTINCT x)".
					f.setName("COUNT");
					f.setDistinct(true);
				}
				
				// 3) MINIMUM to MIN
				else if ( n.equals("MINIMUM"))
					f.setName("MIN");
				
				// 4) MAXIMUM to MAX
				else if ( n.equals("MAXIMUM"))
					f.setName("MAX");
				
				// 5) AVERAGE to AVG
				else if ( n.equals("AVERAGE"))
					f.setName("AVG");
				
				// visit parameters of function
				if (f.getParameters() != null)
					f.getParameters().accept(this);
			}
		});
	}

	/**
	 * determine if the given select only queries tables in SESSION.
	 * 
	 * @param ps
	 * @return true if all tables are in SESSION schema.
	 * @throws SQLException 
	 */
	public static boolean refSessionTablesOnly(PlainSelect ps) throws SQLException {
		// Returns true only when every referenced table, including those in FROM sub-selects, has
		// SESSION as its schema, ignoring case; a table with no schema gives false.
		for (Table tbl: getRefTables(ps)) {
			if (!"SESSION".equalsIgnoreCase(tbl.getSchemaName()))
				return false;
		}
		
		return true;
	}
	
	/**
	 * determine if the given expression is a summary one.
	 * 
	 * @param expr
	 * @return false if there's no aggregate functions in expression.
	 */
	public static boolean isSummary(Expression expr) {
		// The StringBuilder serves as a mutable flag that the anonymous visitor can append to; a
		// non-empty builder means an aggregate was found.
		final StringBuilder sb = new StringBuilder();
		
		expr.accept(new SelectParser.Visitor() {
			
			@Override
			public void visit(Function f) {
				String n = f.getName().toUpperCase();
				// Arguments of an aggregate are not searched further. Other functions are searched
				// through their arguments, so UPPER(MAX(x)) counts. COUNTD is not in
				// SUMMARY_FUNCTIONS and is only recognised after rewriteRollupFunctions renames
				// it.
				if (SUMMARY_FUNCTIONS.contains(n))
					sb.append('1');
				else if (f.getParameters() != null)
					f.getParameters().accept(this);
			}
		});
		
		return sb.length() > 0;
	}
	
	/**
	 * Removes every level of parentheses around an expression while counting NOT-parentheses. An
	 * odd count returns the core in one new NOT-parenthesis, an even count returns the bare core:
	 * NOT ((a = 1)) gives NOT (a = 1), NOT (NOT (a)) gives a. Null gives null.
	 */
	public static Expression trimParenthesis(Expression expr) {
		if (expr == null)
			return null;
		
		boolean leadingNot = false;
		Parenthesis p = null;
		while (expr instanceof Parenthesis) {
			p = (Parenthesis) expr;
			if (p.isNot())
				leadingNot = !leadingNot;
			expr = p.getExpression();
		}
		
		if (leadingNot) {
			p = new Parenthesis(expr);
			p.setNot();
			return p;
		}
		else
			return expr;
	}

	/**
	 * removes leading/trailing double-quotes from name of identifier.
	 * @param name
	 * @return trimmed name, null if length of trimmed name is zero or name is null.
	 */
	public static String trimIdentifier(String name) {
		// Whitespace is trimmed both outside and inside the quotes: a quoted " Sales " becomes
		// "Sales". A name that is empty after trimming gives null.
		if (name == null)
			return null;
			
		name = name.trim();
		if (name.startsWith("\"") && name.endsWith("\""))
			name = name.substring(1, name.length() - 1).trim();
		
		return (name.length() == 0) ? null : name;
	}

	
	/**
	 * removes leading/trailing double-quotes from value of identifier.
	 * @param value
	 * @return value without enclosing double-quotes, null if value is null.
	 */
	public static String removeDoubleQuotes(String value) {
		// No trimming is done and doubled quotes inside the value are left as they are; only one
		// enclosing pair is removed.
		if (value == null)
			return null;
			
		if (value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);

		return value;
	}
	
	/**
	 * removes leading/trailing single-quotes and replacing duplicate single-quotes
	 * with a single-quote from the give character value.
	 * 
	 * @param value
	 * @return
	 */
	public static String getCharacterValue(String value) {
		// Unquotes a SQL string literal: 'it''s' becomes it's. A value not both starting and
		// ending with a single quote is returned unchanged.
		if (value == null)
			return null;
		
		if (value.startsWith("'") && value.endsWith("'"))
			return value
				.substring(1, value.length() - 1)
				.replaceAll("''", "'");
		
		return value;
	}
	
	/**
	 * Builds the message used for unsupported constructs: the class's simple name and at most the
	 * first 100 characters of toString(), or "null" for both parts.
	 */
	public static String unsupportedSqlString(Object obj) {
		return String.format("%s '%s' is not supported.", 
			(obj == null ? "null" : obj.getClass().getSimpleName()),
			(obj == null ? "null" : obj.toString().substring(0, Math.min(100, obj.toString().length()))));
	}
	
	/**
	 * Tests membership in fhMap under the upper-cased name, so "substr" counts as supported.
	 */
	public static boolean isSupportedFunction(String funcName) {
		return fhMap.containsKey(funcName.toUpperCase());
	}
	
	// resolve expected data type of jdbc parameters referenced by the given PlainSelect
	public static List<JdbcParameter> getJdbcParameters(PlainSelect ps) {
		// Numbers each unindexed JDBC parameter of the select in visit order from 0 and infers its
		// expected type from the nearest enclosing expression that can give one. Parameters
		// already indexed are kept as they are, so a second call does not renumber them.
		final List<JdbcParameter> l = new ArrayList<>();
		// The Sequence starts at -1, so the first next() call hands out index 0.
		final Sequence seq = new Sequence();
		
		ps.accept(new SelectParser.Visitor() {
			@Override
			public void visit(JdbcParameter jParam) {
				if (jParam.getIndex() != null) {
					// parameter already indexed
					l.add(jParam);
					return;
				}
				
				JdbcDataType jDt = null;
				
				try {
					// The visitor's context list is scanned from its last entry back to its first,
					// and the first entry that gives a non-null type wins.
					for (int i = this.context.size() - 1; i >= 0; i--) {
						Object p = this.context.get(i);
						
						// For a comparison the first typed operand is used. The parameter's own
						// type is still null at this point, so in "t.price > ?" the type of
						// t.price is taken.
						if (p instanceof OldOracleJoinBinaryExpression) {
							OldOracleJoinBinaryExpression oraBiExpr = (OldOracleJoinBinaryExpression)p;
							jDt = SQLUtils.getJdbcDataType(
								oraBiExpr.getLeftExpression(), 
								oraBiExpr.getRightExpression());
							
						} else if (p instanceof ExpressionList) {
							// For a value list, such as the right side of IN, the first typed
							// element sets the type of every parameter in it.
							List<Expression> l1 = ((ExpressionList)p).getExpressions();
							jDt = SQLUtils.getJdbcDataType(l1.toArray(new Expression[l1.size()]));
							
						} else if (p instanceof InExpression) {
							// IN takes the left side's type when it has one, otherwise the first
							// typed value in the list.
							InExpression inExpr = (InExpression)p;
							jDt = SQLUtils.getJdbcDataType(inExpr.getLeftExpression());
							if (jDt == null) {
								List<Expression> l1 = SQLUtils.getExpressions(inExpr.getRightItemsList());
								jDt = SQLUtils.getJdbcDataType(l1.toArray(new Expression[l1.size()]));
							}
							
						// binary expressions
						} else if (p instanceof Addition 
							|| p instanceof Subtraction 
							|| p instanceof Multiplication 
							|| p instanceof Division 
							|| p instanceof Modulo) {
							// Arithmetic takes the first typed operand; for "? * ?" neither has a
							// type, so DOUBLE is assumed.
							BinaryExpression biExpr = (BinaryExpression) p;
							jDt = SQLUtils.getJdbcDataType(
								biExpr.getLeftExpression(), 
								biExpr.getRightExpression());
							if (jDt == null)
								jDt = JdbcDataType.DT_DOUBLE;
							
						// concat
						} else if (p instanceof Concat) {
							// Concatenation operands are treated as VARCHAR, and EXTRACT arguments
							// as TIMESTAMP.
							jDt = JdbcDataType.DT_VARCHAR;
							
						// extract function
						} else if (p instanceof ExtractExpression) {
							jDt = JdbcDataType.DT_TIMESTAMP;
							
						// between
						} else if (p instanceof Between) {
							// BETWEEN takes the first typed expression among the tested value, the
							// lower bound and the upper bound, in that order.
							Between btw = (Between)p;
							jDt = SQLUtils.getJdbcDataType(
								btw.getLeftExpression(), 
								btw.getBetweenExpressionStart(), 
								btw.getBetweenExpressionEnd());
	
						// cast
						} else if (p instanceof CastExpression) {
							// A cast only sets the type when the parameter, ignoring parentheses,
							// is the cast's operand; "CAST(? AS INTEGER)" gives INTEGER.
							CastExpression castExpr = (CastExpression)p;
							if (SQLUtils.trimParenthesis(castExpr.getLeftExpression()).equals(jParam))
								jDt = SQLUtils.getJdbcDataType(castExpr);
						
						// argument of THEN clause
						} else if (p instanceof WhenClause) {
							// A parameter that is a THEN value takes the type of the whole CASE.
							// The entry just before the WHEN clause in the context list is read as
							// its CASE expression.
							WhenClause wc = (WhenClause)p;
							if (SQLUtils.trimParenthesis(wc.getThenExpression()).equals(jParam)) {
								CaseExpression caseExpr = (CaseExpression)context.get(i - 1);
								jDt = SQLUtils.getJdbcDataType(caseExpr);
							}
						
						// argument of ELSE clause
						} else if (p instanceof CaseExpression) {
							// A parameter that is the ELSE value likewise takes the type of the
							// CASE expression.
							CaseExpression caseExpr = (CaseExpression)p;
							if (SQLUtils.trimParenthesis(caseExpr.getElseExpression()).equals(jParam))
								jDt = SQLUtils.getJdbcDataType(caseExpr);
							
						// argument of functions 
						} else if (p instanceof Function) {
							// A function argument takes the helper's expected type for its
							// position: in "SUBSTRING(?, 1, 3)" the parameter is at position 0 and
							// gets VARCHAR. A null expectation, as for MIN, lets the search go on
							// outward.
							Function f = (Function)p;
							List<Expression> l1 = f.getParameters().getExpressions();
							for (int j = 0; j < l1.size(); j++)
								if (SQLUtils.trimParenthesis(l1.get(j)).equals(jParam)) {
									jDt = fhMap.get(f.getName().toUpperCase())
										.getExpectParameterType(j);
									break;
								}
						}
						
						// found expected parameter type
						if (jDt != null)
							break;
					}
					
					// normalize string parameter types
					if (jDt != null && jDt.isString()) {
						// String types are replaced by the shared constants of the same kind,
						// which drops any length taken from a column; any other string kind raises
						// SQLException.
						switch (jDt.getType()) {
						case Types.CHAR:
							jDt = JdbcDataType.DT_CHAR;
							break;
						case Types.NCHAR:
							jDt = JdbcDataType.DT_NCHAR;
							break;
						case Types.VARCHAR:
							jDt = JdbcDataType.DT_VARCHAR;
							break;
						case Types.NVARCHAR:
							jDt = JdbcDataType.DT_NVARCHAR;
							break;
						default:
							throw new SQLException(SQLUtils.unsupportedSqlString(jDt));
						}
					}
				} catch (SQLException e) {
					// Any inference failure, including a helper that rejects a position, falls
					// back to the VARCHAR default below.
					jDt = null;
				} 
				
				// if an expect data type can't be found, set it to VARCHAR.
				jDt = jDt == null ? JdbcDataType.DT_VARCHAR : jDt;
				
				// set position, data type and insert into list
				jParam.setIndex(new Integer(seq.next()));
				// The type written here is what getJdbcDataType reports later for this parameter.
				jParam.setDataType(jDt);
				jParam.setMode(1);
				l.add(jParam);
				
			}
		});
		
		return l;
	}
	
	/**
	 * Returns the type of the first argument that has one, in argument order, or null if none has.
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
	 * A predicate counts as dummy when every column it references traces back to the link column.
	 * An expression with no columns, such as 1 = 1, is also dummy; null is not.
	 */
	public static boolean isDummyPredicate(PlainSelect ps, Expression expr, String linkColumnName) throws SQLException {
		if (expr == null)
			return false;
		
		for (Column col: getRefColumns(expr)) {
			if (!isLinkColumn(ps, col, linkColumnName))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Checks whether a qualified column resolves to the link column. The qualifier is matched
	 * against the alias of each child from item, and the last match wins. For a table the column
	 * name must equal linkColumnName; for a sub-select the select item aliased with the column
	 * name is traced inward.
	 */
	public static boolean isLinkColumn(PlainSelect ps, Column col, String linkColumnName) throws SQLException {
		if (col.getTable() == null || col.getTable().getName() == null)
			throw new SQLException(String.format("Column %s is not qualified with table name.", col));
		
		FromItem tbl = null;
		// Every child from item is expected to carry an alias, since its alias name is read for
		// the comparison.
		for (FromItem fi: SQLUtils.getChildFromItems(ps)) {
			if (fi.getAlias().getName().equalsIgnoreCase(col.getTable().getName()))
				tbl = fi;
		}
		if (tbl == null)
			throw new SQLException(String.format("Invalid table name of column %s.", col));
		
		if (tbl instanceof Table) {
			return col.getColumnName().equalsIgnoreCase(linkColumnName);
			
		} else if (tbl instanceof SubSelect) {
			// Example: t1.k with t1 defined as (SELECT t2.link AS k FROM tbl t2) and
			// linkColumnName "link" recurses to t2.link, and t2 is a table, so the result is true.
			PlainSelect sps = (PlainSelect)((SubSelect)tbl).getSelectBody();
			SelectExpressionItem sei = null;
			for (SelectItem si: sps.getSelectItems()) {
				if (si instanceof SelectExpressionItem) {
					if (((SelectExpressionItem)si).getAlias().getName().equalsIgnoreCase(col.getColumnName()))
						sei = (SelectExpressionItem)si;
				} else
					throw new SQLException(unsupportedSqlString(si));
			}
			if (sei != null) {
				// Only an item built from exactly one column can be traced; "a.x + b.y" or a
				// constant gives false.
				List<Column> cols = getRefColumns(sei.getExpression());
				if (cols.size() != 1)
					return false;
				return isLinkColumn(sps, cols.get(0), linkColumnName);
			} else
				throw new SQLException(String.format("Column %s is not spefified in sub select.", col));
			
		} else {
			throw new SQLException(SQLUtils.unsupportedSqlString(tbl));
		}
	}
	
	/**
	 * Removes the AND-parts that only touch link columns and returns the rest joined by AND, or
	 * null if nothing remains.
	 */
	public static Expression removeDummyPredicates(
		PlainSelect ps, Expression predicate, String linkColumnName) throws SQLException {
		List<Expression> l = splitPredicates(predicate);
		// The list is walked from its end so that removing entry i does not shift entries that
		// have not been checked yet.
		for (int i = l.size() - 1; i >= 0; i--) {
			Expression expr = l.get(i);
			if (isDummyPredicate(ps, expr, linkColumnName))
				l.remove(i);
			else if (expr instanceof AndExpression || expr instanceof OrExpression) {
				// AND and OR parts are cleaned on both operands. If both become null, the part is
				// dropped; if both survive, they replace the operands in place.
				BinaryExpression biExpr = (BinaryExpression)expr;
				Expression left = removeDummyPredicates(ps, biExpr.getLeftExpression(), linkColumnName);
				Expression right = removeDummyPredicates(ps, biExpr.getRightExpression(), linkColumnName);
				if (left == null && right == null)
					l.remove(i);
				else if (left != null && right != null) {
					biExpr.setLeftExpression(left);
					biExpr.setRightExpression(right);
				} else {
					// left or right is a dummy and removed, then we need to reconstruct the expression
					Parenthesis par = new Parenthesis(left != null ? left : right);
					if (biExpr.isNot())
						par.setNot();
					// When one operand vanishes, the survivor is wrapped in a parenthesis that
					// keeps the part's NOT flag, then split and joined again so the pending NOT is
					// pushed down.
					l.set(i, concatPredicates(splitPredicates(par)));
				}
			}
		}
		
		return concatPredicates(l);
	}
	
	/**
	 * Thread-safe counter whose methods are synchronized. It starts at -1 so the first next()
	 * returns 0, and set() can only keep or raise the value; a lower value raises
	 * IllegalArgumentException.
	 */
	public static class Sequence {
		int seq = -1;
		
		public synchronized void set(int i) {
			if (i >= seq)
				this.seq = i;
			else
				throw new IllegalArgumentException(String.format("%d is less than current sequence %d.", i, this.seq));
		}
		
		public synchronized int next() {
			seq++;
			return seq;
		}

		@Override
		public synchronized String toString() {
			return getClass().getSimpleName() + "[ seq=" + seq + " ]";
		}
	}
	
	// orders columns by schema name, table name and column name, case-insensitively
	public static class ColumnComparator implements Comparator<Column> {
		/**
		 * Shared stateless instance. Columns without a table sort before those with one; then
		 * schema, table and column names are compared ignoring case, with null names first.
		 * Example: c with no table sorts before s.t.c, and T.A equals t.a.
		 */
		public static ColumnComparator CASE_INSENSITIVE = new ColumnComparator();
		
		@Override
		public int compare(Column c1, Column c2) {
			Table t1 = c1.getTable();
			Table t2 = c2.getTable();
			int i = 0;
			if (t1 == null) {
				if (t2 != null)
					return -1;
			} else {
				if (t2 == null)
					return 1;
				i = compareString(t1.getSchemaName(), t2.getSchemaName());
				if (i != 0)
					return i;
				i = compareString(t1.getName(), t2.getName());
				if (i != 0)
					return i;
			}
			return String.CASE_INSENSITIVE_ORDER.compare(c1.getColumnName(), c2.getColumnName());
		}
		
		/**
		 * Null-tolerant, case-insensitive comparison: two nulls are equal and a null sorts before
		 * any string.
		 */
		private int compareString(String s1, String s2) {
			if (s1 == null) {
				if (s2 == null)
					return 0;
				return -1;
			}
			if (s2 == null)
				return 1;
			return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
		}
	}
	
	/**
	 * split the given predicate and normalize each of its parts.
	 * 
	 * @param predicate
	 * @return the normalized predicate.
	 * @throws SQLException
	 */
	public static Expression normalizePredicate(Expression predicate) throws SQLException {
		// Each AND-part gets NOT pushed down and comparisons normalized, and the parts are joined
		// again. Example "NOT (t.a > 5 OR t.b = 1)" gives "t.a <= 5 AND t.b <> 1".
		List<Expression> predicates = new ArrayList<Expression>();
		for (Expression expr : splitPredicates(predicate))
			predicates.add(simplifyPredicate(expr, false));
		return concatPredicates(predicates);
	}
	
	// push NOT down into AND/OR operands and comparisons
	private static Expression simplifyPredicate(Expression expr, boolean leadingNot) throws SQLException {
		// trimParenthesis leaves a Parenthesis only when an odd number of NOTs wraps the core, and
		// that case is handled next.
		expr = trimParenthesis(expr);
		
		// The remaining NOT-parenthesis flips leadingNot and is then dropped.
		if (expr instanceof Parenthesis) {
			Parenthesis parExpr = (Parenthesis) expr;
			leadingNot = (leadingNot && !parExpr.isNot()) || (!leadingNot && parExpr.isNot());
			Expression innerExpr = parExpr.getExpression();
			return simplifyPredicate(innerExpr, leadingNot);
		}
		
		// AND without negation, or OR under negation (by De Morgan), becomes an AND of the
		// simplified operands. OR operands are wrapped so the AND does not absorb them.
		if ((expr instanceof OrExpression && leadingNot) || (expr instanceof AndExpression && !leadingNot)) {
			BinaryExpression biExpr = (BinaryExpression) expr;
			AndExpression andExpr = new AndExpression(null, null);
			Expression op = simplifyPredicate(biExpr.getLeftExpression(), leadingNot);
			if (op instanceof OrExpression)
				op = new Parenthesis(op);
			andExpr.setLeftExpression(op);
			op = simplifyPredicate(biExpr.getRightExpression(), leadingNot);
			if (op instanceof OrExpression)
				op = new Parenthesis(op);
			andExpr.setRightExpression(op);
			return andExpr;
		}
		
		// AND under negation, or OR without negation, becomes an OR of the simplified operands;
		// AND operands bind tighter and need no parentheses.
		if ((expr instanceof AndExpression && leadingNot) || (expr instanceof OrExpression && !leadingNot)) {
			BinaryExpression biExpr = (BinaryExpression) expr;
			OrExpression orExpr = new OrExpression(null, null);
			orExpr.setLeftExpression(simplifyPredicate(biExpr.getLeftExpression(), leadingNot));
			orExpr.setRightExpression(simplifyPredicate(biExpr.getRightExpression(), leadingNot));
			return orExpr;
		}
		
		// Everything that is neither AND nor OR is a leaf and receives the pending NOT.
		return normalizeComparison(expr, leadingNot);
	}
	
	/**
	 * Normalizes one leaf: NOT is folded into the operator and a column-free left side is swapped
	 * to the right. Non-comparisons other than IS NULL, LIKE, BETWEEN and IN are returned as they
	 * are.
	 */
	private static Expression normalizeComparison(Expression expr, boolean leadingNot) throws SQLException {
		expr = trimParenthesis(expr);
		
		if (!(expr instanceof GreaterThan || expr instanceof GreaterThanEquals || expr instanceof MinorThan
			|| expr instanceof MinorThanEquals || expr instanceof EqualsTo || expr instanceof NotEqualsTo)) {
			
			// These predicates carry their own NOT flag, which is flipped in place when a NOT is
			// pending.
			if (expr instanceof IsNullExpression) {
				IsNullExpression ine = (IsNullExpression) expr;
				if (leadingNot) ine.setNot(!ine.isNot());
				return ine;
				
			} else if (expr instanceof LikeExpression) {
				LikeExpression like = (LikeExpression) expr;
				if (leadingNot) like.setNot(!like.isNot());
				return like;
				
			} else if (expr instanceof Between) {
				Between btw = (Between) expr;
				if (leadingNot) btw.setNot(!btw.isNot());
				return btw;
				
			} else if (expr instanceof InExpression) {
				InExpression inExpr = (InExpression) expr;
				if (leadingNot) inExpr.setNot(!inExpr.isNot());
				return inExpr;
			}
			
			return expr;
		}
		
		// Only the six basic comparisons reach this point.
		OldOracleJoinBinaryExpression comp = (OldOracleJoinBinaryExpression) expr;
		
		// move the side referencing columns to the left
		if (getRefColumns(comp.getLeftExpression()).size() == 0
			&& getRefColumns(comp.getRightExpression()).size() > 0) {
			// Swapping sides mirrors the operator so the meaning holds: "5 < t.a" becomes "t.a >
			// 5". = and <> are symmetric, so their node is reused and only the operands are
			// swapped.
			Expression left = comp.getLeftExpression();
			Expression right = comp.getRightExpression();
			boolean not = comp.isNot();
			if (comp instanceof GreaterThan)
				comp = new MinorThan();
			else if (comp instanceof GreaterThanEquals)
				comp = new MinorThanEquals();
			else if (comp instanceof MinorThan)
				comp = new GreaterThan();
			else if (comp instanceof MinorThanEquals)
				comp = new GreaterThanEquals();
			comp.setLeftExpression(right);
			comp.setRightExpression(left);
			if (not)
				comp.setNot();
		}
		
		// negate the operator
		if ((leadingNot && !comp.isNot()) || (!leadingNot && comp.isNot())) {
			// The effective negation is the pending NOT combined with the node's own flag by
			// exclusive or. The operator is replaced by its complement with NOT cleared: "NOT t.a
			// > 5" becomes "t.a <= 5", and "NOT t.a = 1" becomes "t.a <> 1".
			Expression left = comp.getLeftExpression();
			Expression right = comp.getRightExpression();
			if (comp instanceof GreaterThan)
				comp = new MinorThanEquals();
			else if (comp instanceof GreaterThanEquals)
				comp = new MinorThan();
			else if (comp instanceof MinorThan)
				comp = new GreaterThanEquals();
			else if (comp instanceof MinorThanEquals)
				comp = new GreaterThan();
			else if (comp instanceof EqualsTo)
				comp = new NotEqualsTo();
			else if (comp instanceof NotEqualsTo)
				comp = new EqualsTo();
			comp.setLeftExpression(left);
			comp.setRightExpression(right);
		}
		
		// Finally a comparison that checks a string prefix or suffix through SUBSTRING may be
		// rewritten to STARTS_WITH or ENDS_WITH.
		Expression e = getTableauWildcardExpressoin(comp, leadingNot);
		if (e != null)
			return e;
		
		return comp;
	}
	
	/**
	 * Holds the unwrapping step used when matching SUBSTRING patterns.
	 */
	private static class TrimCaseHelper {
		
		// strips case conversion and trim functions as well as parenthesis
		private Expression removeTrimAndCase(Expression expr) {
			// Strips layers of LCASE, UCASE, LTRIM, RTRIM, TRIM and parentheses, following the
			// first argument of each function, so UCASE(TRIM((t.name))) yields t.name. Any other
			// function stops the loop and is returned.
			while (expr instanceof Function || expr instanceof Parenthesis) {
				if (expr instanceof Function) {
					Function f = (Function) expr;
					String name = f.getName().toUpperCase();
					if (!name.equals("LCASE") && !name.equals("UCASE") && !name.equals("LCASE") && !name.equals("UCASE")
						&& !name.equals("LTRIM") && !name.equals("RTRIM") && !name.equals("TRIM"))
						return expr;
					expr = f.getParameters().getExpressions().get(0);
				} else {
					expr = ((Parenthesis) expr).getExpression();
				}
			}
			return expr;
		}
	}
	
	// converts a SUBSTRING comparison of a column with a string literal to STARTS_WITH or ENDS_WITH
	private static Expression getTableauWildcardExpressoin(Expression expr, boolean leadingNot) throws SQLException {
		// Only = or <> against a string literal qualifies. The comparison must reference exactly
		// one distinct column; names are upper-cased first, so t.a and T.A count once.
		if (!(expr instanceof EqualsTo || expr instanceof NotEqualsTo)
			|| !(((OldOracleJoinBinaryExpression) expr).getRightExpression() instanceof StringValue))
			return null;
		
		OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression) expr;
		Expression left = trimParenthesis(oojbe.getLeftExpression());
		StringValue strV = (StringValue) trimParenthesis(oojbe.getRightExpression());
		
		Map<String, Column> colMap = new HashMap<String, Column>();
		for (Column c : getRefColumns(expr))
			colMap.put(c.getFullyQualifiedName().toUpperCase(), c);
		if (colMap.size() != 1)
			return null;
		
		// The left side must be a CASE whose ELSE is SUBSTRING or SUBSTR; the WHEN branches are
		// not inspected.
		Function f = null;
		if (left instanceof CaseExpression && ((CaseExpression) left).getElseExpression() != null) {
			left = ((CaseExpression) left).getElseExpression();
			if (left instanceof Function && (((Function) left).getName().equalsIgnoreCase("SUBSTRING")
				|| ((Function) left).getName().equalsIgnoreCase("SUBSTR")))
				f = (Function) left;
		}
		if (f == null)
			return null;
		
		// The call is expected to have three arguments: source, start and length. A start wrapped
		// in a CASE is judged by its ELSE value.
		List<Expression> params = f.getParameters().getExpressions();
		Expression p0 = trimParenthesis(params.get(0));
		Expression p1 = trimParenthesis(params.get(1));
		if (p1 instanceof CaseExpression && ((CaseExpression) p1).getElseExpression() != null)
			p1 = ((CaseExpression) p1).getElseExpression();
		Expression p2 = trimParenthesis(params.get(2));
		
		// The length must be CHAR_LENGTH of a literal equal to the compared string, ignoring case,
		// and the source must be a column once case and trim wrappers are removed.
		if (TC_HELPER.removeTrimAndCase(p0) instanceof Column && p2 instanceof Function
			&& ((Function) p2).getName().equalsIgnoreCase("CHAR_LENGTH")
			&& ((Function) p2).getParameters().getExpressions().get(0) instanceof StringValue
			&& ((StringValue) ((Function) p2).getParameters().getExpressions().get(0)).getValue()
				.equalsIgnoreCase(strV.getValue())) {
			// The result is marked escaped, which JSqlParser prints in the {fn ...} form. Its
			// first argument is the original source expression with any wrappers kept.
			BooleanFunction bFunc = new BooleanFunction();
			bFunc.setParameters(new ExpressionList(Arrays.asList(params.get(0), strV)));
			bFunc.setEscaped(true);
			// The function is negated when equality is under a pending NOT, or inequality is not:
			// "NOT ... = 'abc'" and "... <> 'abc'" both become a negated test.
			bFunc.setNot((oojbe instanceof EqualsTo && leadingNot)
				|| (oojbe instanceof NotEqualsTo && !leadingNot));
			
			// SUBSTRING(col, 1, CHAR_LENGTH('str')) = 'str'
			if (p1 instanceof LongValue && ((LongValue) p1).getValue() == 1L) {
				bFunc.setName("STARTS_WITH");
				return bFunc;
			}
			
			// SUBSTRING(col, CHAR_LENGTH(col) - CHAR_LENGTH('str') + 1, CHAR_LENGTH('str')) = 'str'
			if (p1 instanceof Addition && ((Addition) p1).getLeftExpression() instanceof Subtraction) {
				// The suffix form expects the start to be CHAR_LENGTH(col) - CHAR_LENGTH('str') +
				// 1 with a column operand. Example: SUBSTRING(t.n, CHAR_LENGTH(t.n) -
				// CHAR_LENGTH('xy') + 1, CHAR_LENGTH('xy')) = 'xy' becomes ENDS_WITH(t.n, 'xy').
				Addition add = (Addition) p1;
				Subtraction sub = (Subtraction) add.getLeftExpression();
				Expression one = add.getRightExpression();
				Expression lenCol = sub.getLeftExpression();
				Expression lenStr = sub.getRightExpression();
				if (one instanceof LongValue && ((LongValue) one).getValue() == 1L
					&& lenCol instanceof Function
					&& ((Function) lenCol).getName().toUpperCase().equals("CHAR_LENGTH")
					&& TC_HELPER.removeTrimAndCase(((Function) lenCol).getParameters().getExpressions().get(0)) instanceof Column
					&& lenStr instanceof Function
					&& ((Function) lenStr).getName().toUpperCase().equals("CHAR_LENGTH")
					&& ((StringValue) ((Function) lenStr).getParameters().getExpressions().get(0)).getValue()
						.equalsIgnoreCase(strV.getValue())) {
					bFunc.setName("ENDS_WITH");
					return bFunc;
				}
			}
		}
		
		return null;
	}
	
	// data type able to hold values of both given data types
	private static JdbcDataType getCombinedDataType(JdbcDataType jdt1, JdbcDataType jdt2) throws SQLException {
		// Picks a type that can hold both inputs, mainly for CASE branches and MOD. If one input
		// is null the other is returned. Otherwise the first kind present in this order wins:
		// national strings, strings, TIMESTAMP, DATE, TIME, DOUBLE/FLOAT, REAL, decimals, BIGINT,
		// INTEGER, SMALLINT; kinds outside the list, such as two BOOLEANs, give VARCHAR.
		if (jdt1 == null && jdt2 == null)
			return null;
		if (jdt1 != null && jdt2 == null)
			return jdt1;
		if (jdt1 == null && jdt2 != null)
			return jdt2;
		
		int t1 = jdt1.getType();
		int t2 = jdt2.getType();
		
		// Example: DATE with TIMESTAMP gives TIMESTAMP, and INTEGER with VARCHAR gives VARCHAR.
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
			// Decimals use the same digits-plus-scale rule as addition: DECIMAL(10,2) with INTEGER
			// keeps 8 digits and scale 2, giving DECIMAL(10,2), capped at precision 38.
			int beforeDecimal = Math.max(
				((t1 == Types.DECIMAL || t1 == Types.NUMERIC) ? jdt1.getPrecision() - jdt1.getScale() : 0),
				((t2 == Types.DECIMAL || t2 == Types.NUMERIC) ? jdt2.getPrecision() - jdt2.getScale() : 0));
			int scale = Math.max(
				((t1 == Types.DECIMAL || t1 == Types.NUMERIC) ? jdt1.getScale() : 0),
				((t2 == Types.DECIMAL || t2 == Types.NUMERIC) ? jdt2.getScale() : 0));
			return JdbcDataType.createDataType(Types.DECIMAL, Math.min(38, beforeDecimal + scale), scale);
			
		} else if (t1 == Types.BIGINT || t2 == Types.BIGINT) {
			return JdbcDataType.createDataType(Types.BIGINT);
			
		} else if (t1 == Types.INTEGER || t2 == Types.INTEGER) {
			return JdbcDataType.createDataType(Types.INTEGER);
			
		} else if (t1 == Types.SMALLINT || t2 == Types.SMALLINT) {
			return JdbcDataType.createDataType(Types.SMALLINT);
		}
		
		return JdbcDataType.createDataType(Types.VARCHAR);
	}
	
	/**
	 * Replaces an alias name with its standard form through the registered helper, which may also
	 * reorder or drop arguments in place. An unregistered name raises SQLException.
	 */
	public static Function normalizeFunction(Function f) throws SQLException {
		AFunctionHelper fh = fhMap.get(f.getName().toUpperCase());
		if (fh == null)
			throw new SQLException(String.format("Unsupported function %s.", f.getName()));
		return fh.normalize(f);
	}
	
	
	
	/* ***********************************************************************************************
	 * function handlers
	 * *********************************************************************************************/
	
	private static abstract class AFunctionHelper {
		
		/**
		 * Computes a call's result type from its argument expressions. Many helpers read
		 * params.get(0), so they expect at least one argument.
		 */
		abstract JdbcDataType getReturnType(List<Expression> params) throws SQLException;
		/**
		 * Returns the type expected at an argument position. Null means no expectation, which lets
		 * getJdbcParameters keep searching outward; an out-of-range position raises SQLException.
		 */
		abstract JdbcDataType getExpectParameterType(int index) throws SQLException;

		/**
		 * By default a function needs no normalization and is returned as it is.
		 */
		Function normalize(Function f) throws SQLException {
			return f;
		}
	}
	
	private static HashMap<String, AFunctionHelper> initFunctionHelpers() {
		// Builds the function registry. One helper instance is registered under each of its names,
		// so aliases share behaviour; all names are upper case to match the upper-cased lookups.
		HashMap<String, AFunctionHelper> m = new HashMap<String, AFunctionHelper>();
		
		// SUM, TOTAL
		putFunctionHelper(m, 
			new AFunctionHelper() {
				// SUM keeps its argument's type, so SUM of a DECIMAL(10,2) column reports
				// DECIMAL(10,2).
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				};
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					// A parameter passed to SUM is typed DOUBLE.
					return JdbcDataType.DT_DOUBLE;
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("TOTAL"))
						f.setName("SUM");
					return f;
				};
			}, "SUM", "TOTAL");
		
		// MIN, MAX
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				};
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					// MIN and MAX accept any comparable type, so there is no expectation. For
					// "MAX(?) > t.a", typing continues to the comparison and takes t.a's type.
					return null;
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("MINIMUM"))
						f.setName("MIN");
					else if (f.getName().equalsIgnoreCase("MAXIMUM"))
						f.setName("MAX");
					return f;
				};
			}, "MIN", "MINIMUM", "MAX", "MAXIMUM");

		// AVG
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// AVG always reports DOUBLE, whatever its argument type is.
					return JdbcDataType.createDataType(Types.DOUBLE);
				};
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
				Function normalize(Function f) throws SQLException {
				    if (f.getName().equalsIgnoreCase("AVERAGE"))
				        f.setName("AVG");
				    return f;
				};
			}, "AVG", "AVERAGE");

		// COUNT
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// COUNT always reports BIGINT; its argument may be of any type, hence the null
					// expectation.
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return null;
				}
			}, "COUNT");

		// FLOOR, CEILING, CEIL, SIGN
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// These rounding and sign functions report BIGINT; CEIL is renamed to CEILING
					// on normalization.
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("CEIL")) f.setName("CEILING");
					return f;
				}
			}, "FLOOR", "CEILING", "CEIL", "SIGN");
		
		// MOD
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// MOD combines both argument types, so MOD of a BIGINT and an INTEGER gives
					// BIGINT.
					return SQLUtils.getCombinedDataType(
						SQLUtils.getJdbcDataType(params.get(0)), 
						SQLUtils.getJdbcDataType(params.get(1)));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					// MOD has two argument positions, 0 and 1, and both expect DOUBLE.
					if (index < 0 || index > 1)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
			}, "MOD");
		
		// LOG, LOG10, SQRT, ACOS, ASIN, ATAN, COS, SIN, TAN, COT, EXP
		putFunctionHelper(m, 
			new AFunctionHelper() {
				// The logarithmic, root and trigonometric functions all report DOUBLE and expect a
				// DOUBLE argument.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.DOUBLE);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
			}, "LOG", "LOG10", "SQRT","ACOS","ASIN","ATAN","COS","SIN","TAN","COT","EXP");
		
		// DEGREES, RADIANS
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.DOUBLE);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
			}, "DEGREES", "RADIANS");
		
		// TRUNCATE, TRUNC, ROUND
		putFunctionHelper(m, 
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// An exact decimal truncated or rounded to a literal number of places takes
					// that value as its scale: ROUND of a DECIMAL(10,4) by 2 gives scale 2. The
					// type object returned by getJdbcDataType is modified directly.
					JdbcDataType jDt = SQLUtils.getJdbcDataType(params.get(0));
					if ((jDt.getType() == Types.NUMERIC || jDt.getType() == Types.DECIMAL) 
						&& params.size() > 1 && params.get(1) instanceof LongValue)
						jDt.setScale((int) ((LongValue) params.get(1)).getValue());
					return jDt;
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index < 0 || index > 1)
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					// Position 0 is the value to round, typed DOUBLE; position 1 is the number of
					// places, typed INTEGER.
					return (index == 0) ? JdbcDataType.DT_DOUBLE : JdbcDataType.DT_INTEGER;
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("TRUNC"))
						f.setName("TRUNCATE");
					return f;
				}
			}, "TRUNCATE", "TRUNC", "ROUND");
	
		// ABS
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// ABS keeps its argument's type.
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_DOUBLE;
				}
			}, "ABS");
	
		// POWER
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// POWER reports the type of its base, the first argument.
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index < 0 || index > 1)
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					return (index == 0) ? JdbcDataType.DT_DOUBLE : JdbcDataType.DT_INTEGER;
				}
			}, "POWER");
		

		// TIMESTAMPADD
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// TIMESTAMPADD reports the type of its third argument.
					return SQLUtils.getJdbcDataType(params.get(2));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return null;
					case 1:
						return JdbcDataType.DT_TIMESTAMP;
					case 2:
						return JdbcDataType.DT_DOUBLE;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 2.", index));
					}
				}
			}, "TIMESTAMPADD");
		
		// TIMESTAMPDIFF
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// TIMESTAMPDIFF always reports BIGINT, and both compared values are expected
					// as TIMESTAMP.
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return null;
					case 1:
					case 2:
						return JdbcDataType.DT_TIMESTAMP;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 2.", index));
					}
				}
			}, "TIMESTAMPDIFF");
		
		// CURRENT_DATE
		putFunctionHelper(m,
			new AFunctionHelper() {
				// With parentheses CURRENT_DATE reports DATE. Any argument position raises
				// SQLException, which getJdbcParameters turns into VARCHAR.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.DATE);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					throw new SQLException("This function does not support parameters.");
				}
			}, "CURRENT_DATE");

		// CURRENT_TIMESTAMP
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.TIMESTAMP);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					throw new SQLException("This function does not support parameters.");
				}
			}, "CURRENT_TIMESTAMP");
	
		// YEAR, QUARTER, MONTH, DAY, HOUR, MINUTE, SECOND, DAYOFYEAR, DAYOFMONTH, DAYOFWEEK, WEEK
		putFunctionHelper(m,
			new AFunctionHelper() {
				// Date-part extractors all report BIGINT and expect a TIMESTAMP argument.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_TIMESTAMP;
				}
			}, "YEAR", "QUARTER", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND",
				"DAYOFYEAR", "DAYOFMONTH", "DAYOFWEEK", "WEEK");
		
		// DAYNAME, MONTHNAME
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					// Day and month names report VARCHAR with length 50.
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_TIMESTAMP;
				}
			}, "DAYNAME", "MONTHNAME");
		
		// ASCII
		putFunctionHelper(m,
			new AFunctionHelper() {
				// ASCII maps a character to its INTEGER code, and CHAR maps an INTEGER code to a
				// CHAR of length 1.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.INTEGER);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_CHAR;
				}
			}, "ASCII");
		
		// CHAR
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.CHAR, 1);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_INTEGER;
				}
			}, "CHAR");
		
		// SPACE
		putFunctionHelper(m,
			new AFunctionHelper() {
				// SPACE builds a VARCHAR from the INTEGER count at position 0.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return JdbcDataType.DT_INTEGER;
					default:
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					}
				}
			}, "SPACE");
		
		// CHAR_LENGTH, CHARACTER_LENGTH, LEN, LENGTH
		putFunctionHelper(m,
			new AFunctionHelper() {
				// All length aliases report BIGINT and expect a VARCHAR argument.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_VARCHAR;
				}
				Function normalize(Function f) throws SQLException {
					// Each alias is renamed to CHAR_LENGTH on normalization.
					if (!f.getName().equalsIgnoreCase("CHAR_LENGTH"))
						f.setName("CHAR_LENGTH");
					return f;
				};
			},"CHAR_LENGTH", "CHARACTER_LENGTH", "LEN", "LENGTH");
		
		// LOCATE
		putFunctionHelper(m,
			new AFunctionHelper() {
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.BIGINT);
				}		
				// Positions 0 and 1 both expect VARCHAR; any later position raises SQLException,
				// so its parameter falls back to VARCHAR.
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index < 0 || index > 1)
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					return JdbcDataType.DT_VARCHAR;
				}
			},"LOCATE");
		
		// STRPOS
		putFunctionHelper(m,
			new AFunctionHelper() {
				// STRPOS reports INTEGER.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.DT_INTEGER;
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:	// string
					case 1:	// substring
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
				// STRPOS is rewritten as LOCATE with the two arguments swapped: STRPOS(s, 'x')
				// becomes LOCATE('x', s). The new list comes from Arrays.asList, so elements can
				// be replaced but not added or removed.
				Function normalize(Function f) throws SQLException {
					f.setName("LOCATE");
					List<Expression> params = f.getParameters().getExpressions();
					// strpos(string, substring) -> locate(substring, string)
					f.setParameters(new ExpressionList(Arrays.asList(params.get(1), params.get(0))));
					return f;
				};
			},"STRPOS");
		
		// LCASE, LOWER, UCASE, UPPER, LTRIM, RTRIM, TRIM
		putFunctionHelper(m,
			new AFunctionHelper() {
				// Case and trim functions keep their argument's type, so an NVARCHAR stays
				// NVARCHAR.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					if (index != 0)
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					return JdbcDataType.DT_VARCHAR;
				}
				// LOWER and UPPER are renamed to LCASE and UCASE, which are the names
				// TrimCaseHelper recognizes; the trim functions keep their names.
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("LOWER"))
						f.setName("LCASE");
					else if (f.getName().equalsIgnoreCase("UPPER"))
						f.setName("UCASE");
					return f;
				}
			},"LCASE", "LOWER", "UCASE", "UPPER", "LTRIM", "RTRIM", "TRIM");
		
		// SUBSTRING, SUBSTR
		putFunctionHelper(m,
			new AFunctionHelper() {
				// SUBSTRING keeps the type of the source string; SUBSTR is renamed to SUBSTRING.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:		// input string
						return JdbcDataType.DT_VARCHAR;
					case 1:		// start position
					case 2: 	// length
						return JdbcDataType.DT_INTEGER;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 2.", index));
					}
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("SUBSTR"))
						f.setName("SUBSTRING");
					return f;
				};
			},"SUBSTRING", "SUBSTR");
		
		// LEFT, LTRUNC, RIGHT, RTRUNC
		putFunctionHelper(m,
			new AFunctionHelper() {
				// LEFT and RIGHT keep the source type; LTRUNC and RTRUNC are renamed to them.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:	// input string
						return JdbcDataType.DT_VARCHAR;
					case 1:	// length
						return JdbcDataType.DT_INTEGER;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
				Function normalize(Function f) throws SQLException {
					if (f.getName().equalsIgnoreCase("LTRUNC"))
						f.setName("LEFT");
					else if (f.getName().equalsIgnoreCase("RTRUNC"))
						f.setName("RIGHT");
					return f;
				};
			}, "LEFT", "LTRUNC", "RIGHT", "RTRUNC");
		
		// REPLACE
		putFunctionHelper(m,
			new AFunctionHelper() {
				// REPLACE keeps the type of its input string, and all three positions expect
				// VARCHAR.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:	// input string
					case 1: // search string
					case 2:	// replace string
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 2.", index));
					}
				}
			}, "REPLACE");
		
		// CONCAT
		putFunctionHelper(m,
			new AFunctionHelper() {
				// The result length is the sum of both argument precisions, capped at 4000 for
				// national strings and 8000 otherwise: VARCHAR(5000) with VARCHAR(5000) gives
				// VARCHAR(8000). Only the first two arguments are considered.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					JdbcDataType t0 = SQLUtils.getJdbcDataType(params.get(0));
					JdbcDataType t1 = SQLUtils.getJdbcDataType(params.get(1));
					if (t0.getType() == Types.NCHAR || t0.getType() == Types.NVARCHAR 
						|| t1.getType() == Types.NCHAR || t1.getType() == Types.NVARCHAR) {
						return JdbcDataType.createDataType(Types.NVARCHAR, 
							Math.min(t0.getPrecision() + t1.getPrecision(), 4000));
					} else {
						return JdbcDataType.createDataType(Types.VARCHAR, 
							Math.min(t0.getPrecision() + t1.getPrecision(), 8000));
					}
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
					case 1:
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "CONCAT");
		
		// CONTAINS, STARTS_WITH, ENDS_WITH
		putFunctionHelper(m,
			new AFunctionHelper() {
				// These text tests report BOOLEAN, which is what lets addPredicate keep such calls
				// as whole predicates.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.BOOLEAN);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:	// input string
					case 1: // string to be searched
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "CONTAINS", "STARTS_WITH", "ENDS_WITH");
		
		// CONVERT
		putFunctionHelper(m,
			new AFunctionHelper() {
				// The target type is read from the second argument: a parsed function such as
				// VARCHAR(10) gives its name, anything else its text without quotes. The name is
				// mapped through JdbcDataType.sqlNameToType.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					Expression typeExpr = params.get(1);
					String sqlTypeName = typeExpr instanceof Function ? 
						((Function)typeExpr).getName() :
						SQLUtils.trimIdentifier(typeExpr.toString());
					return JdbcDataType.createDataType(
							JdbcDataType.sqlNameToType(sqlTypeName));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
					case 1:
						return null;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "CONVERT");
		
		// IFNULL
		putFunctionHelper(m,
			new AFunctionHelper() {
				// IFNULL reports its first argument's type; only position 0 is accepted and it
				// carries no expectation.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return SQLUtils.getJdbcDataType(params.get(0));
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return null;
					default:
						throw new SQLException(String.format("Parameter index $d != 0.", index));
					}
				}
			}, "IFNULL");
		
		// APP_USER, DB_USER, CURRENT_USER, SESSION_USER, USER, CURRENT_DATABASE, CURRENT_SCHEMA
		putFunctionHelper(m,
			new AFunctionHelper() {
				// User and database name functions report VARCHAR with length 50 and take no
				// arguments.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					throw new SQLException("This function does not support parameters.");
				}
			},"APP_USER", "DB_USER", "CURRENT_USER", "SESSION_USER", "USER",
				"CURRENT_DATABASE", "CURRENT_SCHEMA");
		
		/***********************************************************************************************
		 * Functions that do not have a semantic equivalency in standards.
		 */
		
		// TO_CHAR
		putFunctionHelper(m,
			new AFunctionHelper() {
				// TO_CHAR reports VARCHAR.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return null;
					case 1:
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
				Function normalize(Function f) throws SQLException {
					// DAYNAME(to_char(date,'Day'))
					// MONTHNAME(to_char(date,'Month'))
					List<Expression> params = f.getParameters().getExpressions();
					// The format argument must be a string literal. "Month" or any format
					// beginning MON becomes MONTHNAME(date); formats beginning DAY, or exactly DY,
					// become DAYNAME(date). Other formats leave the call unchanged.
					String format = ((StringValue) params.get(1)).getValue().toUpperCase();
					if (format.startsWith("MON")) {
						f.setName("MONTHNAME");
						// The format is removed from the call's own parameter list, which must
						// therefore allow removal.
						params.remove(1);
					} else if (format.startsWith("DAY") || format.equals("DY")) {
						f.setName("DAYNAME");
						params.remove(1);
					}
					return f;
				};
			}, "TO_CHAR");
		
		// TO_DATE
		putFunctionHelper(m,
			new AFunctionHelper() {
				// TO_DATE reports DATE and expects VARCHAR for both the text and the format.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.DT_DATE;
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
					case 1:
						return JdbcDataType.DT_VARCHAR;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "TO_DATE");
		
		// POSTGRES specific functions...
		// pg_get_expr
		putFunctionHelper(m,
			new AFunctionHelper() {
				// PG_GET_EXPR reports VARCHAR; its second position expects INTEGER.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR);
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
						return null;
					case 1:
						return JdbcDataType.DT_INTEGER;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "PG_GET_EXPR");
		
		
		// GENERATE_SERIES, ARRAY_LOWER, ARRAY_UPPER
		putFunctionHelper(m,
			new AFunctionHelper() {
				// GENERATE_SERIES, ARRAY_LOWER and ARRAY_UPPER report INTEGER and expect INTEGER
				// at positions 0 and 1.
				JdbcDataType getReturnType(List<Expression> params) throws SQLException {
					return JdbcDataType.DT_INTEGER; 
				}		
				JdbcDataType getExpectParameterType(int index) throws SQLException {
					switch (index) {
					case 0:
					case 1:
						return JdbcDataType.DT_INTEGER;
					default:
						throw new SQLException(String.format("Parameter index $d is out of range 0 to 1.", index));
					}
				}
			}, "GENERATE_SERIES", "ARRAY_LOWER", "ARRAY_UPPER");
		
		
		return m;
	}

	/**
	 * Registers the same helper under every name given; a name registered twice keeps the later
	 * helper.
	 */
	private static void putFunctionHelper(
		HashMap<String, AFunctionHelper> m, AFunctionHelper helper, String... names) {
		for (String n: names) 
			m.put(n, helper);
	}


	
	/* ******************************************************************************************
	 * functions without parentheses.
	 ********************************************************************************************/

	// handler for functions without parentheses.
	private interface KeywordHelper {
		
		/**
		 * Type of the value the keyword stands for.
		 */
		JdbcDataType getReturnType() throws SQLException;
		/**
		 * Standard name that the keyword and its aliases are rewritten to.
		 */
		String normalizeName();
	}
	
	/**
	 * Null gives false; otherwise the name is trimmed and upper-cased before the lookup.
	 */
	public static boolean isKeyword(String name) {
		return (name == null) ? false : (SQLUtils.khMap.containsKey(name.trim().toUpperCase()));
	}
	
	/**
	 * Renames the keyword to its standard form, such as CURRENT_USER to USER. The name must be
	 * registered in khMap, so check isKeyword first; otherwise the lookup yields null and the call
	 * throws NullPointerException.
	 */
	public static void normalizeKeyword(Keyword k) {
		k.setName(khMap.get(k.getName().toUpperCase()).normalizeName());
	}
	
	private static HashMap<String, KeywordHelper> initKeywordHelpers() {
		// Builds the keyword registry. DB_USER, CURRENT_USER, SESSION_USER and USER share one
		// helper, so all of them normalize to USER.
		HashMap<String, KeywordHelper> m = new HashMap<String, KeywordHelper>();
		
		// CURRENT_DATE
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.DATE);
				}
				public String normalizeName() {
					return "CURRENT_DATE";
				}
			}, "CURRENT_DATE");
		
		// CURRENT_TIME
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.TIME);
				}
				public String normalizeName() {
					return "CURRENT_TIME";
				}
			}, "CURRENT_TIME");
		
		// CURRENT_TIMESTAMP
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.TIMESTAMP);
				}
				public String normalizeName() {
					return "CURRENT_TIMESTAMP";
				}
			}, "CURRENT_TIMESTAMP");
		
		// APP_USER
		putKeywordHelper(m, 
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}
				public String normalizeName() {
					return "APP_USER";
				}
			}, "APP_USER");
		
		// USER
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}
				public String normalizeName() {
					return "USER";
				}
			}, "DB_USER", "CURRENT_USER", "SESSION_USER", "USER");
		
		// CURRENT_DATABASE
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}
				public String normalizeName() {
					return "CURRENT_DATABASE";
				}
			}, "CURRENT_DATABASE");
		
		// CURRENT_SCHEMA
		putKeywordHelper(m,
			new KeywordHelper() {
				public JdbcDataType getReturnType() throws SQLException {
					return JdbcDataType.createDataType(Types.VARCHAR, 50);
				}
				public String normalizeName() {
					return "CURRENT_SCHEMA";
				}
			}, "CURRENT_SCHEMA");



		return m;
	}

	/**
	 * Registers one keyword helper under each given name, just as putFunctionHelper does for
	 * functions.
	 */
	private static void putKeywordHelper(
		HashMap<String, KeywordHelper> m, KeywordHelper helper, String... names) {
		for (String n: names) 
			m.put(n, helper);
	}
	

	
	/* ******************************************************************************************
	 * irrelative dimensions
	 ********************************************************************************************/
	
	/**
	 * removes joins, predicates, group items and order items which reference
	 * tables not referenced by select items.
	 * 
	 * @param ps
	 * @throws SQLException
	 */
	public static void removeIrrelativeDimensions(PlainSelect ps) throws SQLException {
		// Prunes a select down to the tables its select list uses. The relevant set holds the
		// qualifiers of columns in the select expressions; an unqualified column or a star item
		// raises SQLException.
		TreeSet<String> relativeTables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (SelectItem si : ps.getSelectItems()) {
			if (si instanceof SelectExpressionItem) {
				Expression expr = ((SelectExpressionItem) si).getExpression();
				for (Column col : getRefColumns(expr)) {
					if (col.getTable() != null && col.getTable().getName() != null)
						relativeTables.add(col.getTable().getName());
					else
						throw new SQLException(String.format("Missing table name in column '%s'.", col));
				}
			} else
				throw new SQLException(unsupportedSqlString(si));
		}
		
		// joins
		FromItem fi = null;
		// Joins are walked from the end so that removing one does not shift the entries still to
		// be checked. A join is kept when its alias, or for a table its name, is in the relevant
		// set.
		if (ps.getJoins() != null && ps.getJoins().size() > 0) {
			for (int i = ps.getJoins().size() - 1; i >= 0; i--) {
				fi = ps.getJoins().get(i).getRightItem();
				if ((fi.getAlias() == null || !relativeTables.contains(fi.getAlias().getName()))
					&& (!(fi instanceof Table) || !relativeTables.contains(((Table) fi).getName())))
					ps.getJoins().remove(i);
			}
			// An emptied join list is replaced by null, so later checks treat it as having no
			// joins.
			if (ps.getJoins().size() == 0)
				ps.setJoins(null);
		}
		
		// from item, replaced by the first join if irrelative
		fi = ps.getFromItem();
		// An irrelevant main from item is replaced by the first remaining join's right item, and
		// that join, including its ON condition, is removed. With no joins left, the from item
		// stays even when irrelevant.
		if ((fi.getAlias() == null || !relativeTables.contains(fi.getAlias().getName()))
			&& (!(fi instanceof Table) || !relativeTables.contains(((Table) fi).getName()))
			&& ps.getJoins() != null && ps.getJoins().size() > 0) {
			ps.setFromItem(ps.getJoins().get(0).getRightItem());
			ps.getJoins().remove(0);
		}
		
		// where
		if (ps.getWhere() != null)
			ps.setWhere(removeIrrelativePredicates(ps.getWhere(), relativeTables));
		
		// group by
		List<Expression> groups = ps.getGroupByColumnReferences();
		// GROUP BY and ORDER BY entries that reference any other table are removed from the
		// select's own lists; entries without columns are kept.
		if (groups != null) {
			for (int i = groups.size() - 1; i >= 0; i--) {
				if (!refRelativeTablesOnly(groups.get(i), relativeTables))
					groups.remove(i);
			}
		}
		
		// having
		if (ps.getHaving() != null)
			ps.setHaving(removeIrrelativePredicates(ps.getHaving(), relativeTables));
		
		// order by
		List<OrderByElement> orders = ps.getOrderByElements();
		if (orders != null) {
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (!refRelativeTablesOnly(orders.get(i).getExpression(), relativeTables))
					orders.remove(i);
			}
		}
	}
	
	/**
	 * Keeps only predicate leaves whose columns all belong to relevant tables. Example with
	 * relevant set {t1}: "(t1.a = 1 AND t9.b = 2) OR t1.c = 3" becomes "(t1.a = 1) OR t1.c = 3".
	 */
	private static Expression removeIrrelativePredicates(Expression expr, TreeSet<String> relativeTables)
		throws SQLException {
		// A parenthesis is kept and its contents pruned in place.
		if (expr instanceof Parenthesis) {
			Parenthesis p = (Parenthesis) expr;
			p.setExpression(removeIrrelativePredicates(p.getExpression(), relativeTables));
			return p;
			
		} else if (expr instanceof AndExpression || expr instanceof OrExpression) {
			// When one operand of AND or OR is dropped, the other replaces the whole node; when
			// both are dropped, null is returned.
			BinaryExpression binExpr = (BinaryExpression) expr;
			Expression l = removeIrrelativePredicates(binExpr.getLeftExpression(), relativeTables);
			Expression r = removeIrrelativePredicates(binExpr.getRightExpression(), relativeTables);
			if (l != null && r != null) {
				binExpr.setLeftExpression(l);
				binExpr.setRightExpression(r);
				return binExpr;
			} else if (l != null)
				return l;
			else if (r != null)
				return r;
			else
				return null;
			
		} else {
			// Any other expression is a leaf, kept whole or dropped whole.
			return refRelativeTablesOnly(expr, relativeTables) ? expr : null;
		}
	}
	
	/**
	 * Qualifiers are compared through the set's case-insensitive order. A column without a table
	 * raises SQLException, and an expression without columns counts as relevant.
	 */
	private static boolean refRelativeTablesOnly(Expression expr, TreeSet<String> relativeTables) throws SQLException {
		for (Column col : getRefColumns(expr)) {
			if (col.getTable() == null)
				throw new SQLException(String.format("Missing table name in column '%s'.", col));
			if (!relativeTables.contains(col.getTable().getName()))
				return false;
		}
		return true;
	}
	
	
	/* ******************************************************************************************
	 * precedence
	 ********************************************************************************************/

	/**
	 * compare precedence levels of the given expressions.
	 * 
	 * @param expr1
	 * @param expr2
	 * 
	 * @return difference of the precedence levels, negative if expr1 binds tighter than expr2.
	 */
	public static int comparePrecedence(Expression expr1, Expression expr2) {
		// Subtracts levels, so a negative result means expr1 binds tighter: Multiplication, level
		// 2, against AND, level 6, gives -4.
		return getPrecedence(expr1).level - getPrecedence(expr2).level;
	}

	public static Precedence getPrecedence(Expression expr) {
		// Maps a node to its precedence. Atoms such as columns, functions, literals, parentheses,
		// CASE and parameters are UNARY; node types not listed, for example keywords, return
		// UNDEFINED. Addition maps to SIGN, which has the same level as ADDITION but an earlier
		// position in the enum.
		if (expr == null)
			return Precedence.UNDEFINED;

		else if (expr instanceof Column)
			return Precedence.UNARY;

		else if (expr instanceof Function)
			return Precedence.UNARY;
		
		else if (expr instanceof CastExpression)
			return Precedence.UNARY;
		
		// literals
		else if (expr instanceof NullValue
				|| expr instanceof LongValue || expr instanceof DoubleValue
				|| expr instanceof DateValue || expr instanceof TimeValue
				|| expr instanceof TimestampValue || expr instanceof StringValue)
			return Precedence.UNARY;

		// expressions
		else if (expr instanceof Parenthesis)
			return Precedence.UNARY;
		
		else if (expr instanceof CaseExpression)
			return Precedence.UNARY;
		
		// prepared statements
		else if (expr instanceof JdbcParameter)
			return Precedence.UNARY;
		
		else if (expr instanceof SignedExpression) 
			return Precedence.SIGN;

		// binary expressions
		else if (expr instanceof Addition) 
			return Precedence.SIGN;
			
		else if (expr instanceof Division) 
			return Precedence.DIVISION;
		
		else if (expr instanceof Multiplication)
			return Precedence.MULTIPLICATION;

		else if (expr instanceof Subtraction)
			return Precedence.SUBTRACTION;

		else if (expr instanceof Modulo)
			return Precedence.MODULUS;

		else if (expr instanceof Concat) 
			return Precedence.CONCATENAION;
		
		else if (expr instanceof AndExpression)
			return Precedence.AND;

		else if (expr instanceof OrExpression)
			return Precedence.OR;

		else if (expr instanceof OldOracleJoinBinaryExpression && !(expr instanceof Matches))
			return Precedence.COMPARISON;

		// predicates
		// bool_expr BETWEEN bool_expr AND bool_expr
		else if (expr instanceof Between)
			return Precedence.BETWEEN;

		// in_expr IN set
		else if (expr instanceof InExpression)
			return Precedence.IN;

		else if (expr instanceof NotExpression)
			return Precedence.NOT;

		// | comp_expr [ NOT ] LIKE comp_expr [ ESCAPE 'c' ]
		else if (expr instanceof LikeExpression)
			return Precedence.LIKE;

		// comp_expr IS [ NOT ] NULL
		else if (expr instanceof IsNullExpression)
			return Precedence.ISNULL;

		// left op ALL ( values )
		else if (expr instanceof AllComparisonExpression)
			return Precedence.ALL;
		// left op ANY ( values )
		else if (expr instanceof AnyComparisonExpression)
			return Precedence.ANY;

		// left IS MATCH right; similar to LIKE
		else if (expr instanceof Matches)
			return Precedence.LIKE;
		else if (expr instanceof BitwiseAnd)
			return Precedence.BITWISE_AND;
		else if (expr instanceof BitwiseOr)
			return Precedence.BITWISE_OR;
		else if (expr instanceof BitwiseXor)
			return Precedence.BITWISE_XOR;					
		else 
			return Precedence.UNDEFINED;
	}
	
	/**
	 * Each constant's level gives its binding strength, with lower binding tighter, and
	 * comparePrecedence uses it. rewriteChildExpression compares the constants themselves, which
	 * means declaration order, so reordering them changes which children get parentheses even when
	 * the levels stay the same.
	 */
	public enum Precedence {
		
		UNARY(0), BITWISE_NOT(1), MULTIPLICATION(2), DIVISION(2), MODULUS(2),
		SIGN(3), ADDITION(3), CONCATENAION(3), SUBTRACTION(3),
		BITWISE_AND(3), BITWISE_XOR(3), BITWISE_OR(3),
		COMPARISON(4), 
		NOT(5),
		AND(6),
		ALL(7), ANY(7), BETWEEN(7), IN(7), LIKE(7), ISNULL(7), OR(7), SOME(7), ASSIGNMENT(8),

		/**
		 * UNDEFINED is declared last with the largest level, so it sorts after every other
		 * constant both by order and by level.
		 */
		UNDEFINED(Integer.MAX_VALUE);
		
		/**
		 * The level is assigned once in the constructor and never changes afterwards.
		 */
		private int level = 0;
		
		Precedence(int level) {
			this.level = level;
		}
		
		public int getLevel() {
			return level;
		}
	}

	
	
	/**
	 * Doubles every single quote so the value can sit inside a SQL string literal: O'Neil becomes
	 * O''Neil. The value must not be null.
	 */
	public static String escapeString(String value) {
		return value.replaceAll("'", "''");
	}

	/**
	 * Puts a backslash before each % and _, so "50%_off" becomes "50\%\_off". The doubled
	 * backslashes in the source produce one literal backslash in the replacement.
	 */
	public static String escapeWildcard(String value) {
		if (value == null)
			return null;
		else
			return value.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_");
	}

}
