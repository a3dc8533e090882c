/*
 * Rewrites a query so that each call of a named table function is replaced by the table name given
 * as its first argument. Along the way it records the function's named parameters for that table.
 * FunctionFinder locates the calls. The text between calls is copied unchanged, and the token
 * after each call (optionally after AS) becomes the table's alias. The parameter map in tblParams
 * builds up across every process call, and getFunctionParams exposes that same map.
 */
package com.norrirex.jdbc;

import com.norrirex.util.FunctionFinder;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.schema.Table;

public class TableFunctionPreprocessor {

	private final String funcName;
	private final Map<Table, TreeMap<String, Set<String>>> tblParams;

	public TableFunctionPreprocessor(String funcName) {
		// Null or blank names are rejected with a NullPointerException, and the stored name is
		// trimmed.
		if (funcName == null || funcName.trim().length() == 0) {
			throw new NullPointerException("Parameter funcName is null or blank.");
		} else {
			this.funcName = funcName.trim();
		}
		tblParams = new HashMap<Table, TreeMap<String, Set<String>>>();
	}

	/////////////////////////////////////////////////////////////////////////
	/////////////////// Public Methods ///////////////////
	/////////////////////////////////////////////////////////////////////////
	public String process(String query) throws SQLException {
		StringBuilder sb = new StringBuilder();
		FunctionFinder ff = new FunctionFinder(query, funcName);
		int lastEnd = 0;
		while (ff.next()) {
			// The first indexed argument is the table name, so a call with no arguments is an
			// error.
			if (ff.getIndexedArgs().size() == 0) {
				throw new SQLException(
						String.format("Missing table name in function call '%s'.",
								query.substring(ff.start(), ff.end())));
			}
			String tableName = ff.getIndexedArgs().get(0);
			// Copies the query text from the end of the previous call up to this call. It then
			// inserts the table name padded with spaces so it cannot run into the surrounding
			// tokens.
			sb.append(query.substring(lastEnd, ff.extendedStart()));
			sb.append(" " + tableName + " ");
			Table table = null;
			try {
				// The name is parsed with jsqlparser into a Table, and a parse failure is rethrown
				// as an SQLException naming the table.
				table = new CCJSqlParser(new StringReader(tableName)).Table();
			} catch (ParseException e) {
				throw new SQLException(String.format("Invalid table name '%s'.", tableName), e);
			}
			// the alias follows the function call, optionally preceded by AS
			Pattern pattern = 
				Pattern.compile("((?:[^\\s^\"]+)|(?:\"(?:.*?)\"))");
			Matcher matcher = pattern.matcher(query.subSequence(ff.extendedEnd(), query.length()));
			matcher.find();
			String aliasName = SQLUtils.trimIdentifier(matcher.group(1));
			// If the first token is AS (in any case), the next token is taken as the alias
			// instead.
			if (aliasName.equalsIgnoreCase("AS")) {
				matcher.find();
				aliasName = SQLUtils.trimIdentifier(matcher.group(1));
			}
			table.setAlias(new Alias(aliasName, true));
			TreeMap<String, Set<String>> params = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
			tblParams.put(table, params);
			// Values for the same parameter name are merged into one set. Keys are compared
			// without case, so "Region" and "region" share one entry, and repeated values
			// collapse.
			for (java.util.Map.Entry<String, Set<String>> e: ff.getNamedParams().entrySet()) {
				Set<String> set = params.get(e.getKey());
				if(set == null) {
					set =  new HashSet<String>();
					params.put(e.getKey(), set);
				}
				set.addAll(e.getValue());
			}
			// lastEnd moves past the call so the next copy starts after it.
			lastEnd = ff.extendedEnd();
		}
		if (ff.extendedEnd() < query.length()) {
			sb.append(query.substring(lastEnd));
		}
		return sb.toString();
	}

	/**
	 * Returns the internal map itself, holding the entries from every query processed so far.
	 */
	public Map<Table, TreeMap<String, Set<String>>> getFunctionParams() {
		return tblParams;
	}
}
