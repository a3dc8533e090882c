package com.norrirex.server.sql;

import com.norrirex.server.sql.lang.GenUByte;

import java.sql.Types;

/**
 * Server data types by their sys.types system_type_id and the JDBC type they map to. Several
 * JDBC types map to one server type (CHAR and NCHAR to nchar); the JDBC type given back is the
 * one listed here.
 */
enum SqlDataType {
	BIT(104, Types.BOOLEAN),
	TINYINT(48, Types.TINYINT),
	SMALLINT(52, Types.SMALLINT),
	INT(56, Types.INTEGER),
	BIGINT(127, Types.BIGINT),
	REAL(59, Types.REAL),
	FLOAT(62, Types.DOUBLE),
	DECIMAL(106, Types.DECIMAL),
	NUMERIC(108, Types.NUMERIC),
	MONEY(60, Types.DECIMAL),
	SMALLMONEY(122, Types.DECIMAL),
	DATE(40, Types.DATE),
	TIME(41, Types.TIME),
	DATETIME2(42, Types.TIMESTAMP),
	DATETIMEOFFSET(43, Types.TIMESTAMP_WITH_TIMEZONE),
	SMALLDATETIME(58, Types.TIMESTAMP),
	DATETIME(61, Types.TIMESTAMP),
	CHAR(175, Types.CHAR),
	VARCHAR(167, Types.VARCHAR),
	TEXT(35, Types.LONGVARCHAR),
	NCHAR(239, Types.NCHAR),
	NVARCHAR(231, Types.NVARCHAR),
	NTEXT(99, Types.LONGNVARCHAR),
	BINARY(173, Types.BINARY),
	VARBINARY(165, Types.VARBINARY),
	IMAGE(34, Types.LONGVARBINARY),
	UNIQUEIDENTIFIER(36, Types.CHAR),
	SQL_VARIANT(98, Types.OTHER),
	XML(241, Types.SQLXML);

	private final GenUByte systemTypeID;
	private final int jdbcType;

	private SqlDataType(int systemTypeID, int jdbcType) {
		this.systemTypeID = new GenUByte((byte) systemTypeID);
		this.jdbcType = jdbcType;
	}

	GenUByte getSystemTypeID() {
		return systemTypeID;
	}

	int getJdbcType() {
		return jdbcType;
	}

	static SqlDataType fromSystemTypeID(int id) {
		for (SqlDataType t : values()) {
			if (t.systemTypeID.intValue() == id)
				return t;
		}
		throw new IllegalArgumentException(String.format("Unsupported system type id %d.", id));
	}

	/**
	 * The first type listed for the JDBC type, with CHAR to char, NCHAR to nchar, VARCHAR to
	 * varchar, FLOAT to float, TIMESTAMP to datetime2 and BIT to bit.
	 */
	static SqlDataType fromJdbcType(int jdbcType) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return BIT;
		case Types.FLOAT:
		case Types.DOUBLE:
			return FLOAT;
		case Types.TIMESTAMP:
			return DATETIME2;
		case Types.CLOB:
			return TEXT;
		case Types.NCLOB:
			return NTEXT;
		case Types.BLOB:
			return IMAGE;
		default:
			for (SqlDataType t : values()) {
				if (t.jdbcType == jdbcType)
					return t;
			}
			throw new IllegalArgumentException(String.format("Unsupported JDBC data type %d.", jdbcType));
		}
	}
}
