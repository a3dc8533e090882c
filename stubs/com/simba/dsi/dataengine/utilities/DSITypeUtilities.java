/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

/**
 * Hands string data out in parts: from the offset, at most maxSize characters; the result tells
 * whether more remains after the part.
 */
public final class DSITypeUtilities {
	private DSITypeUtilities() {
	}

	public static boolean outputVarCharStringData(String value, DataWrapper out, long offset, long maxSize) {
		if (value == null) {
			out.setNull(java.sql.Types.VARCHAR);
			return false;
		}
		String part = part(value, offset, maxSize);
		out.setVarChar(part);
		return offset + part.length() < value.length();
	}

	public static boolean outputCharStringData(String value, DataWrapper out, long offset, long maxSize) {
		if (value == null) {
			out.setNull(java.sql.Types.CHAR);
			return false;
		}
		String part = part(value, offset, maxSize);
		out.setChar(part);
		return offset + part.length() < value.length();
	}

	private static String part(String value, long offset, long maxSize) {
		int from = (int) Math.min(Math.max(offset, 0), value.length());
		int to = (maxSize <= 0) ? value.length() : (int) Math.min(value.length(), from + maxSize);
		return value.substring(from, to);
	}
}
