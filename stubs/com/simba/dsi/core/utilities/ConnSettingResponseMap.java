/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings still missing after a connect attempt, by name, ignoring case.
 */
public class ConnSettingResponseMap {
	private final Map<String, ConnectionSetting> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ConnectionSetting getProperty(String key) {
		return map.get(key);
	}

	public void setProperty(String key, ConnectionSetting value) {
		map.put(key, value);
	}

	public Iterator<String> getKeysIterator() {
		return map.keySet().iterator();
	}

	public int size() {
		return map.size();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
