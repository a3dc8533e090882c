/*
 * Turns the SQL text of a SELECT statement into the query to run and decides which connection it
 * belongs to. setSelectStatement stores the statement and parses at once, so the getters only
 * report the result of the last call. Parsing first patches the text, then parses and rewrites it,
 * then sorts it by referenced schemas into a catalog query, which is normalized into metadata SQL,
 * or a user query, whose table-function calls are swapped for placeholder names during rewriting
 * and put back afterward.
 */
package com.norrirex.server.sql;

import com.norrirex.jdbc.HsqlSelectRewriter;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.jdbc.SelectParser;
import com.norrirex.jdbc.TableFunctionPreprocessor;
import com.norrirex.server.ISelectStatementModifier;
import com.norrirex.server.SelectStatement;
import com.norrirex.util.FunctionFinder;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

class SqlSelectStatementModifier implements ISelectStatementModifier {
	private static final Logger LOGGER = LogManager.getLogger(SqlSelectStatementModifier.class);

	private static final Pattern REGEX_REPLACE_DQUOTE = Pattern.compile("\"");
	/**
	 * Matches only lowercase type names followed by (max), since the pattern has no case flag.
	 */
	private static final Pattern REGEX_REPLACE_MAX = Pattern.compile("\\b(char|nchar|varchar|nvarchar)\\s*\\(\\s*(max)\\s*\\)");
	/**
	 * Matches an N-prefixed string literal, with doubled quotes allowed inside it.
	 */
	private static final Pattern REGEX_REMOVE_N = Pattern.compile("N'([^']|'')*'");

	private final SqlSession session;
	/**
	 * The four fields below hold the state of the statement last set; they are reassigned on each
	 * setSelectStatement.
	 */
	private SelectStatement selectStmt;
	private SelectBody sBody;
	private String query;
	private boolean catalogQuery;
	
	/**
	 * Indexes into the two-flag array returned by checkSelectFromCatalog.
	 */
	private static final int CAT_REF_FLAG = 0;
	private static final int USER_REF_FLAG = 1;
	
	SqlSelectStatementModifier(SqlSession session) {
		this.session = session;
	}
	
	@Override
	public void setSelectStatement(SelectStatement selectStmt) throws SQLException {
		this.selectStmt = selectStmt;
		// selectStmt must be assigned before parsing, because parseQuery reads its session.
		parseQuery(selectStmt.getQuery());
	}
	
	@Override
	public SelectBody getSelectBody() {
		return sBody;
	}

	@Override
	public String getQuery() {
		return query;
	}	
	
	@Override
	public boolean isCatalogQuery() {
		return catalogQuery;
	}
	
	private void parseQuery(String orgQuery) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s parserQuery(), orgQuery = %s", this, orgQuery));
		}
		
		StringBuilder 	sb = new StringBuilder(orgQuery.length()+128);
		Matcher matcher = REGEX_REPLACE_MAX.matcher(orgQuery);
		int lastEnd = 0;
		int length = 255;
		
		while (matcher.find()) {
			sb.append(orgQuery.substring(lastEnd, matcher.start()));
			
			// Picks the length by type: NCHAR and NVARCHAR get 4000, VARCHAR 8000 and CHAR 255, so
			// varchar(max) becomes varchar(8000).
			String type = matcher.group().toUpperCase();
			if (type.startsWith("NCHAR") || type.startsWith("NVARCHAR")) {
				length = 4000;
			}
			else if (type.startsWith("VARCHAR")){
				length = 8000;
			}
			else {
				length = 255;
			}
			sb.append(matcher.group().replace("max", String.valueOf(length)));
			lastEnd = matcher.end();
		}
		
		sb.append(orgQuery.substring(lastEnd));
			
		matcher = REGEX_REMOVE_N.matcher(sb.toString());
		while (matcher.find()) {
			// Overwrites only the N with a space, keeping the text length so later match offsets
			// in sb stay valid: N'abc' becomes ' 'abc'.
			sb.setCharAt(matcher.start(), ' ');
		}
			
		orgQuery = sb.toString();
		String tmpQuery = orgQuery;
		// Table functions are preprocessed only in this working copy; the user-table path below
		// starts again from orgQuery.
		tmpQuery = new TableFunctionPreprocessor("OpenTable").process(tmpQuery);	
		tmpQuery = new TableFunctionPreprocessor("RunReport").process(tmpQuery);	
		sBody = new SelectParser().parse(tmpQuery);
		
		SQLUtils.replaceEnvVariables(sBody, selectStmt.getSession().getJdbcConnection());
		new SqlSelectRewriter().rewrite(sBody);
		
		// Renames INFORMATION_SCHEMA to SQL_INFORMATION in the tree; both names count as catalog
		// schemas in checkSelectFromCatalog.
		sBody.accept(new SelectParser.Visitor() {
			@Override
			public void visit(Table tbl) {
				if ("INFORMATION_SCHEMA".equalsIgnoreCase(tbl.getSchemaName())) {
					tbl.setSchemaName("SQL_INFORMATION");
				}
			}
		});
		
		// Throws if catalog and user tables are mixed, so the query goes wholly to one side.
		catalogQuery = checkSelectFromCatalog(sBody)[CAT_REF_FLAG];	

		if (catalogQuery) {			
			// query HSQL db
			new HsqlSelectRewriter().rewrite(sBody);
			new SelectParser().normalize(sBody, session.getJdbcCatalog());		
			new HsqlSelectRewriter().rewrite(sBody);
			
			String mQuery = sBody.toString();
			// Every double quote is removed from the printed metadata query.
			mQuery = REGEX_REPLACE_DQUOTE.matcher(mQuery).replaceAll("");
			
			query = mQuery;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("%s run against metadata connecdtion, mQuery = %s", this, mQuery));
			}
		}
		else {
			// Each table-function call is swapped for a placeholder table name, so the parser and
			// rewriters see a plain table.
			String jQuery = orgQuery;
			Map<String, String> tblFunctionMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			Map<String, String> tblTableMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			
			jQuery = replaceTableFunctions(jQuery, "OpenTable", tblFunctionMap, tblTableMap);
			jQuery = replaceTableFunctions(jQuery, "RunReport", tblFunctionMap, tblTableMap);

			sBody = (PlainSelect) new SelectParser().parse(jQuery);
			
			SQLUtils.replaceEnvVariables(sBody, selectStmt.getSession().getJdbcConnection());
			new SqlSelectRewriter().rewrite(sBody);
			new SelectParser().normalize(sBody, session.getJdbcCatalog());		
			new HsqlSelectRewriter().rewrite(sBody);

			jQuery = sBody.toString();			
			// The printed SQL shows each placeholder in double quotes; the first such occurrence
			// is swapped back for the original call text.
			for (Map.Entry<String, String> e : tblFunctionMap.entrySet()) {
				jQuery = jQuery.replaceFirst('"' + e.getKey() + '"', e.getValue());
			}
			
			// Points placeholder tables in the tree at the function's first argument, parsed as a
			// column so that sch.tbl gives schema sch and name tbl. This runs after jQuery is
			// built, so it changes sBody and not the query text.
			for (Table tbl: SQLUtils.getRefTables(sBody)) {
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
					if (expr.getTable() != null) {
						tbl.setSchemaName(expr.getTable().getName());
					}
				}
			}
			
			query = jQuery;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("%s run against BI server connection, jQuery = %s", this, jQuery));
			}
		}
	}
	
	/**
	 * Replaces each call to functionName found by FunctionFinder with a padded placeholder id and
	 * records, under that id, the call text from start to end and the first indexed argument. The
	 * text dropped from the query spans extendedStart to extendedEnd, which can be wider than the
	 * stored call. Both maps are shared across calls, so ids from OpenTable and RunReport sit
	 * together.
	 */
	static String replaceTableFunctions(String query, String functionName, Map<String, String> tblFunctionMap,
			Map<String, String> tblTableMap)
			throws SQLException {
		StringBuilder sb = new StringBuilder();
		FunctionFinder ff = new FunctionFinder(query, functionName);

		int lastEnd = 0;
		while (ff.next()) {
			String tid = UUID.randomUUID().toString();
			// Keeps the last dash-separated group of a random UUID, twelve hex digits, and
			// prefixes T so the id reads as an identifier.
			tid = tid.substring(tid.lastIndexOf('-') + 1);
			tid = 'T' + tid;

			tblFunctionMap.put(tid, query.substring(ff.start(), ff.end()));
			tblTableMap.put(tid, ff.getIndexedArgs().get(0));
			
			sb.append(query.substring(lastEnd, ff.extendedStart()));
			sb.append(' ').append(tid).append(' ');

			lastEnd = ff.extendedEnd();
		}
		sb.append(query.substring(lastEnd));
		return sb.toString();
	}
	
	/**
	 * Returns flags for catalog and user table references. Schemas sys, INFORMATION_SCHEMA and
	 * SQL_INFORMATION count as catalog, and any other schema, including none, counts as user. Set
	 * operations OR their branches' flags recursively; a select with no tables leaves both flags
	 * false and is treated as a user query.
	 */
	private static boolean[] checkSelectFromCatalog(SelectBody sBody) throws SQLException {
		boolean[] ret = new boolean[2];
		
		if (sBody instanceof SetOperationList) {
			for (SelectBody subSBody : ((SetOperationList) sBody).getSelects()) {
				boolean [] sub = checkSelectFromCatalog(subSBody);
				ret[CAT_REF_FLAG] |= sub[CAT_REF_FLAG];
				ret[USER_REF_FLAG] |= sub[USER_REF_FLAG];
			}
			
			// For example, a UNION of sys.tables and dbo.orders sets both flags and is rejected
			// here.
			if (ret[CAT_REF_FLAG] && ret[USER_REF_FLAG]) {
				throw new SQLException(String.format("Cannot select from both catalog tables (%s.* or %s.*) and user tables.",
						"sys", "INFORMATION_SCHEMA"));
			}
			return ret;
		}
		
		PlainSelect ps = (PlainSelect) sBody;  
		for (Table tbl : SQLUtils.getRefTables(ps)) {
			String schName = tbl.getSchemaName();
			if ("sys".equalsIgnoreCase(schName) 
					|| "INFORMATION_SCHEMA".equalsIgnoreCase(schName)
					|| "SQL_INFORMATION".equalsIgnoreCase(schName)) {
				ret[CAT_REF_FLAG] = true;
			}
			else {
				ret[USER_REF_FLAG] = true;
			}
		}
		if (ret[CAT_REF_FLAG] && ret[USER_REF_FLAG]) {
			throw new SQLException(String.format("Cannot select from both catalog tables (%s.* or %s.*) and user tables.",
					"sys", "INFORMATION_SCHEMA"));
		}
		return ret;
	}
}
