/*
 * Adds report execution to the executor lifecycle, taking either a parsed PlainSelect or raw SQL,
 * plus an id, statement and report path map.
 */
package com.norrirex.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeMap;

import net.sf.jsqlparser.statement.select.PlainSelect;

public interface IReportExecutor extends IExecutor {

	public ResultSet executeQuery(String id, Statement stmt, PlainSelect ps, TreeMap<String, Set<String>> reportPath) throws SQLException;

	public ResultSet executeReport(String id, Statement stmt, String sql, TreeMap<String, Set<String>> reportPath) throws SQLException;
}
