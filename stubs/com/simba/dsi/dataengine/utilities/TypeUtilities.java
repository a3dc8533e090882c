/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

import java.sql.Types;

/**
 * Classification of JDBC type codes; date, time and timestamp have the ODBC concise codes 91, 92
 * and 93, whose verbose type is 9 (datetime) with interval codes 1, 2 and 3.
 */
public final class TypeUtilities {
	private TypeUtilities() {
	}

	public static boolean isIntegerType(int type) {
		return type == Types.TINYINT || type == Types.SMALLINT || type == Types.INTEGER || type == Types.BIGINT || type == Types.BIT
				|| type == Types.BOOLEAN;
	}

	public static boolean isExactNumericType(int type) {
		return type == Types.DECIMAL || type == Types.NUMERIC;
	}

	public static boolean isApproximateNumericType(int type) {
		return type == Types.REAL || type == Types.FLOAT || type == Types.DOUBLE;
	}

	public static boolean isDateTimeType(int type) {
		return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
	}

	public static boolean isCharacterOrBinaryType(int type) {
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return true;
		default:
			return false;
		}
	}

	public static short getVerboseTypeFromConciseType(int type) {
		return (short) (isDateTimeType(type) ? 9 : type);
	}

	public static short getIntervalCodeFromConciseType(int type) {
		switch (type) {
		case Types.DATE:
			return 1;
		case Types.TIME:
			return 2;
		case Types.TIMESTAMP:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * Characters for text and binary types (the column length), digits for numbers and the
	 * length of the text form for date and time types.
	 */
	public static int getColumnSize(TypeMetadata tm, long columnLength) {
		int type = tm.getType();
		if (isCharacterOrBinaryType(type))
			return (int) columnLength;
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 15;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return tm.getPrecision();
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			return 19 + (tm.getPrecision() > 0 ? tm.getPrecision() + 1 : 0);
		default:
			return (int) columnLength;
		}
	}
}
