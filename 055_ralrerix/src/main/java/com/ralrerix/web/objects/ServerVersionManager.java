package com.ralrerix.web.objects;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.util.HashMap;

/**
 * 
 * This is a package only class. Class ServerVersionManager retrieves the server version
 * and caches it per server name.
 * 
 * 
 */
class ServerVersionManager {
	private static HashMap cache = new HashMap();

	/**
	 * return the server version string.
	 * 
	 * @return The server version string, or an empty string if the server name is unknown.
	 */
	static String getServerVersion(WebObjectsFactory factory) throws WebObjectsException
	{
		String serverName = null;
		try {
			WebIServerSession session = factory.getIServerSession();
			session.getSessionID();
			serverName = session.getServerName();
		} catch (ClassCastException cce) {
			
		}
		
		// When there is no server name, including after a swallowed ClassCastException, the method
		// returns "" and caches nothing.
		if(serverName == null)
			return "";
		
		String serverVersion = null;
		
		// Versions are cached by server name alone and shared by all projects on that server.
		synchronized (cache) {
			serverVersion = (String) cache.get(serverName);
		}

		if (serverVersion == null) {
			IDSSXMLServerSession sSession = DSSXMLClassFactory.getServerSessionInstance();			
			sSession.putServerName(serverName);
			StringWrapper serverVersionNameWrapper = new StringWrapper();
			StringWrapper serverVersionWrapper = new StringWrapper();
			
			
			// The version check runs outside the lock, so concurrent misses may both query the
			// server. The last put wins.
			try {
				sSession.CheckVersion(serverVersionNameWrapper, serverVersionWrapper);
			} catch (MSTRWebAPIException wex) {
				throw new WebObjectsException(wex.getMessage(), wex.getErrorCode());
			} 

			serverVersion = serverVersionWrapper.getString();
			
			synchronized (cache) {
				cache.put(serverName, serverVersion);
			}
		}
		
		return serverVersion;
	}

}
