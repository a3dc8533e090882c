/* Stand-in for the Simba ODBC SDK (not available): only the members the Norrirex ODBC layer calls. */
package com.simba.dsi.core.utilities;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection settings a client asks for, by name, ignoring case.
 */
public class ConnSettingRequestMap {
	private final Map<String, Variant> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Variant getProperty(String key) {
		return map.get(key);
	}

	public void setProperty(String key, Variant value) {
		map.put(key, value);
	}

	public Iterator<String> getKeysIterator() {
		return map.keySet().iterator();
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public int size() {
		return map.size();
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
