/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IConnection;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.ILogger;
import com.simba.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of a connection of an environment, with its numbered properties.
 */
public abstract class DSIConnection implements IConnection {
	private final DSIEnvironment environment;
	private final Map<Integer, Variant> properties = new HashMap<>();
	private Locale locale = Locale.getDefault();

	protected DSIConnection(DSIEnvironment environment) throws ErrorException {
		this.environment = environment;
	}

	public DSIEnvironment getParentEnvironment() {
		return environment;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setProperty(int key, Variant value) {
		properties.put(key, value);
	}

	public Variant getProperty(int key) {
		return properties.get(key);
	}

	public abstract ILogger getConnectionLog();

	public abstract ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException;
}
