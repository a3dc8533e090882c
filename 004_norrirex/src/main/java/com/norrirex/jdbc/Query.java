/*
 * Runs one SQL query through DriverManager and prints its timing and results to the console. It
 * reads the query from the console or keeps a built-in default, connects to the server named in
 * info, sets the database as catalog and prompts for any parameter values. It then prints the
 * result column metadata, executes the query and prints every row tab-separated. Each phase
 * reports its own elapsed seconds, followed by the total.
 */
package com.norrirex.jdbc;

import com.norrirex.util.ConsoleUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Properties;

class Query extends JdbcTest {
	@Override
	void run(Properties info) throws Exception {
		System.out.println("*** Reading query ***");
		
		String value = "SELECT \"Products\".\"Product line\" AS \"Product_line\", \n"
				+ "  YEAR(\"Time\".\"Date\") AS Year_ok, \n"
				+ "  SUM(\"Sales\".\"Revenue\") AS \"sum_Revenue_ok\" \n"
				+ "FROM \"Sales (query)\".\"Sales\" \"Sales\" \n"
				+ "  INNER JOIN \"Sales (query)\".\"Products\" \"Products\" ON (\"Sales\".\"AAA_LINK\" = \"Products\".\"AAA_LINK\") \n"
				+ "  INNER JOIN \"Sales (query)\".\"Time\" \"Time\" ON (\"Sales\".\"AAA_LINK\" = \"Time\".\"AAA_LINK\") \n"
				+ "WHERE \"Time\".\"Date\" >= '2012-01-01' \n"
				+ "GROUP BY \"Products\".\"Product line\" \n"
				+ "ORDER BY \"Product line\" DESC";
		
		String sql = null;
		
		// reads lines until an empty one; an empty first line keeps the default query
		StringBuilder sb = new StringBuilder();
		String line = ConsoleUtil.readLine(String.format("sql:\n%s\n\n", value));
		
		if (line.trim().length() != 0) {
			sb.append(line).append(" ");
			
			// Each further line is prefixed with the platform line separator and followed by a
			// space; 'SELECT 1', then 'FROM t', then a blank line gives 'SELECT 1 ' + separator +
			// 'FROM t '.
			while ((line = ConsoleUtil.readLine("")).trim().length() != 0) {
				sb.append(System.getProperty("line.separator")).append(line).append(" ");
			}

			sql = sb.toString();
		}
		else {
			sql = value;
		}
		
		System.out.println(sql + "\n");
		
		long start = System.currentTimeMillis();
		// start measures the total and is never reset; stepStart is reset after each phase, so
		// every Done line shows only that phase.
		long stepStart = start;
		
		String serverName = info.getProperty("Server");
		String dbName = info.getProperty("Database");
		
		System.out.println(String.format("\n*** Logging on sever %s, databse %s ***", serverName, dbName));
				
		try (Connection conn = DriverManager.getConnection("jdbc:norrirex://" + serverName + ";", info)) {
			
			// The database is chosen on the open connection rather than in the URL.
			conn.setCatalog(dbName);
			
			// Milliseconds are divided by 1000.0, so 1534 ms prints as 1.53.
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
			stepStart = System.currentTimeMillis();
			
			System.out.println("\n*** Preparing query ***");
			
			try (PreparedStatement pStmt = conn.prepareStatement(sql)) {
				ParameterMetaData paramMetaData = pStmt.getParameterMetaData();
				// Parameters are 1-based, and every value is bound as a string whatever its
				// reported type; the type only appears in the prompt.
				for (int i = 1; i <= paramMetaData.getParameterCount(); i++) {
					value = ConsoleUtil.readLine("Parameter %d (%s), value: ", i, JdbcDataType.createDataType(paramMetaData.getParameterType(i)));
					pStmt.setString(i, value);
				}
				
				// Column metadata is read from the prepared statement before execution.
				ResultSetMetaData rstMetaData = pStmt.getMetaData();
				int colCount = rstMetaData.getColumnCount();
				
				System.out.println(String.format("ResultSet Metadata"));
				System.out.println("Column Name\tColumn Label\tData Type");
				for (int i = 1; i <= colCount; i++) {
					System.out.println(String.format("%s\t%s\t%s", rstMetaData.getColumnName(i), rstMetaData.getColumnLabel(i), rstMetaData.getColumnTypeName(i)));
				}
				
				System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
				stepStart = System.currentTimeMillis();
				
				System.out.println("\n*** Executing query ***");
				
				ResultSet rst = pStmt.executeQuery();
				
				System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
				stepStart = System.currentTimeMillis();

				System.out.println("\n*** Retrieving data ***");
								
				for (int i = 1; i <= colCount; i++) {
					// Tabs go between column names and a newline after the last one.
					System.out.print(rstMetaData.getColumnName(i) + (i < colCount ? "\t" : "\n"));
				}
				
				if (rst.next()) {
					do {
						for (int i = 1; i <= colCount; i++) {
							value = rst.getString(i);
							// wasNull is checked after getString, so an SQL NULL prints as the
							// word null.
							System.out.print((rst.wasNull() ? "null" : value) + (i < colCount ? "\t" : ""));
						}
						System.out.println();
					}
					while (rst.next());
				}
				else {
					System.out.println("No data.");
				}
				
				System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
				
				System.out.println(String.format("\nTotal time elapsed: %.2f seconds.", (System.currentTimeMillis() - start) / (double)1000));
			}
		}
	}
}
