package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.cache.CacheHint;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache hint of the RefineServerPortCache: the session the refine server ports are asked through,
 * with the server port and the provider it was asked for. Two hints are equal when all three are.
 */
public class RefineServerInfoImpl implements CacheHint {

	private final String sessionID;
	private final int serverPort;
	private final String providerID;
	private final Map<String, Long> cacheStateIds = new HashMap<String, Long>();

	public RefineServerInfoImpl(String sessionID, int serverPort, String providerID) {
		this.sessionID = sessionID;
		this.serverPort = serverPort;
		this.providerID = providerID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public Long getCacheStateId(String cacheName) {
		return cacheStateIds.get(cacheName);
	}

	public void setCacheStateId(String cacheName, Long stateId) {
		cacheStateIds.put(cacheName, stateId);
	}

	public boolean equals(Object o) {
		if (!(o instanceof RefineServerInfoImpl)) {
			return false;
		}
		RefineServerInfoImpl other = (RefineServerInfoImpl) o;
		return serverPort == other.serverPort && equal(sessionID, other.sessionID) && equal(providerID, other.providerID);
	}

	public int hashCode() {
		int hash = serverPort;
		hash = 31 * hash + (sessionID == null ? 0 : sessionID.hashCode());
		hash = 31 * hash + (providerID == null ? 0 : providerID.hashCode());
		return hash;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
