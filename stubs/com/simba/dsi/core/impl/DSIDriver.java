/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.impl;

import com.simba.dsi.core.interfaces.IEnvironment;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.ILogger;
import com.simba.support.IMessageSource;
import com.simba.support.exceptions.ErrorException;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of a driver: its numbered properties, its message source and its environments.
 */
public abstract class DSIDriver {
	protected IMessageSource m_msgSrc = new MessageSource();
	private final Map<Integer, Variant> properties = new HashMap<>();

	public abstract IEnvironment createEnvironment() throws ErrorException;

	public abstract ILogger getDriverLog();

	public void setProperty(int key, Variant value) throws ErrorException {
		if (value == null)
			throw new ErrorException("INVALID_PROPERTY", String.format("No value for driver property %d.", key), key);
		properties.put(key, value);
	}

	public Variant getProperty(int key) {
		return properties.get(key);
	}

	public IMessageSource getMessageSource() {
		return m_msgSrc;
	}

	private static class MessageSource implements IMessageSource {
		private final Map<String, String> registered = new HashMap<>();
		private String vendorName;

		@Override
		public void registerMessages(String fileName, int componentId, String prefix) {
			registered.put(prefix, fileName + "#" + componentId);
		}

		@Override
		public void setVendorName(String vendorName) {
			this.vendorName = vendorName;
		}

		@Override
		public String getVendorName() {
			return vendorName;
		}
	}
}
