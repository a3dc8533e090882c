package com.norrirex.jdbc.cognos;

import java.sql.Types;
import java.util.TreeMap;

/**
 * 
 * <b>INTERNAL CLASS -</b> An interface for getting the database type for SQL
 * Server.
 * 
 *
 */
class SqlDBHelper extends DefaultDBHelper {

	static final TreeMap<String, Integer> SQL_TYPE_NAME_MAP = initSqlTypeNameMap();

	private static TreeMap<String, Integer> initSqlTypeNameMap() {
		// Same as the defaults except DOUBLE, which maps to Types.FLOAT as FLOAT does.
		TreeMap<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		m.putAll(DEFALT_TYPE_NAME_MAP);
		m.put("DOUBLE", Types.FLOAT);
		m.put("FLOAT", Types.FLOAT);
		return m;
	}

	/**
	 * 
	 * <b>INTERNAL METHOD -</b> Get the Integer value of the JDBC type code.
	 * 
	 * @param typeName - the data type name in Cognos
	 * @return - the corresponding JDBC type code
	 */
	@Override
	protected Integer getTypeByName(String typeName) {
		return SQL_TYPE_NAME_MAP.get(typeName);
	}

}
