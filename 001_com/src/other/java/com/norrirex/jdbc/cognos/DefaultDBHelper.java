package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;

/**
 * 
 * <b>INTERNAL CLASS -</b> An interface for getting the database type.
 * 
 *
 */
class DefaultDBHelper extends DatabaseHelper {
	static final TreeMap<String, Integer> DEFALT_TYPE_NAME_MAP = initDefaultTypeNameMap();

	private static TreeMap<String, Integer> initDefaultTypeNameMap() {
		// Case-insensitive ordering makes lookups ignore case; subclasses copy this map and then
		// override entries.
		TreeMap<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		m.put("SMALLINT", Types.SMALLINT);
		m.put("INTEGER", Types.INTEGER);
		m.put("BIGINT", Types.BIGINT);
		m.put("REAL", Types.REAL);
		m.put("DOUBLE", Types.DOUBLE);
		m.put("FLOAT", Types.FLOAT);
		m.put("DECIMAL", Types.DECIMAL);
		m.put("NUMERIC", Types.NUMERIC);
		m.put("CHAR", Types.CHAR);
		m.put("VARCHAR", Types.VARCHAR);
		m.put("NCHAR", Types.NCHAR);
		m.put("NVARCHAR", Types.NVARCHAR);
		// WCHAR and WVARCHAR are treated as aliases of the national character types.
		m.put("WCHAR", Types.NCHAR);
		m.put("WVARCHAR", Types.NVARCHAR);
		m.put("DATE", Types.DATE);
		m.put("TIME", Types.TIME);
		m.put("TIMESTAMP", Types.TIMESTAMP);
		return m;
	}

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
	@Override
	final String getTypeByTypeName(String typeName, String args) throws SQLException {
		Integer type = getTypeByName(typeName);
		if (type == null) {
			throw new SQLException(String.format("Invalid data type name %s.", typeName));
		}
		int precision = 0;
		int scale = 0;
		// args such as "10, 2" give precision 10 and scale 2; "10" or "10," leaves scale 0. A
		// blank or non-numeric precision throws NumberFormatException.
		if (args != null) {
			String[] argParts = args.split(",");
			if (argParts.length > 0) {
				precision = Integer.parseInt(argParts[0].trim());
				if (argParts.length > 1 && !argParts[1].trim().isEmpty()) {
					scale = Integer.parseInt(argParts[1].trim());
				}
			} else {
				throw new SQLException(String.format("Invalid SQL type %s(%s)", typeName, args));
			}
		}

		return getType(type, precision, scale).toString();
	}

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
	@Override
	final String getTypeBySqlTypeName(String sqlTypeName, String args) throws SQLException {
		// The length check never fails once the prefix test passes; "SQL_" alone leaves an empty
		// name, which the lookup then rejects as invalid.
		if (sqlTypeName == null || !sqlTypeName.toUpperCase().startsWith("SQL_") || sqlTypeName.length() < 4)
			throw new SQLException(String.format("Invalid SQL type name %s.", sqlTypeName));
		// Strips the four-character prefix, so "SQL_VARCHAR" is looked up as "VARCHAR".
		return getTypeByTypeName(sqlTypeName.substring(4), args);
	}

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Get the Integer value of the JDBC type code.
	 * 
	 * @param typeName - the data type name in Cognos
	 * @return - the corresponding JDBC type code
	 */
	protected Integer getTypeByName(String typeName) throws SQLException {
		return DEFALT_TYPE_NAME_MAP.get(typeName);
	}

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Create JdbcDataType object from Integer literal of
	 * JDBC type code, precision, and scale.
	 * 
	 * @param type      - the Integer literal of JDBC type code.
	 * @param precision - the precision.
	 * @param scale     - the scale.
	 * @return - the JdbcDataType created.
	 * @throws SQLException - if precision and scale out of range for the type.
	 */
	protected JdbcDataType getType(Integer type, int precision, int scale) throws SQLException {
		return JdbcDataType.createDataType(type, precision, scale);
	}
}
