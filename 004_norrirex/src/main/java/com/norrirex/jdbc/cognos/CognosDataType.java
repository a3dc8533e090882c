package com.norrirex.jdbc.cognos;

import java.sql.Types;

/**
 * The data types of the items of a Cognos package, named as the package metadata writes them
 * (datatype="nVarChar" is NVARCHAR), with the JDBC type each is read as and the number the report
 * specification gives it in its RS_dataType attribute.
 */
public enum CognosDataType {
	INT16(Types.SMALLINT, 1),
	INT32(Types.INTEGER, 2),
	INT64(Types.BIGINT, 3),
	DECIMAL(Types.DECIMAL, 4),
	NUMERIC(Types.DECIMAL, 4),
	FLOAT32(Types.REAL, 5),
	FLOAT(Types.DOUBLE, 6),
	FLOAT64(Types.DOUBLE, 6),
	CHARACTER(Types.CHAR, 7),
	CHARACTERLENGTH16(Types.VARCHAR, 8),
	CHARACTERLENGTH32(Types.VARCHAR, 8),
	NCHAR(Types.NCHAR, 9),
	NVARCHAR(Types.NVARCHAR, 10),
	DATE(Types.DATE, 11),
	TIME(Types.TIME, 12),
	DATETIME(Types.TIMESTAMP, 13),
	BOOLEAN(Types.BOOLEAN, 14);

	private final int sqlType;

	private final int rsType;

	private CognosDataType(int sqlType, int rsType) {
		this.sqlType = sqlType;
		this.rsType = rsType;
	}

	/**
	 * @return the JDBC type, see {@link Types}.
	 */
	public int sqlType() {
		return sqlType;
	}

	/**
	 * @return the RS_dataType number of the report specification.
	 */
	public int rsType() {
		return rsType;
	}

	/**
	 * @return whether the metadata data type name, in any case, is one the driver can read; items
	 * of other types (blobs, intervals...) are left out of the catalog.
	 */
	public static boolean isValid(String name) {
		if (name == null)
			return false;
		for (CognosDataType t : values())
			if (t.name().equalsIgnoreCase(name.trim()))
				return true;
		return false;
	}

	/**
	 * @return the data type a computed item of the JDBC type gets; text types not listed become
	 * NVARCHAR.
	 */
	public static CognosDataType fromSqlType(int sqlType) {
		switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
				return INT16;
			case Types.INTEGER:
				return INT32;
			case Types.BIGINT:
				return INT64;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return DECIMAL;
			case Types.REAL:
				return FLOAT32;
			case Types.FLOAT:
			case Types.DOUBLE:
				return FLOAT64;
			case Types.CHAR:
				return CHARACTER;
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				return CHARACTERLENGTH16;
			case Types.NCHAR:
				return NCHAR;
			case Types.DATE:
				return DATE;
			case Types.TIME:
				return TIME;
			case Types.TIMESTAMP:
				return DATETIME;
			case Types.BIT:
			case Types.BOOLEAN:
				return BOOLEAN;
			default:
				return NVARCHAR;
		}
	}
}
