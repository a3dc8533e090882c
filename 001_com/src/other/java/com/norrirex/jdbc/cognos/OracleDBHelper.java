package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.JdbcDataType;

import java.sql.SQLException;
import java.sql.Types;
import java.util.TreeMap;

/**
 * 
 * <b>INTERNAL CLASS -</b> An interface for getting the database type for
 * Oracle.
 * 
 *
 */
class OracleDBHelper extends DefaultDBHelper {
	static final TreeMap<String, Integer> ORACLE_TYPE_NAME_MAP = initOracleTypeNameMap();

	private static TreeMap<String, Integer> initOracleTypeNameMap() {
		TreeMap<String, Integer> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		m.putAll(DEFALT_TYPE_NAME_MAP);
		// Oracle has no BIGINT, so it becomes DECIMAL; TIME is removed, so asking for it fails as
		// an invalid type name.
		m.put("BIGINT", Types.DECIMAL);
		m.put("DOUBLE", Types.FLOAT);
		m.put("FLOAT", Types.FLOAT);
		m.remove("TIME");
		return m;
	}

	public OracleDBHelper() {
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
		return ORACLE_TYPE_NAME_MAP.get(typeName);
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
		// CHAR and NCHAR are capped at 2000 and VARCHAR and NVARCHAR at 4000, e.g. VARCHAR(8000)
		// becomes 4000.
		switch (jDt.getType()) {
		case Types.CHAR:
		case Types.NCHAR:
			jDt.setPrecision(Math.min(jDt.getPrecision(), 2000));
			break;
		case Types.VARCHAR:
		case Types.NVARCHAR:
			jDt.setPrecision(Math.min(jDt.getPrecision(), 4000));
			break;
		}
		return jDt;
	}
}
