package com.ralrerix.web.objects;

import com.google.gson.JsonObject;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * Caches, per Intelligence Server, the connection settings of the data server as the JSON text
 * DataServerHelper reads: "SERVER", "PUBLICSERVER", "PORT" and "PROTOCOL". The settings are the
 * server's system default preferences "dataServerName", "dataServerPublicName", "dataServerPort"
 * and "dataServerProtocol"; an empty or missing preference leaves its key out, and
 * DataServerHelper then uses its defaults (the session's server, port 9000, http).
 */
public class DataServerConnectionInfoCache extends ServerCacheBase {

	private static final DataServerConnectionInfoCache _instance = new DataServerConnectionInfoCache();

	public static DataServerConnectionInfoCache getInstance() {
		return _instance;
	}

	private DataServerConnectionInfoCache() {
		super("dsci");
	}

	@Override
	protected Object load(CacheHint hint) throws CacheException {
		try {
			Preferences prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(((WebIServerSession) hint).getServerName());
			JsonObject settings = new JsonObject();
			addSetting(settings, "SERVER", prefs.getValue("dataServerName"));
			addSetting(settings, "PUBLICSERVER", prefs.getValue("dataServerPublicName"));
			addSetting(settings, "PORT", prefs.getValue("dataServerPort"));
			addSetting(settings, "PROTOCOL", prefs.getValue("dataServerProtocol"));
			return settings.toString();
		} catch (PreferencesException e) {
			throw new CacheException(e);
		}
	}

	private static void addSetting(JsonObject settings, String key, String value) {
		if (value != null && value.length() > 0) {
			settings.addProperty(key, value);
		}
	}
}
