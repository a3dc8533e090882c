package com.norrirex.server.sql.lang;

/**
 * A wire value or type id with no matching enum constant.
 */
public class EnumValueLookupException extends Exception {
	private static final long serialVersionUID = 1L;

	public EnumValueLookupException(String format, Object... args) {
		super(String.format(format, args));
	}
}
