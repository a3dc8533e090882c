/*
 * Keeps one shared map from server name and port to the version string that server reports, asking
 * the server only when the key is missing.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.cache.CacheException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The version of each server, by name and port, asked once (server version request) and kept.
 */
public class ServerVersionCache {

	private static final ServerVersionCache instance = new ServerVersionCache();

	private final Map<String, String> mVersions = new ConcurrentHashMap<String, String>();

	private ServerVersionCache() {
	}

	public static ServerVersionCache getInstance() {
		return instance;
	}

	public String getVersion(String serverName, int port) throws CacheException {
		// "Srv" and "srv" at port 34952 both become the key "srv:34952", so a difference in case
		// never makes a second entry.
		String key = serverName.toLowerCase() + ":" + port;
		String version = mVersions.get(key);
		if (version == null) {
			IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
			session.putServerName(serverName);
			session.putPort(port);
			StringWrapper serverVersion = new StringWrapper();
			try {
				session.CheckVersion(null, serverVersion);
			} catch (MSTRWebAPIException e) {
				// The put below is skipped on failure, so nothing is stored and the next call asks
				// the server again.
				throw new CacheException("The version of " + key + " is not known", e);
			}
			version = serverVersion.getString();
			mVersions.put(key, version);
		}
		return version;
	}
}
