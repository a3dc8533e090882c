package com.norrirex.jdbc.cognos;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The XML Schema types the metadata items of a report's XML output are typed with, and the JDBC
 * type each is read as.
 */
enum XmlDataType {
	STRING("xs:string", Types.NVARCHAR),
	BOOLEAN("xs:boolean", Types.BOOLEAN),
	SHORT("xs:short", Types.SMALLINT),
	BYTE("xs:byte", Types.SMALLINT),
	INT("xs:int", Types.INTEGER),
	INTEGER("xs:integer", Types.BIGINT),
	LONG("xs:long", Types.BIGINT),
	DECIMAL("xs:decimal", Types.DECIMAL),
	FLOAT("xs:float", Types.REAL),
	DOUBLE("xs:double", Types.DOUBLE),
	DATE("xs:date", Types.DATE),
	TIME("xs:time", Types.TIME),
	DATETIME("xs:dateTime", Types.TIMESTAMP);

	private final String xmlTypeName;

	private final int sqlType;

	private XmlDataType(String xmlTypeName, int sqlType) {
		this.xmlTypeName = xmlTypeName;
		this.sqlType = sqlType;
	}

	int sqlType() {
		return sqlType;
	}

	/**
	 * @param name the type name, with or without the xs: prefix, in any case.
	 */
	static XmlDataType fromXmlTypeName(String name) throws SQLException {
		if (name != null) {
			String n = name.trim();
			for (XmlDataType t : values()) {
				if (t.xmlTypeName.equalsIgnoreCase(n) || t.xmlTypeName.substring(3).equalsIgnoreCase(n))
					return t;
			}
		}
		throw new SQLException(String.format("Unsupported XML data type '%s'.", name));
	}
}
