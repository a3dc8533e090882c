/*
 * Runs a SQL script read from a stream as one transaction over a JDBC connection. Lines starting
 * with "--" are dropped and the text is split into statements. Each statement is trimmed, passed
 * through the regex replacements, and run on a single Statement if it is not empty. The first
 * failure rolls the whole batch back and is rethrown; the connection's original auto-commit mode
 * is restored either way.
 */
package com.norrirex.server;

import com.norrirex.server.sql.SqlSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ServerUtil {

	private static final Logger LOG = Logger.getLogger(SqlSession.class);

	public static void executeQueries(Connection conn, InputStream is, Map<String, String> replacement)
			throws SQLException {
		// Semicolon is the default separator.
		executeQueries(conn, is, ";", replacement);
	}

	/**
	 * The script is split on the separator: ";" splits anywhere, a word such as "GO" splits only
	 * where it stands alone on a line, in any case.
	 */
	public static void executeQueries(Connection conn, InputStream is, String separator, Map<String, String> replacement)
			throws SQLException {
		String[] queries = new String[0];
		// The stream is ordered, so joining keeps lines in file order even in parallel. Only lines
		// whose first characters are "--" are dropped; indented comments stay.
		String s = new BufferedReader(new InputStreamReader(is)).lines().parallel()
				.filter(line -> !line.startsWith("--"))
				.collect(Collectors.joining("\n"));
		if (";".equals(separator))
			queries = s.split(";");
		else
			queries = Pattern.compile("^\\s*" + Pattern.quote(separator) + "\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE)
					.split(s);
		boolean autoCommit = conn.getAutoCommit();
		String badQuery = null;
		try(Statement stmt = conn.createStatement()){
			conn.setAutoCommit(false);
			for (int i = 0; i < queries.length; i++) {
				String query = queries[i].trim();
				for(Map.Entry<String,String> entry : replacement.entrySet()) {
					// Keys are regular expressions and values are replacement strings, so "$" and
					// "\" in a value are treated specially.
					query = query.replaceAll(entry.getKey(), entry.getValue());
				}
				// Remembers the current statement so the failure log can name it.
				badQuery = query;
				if (query.length() == 0 || query.startsWith("--")) {
					continue;
				}
				stmt.execute(query);
			}
			// Commits only after every statement has succeeded.
			conn.commit();
		}catch(SQLException ex) {
			LOG.error(String.format("Failed to execute query: %s", badQuery));
			try {
				// A rollback failure is swallowed so that the original SQLException is the one
				// rethrown.
				conn.rollback();
			} catch(SQLException e) {
				// do nothing
			}
			throw ex;
			
		}finally {
			conn.setAutoCommit(autoCommit);
		}
		
	}
}
