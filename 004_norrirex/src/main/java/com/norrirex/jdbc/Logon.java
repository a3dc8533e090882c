/*
 * Reads the Server and Database properties, opens a connection with the whole property set and
 * selects the database as the catalog. It then walks each table the metadata returns and, inside
 * that loop, the table's columns, counting both. Elapsed times are printed after log on, after the
 * walk and overall, and try-with-resources closes the connection and both result sets even when a
 * step throws.
 */
package com.norrirex.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Logs on through the driver and prints the metadata of the database: its schemas, tables and
 * columns, and the time taken by each step.
 */
class Logon extends JdbcTest {
	@Override
	void run(Properties info) throws Exception {
		long start = System.currentTimeMillis();
		long stepStart = start;
		
		String serverName = info.getProperty("Server");
		String dbName = info.getProperty("Database");
		
		System.out.println(String.format("\n*** Logging on sever %s, databse %s ***", serverName, dbName));
		
		try (Connection conn = DriverManager.getConnection("jdbc:norrirex://" + serverName + ";", info)) {
			conn.setCatalog(dbName);
			
			// Milliseconds are divided by 1000.0 and printed to two places, so 1534 ms prints as
			// 1.53.
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
			stepStart = System.currentTimeMillis();
			
			System.out.println("\n*** Reading metadata ***");
			
			DatabaseMetaData dbMetaData = conn.getMetaData();
			int tables = 0;
			int columns = 0;
			try (ResultSet rsTables = dbMetaData.getTables(null, null, null, null)) {
				while (rsTables.next()) {
					String schName = rsTables.getString("TABLE_SCHEM");
					String tblName = rsTables.getString("TABLE_NAME");
					System.out.println(String.format("\"%s\".\"%s\" (%s)", schName, tblName, rsTables.getString("TABLE_TYPE")));
					tables++;
					try (ResultSet rsColumns = dbMetaData.getColumns(null, schName, tblName, null)) {
						while (rsColumns.next()) {
							System.out.println(String.format("\t\"%s\"\t%s", rsColumns.getString("COLUMN_NAME"), rsColumns.getString("TYPE_NAME")));
							columns++;
						}
					}
				}
			}
			
			System.out.println(String.format("%d tables, %d columns.", tables, columns));
			System.out.println(String.format("Done, time elapsed: %.2f seconds.", (System.currentTimeMillis() - stepStart) / (double)1000));
			
			System.out.println(String.format("\nTotal time elapsed: %.2f seconds.", (System.currentTimeMillis() - start) / (double)1000));
		}
	}
}
