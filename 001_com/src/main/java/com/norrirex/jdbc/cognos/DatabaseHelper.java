package com.norrirex.jdbc.cognos;

import java.sql.SQLException;

/**
 * 
 * <b>INTERNAL CLASS -</b> An interface for getting the database type.
 * 
 *
 */
abstract class DatabaseHelper {
	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Map the data type name in Cognos into JDBC type
	 * name.
	 * 
	 * @param typeName - the type name in Cognos
	 * @param args     - the arguments provided, such as precision, scale, etc.
	 * @return - the corresponding JDBC type name
	 * @throws SQLException - if precision and scale are not with proper type name.
	 */
	abstract String getTypeByTypeName(String typeName, String args) throws SQLException;

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Convert type names represented in JDBC escape
	 * functions to JDBC type names.
	 * 
	 * @param sqlTypeName - the data type name.
	 * @param args        - the arguments provided, such as precision, scale, etc.
	 * @return - the corresponding JDBC type name
	 * @throws SQLException - if the starting characters is not SQL_, precision and
	 *                      scale are not with proper type name.
	 */
	abstract String getTypeBySqlTypeName(String sqlTypeName, String args) throws SQLException;
}
