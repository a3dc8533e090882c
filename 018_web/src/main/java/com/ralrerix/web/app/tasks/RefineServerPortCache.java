/*
 * Caches the HTTP and HTTPS ports reported by the server for a session, server port and provider.
 * getRefineServerPort wraps its arguments in a RefineServerInfoImpl hint and asks the base cache
 * for it. On a miss, load sends the command built by getValidateTaskXML over that session and
 * reads the ports from the reply. One eagerly created instance is shared through getInstance.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.json.XML;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class RefineServerPortCache extends CacheBase {

	private static RefineServerPortCache _instance = new RefineServerPortCache();

	public static RefineServerPortCache getInstance() {
		return _instance;
	}

	private RefineServerPortCache() {
		super("rspc", false, -3, -2);
	}

	/**
	 * The hint object itself is the key, so cache hits depend on how RefineServerInfoImpl compares
	 * instances.
	 */
	protected Object getKey(CacheHint ch) throws CacheException {
		return ch;
	}

	protected Object load(CacheHint ch) throws CacheException {
		// The hint must be a RefineServerInfoImpl. Its session ID both goes into the command XML
		// and selects the session the command is sent on.
		String sessionID = ((RefineServerInfoImpl)ch).getSessionID();
		JSONObject jsObj = null;
		String httpPort = null;
		String httpsPort = null;
		JSONObject childObj = null;
		
		try {
			String result = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(
						getValidateTaskXML(sessionID), sessionID, null, 0L, new IntWrapper(), new StringWrapper());

			// The XML reply is converted to JSON. The integer "pot" under "orc" becomes the HTTP
			// port, while "spot" is optional, and its absence leaves the HTTPS port null so
			// isHttpsAvailable reports false.
			jsObj = XML.toJSONObject(result);
			childObj = jsObj.getJSONObject("orc");
			httpPort = String.valueOf(childObj.getInt("pot"));
			if (childObj.has("spot")) {
				httpsPort = String.valueOf(childObj.getInt("spot"));
			}
			
		} catch (MSTRWebAPIException e) {
			// Transport, command-building and JSON failures are all wrapped as CacheException.
			throw new CacheException(e);
		} catch (TaskException e) {
			throw new CacheException(e);
		} catch (JSONException e) {
			throw new CacheException(e);
		}
		return new RefineServerPort(httpPort, httpsPort);
	}

	
	private String getValidateTaskXML(String sessionID) throws TaskException {
		XMLBuilder xmlbuild = new XMLBuilder();
		xmlbuild.addChild("st");
		xmlbuild.addChild("sst");
		xmlbuild.addChild("st");
		xmlbuild.addChild("cmd");
		xmlbuild.addChild("gorc");
		XMLUtils.appendResolvedSessionId(sessionID, xmlbuild);
		xmlbuild.closeAll();
		return xmlbuild.toString();
	}
	
	public RefineServerPort getRefineServerPort(String sessionID, int serverPort, String providerID) throws CacheException {
		RefineServerPort refcont = (RefineServerPort) get(new RefineServerInfoImpl(sessionID, serverPort, providerID));
		return refcont;
	}
	
}
