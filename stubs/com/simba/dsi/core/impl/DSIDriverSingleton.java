/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

/**
 * The one driver of the process.
 */
public final class DSIDriverSingleton {
	private static DSIDriver instance;

	private DSIDriverSingleton() {
	}

	public static synchronized DSIDriver getInstance() {
		return instance;
	}

	public static synchronized void setInstance(DSIDriver driver) {
		instance = driver;
	}
}
