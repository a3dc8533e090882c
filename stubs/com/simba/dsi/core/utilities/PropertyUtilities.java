/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

import com.simba.dsi.core.impl.DSIConnection;
import com.simba.dsi.exceptions.IncorrectTypeException;
import com.simba.dsi.exceptions.NumericOverflowException;

/**
 * Sets the connection properties telling what the data source supports, as "Y" or "N".
 */
public final class PropertyUtilities {
	public static final int CATALOG_SUPPORT = 10003;
	public static final int SCHEMA_SUPPORT = 10004;
	public static final int STORED_PROCEDURE_SUPPORT = 10005;

	private PropertyUtilities() {
	}

	private static void set(DSIConnection conn, int key, boolean value) {
		try {
			conn.setProperty(key, new Variant(Variant.TYPE_WSTRING, value ? "Y" : "N"));
		} catch (IncorrectTypeException | NumericOverflowException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setCatalogSupport(DSIConnection conn, boolean value) {
		set(conn, CATALOG_SUPPORT, value);
	}

	public static void setSchemaSupport(DSIConnection conn, boolean value) {
		set(conn, SCHEMA_SUPPORT, value);
	}

	public static void setStoredProcedureSupport(DSIConnection conn, boolean value) {
		set(conn, STORED_PROCEDURE_SUPPORT, value);
	}
}
