/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.dataengine.utilities;

public enum Searchable {
	PREDICATE_NONE, PREDICATE_CHAR, PREDICATE_BASIC, SEARCHABLE;

	/**
	 * The ODBC code: 0 none, 1 LIKE only, 2 all but LIKE, 3 all.
	 */
	public short getIntValue() {
		return (short) ordinal();
	}
}
