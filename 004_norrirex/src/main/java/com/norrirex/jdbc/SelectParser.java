/*
 * Turns SQL SELECT text into a jSqlParser PlainSelect, rejects constructs outside a supported
 * subset, and can then resolve names against a JdbcCatalog. parse trims spaces inside {...}
 * escapes, parses the text, refuses non-SELECT, WITH and SELECT INTO, and walks the tree with
 * Visitor. Visitor throws the unchecked UnsupportedSQLException, which parse and normalize turn
 * into SQLException. Normalizer edits the same tree in place: it builds a schema/table/column map
 * from the catalog, resolves FROM items first, and uses the resulting alias-to-columns map to
 * rewrite the select list, WHERE, GROUP BY, HAVING and ORDER BY through one shared
 * ExpressionRewriter. parse(query, jCatalog) runs both steps in that order; the Visitor supplies
 * the SESSION.DUAL FROM item that normalization then resolves like any other table.
 */
package com.norrirex.jdbc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnalyticExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.ExtractExpression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.expression.IntervalExpression;
import net.sf.jsqlparser.expression.JdbcNamedParameter;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.JsonExpression;
import net.sf.jsqlparser.expression.KeepExpression;
import net.sf.jsqlparser.expression.Keyword;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.MySQLGroupConcat;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.NumericBind;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.OracleHint;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.RowConstructor;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.UserVariable;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.WithinGroupExpression;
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
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.RegExpMatchOperator;
import net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Server;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.OrderByVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.TableFunction;
import net.sf.jsqlparser.statement.select.ValuesList;
import net.sf.jsqlparser.statement.select.WithItem;

import org.apache.log4j.Logger;

/**
 * Parses SQL SELECT statement. Returns result in PlainSelect object.
 */
public class SelectParser {
	private static final Logger LOGGER = org.apache.log4j.Logger.getLogger(SelectParser.class);

	/**
	 * Names accepted as function calls without the supported-function check. The
	 * CASE_INSENSITIVE_ORDER comparator makes contains ignore letter case, so sql_varchar(...) is
	 * found as SQL_VARCHAR.
	 */
	private static final TreeSet<String> SQL_TYPE_NAMES_AS_FUNC;
	
	static {
		// Just to form a set with case insensitive for contains-case sensitive.
		SQL_TYPE_NAMES_AS_FUNC = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		SQL_TYPE_NAMES_AS_FUNC.add("SQL_DECIMAL");
		SQL_TYPE_NAMES_AS_FUNC.add("SQL_CHAR");
		SQL_TYPE_NAMES_AS_FUNC.add("SQL_VARCHAR");
		SQL_TYPE_NAMES_AS_FUNC.add("SQL_NCHAR");
		SQL_TYPE_NAMES_AS_FUNC.add("SQL_NVARCHAR");
	}

	/**
	 * Both patterns strip whitespace just inside the braces of an escape, so { fn NOW() } becomes
	 * {fn NOW()}. The lookahead requires an even number of single or double quote characters
	 * between the match and the end of the text, so a brace inside a quoted literal, which has an
	 * odd count after it, is left alone.
	 */
	private static final Pattern LBRACKET_SPACE;
	private static final Pattern RBRACKET_SPACE;

	static {
		// Trims whitespace after an opening brace that is outside quoted text.
		LBRACKET_SPACE = Pattern.compile("\\{\\s+(?=([^\\\"\']*[\\\"\'][^\\\"\']*[\\\"\'])*[^\\\"\']*$)");
		// Trims whitespace before a closing brace that is outside quoted text.
		RBRACKET_SPACE = Pattern.compile("\\s+\\}(?=([^\\\"\']*[\\\"\'][^\\\"\']*[\\\"\'])*[^\\\"\']*$)");
	}

	public SelectParser() { }
	
	/**
	 * Parses, validates and then resolves against the catalog; the returned select is the parsed
	 * tree, changed in place. A null argument throws NullPointerException before any work starts.
	 */
	public PlainSelect parse(String query, JdbcCatalog<?> jCatalog) throws SQLException {
		if (query == null)
			throw new NullPointerException("Parameter query is null.");
		if (jCatalog == null)
			throw new NullPointerException("Parameter jCatalog is null.");
		PlainSelect ps = this.parse(query);
		new Normalizer().normalize(ps, jCatalog);
		return ps;
	}
	
	/**
	 * Parses and validates only, leaving table and column names unresolved.
	 */
	public PlainSelect parse(String query) throws SQLException {
		if (query == null)
			throw new NullPointerException("Parameter query is null.");

		// Each CR or LF is replaced, so the copy used for trace logging and the 50-character
		// prefix in error messages contain no line breaks; the unmodified query is what gets
		// parsed.
		String nQuery = query.replaceAll("[\\r\\n]", "\\r\\n");
		String nQuery50 = nQuery.substring(0, Math.min(50, nQuery.length()));

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(String.format("%s.%s(%s)", this, "parse", nQuery));
		}
		// Brace trimming runs before parsing, so the parser sees escapes without inner padding.
		query = LBRACKET_SPACE.matcher(query).replaceAll("{");
		query = RBRACKET_SPACE.matcher(query).replaceAll("}");
		try {
			Statement stmt = null;
			try {
				stmt = CCJSqlParserUtil.parse(query);
			} catch (JSQLParserException ex) {
				// Only the first line of the cause's message is kept, and the SQL is quoted as its
				// first 50 characters; a 200-character query is shown as those 50 characters
				// followed by "...".
				String msg = ex.getCause().getMessage();
				msg = msg.split("[\\r\\n]")[0];
				throw new SQLException(String.format("Failed parsing sql, error: %s. , sql: %s...", msg, nQuery50), ex);
			}
			// Any parsed statement that is not a SELECT, such as an UPDATE, is refused with a
			// message built by SQLUtils.
			if (!(stmt instanceof Select)) {
				throw new SQLException(SQLUtils.unsupportedSqlString(stmt));
			}

			Select selectStatement = (Select) stmt;
			if (selectStatement.getWithItemsList() != null && selectStatement.getWithItemsList().size() > 0)
				throw new SQLException(String.format("WITH clause is not supported, sql: %s...", nQuery50));

			// The body is taken as a PlainSelect, and INTO targets are refused before the tree is
			// walked.
			PlainSelect ps = (PlainSelect)((Select)stmt).getSelectBody();
			if (ps.getIntoTables() != null && ps.getIntoTables().size() > 0) {
				throw new SQLException(String.format("SELECT INTO is not supported, sql: %s...", nQuery50));
			}
			// Validation also mutates the tree: it may set the DUAL FROM item, and it sets the
			// inner or outer flag on each join.
			ps.accept(new Visitor());
			return ps;
		} catch (SelectParser.UnsupportedSQLException ex) {
			throw new SQLException(ex);
		}
	}
	
	/**
	 * Runs only the catalog resolution on a select that has already been parsed, and returns the
	 * same instance, changed in place. It expects a select that has passed parse, whose Visitor
	 * adds SESSION.DUAL when FROM is missing. UnsupportedSQLException is wrapped as in parse.
	 */
	public PlainSelect normalize(PlainSelect ps, JdbcCatalog<?> jCatalog) throws SQLException {
		if (ps == null)
			throw new NullPointerException("Parameter ps is null.");
		if (jCatalog == null)
			throw new NullPointerException("Parameter jCatalog is null.");
		try {
			new Normalizer().normalize(ps, jCatalog);
			return ps;
		} catch (SelectParser.UnsupportedSQLException ex) {
			throw new SQLException(ex);
		}
	}

	/**
	 * Normalizes each plain select of a select body, see {@link #normalize(PlainSelect, JdbcCatalog)};
	 * the selects of a set operation (UNION...) are normalized one by one.
	 */
	public SelectBody normalize(SelectBody sBody, JdbcCatalog<?> jCatalog) throws SQLException {
		if (sBody instanceof PlainSelect) {
			return normalize((PlainSelect) sBody, jCatalog);
		} else if (sBody instanceof SetOperationList) {
			// Each branch select is resolved on its own against the catalog, so the names in one
			// branch are looked up only among that branch's FROM tables.
			for (SelectBody sb : ((SetOperationList) sBody).getSelects())
				normalize(sb, jCatalog);
			return sBody;
		}
		throw new SQLException(SQLUtils.unsupportedSqlString(sBody));
	}

	/**
	 * Validates a parsed select: rejects unsupported constructs and functions,
	 * adds the DUAL table when FROM is missing and marks joins as inner or outer.
	 */
	public static class Visitor implements SelectVisitor, FromItemVisitor, 
		SelectItemVisitor, ExpressionVisitor, ItemsListVisitor, OrderByVisitor 
	{
	
		/**
		 * Visits that descend push their node on entry and pop it on exit, so during the walk the
		 * stack holds the chain of enclosing nodes from the outer select down to the current one.
		 */
		protected java.util.Stack<Object> context = new java.util.Stack<Object>();

		public Visitor() { }

		@Override
		public void visit(PlainSelect plainSelect) {
			// The select stays pushed for the whole walk. Clauses are checked in this order:
			// select list, FROM, joins, WHERE, GROUP BY, HAVING, ORDER BY. The first unsupported
			// construct ends the walk with UnsupportedSQLException.
			context.push(plainSelect);
			// Validate distinct
			if (plainSelect.getDistinct() != null && plainSelect.getDistinct().getOnSelectItems() != null 
					&& plainSelect.getDistinct().getOnSelectItems().size() > 0) {
				throw new UnsupportedSQLException("DISTINCT ON () is not supported.");
			}
			
			// Add DUAL table, if needed.
			if (plainSelect.getFromItem() == null) {
				// A select without FROM, e.g. SELECT 1+1, gets the table SESSION.DUAL aliased
				// DUAL, so later steps have a FROM item. Normalization must then find a SESSION
				// schema with a DUAL table in the catalog map, or it reports an invalid schema or
				// table.
				Table t = new Table("SESSION", "DUAL");
				t.setAlias(new Alias("DUAL", true));
				t.setDatabase(new Database(new Server(null, null), null)); 
				plainSelect.setFromItem(t);
			} 
			
			// Just need to accept the arguments to validate the same.
			
			for (SelectItem selectItem : plainSelect.getSelectItems()) {
				selectItem.accept(this);
			}
			
			plainSelect.getFromItem().accept(this);

			if (plainSelect.getJoins() != null) {
				for (Join join : plainSelect.getJoins()) {
					// LEFT, RIGHT and FULL joins are flagged outer and all others inner; a plain
					// JOIN or a comma join therefore gets setInner(true).
					if (join.isLeft() || join.isRight() || join.isFull()) {
						join.setOuter(true);
					} else {
						join.setInner(true);
					}
					
					// USING lists, NATURAL joins and CROSS joins are refused, so only joins with
					// an ON condition or with no condition pass.
					if ((join.getUsingColumns() != null && join.getUsingColumns().size() > 0) 
							|| join.isNatural() || join.isCross()) {
						throw new UnsupportedSQLException(join);
					}
					// The right item is validated before the ON condition; a sub-select there
					// recurses through visit(SubSelect).
					join.getRightItem().accept(this);
					if (join.getOnExpression() != null)
						join.getOnExpression().accept(this);
				}
			}
			
			if (plainSelect.getWhere() != null) {
				plainSelect.getWhere().accept(this);
			}
			
			if (plainSelect.getGroupByColumnReferences() != null 
					&& plainSelect.getGroupByColumnReferences().size() > 0) {
				for (Expression exp : plainSelect.getGroupByColumnReferences()) {
					exp.accept(this);
				}
			}
			
			if (plainSelect.getHaving() != null) {
				plainSelect.getHaving().accept(this);
			}
			
			if (plainSelect.getOrderByElements() != null) {
				for (OrderByElement orderBy : plainSelect.getOrderByElements()) {
					orderBy.accept(this);
				}
			}
			
			context.pop();
		}

		@Override
		public void visit(SetOperationList setOpList) {
			// UNION and the other set operations are refused, including inside sub-selects reached
			// through visit(SubSelect).
			throw new UnsupportedSQLException(setOpList);
		}

		@Override
		public void visit(WithItem withItem) {
			throw new UnsupportedSQLException(withItem);
		}

		@Override
		public void visit(Table tableName) {
			// Note: taken care of during Normalization.
		}

		@Override
		public void visit(SubSelect subSelect) {
			// The inner body is walked by the same visitor, so its select list, joins and clauses
			// follow the same rules, and a FROM-less inner select also gets DUAL.
			context.push(subSelect);
			subSelect.getSelectBody().accept(this);
			context.pop();
		}

		@Override
		public void visit(SubJoin subJoin) {
			// A parenthesised join is checked as left item, then right item, then its optional ON
			// condition.
			context.push(subJoin);
			subJoin.getLeft().accept(this);
			subJoin.getJoin().getRightItem().accept(this);
			if (subJoin.getJoin().getOnExpression() != null)
				subJoin.getJoin().getOnExpression().accept(this);
			context.pop();			
		}

		@Override
		public void visit(LateralSubSelect lateralSubSelect) {
			throw new UnsupportedSQLException(lateralSubSelect);
		}

		@Override
		public void visit(ValuesList valuesList) {
			throw new UnsupportedSQLException(valuesList);
		}

		@Override
		public void visit(TableFunction tableFunction) {
			throw new UnsupportedSQLException(tableFunction);
		}

		@Override
		public void visit(AllColumns allColumns) {
		}

		@Override
		public void visit(AllTableColumns allTableColumns) {
		}

		@Override
		public void visit(SelectExpressionItem selectExprItem) {
			context.push(selectExprItem);
			selectExprItem.getExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Column column) {
		}

		@Override
		public void visit(Function f) {
			// Names in SQL_TYPE_NAMES_AS_FUNC return at once, so their arguments are not visited.
			// Any other name must pass SQLUtils.isSupportedFunction and may not take a star
			// argument, so COUNT(*) is refused. The arguments of an accepted call are then
			// validated recursively.
			context.push(f);
			String fn = f.getName();
			if (SQL_TYPE_NAMES_AS_FUNC.contains(fn)) {
				// SQL type names used as functions are accepted without further checks.
				return;
			}
			if (!SQLUtils.isSupportedFunction(fn)) {
				throw new UnsupportedSQLException(String.format("Function %s is not supported.", fn));
			}
			
			if (f.isAllColumns()) {
				throw new UnsupportedSQLException("All columns (*) is not supported as a valid function parameter, " + fn);
			}
			
			if (f.getParameters() != null) {
				for (Expression expr : f.getParameters().getExpressions()) {
					expr.accept(this);
				}
			}
			
			context.pop();
		}

		@Override
		public void visit(CastExpression castExpr) {
			context.push(castExpr);
			// Only the cast operand is checked; the target type is not inspected.
			castExpr.getLeftExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(NullValue nullValue) {
		}

		@Override
		public void visit(LongValue longValue) {
		}

		@Override
		public void visit(DoubleValue doubleValue) {
		}

		@Override
		public void visit(DateValue dateValue) {
		}

		@Override
		public void visit(TimeValue timeValue) {
		}

		@Override
		public void visit(TimestampValue timestampValue) {
		}

		@Override
		public void visit(StringValue stringValue) {
		}

		@Override
		public void visit(SignedExpression expr) {
			context.push(expr);
			expr.getExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Parenthesis parenthesis) {
			context.push(parenthesis);
			Expression expr = parenthesis.getExpression();
			expr.accept(this);
			context.pop();
		}

		/**
		 * A binary operator is checked by visiting its left operand and then its right one. The
		 * same pattern repeats for the arithmetic, logical and comparison nodes that follow.
		 */
		@Override
		public void visit(Addition add) {
			context.push(add);
			add.getLeftExpression().accept(this);
			add.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Division div) {
			context.push(div);
			div.getLeftExpression().accept(this);
			div.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Multiplication mul) {
			context.push(mul);
			mul.getLeftExpression().accept(this);
			mul.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Subtraction sub) {
			context.push(sub);
			sub.getLeftExpression().accept(this);
			sub.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Modulo modulo) {
			context.push(modulo);
			modulo.getLeftExpression().accept(this);
			modulo.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Concat concat) {
			context.push(concat);
			concat.getLeftExpression().accept(this);
			concat.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(AndExpression andExpr) {
			context.push(andExpr);
			andExpr.getLeftExpression().accept(this);
			andExpr.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(OrExpression orExpr) {
			context.push(orExpr);
			orExpr.getLeftExpression().accept(this);
			orExpr.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(EqualsTo eq) {
			context.push(eq);
			eq.getLeftExpression().accept(this);
			eq.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(NotEqualsTo neq) {
			context.push(neq);
			neq.getLeftExpression().accept(this);
			neq.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(GreaterThan gt) {
			context.push(gt);
			gt.getLeftExpression().accept(this);
			gt.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(GreaterThanEquals gte) {
			context.push(gte);
			gte.getLeftExpression().accept(this);
			gte.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(MinorThan lt) {
			context.push(lt);
			lt.getLeftExpression().accept(this);
			lt.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(MinorThanEquals lte) {
			context.push(lte);
			lte.getLeftExpression().accept(this);
			lte.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(Between btw) {
			context.push(btw);
			btw.getLeftExpression().accept(this);
			// Both bounds are validated as well as the tested value, so a function in a bound,
			// such as BETWEEN 1 AND f(x), must also be supported.
			btw.getBetweenExpressionStart().accept(this);
			btw.getBetweenExpressionEnd().accept(this);
			context.pop();
		}

		@Override
		public void visit(InExpression in) {
			// The right side must be a plain list of expressions: a multi-row list or a sub-select
			// is refused. On the left, (a, b) IN (...) fails the single-value rule below, while a
			// single expression or a one-element list passes.
			context.push(in);
			if (in.getRightItemsList() instanceof MultiExpressionList) {
				throw new UnsupportedSQLException(in.getRightItemsList());
			} else if (in.getRightItemsList() instanceof SubSelect) {
				throw new UnsupportedSQLException("SubSelect is not supported on the right of InExpression.");
			}

			// The left side must be a single expression, either directly or as a one-element list.
			if (in.getLeftExpression() == null && (in.getLeftItemsList() == null
					|| !( in.getLeftItemsList() instanceof ExpressionList) 
					|| ((ExpressionList)in.getLeftItemsList()).getExpressions().size() != 1))
			{
				throw new UnsupportedSQLException(String.format(
						"Error around '%s', left expression must be a single value expression.", in));
			}
							
			if (in.getLeftExpression() != null) {
				in.getLeftExpression().accept(this);
			} else {
				((ExpressionList)in.getLeftItemsList()).getExpressions().get(0).accept(this);
			}
			
			// The right list is walked through visit(ExpressionList), which checks each element in
			// order.
			in.getRightItemsList().accept(this);
			context.pop();
		}

		@Override
		public void visit(IsNullExpression isNull) {
			context.push(isNull);
			isNull.getLeftExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(NotExpression notExpr) {
			// Only the operand is validated; the NOT node is not pushed on the context.
			notExpr.getExpression().accept(this);
		}

		@Override
		public void visit(CaseExpression caseExpr) {
			// The switch expression exists only in the simple form CASE x WHEN ...; each WHEN
			// clause goes through visit(WhenClause), and ELSE is optional.
			context.push(caseExpr);
			if (caseExpr.getSwitchExpression() != null) {
				caseExpr.getSwitchExpression().accept(this);
			}
			for (Expression wc : caseExpr.getWhenClauses()) {
				wc.accept(this);
			}
			if (caseExpr.getElseExpression() != null) {
				caseExpr.getElseExpression().accept(this);
			}
			context.pop();
		}

		@Override
		public void visit(WhenClause wc) {
			context.push(wc);
			wc.getWhenExpression().accept(this);
			wc.getThenExpression().accept(this);
			context.pop();
		}

		/**
		 * A ? placeholder is accepted only when the guard call below returns true. Otherwise the
		 * visit throws UnsupportedSQLException and parse reports it as a SQLException. An accepted
		 * placeholder has nothing to descend into.
		 */
		@Override
		public void visit(JdbcParameter param) {
			if (!JdbcDriver.k.c(JdbcDriver.K.C.PowerBI)) {
				throw new UnsupportedSQLException("You license does not activate this feature. Please contact support@vendor.example or (555)010-0199 for assistance.");
			}
		}
		
		@Override
		public void visit(LikeExpression likeExpr) {
			context.push(likeExpr);
			likeExpr.getLeftExpression().accept(this);
			likeExpr.getRightExpression().accept(this);
			context.pop();
		}

		@Override
		public void visit(ExtractExpression extract) {
			context.push(extract);
			extract.getExpression().accept(this);
			context.pop();
		}

		// The constructs below are not supported.

		@Override
		public void visit(ExistsExpression existsExpr) {
			// EXISTS is refused outright, so a sub-select can appear in a condition only as a FROM
			// or join item, never through EXISTS or IN.
			throw new UnsupportedSQLException(existsExpr);
		}

		@Override
		public void visit(AllComparisonExpression allComparison) {
			throw new UnsupportedSQLException(allComparison);
		}

		@Override
		public void visit(AnyComparisonExpression anyComparison) {
			throw new UnsupportedSQLException(anyComparison);
		}

		@Override
		public void visit(Matches matches) {
			throw new UnsupportedSQLException(matches);
		}

		@Override
		public void visit(BitwiseAnd bitwiseAnd) {
			throw new UnsupportedSQLException(bitwiseAnd);
		}

		@Override
		public void visit(BitwiseOr bitwiseOr) {
			throw new UnsupportedSQLException(bitwiseOr);
		}

		@Override
		public void visit(BitwiseXor bitwiseXor) {
			throw new UnsupportedSQLException(bitwiseXor);
		}

		@Override
		public void visit(JdbcNamedParameter namedParam) {
			throw new UnsupportedSQLException(namedParam);
		}

		@Override
		public void visit(AnalyticExpression analytic) {
			throw new UnsupportedSQLException(analytic);
		}

		@Override
		public void visit(WithinGroupExpression withinGroup) {
			throw new UnsupportedSQLException(withinGroup);
		}

		@Override
		public void visit(IntervalExpression interval) {
			throw new UnsupportedSQLException(interval);
		}

		@Override
		public void visit(OracleHierarchicalExpression hierarchical) {
			throw new UnsupportedSQLException(hierarchical);
		}

		@Override
		public void visit(RegExpMatchOperator regExpMatch) {
			throw new UnsupportedSQLException(regExpMatch);
		}

		@Override
		public void visit(JsonExpression json) {
			throw new UnsupportedSQLException(json);
		}

		@Override
		public void visit(RegExpMySQLOperator regExpMySql) {
			throw new UnsupportedSQLException(regExpMySql);
		}

		@Override
		public void visit(UserVariable userVar) {
			throw new UnsupportedSQLException(userVar);
		}

		@Override
		public void visit(NumericBind numericBind) {
			throw new UnsupportedSQLException(numericBind);
		}

		@Override
		public void visit(KeepExpression keep) {
			throw new UnsupportedSQLException(keep);
		}

		@Override
		public void visit(HexValue hexValue) {
			throw new UnsupportedSQLException(hexValue);
		}
		
		@Override
		public void visit(MySQLGroupConcat groupConcat) {
			throw new UnsupportedSQLException(groupConcat);
		}

		@Override
		public void visit(RowConstructor rowConstructor) {
			throw new UnsupportedSQLException(rowConstructor);
		}
		
		@Override
		public void visit(OracleHint oracleHint) {
			throw new UnsupportedSQLException(oracleHint);
		}
		
		@Override
		public void visit(ExpressionList expList) {
			// An empty list passes without any checks.
			context.push(expList);
			for (Expression expr : expList.getExpressions()) {
				expr.accept(this);
			}
			context.pop();
		}

		@Override
		public void visit(MultiExpressionList multiExprList) {
			throw new UnsupportedSQLException(multiExprList);
		}

		@Override
		public void visit(OrderByElement orderBy) {
			// NULLS FIRST/LAST is not supported.
			if (orderBy.getNullOrdering() != null) {
				throw new UnsupportedSQLException("Null ordering is not supported, '" + orderBy + "'.");
			}
			// Only the sort expression is validated; ASC or DESC is accepted as given.
			orderBy.getExpression().accept(this);
		}
	}

	/**
	 * Resolves a validated select against catalog metadata, editing the tree in place. FROM items
	 * become a case-insensitive map from alias to that alias's columns, and every later clause
	 * resolves its names against that map. Sub-selects are normalized recursively and then exposed
	 * to the outer query as a table of their output aliases.
	 */
	private static class Normalizer 
	{
		// Unified expression rewriter.
		private final ExpressionRewriter exprRewriter = new ExpressionRewriter();
		
		/**
		 * Handles one node per call: it resolves or replaces Column and Function nodes and returns
		 * every other node unchanged. It is handed to SQLUtils.rewriteExpression, which decides
		 * which nodes of a tree reach it.
		 */
		private static class ExpressionRewriter implements IExpressionRewriter {
			// Matches parameter placeholders like $1, $2 etc.
			private static final Pattern PARAM_PATTERN = Pattern.compile("^\\$(\\d+)$");
			
			/**
			 * Alias-to-columns map of the select currently being normalized. Each normalize step
			 * assigns it before rewriting, because a nested sub-select reuses this single rewriter
			 * and leaves its own tables here.
			 */
			private Map<String, Map<String, Column>> context = null;
			
			@Override
			public Expression rewrite(Expression expr) throws SQLException {
				if (expr == null)
					return null;
				// Qualified columns are checked against the alias named by their table;
				// unqualified ones are searched in every FROM table. With tables e and d both
				// holding ID, an unqualified ID throws Arbitrary column, while e.ID resolves and
				// takes the JDBC type of e's ID.
				if (expr instanceof Column) {
					Column c = (Column)expr;
					// Unquoted keywords like TIME converted to Column by jSqlParser.
					if ((c.getTable() != null && c.getTable().getName() != null) || (!SQLUtils.isKeyword(c.getColumnName()))) {
						// An unqualified $n becomes a JdbcParameter with index n, so $3 gives
						// index 3; names like $x or x$1 do not match and stay ordinary columns.
						Matcher m = PARAM_PATTERN.matcher(c.getColumnName());
						if ((c.getTable() != null && c.getTable().getName() != null) || (!m.matches())) {
							// Regular column reference.
							if (c.getTable() != null && c.getTable().getName() != null) {
								if (context.get(c.getTable().getName()) == null) {
									throw new SQLException(String.format("Invalid table '%s'.", c.getTable()));
								}
								if (context.get(c.getTable().getName()).get(c.getColumnName()) == null) {
									throw new SQLException(String.format("Invalid column '%s'.", c));
								}
							} else {
								// No table prefix to look up the column.
								String tn = null;
								for (Map.Entry<String, Map<String,Column>> t : context.entrySet()) {
									if (t.getValue().containsKey(c.getColumnName())) {
										if (tn != null)
											throw new SQLException(String.format("Arbitrary column '%s'.", c.getColumnName()));
										tn = t.getKey();
									}
								}
								if (tn == null) {
									throw new SQLException(String.format("Invalid column '%s'.", c));
								}
								// The resolved table is written back as a bare Table carrying the
								// alias name, so the column prints with its alias prefix
								// afterwards.
								c.setTable(new Table(tn));
							}
							// Both branches above have already proved that the alias and the
							// column exist, so this lookup finds the catalog column whose JDBC
							// type is copied onto the reference.
							c.setJdbcDataType(context.get(c.getTable().getName()).get(c.getColumnName()).getJdbcDataType());
							return c;
						} else {
							// A $n placeholder parsed as a column becomes a JDBC parameter.
							JdbcParameter jParam = new JdbcParameter();
							// The digits are parsed as an int, so a value past the int range makes
							// Integer.valueOf throw NumberFormatException.
							jParam.setIndex(Integer.valueOf(m.group(1)));
							return jParam;
						}
					} else {
						// The name is upper-cased before SQLUtils.normalizeKeyword, so time
						// becomes TIME.
						Keyword k = new Keyword(c.getColumnName().toUpperCase());
						SQLUtils.normalizeKeyword(k);
						return k;
					}
				} else if (expr instanceof Function) {
					// A function whose name is a keyword is replaced by a Keyword built from the
					// name alone, so its arguments are dropped. Other functions are replaced by
					// whatever SQLUtils.normalizeFunction returns.
					Function f = (Function)expr;
					// Keyword functions like TIME treated as functions.
					if (SQLUtils.isKeyword(f.getName())) {
						Keyword k = new Keyword(f.getName().toUpperCase());
						SQLUtils.normalizeKeyword(k);
						return k; 
					} else {
						return SQLUtils.normalizeFunction(f);
					}
				}
				return expr;
			}
		}
		
		/**
		 * Builds the catalog map and two counters. tblSeq supplies the T<n> alias of an unnamed
		 * sub-select, and colSeq supplies the c<n> alias of an unnamed expression item. Both start
		 * from values SQLUtils derives from the select, and the same pair is passed down to every
		 * nested level.
		 */
		private void normalize(PlainSelect ps, JdbcCatalog<?> jCatalog) throws SQLException {
			// Build the catalog with the help of JdbcCatalog
			Map<String, Map<String, Map<String, Column>>> database = 
				SQLUtils.convertToSqlColumn(jCatalog, ps, null);
			
			SQLUtils.Sequence tblSeq = new SQLUtils.Sequence();
			tblSeq.set(SQLUtils.getTableSeq(ps, -1));
			
			SQLUtils.Sequence colSeq = new SQLUtils.Sequence();
			colSeq.set(SQLUtils.getColumnSeq(ps, -1));
			
			normalizePlainSelect(ps, database, tblSeq, colSeq);
		}
		
		/**
		 * FROM must be resolved first because every later clause needs its alias map. Select items
		 * come before GROUP BY and ORDER BY because those look up select aliases, including
		 * generated c<n> names.
		 */
		private void normalizePlainSelect(PlainSelect ps, 
				Map<String, Map<String, Map<String, Column>>> database, 
				SQLUtils.Sequence tblSeq, SQLUtils.Sequence colSeq)
			throws SQLException 
		{
			Map<String, Map<String, Column>> fromTables = normalizeFromItems(ps, database, tblSeq, colSeq);
						
			normalizeSelectItems(ps, fromTables, colSeq);
			
			normalizeWhere(ps, fromTables);
			
			normalizeGroupBy(ps, fromTables);
			
			normalizeHaving(ps, fromTables);
			
			normalizeOrderBy(ps, fromTables);
		}
		
		private Map<String, Column>
			normalizeSubSelect(SubSelect ss, 
				Map<String, Map<String, Map<String, Column>>> database, 
				SQLUtils.Sequence tblSeq, SQLUtils.Sequence colSeq)
			throws SQLException 
			{
				// Output columns are keyed ignoring case, so aliases differing only in case count
				// as duplicates.
				Map<String, Column> outputTable = new TreeMap<String, Column> (String.CASE_INSENSITIVE_ORDER);
				
				PlainSelect ps = (PlainSelect)ss.getSelectBody();

				normalizePlainSelect(ps, database, tblSeq, colSeq);

				// Every item here is a SelectExpressionItem with an alias, since
				// normalizeSelectItems expanded the stars and assigned aliases. So SELECT * over
				// two tables that both have ID yields two ID items and fails with the duplicate
				// error.
				for (SelectItem si : ps.getSelectItems()) {
					SelectExpressionItem sei = (SelectExpressionItem)si;
					String n = sei.getAlias().getName();
					if (outputTable.containsKey(n)) {
						throw new SQLException(String.format("Duplicate output column name '%s' in subselect '%s'.", n, ss.getAlias().getName()));
					}
					Column c = new Column(new Table(ss.getAlias().getName()), n, SQLUtils.getJdbcDataType(sei.getExpression()));
					outputTable.put(n, c);
				}
				
				if (ps.getOrderByElements() != null && ps.getOrderByElements().size() > 0 
						&& ps.getTop() == null && ps.getLimit() == null) {
					throw new SQLException(String.format("Invalid SubSelect '%s', order by clause is invalid without top or limit clause.", ss.getAlias().getName()));
				}
				return outputTable;
			}
			
		private Map<String, Map<String, Column>>
			normalizeFromItems(PlainSelect ps,
				Map<String, Map<String, Map<String, Column>>> database, 
				SQLUtils.Sequence tblSeq, SQLUtils.Sequence colSeq)
					throws SQLException 
			{
				// Tables are added left to right, so each ON condition is normalized against the
				// items before it plus its own right item. In a JOIN b ON ... JOIN c ON ..., the
				// first ON can name a and b but not c. A later item with the same alias, ignoring
				// case, replaces the columns stored for an earlier one.
				Map<String, Map<String, Column>> fromTables = new TreeMap<String, Map<String, Column>>(String.CASE_INSENSITIVE_ORDER);
				fromTables.putAll(normalizeFromItem(ps.getFromItem(), database, tblSeq, colSeq));
				if (ps.getJoins() != null) {
					for (Join j : ps.getJoins()) {
						fromTables.putAll(normalizeFromItem(j.getRightItem(), database, tblSeq, colSeq));
						if (j.getOnExpression() != null) {
							j.setOnExpression(normalizeSearchCondition(j.getOnExpression(), fromTables));
						}
					}
				}
				return fromTables;
			}	
				
		private Map<String, Map<String, Column>>
			normalizeFromItem(FromItem fi, 
				Map<String, Map<String, Map<String, Column>>> database, 
				SQLUtils.Sequence tblSeq, SQLUtils.Sequence colSeq)
				throws SQLException
			{
				Map<String, Map<String, Column>> fromTables = new TreeMap<String, Map<String, Column>> (String.CASE_INSENSITIVE_ORDER);
				if (fi instanceof Table) {
					Table t = (Table)fi;
					String sn = null;
					// Without a schema, every schema is scanned for a table of that name, ignoring
					// case. A match in two schemas throws Arbitrary table, no match throws Invalid
					// table, and a single match writes the schema name onto the node.
					if (t.getSchemaName() == null) {
						for (Map.Entry<String, Map<String, Map<String, Column>>> e : database.entrySet()) {
							for (Map.Entry<String, Map<String, Column>> e1 : e.getValue().entrySet()) {
								if (e1.getKey().equalsIgnoreCase(t.getName())) {
									if (sn != null) 
										throw new SQLException(String.format("Arbitrary table '%s'.", t));
									sn = e.getKey();
								}
							}
						}
						if (sn == null) {
							throw new SQLException(String.format("Invalid table '%s'.", t));
						}
						t.setSchemaName(sn);
					} else {
						// With an explicit schema, both the schema and the table must exist as
						// keys of the catalog map.
						if (database.get(t.getSchemaName()) == null) {
							throw new SQLException(String.format("Invalid schema '%s'.", t.getSchemaName()));
						}
						if (database.get(t.getSchemaName()).get(t.getName()) == null) {
							throw new SQLException(String.format("Invalid table '%s'.", t));
						}
					}
					// An unaliased table uses its own name as alias, so FROM emp is keyed as emp
					// and its columns as emp.<column>.
					if (t.getAlias() == null) {
						t.setAlias(new Alias(t.getName(), true));
					}
					// Each column is copied and its table renamed to the alias, so references
					// resolved against this item carry the alias, e in FROM emp e, rather than the
					// catalog table name.
					Map<String, Column> columns = new TreeMap<String, Column> (String.CASE_INSENSITIVE_ORDER);
					for (Column c : database.get(t.getSchemaName()).get(t.getName()).values()) {
						final Column copy = c.copy();
						copy.getTable().setName(t.getAlias().getName());
						columns.put(copy.getColumnName(), copy);
					}
					fromTables.put(t.getAlias().getName(), columns);
				} else if (fi instanceof SubSelect) {	
					SubSelect ss = (SubSelect)fi;
					// An unnamed sub-select is given T followed by the next tblSeq value, for
					// example T5 when next returns 5, so its columns can still be addressed.
					if (fi.getAlias() == null || fi.getAlias().getName() == null) {
						fi.setAlias(new Alias("T"+tblSeq.next()));
					}
					fromTables.put(ss.getAlias().getName(), 
						this.normalizeSubSelect(ss, database, tblSeq, colSeq));
				} else if (fi instanceof SubJoin) {
					SubJoin sj = (SubJoin)fi;
					fromTables.putAll(this.normalizeSubJoin(sj, database, tblSeq, colSeq));
				} else {
					throw new SQLException(SQLUtils.unsupportedSqlString(fi));
				}
				return fromTables;
			}	
		
		private Map<String, Map<String, Column>>
		normalizeSubJoin(SubJoin sj, 
				Map<String, Map<String, Map<String, Column>>> database, 
				SQLUtils.Sequence tblSeq, SQLUtils.Sequence colSeq)
		throws SQLException
		{
			Map<String, Map<String, Column>> fromTables = new TreeMap<String, Map<String, Column>> (String.CASE_INSENSITIVE_ORDER);
			fromTables.putAll(this.normalizeFromItem(sj.getLeft(), database, tblSeq, colSeq));
			fromTables.putAll(this.normalizeFromItem(sj.getJoin().getRightItem(), database, tblSeq, colSeq));
			if (sj.getJoin().getOnExpression() != null) {
				sj.getJoin().setOnExpression(normalizeSearchCondition(sj.getJoin().getOnExpression(), fromTables));
			}
			return fromTables;
		}	
			
		// Accepts select items and tries mapping those with columns from dictionary.
		// Shallow normalization - only functions and columns processed.
		private void
			normalizeSelectItems(PlainSelect ps, Map<String, Map<String, Column>> fromTables, 
				SQLUtils.Sequence colSeq) throws SQLException 
			{
				// The select list is rebuilt into a new list and set back at the end, because star
				// items expand into several entries.
				List<SelectItem> siList = new ArrayList<SelectItem>();
				exprRewriter.context = fromTables;
				
				// Iterate over each si.
				for (SelectItem si : ps.getSelectItems()) {
					// Every column of every FROM table is added in the maps' case-insensitive key
					// order, first by alias and then by column name, each aliased by its column
					// name. So SELECT * FROM b, a lists a's columns before b's.
					if (si instanceof AllColumns) {
						for (Map.Entry<String, Map<String, Column>> tableEntry : fromTables.entrySet()) {
							for (Map.Entry<String, Column> columnEntry : tableEntry.getValue().entrySet()) {
								SelectExpressionItem sei = new SelectExpressionItem(columnEntry.getValue());
								sei.setAlias(new Alias(columnEntry.getKey(), /*useAs*/ true));
								siList.add(sei);
							}
						}
					} else if (si instanceof AllTableColumns) {
						// t.* is looked up by alias, ignoring case, and expands only that table's
						// columns, in column name order.
						final String tableName = ((AllTableColumns)si).getTable().getName();
						final Map<String, Column > table = fromTables.get(tableName);
						if (table == null) {
							throw new SQLException(String.format("Invalid table neam near '%s'.", si));
						}
						for (Map.Entry<String, Column> columnEntry : table.entrySet()) {
							SelectExpressionItem sei = new SelectExpressionItem(columnEntry.getValue());
							sei.setAlias(new Alias(columnEntry.getKey(), /*useAs*/ true));
							siList.add(sei);
						}
					} else if (si instanceof SelectExpressionItem) {
						SelectExpressionItem sei = (SelectExpressionItem)si;
						exprRewriter.context = fromTables;
						sei.setExpression(SQLUtils.rewriteExpression(exprRewriter, sei.getExpression()));
						// A bare column keeps its name as alias, and any other expression gets c
						// plus the next colSeq value. So SELECT a, a+1 yields aliases a and c<n>.
						if (sei.getAlias() == null) {
							Alias a = null;
							if (sei.getExpression() instanceof Column)
								// Defaulting column name as alias. 
								a = new Alias(((Column)sei.getExpression()).getColumnName(), /*useAs*/ true);
							else 
								// Defaulting 'cNNNN' column to alias.
								a = new Alias("c"+ colSeq.next(), /*useAs*/ true);
							sei.setAlias(a);
						}
						siList.add(sei);
					} else {
						throw new SQLException(SQLUtils.unsupportedSqlString(si));
					}
				}
				ps.setSelectItems(siList);
			}
		
		private void 
			normalizeWhere(PlainSelect ps, Map<String, Map<String, Column>> fromTables)
				throws SQLException
		{
			if (ps.getWhere() != null) {
				ps.setWhere(normalizeSearchCondition(ps.getWhere(), fromTables));
			}
		}

		private void
			normalizeGroupBy(PlainSelect ps, Map<String, Map<String, Column>> fromTables)
				throws SQLException
		{
			if (ps.getGroupByColumnReferences() == null) {
				return;
			}
			
			exprRewriter.context = fromTables;

			List<Expression> groupBys = ps.getGroupByColumnReferences();
			for (int i = 0; i < groupBys.size(); i++) {
				Expression expr = groupBys.get(i);
				// An unqualified name equal to a select alias is replaced by a copy of that item's
				// expression: SELECT SUM(x) AS total ... GROUP BY total groups on SUM(x). An
				// integer picks a select item by 1-based position, so GROUP BY 2 uses the second
				// item, while 0 or a number past the list throws SQLException.
				if (expr instanceof Column) {
					Column c = (Column)expr;
					if (c.getTable() == null || c.getTable().getName() == null) {
						SelectExpressionItem sei = this.getSelectExpressionItemByAliasName(ps, c.getColumnName()); 
						if (sei != null) {
							// Clone so the select item's expression is not shared.
							expr = SQLUtils.clone(sei.getExpression());
						}
					}
				} else if (expr instanceof LongValue) {
					SelectExpressionItem sei = this.getSelectExpressionItemByIndex(ps, (int)((LongValue)expr).getValue());
					// Clone so the select item's expression is not shared.
					expr = SQLUtils.clone(sei.getExpression());
				}
				// Whatever expression was chosen is rewritten against the FROM tables and stored
				// back in the same position.
				groupBys.set(i, SQLUtils.rewriteExpression(exprRewriter, expr));
			}
		}

		private void
			normalizeHaving(PlainSelect ps, Map<String, Map<String, Column>> fromTables)
				throws SQLException
		{
			if (ps.getHaving() != null) {
				ps.setHaving(normalizeSearchCondition(ps.getHaving(), fromTables));
			}
		}
		
		private void
			normalizeOrderBy(PlainSelect ps, Map<String, Map<String, Column>> fromTables)
				throws SQLException
		{
			if (ps.getOrderByElements() == null) {
				return;
			}
			exprRewriter.context = fromTables;
			// Each sort expression ends up either unchanged or as a bare Column naming a select
			// alias. Parentheses are trimmed first, so ORDER BY (x) is treated like ORDER BY x.
			for (int i = 0; i < ps.getOrderByElements().size(); i++) {
				final OrderByElement obe = ps.getOrderByElements().get(i);
				final Expression expr = SQLUtils.trimParenthesis(obe.getExpression());
				// Get name of the alias. Is this a number? Is this an expression?
				if (expr instanceof Column) {
					Column c = (Column)expr;
					if (c.getTable() == null || c.getTable().getName() == null) {
						SelectExpressionItem sei = this.getSelectExpressionItemByAliasName(ps, c.getColumnName());
						if (sei != null) {
							continue;
						}
					}
				}
				// Resolve the alias by column position or by matching the select expression.
				String aliasName = null;
				// A number becomes the alias of the item at that 1-based position, so with SELECT
				// a, b+1 AS s, ORDER BY 2 becomes ORDER BY s; out-of-range numbers throw.
				if (expr instanceof LongValue) {
					aliasName = this.getAliasNameByColumnIndex(ps, (int)((LongValue)expr).getValue());
				} else {
					Expression nexpr = SQLUtils.rewriteExpression(exprRewriter, expr);
					// Expression compare
					aliasName = this.getAliasNameByExpression(ps, nexpr);
				}
				// When no select item matches, the element keeps its original, unrewritten
				// expression.
				if (aliasName != null) {
					final Column c = new Column(aliasName);
					obe.setExpression(c);
				}
			}
		}
		
		/**
		 * Column names are resolved first, and then SQLUtils.normalizePredicate is applied to the
		 * resolved tree; the result replaces the original condition.
		 */
		private Expression
			normalizeSearchCondition(Expression expr, Map<String, Map<String, Column>> fromTables)
			throws SQLException
		{
			// Setting up context and normalizing expressions.
			exprRewriter.context = fromTables;
			expr = SQLUtils.rewriteExpression(exprRewriter, expr);
			expr = SQLUtils.normalizePredicate(expr);
			return expr;
		}

		// Performs case insensitive search.
		private SelectExpressionItem
		getSelectExpressionItemByAliasName(PlainSelect ps, String aliasName) {
			// Aliased items match ignoring case, while an item without an alias matches only when
			// it is a column with exactly that name, case included. The first match in select-list
			// order wins, and null means no match.
			for (SelectItem si : ps.getSelectItems()) {
				if (si instanceof SelectExpressionItem) {
					final SelectExpressionItem sei = (SelectExpressionItem)si;
					if (sei.getAlias() != null) {
						if (sei.getAlias().getName().equalsIgnoreCase(aliasName))
							return sei;
					} else if 
						(sei.getExpression() instanceof Column) {
							if (((Column)sei.getExpression()).getColumnName().equals(aliasName)) 
								return sei;
						}
				}
			}
			return null;
		}
		
		/**
		 * Positions are 1-based as in SQL: with three items, 1 to 3 are valid, 0 reports 0 < 1 and
		 * 5 reports 5 > 3.
		 */
		private 
			SelectExpressionItem getSelectExpressionItemByIndex(PlainSelect ps, int index) throws SQLException
		{
			if (index < 1) {
				throw new SQLException(String.format("Index out of bound, %d < 1.", index));
			}
			if (index > ps.getSelectItems().size()) {
				throw new SQLException(String.format("Index out of bound, %d > %d.", index, ps.getSelectItems().size()));
			}
			return (SelectExpressionItem)ps.getSelectItems().get(index - 1);
		}

		private String
			getAliasNameByExpression(PlainSelect ps, Expression expr)
		{
			// Items are matched by the text of the two expressions, with parentheses trimmed and
			// case ignored. The first match returns its alias, or its column name when it has no
			// alias, and null means nothing matched.
			for (SelectItem si : ps.getSelectItems()) {
				if (si instanceof SelectExpressionItem) {
					final SelectExpressionItem sei = (SelectExpressionItem)si;
					// NPE Check
					if (sei.getExpression() != null && expr != null &&
					SQLUtils.trimParenthesis(sei.getExpression()).toString().equalsIgnoreCase(SQLUtils.trimParenthesis(expr).toString())){
						if (sei.getAlias() != null) {
							return sei.getAlias().getName();
						} else if (sei.getExpression() instanceof Column) {
							return ((Column)sei.getExpression()).getColumnName();
						}
					}
				}
			}
			return null;
		}
		
		private String 
		getAliasNameByColumnIndex(PlainSelect ps, int index) throws SQLException {
			// Uses the same 1-based bounds as getSelectExpressionItemByIndex. It returns the
			// item's alias, or its column name for an unaliased column, and null for an unaliased
			// expression.
			if (index < 1) {
				throw new SQLException(String.format("Index out of bound, %d < 1.", index));
			}
			if (index > ps.getSelectItems().size()) {
				throw new SQLException(String.format("Index out of bound, %d > %d.", index, ps.getSelectItems().size()));
			}
			final SelectExpressionItem sei = (SelectExpressionItem)ps.getSelectItems().get(index - 1);
			if (sei.getAlias() != null) {
				return sei.getAlias().getName();
			} else if (sei.getExpression() instanceof Column) {
				return ((Column)sei.getExpression()).getColumnName();
			}
			return null;
		}
	}

	/**
	 * Unchecked so it can leave visitor methods whose signatures declare no checked exceptions;
	 * parse and normalize turn it into a SQLException. The Object constructor takes its message
	 * from SQLUtils.unsupportedSqlString for the node that was refused.
	 */
	private static class UnsupportedSQLException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private UnsupportedSQLException(String msg) {
			super(msg);
		}
		private UnsupportedSQLException(Object obj) {
			super(SQLUtils.unsupportedSqlString(obj));
		}
	}
}
