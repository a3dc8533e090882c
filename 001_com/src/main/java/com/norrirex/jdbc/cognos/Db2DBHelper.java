package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;

/**
 * 
 * <b>INTERNAL CLASS -</b> An interface for getting the database type for DB2.
 * 
 *
 */
class Db2DBHelper extends DefaultDBHelper {

	static final TreeMap<String, Integer> DB2_TYPE_NAME_MAP = initDb2TypeNameMap();

	private static TreeMap<String, Integer> initDb2TypeNameMap() {
		// Case-insensitive, so "double" and "DOUBLE" give the same entry.
		TreeMap<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		m.putAll(DEFALT_TYPE_NAME_MAP);
		// On DB2 both DOUBLE and FLOAT map to Types.FLOAT, replacing the default DOUBLE mapping.
		m.put("DOUBLE", Types.FLOAT);
		m.put("FLOAT", Types.FLOAT);
		return m;
	}

	public Db2DBHelper() {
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
		return DB2_TYPE_NAME_MAP.get(typeName);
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
	@Override
	protected JdbcDataType getType(Integer type, int precision, int scale) throws SQLException {
		JdbcDataType jDt = super.getType(type, precision, scale);
		// Caps are applied after the generic type is built: CHAR 300 becomes 255, NCHAR to 128,
		// NUMERIC and DECIMAL to 31 digits.
		switch (jDt.getType()) {
		case Types.CHAR:
			jDt.setPrecision(Math.min(jDt.getPrecision(), 255));
			break;
		case Types.NCHAR:
			jDt.setPrecision(Math.min(jDt.getPrecision(), 128));
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			jDt.setPrecision(Math.min(jDt.getPrecision(), 31));
			break;
		}
		return jDt;
	}
}
