/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.support.ILogger;
import com.simba.support.IWarningListener;

/**
 * Base of an environment of a driver; it logs to the driver log.
 */
public abstract class DSIEnvironment implements IEnvironment {
	private final DSIDriver driver;
	private IWarningListener warningListener;

	protected DSIEnvironment(DSIDriver driver) {
		this.driver = driver;
	}

	public DSIDriver getParentDriver() {
		return driver;
	}

	public ILogger getLog() {
		return driver.getDriverLog();
	}

	public void registerWarningListener(IWarningListener listener) {
		this.warningListener = listener;
	}

	public IWarningListener getWarningListener() {
		return warningListener;
	}
}
