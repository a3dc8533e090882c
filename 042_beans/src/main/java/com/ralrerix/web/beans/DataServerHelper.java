package com.ralrerix.web.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.web.objects.DataServerConnectionInfoCache;
import com.ralrerix.web.objects.WebIServerSession;

public class DataServerHelper {
	/**
	 * Returns the Data Server URL from the cache object or iServerSession
	 */
	public static String getDataServerURL(WebIServerSession iWebServerSession) throws WebException {
		return getServerURL(iWebServerSession, false);
	}

	/**
	 * Returns the public Data Server URL from the cache object or iServerSession
	 */
	public static String getPublicDataServerURL(WebIServerSession iWebServerSession) throws WebException {
		return getServerURL(iWebServerSession, true);
	}
	
	private static String getServerURL(WebIServerSession iWebServerSession, boolean isPublic) throws WebException {
		try {
			DataServerConnectionInfoCache cache = DataServerConnectionInfoCache.getInstance();
			// The cache returns the connection settings as JSON keyed by session. Gson maps the
			// upper-case keys onto ConnectionInfo through @SerializedName.
			String json = (String) cache.get(iWebServerSession);
			Gson gson = new Gson();
			ConnectionInfo connectionInfo = gson.fromJson(json, ConnectionInfo.class);
			return connectionInfo.getConnectionURL(iWebServerSession, isPublic);
		} catch (CacheException e) {
			throw new WebException(e);
		} 
	}
	
	/**
	 * Data Server connection settings read from the cached JSON.
	 */
	private class ConnectionInfo {
		/**
		 * Dataset Server Name
		 */
		@SerializedName("SERVER")
		private String server = null;
		/**
		 * Public Dataset Server Name
		 */
		@SerializedName("PUBLICSERVER")
		private String publicServer = null;
		/**
		 * Dataset Server Port
		 */
		@SerializedName("PORT")
		private String port = null;	
		/**
		 * Dataset Server http protocol
		 */
		@SerializedName("PROTOCOL")
		private String protocol = null;
		
		private String getPort() {
			// Defaults to port 9000 and http when the cached JSON omits these values.
			return port == null? "9000" : port ;
		}
		
		private String getProtocol() {
			return protocol == null? "http" : protocol ;
		}
		
		private String getServer(WebIServerSession iWebServerSession, boolean isPublic) {
			// The public server is used only when it is configured and a public URL was requested.
			// Otherwise the code falls back to the internal server.
			if(publicServer != null && isPublic){
				return publicServer; 
			}
			// A missing server or "localhost" is replaced with the session's server name. The
			// result is stored in the field, so later calls reuse it.
			if( server == null || StringUtils.isEqualIgnoreCase(server, "localhost")) { 
				server = iWebServerSession.getServerName(); 
			}
			return server;
		}
		
		String getConnectionURL(WebIServerSession sessionInfo, boolean isPublic) {
			return getProtocol() + "://" + getServer(sessionInfo, isPublic) + ":" + getPort();
		}
		
		
	}

}
