/*
 * Parses a client SELECT into the query text to run, choosing one of two paths after a first parse
 * used for inspection. Array subscripts on catalog key columns are stripped first, and
 * information_schema references are renamed to pg_information so they count as catalog tables. A
 * query reading only catalog tables is normalized, rewritten for HSQL and stripped of double
 * quotes. Any other query is reparsed with its OpenTable and RunReport calls swapped for
 * placeholder names, rewritten, and then has those calls put back. The text is stored in the
 * inherited query field; the tree, referenced tables and path flag stay for callers.
 */
package com.norrirex.server.postgresql;

import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.IExpressionRewriter;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.util.FunctionFinder;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

class PgSelectStatement extends PgStatement {
	private static final Logger LOGGER = LogManager.getLogger(PgSelectStatement.class);
	private PlainSelect ps;
	private List<Table> refTables;
	private boolean selectFromCatalog;

	PgSelectStatement(PgSession parentSession, String query) throws SQLException {
		super(parentSession);
		parseQuery(query);
	}

	PlainSelect getPlainSelect() {
		return ps;
	}

	List<Table> getRefTables() {
		return refTables;
	}

	boolean selectFromCatalog() {
		return selectFromCatalog;
	}

	final Type getType() {
		return Type.SELECT;
	}

	private void parseQuery(String orgQuery) throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s parserQuery(), orgQuery = %s", this, orgQuery));

		// handle postgres array and index
		orgQuery = removeArrayOps(orgQuery);
		String query = orgQuery;

		// get a plain select without replacing table functions
		query = new TableFunctionPreprocessor("OpenTable").process(query);
		query = new TableFunctionPreprocessor("RunReport").process(query);
		ps = (PlainSelect) new SelectParser().parse(query);

		SQLUtils.replaceEnvVariables(ps, parentSession.getJdbcConnection());
		new PgSelectRewriter().rewrite(ps);

		// handle information_schema
		ps.accept(new SelectParser.Visitor() {
			// Renamed before checkSelectFromCatalog runs, so these tables resolve in
			// pg_information and count as catalog tables.
			public void visit(Table tbl) {
				if ("information_schema".equalsIgnoreCase(tbl.getSchemaName()))
					tbl.setSchemaName("pg_information");
			}
		});

		// refTables always comes from this first parse, even when the non-catalog path later
		// replaces ps.
		refTables = SQLUtils.getRefTables(ps);
		selectFromCatalog = checkSelectFromCatalog(parentSession.getJdbcCatalog(),
				parentSession.getJdbcConnection().getSchema(), ps);

		if (selectFromCatalog) {
			new SelectParser().normalize(ps, parentSession.getJdbcCatalog());

			SQLUtils.rewriteExpression(new IExpressionRewriter() {
				public Expression rewrite(Expression expr) throws SQLException {
					if (expr == null)
						return null;
					else if (expr instanceof OldOracleJoinBinaryExpression) {
						OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression) expr;
						// Only one side is converted: a BOOLEAN left side sends the right through
						// parseBooleanExpression, otherwise a BOOLEAN right side sends the left;
						// two non-boolean sides stay as they are.
						if (SQLUtils.getJdbcDataType(oojbe.getLeftExpression()).getType() == Types.BOOLEAN)
							oojbe.setRightExpression(parseBooleanExpression(oojbe.getRightExpression()));
						else if (SQLUtils.getJdbcDataType(oojbe.getRightExpression()).getType() == Types.BOOLEAN)
							oojbe.setLeftExpression(parseBooleanExpression(oojbe.getLeftExpression()));
						return oojbe;
					} else if (expr instanceof InExpression) {
						InExpression inExpr = (InExpression) expr;
						// String items equal to information_schema in any case are replaced,
						// matching the rename made on table references.
						List<Expression> list = ((ExpressionList) inExpr.getRightItemsList()).getExpressions();
						for (int i = 0; i < list.size(); i++) {
							Expression str = list.get(i);
							if (str instanceof StringValue
									&& ((StringValue) str).getValue().equalsIgnoreCase("information_schema"))
								list.set(i, new StringValue("'pg_information'"));
							inExpr.setRightItemsList(new ExpressionList(list));
						}
						return inExpr;
					} else
						return expr;
				}
			}, ps, true);

			// rewrite for HSQL
			new HsqlSelectRewriter().rewrite(ps);

			String mQuery = ps.toString();
			mQuery = REGEX_REPLACE_DQUOTE.matcher(mQuery).replaceAll("");

			this.query = mQuery;
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("%s run against metadata connecdtion, mQuery = %s", this, mQuery));
		} else {
			// Starts again from the array-stripped text, not from the first parse, so the
			// information_schema rename made there does not reach this query.
			String jQuery = orgQuery;

			// remove table functions
			Map<String, String> tblFunctionMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			Map<String, String> tblTableMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			jQuery = replaceTableFunctions(jQuery, "OpenTable", tblFunctionMap, tblTableMap);
			jQuery = replaceTableFunctions(jQuery, "RunReport", tblFunctionMap, tblTableMap);

			ps = (PlainSelect) new SelectParser().parse(jQuery);

			SQLUtils.replaceEnvVariables(ps, parentSession.getJdbcConnection());
			new PgSelectRewriter().rewrite(ps);

			// restore table functions
			jQuery = ps.toString();
			for (Map.Entry<String, String> e : tblFunctionMap.entrySet())
				jQuery = jQuery.replaceFirst('"' + e.getKey() + '"', e.getValue());

			// restore table names
			for (Table tbl : SQLUtils.getRefTables(ps))
				if (tblFunctionMap.containsKey(tbl.getName())) {
					String str = tblTableMap.get(tbl.getName());
					Column expr;
					try {
						expr = (Column) CCJSqlParserUtil.parseExpression(str);
					} catch (JSQLParserException e) {
						throw new SQLException(String.format("Cannot parse table from argument function: %s.",
								tblFunctionMap.get(tbl.getName())));
					}
					tbl.setName(expr.getColumnName());
					if (expr.getTable() != null)
						tbl.setSchemaName(expr.getTable().getName());
				}
			this.query = jQuery;
			if (LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("%s run against BI server connection, jQuery = %s", this, jQuery));
		}
	}

	private static final Pattern REGEX_REPLACE_INDKEY = Pattern.compile(Pattern.quote("indkey[ia.attnum-1]"),
			Pattern.CASE_INSENSITIVE);
	private static final Pattern REGEX_REPLACE_CONKEY = Pattern.compile(Pattern.quote("conkey[i]"),
			Pattern.CASE_INSENSITIVE);
	private static final Pattern REGEX_REPLACE_CONFKEY = Pattern.compile(Pattern.quote("confkey[i]"),
			Pattern.CASE_INSENSITIVE);
	private static final Pattern REGEX_REPLACE_DQUOTE = Pattern.compile("\"");

	static String removeArrayOps(String query) throws SQLException {
		// Subscript rewrites run only when the raw text mentions pg_index or pg_constraint; these
		// checks are case-sensitive, while the patterns match any case.
		boolean refPgIndexTable = query.indexOf("pg_index") != -1;
		boolean refPgConstraintTable = query.indexOf("pg_constraint") != -1;

		StringBuilder sb = new StringBuilder();

		Parser parser = new Parser();
		parser.query = query;

		// Segments opening with a single quote are copied unchanged; others have
		// indkey[ia.attnum-1] cut to indkey and conkey[i], confkey[i] cut to conkey, confkey.
		while (parser.hasMore()) {
			String en = query.substring(parser.start, parser.end);
			if (en.length() == 0 || en.charAt(0) == '\'' || en.charAt(0) == '\'') {
				// leave literals untouched
			} else {
				if (refPgIndexTable) {
					en = REGEX_REPLACE_INDKEY.matcher(en).replaceAll("indkey");
				}
				if (refPgConstraintTable) {
					en = REGEX_REPLACE_CONKEY.matcher(en).replaceAll("conkey");
					en = REGEX_REPLACE_CONFKEY.matcher(en).replaceAll("confkey");
				}
			}
			sb.append(en);
		}
		return sb.toString();
	}

	static String replaceTableFunctions(String query, final String functionName, Map<String, String> tblFunctionMap,
			Map<String, String> tblTableMap) throws SQLException {
		StringBuilder sb = new StringBuilder();
		FunctionFinder ff = new FunctionFinder(query, functionName);

		int lastEnd = 0;
		while (ff.next()) {
			// The placeholder is T plus the last group of a random UUID, 12 hex digits, so it
			// starts with a letter and can stand where a table name goes.
			String tid = UUID.randomUUID().toString();
			tid = tid.substring(tid.lastIndexOf('-') + 1);
			tid = 'T' + tid;

			// The stored call text spans start() to end(), while the cut from the query spans
			// extendedStart() to extendedEnd(); spaces around the placeholder keep it from merging
			// with neighbouring words.
			tblFunctionMap.put(tid, query.substring(ff.start(), ff.end()));
			tblTableMap.put(tid, ff.getIndexedArgs().get(0));

			sb.append(query.substring(lastEnd, ff.extendedStart()));
			sb.append(' ').append(tid).append(' ');
			lastEnd = ff.extendedEnd();
		}
		sb.append(query.substring(lastEnd));
		return sb.toString();
	}

	private static boolean checkSelectFromCatalog(final JdbcCatalog<PgColumn> pgCatalog, String defaultSch, PlainSelect ps)
			throws SQLException {
		boolean hasCatalogTable = false;
		boolean hasUserTable = false;
		for (Table tbl : SQLUtils.getRefTables(ps)) {
			// tblName holds the resolved table's lower-cased schema name. A query with no table
			// references returns false and takes the non-catalog path.
			JdbcTable<?> jTbl = SQLUtils.getTable(pgCatalog, defaultSch, tbl);
			String tblName = jTbl.getSchema().getName().toLowerCase();
			if ("pg_catalog".equals(tblName) || "pg_information".equals(tblName))
				hasCatalogTable = true;
			else
				hasUserTable = true;
		}
		if (hasCatalogTable && hasUserTable)
			throw new SQLException("Cannot select from both catalog tables (pg_catalog.*) and user tables.");
		return hasCatalogTable;
	}

	/**
	 * Splits the query into consecutive segments: a single-quoted literal, a double-quoted
	 * identifier, or plain text up to the next quote of either kind; after each true from hasMore,
	 * start and end bound the segment. Tracing a 'x''y' b gives "a ", "'x''y'" and " b", a doubled
	 * quote staying inside its segment.
	 */
	private static class Parser {
		private String query;
		private int start = -1;
		private int end = -1;
		private int pos = 0;

		private boolean hasMore() throws SQLException {
			if (pos > query.length() - 1)
				return false;

			start = pos;

			// String literal with single quote
			char c = query.charAt(pos);
			if (c == '\'') {
				for (;;) {
					pos++;
					// An unterminated literal throws here, so the whole query fails.
					if (pos == query.length())
						throw new SQLException(
								String.format("Missing close single quote character, %s.", query.substring(start, query.length())));
					c = query.charAt(pos);
					if (c == '\'') {
						if (pos < query.length() - 1 && query.charAt(pos + 1) == '\'')
							pos++;
						else {
							pos++;
							end = pos;
							return true;
						}
					}
				}
			}

			// Quoted text with double quote
			if (c == '"') {
				for (;;) {
					pos++;
					if (pos == query.length())
						throw new SQLException(
								String.format("Missing close double quote character, %s.", query.substring(start, query.length())));
					c = query.charAt(pos);
					if (c == '"') {
						if (pos < query.length() - 1 && query.charAt(pos + 1) == '"')
							pos++;
						else {
							pos++;
							end = pos;
							return true;
						}
					}
				}
			}

			// Other text
			while (pos < query.length()) {
				pos++;
				if (pos == query.length()) {
					end = pos;
					break;
				}
				c = query.charAt(pos);
				if (c == '"' || c == '\'') {
					end = pos;
					break;
				}
			}

			return true;
		}
	}
}
