package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This is a package only class.
 * To optimize the retrieval of the default Grid and Header Formats from the cache,
 * Otherwise, every time the client requested a default Grid/Header format,
 *   it needed to traverse the Metadata Object list looking for
 *   the first Header/Grid default Format object.
 */
class DefaultFormatManager {
	/**
	 * 
	 * The cache to store the Default Formats as {@link WebFormatImpl} instances.
	 *  The map is keyed {@link ServerProjectKey} 
	 */
	private static HashMap cache = new HashMap();

	/**
	 * 
	 * An instance of the {@link DOMSupport} to have the parser handy.
	 */
	private static DOMSupport domSupport = DOMSupport.newInstance();


	/**
	 * The cache maps ServerProjectKey to WebFormatImpl.
	 * 
	 * This method will try to find the cached value, if not available it will call
	 * loadDefaultFormatFromServer. The format instances are synchronized trying to leverage the initialization efforts
	 * so that later lookups will not have to wait for the format to get populated.
	 * 
	 * @param session
	 *            The server/project handle to know which default formats the caller wants.
	 * 
	 * @return An instance of WebFormatImpl with an embedded default format property set
	 */
	static WebFormat getDefaultFormat(WebIServerSession session)
	{
		// The session supplies the server and project names used as the cache key, so a null
		// session is rejected before anything else.
		if (session == null) {
			throw new IllegalArgumentException("input parameter session can not be null");
		}
		
		WebFormatImpl format = null;
		String serverName = session.getServerName();
		String projectName = session.getProjectName();
		
		// Without both names no cache key can be built, so a new format is loaded from the server
		// on every such call and is never stored.
		if ((serverName == null) || (serverName.length() == 0) || 
				(projectName == null) || (projectName.length() == 0)) {
			//force loading of default grid and header formats if projectName or serverName is not defined.
			format = new WebFormatImpl(null, "default_format", null);	
			format.setIsDefaultFormat(true);
			
			loadDefaultFormatFromServer(session,format);
           return format;
		}
		
		ServerProjectKey serverProjectKey = new ServerProjectKey(serverName, projectName);

		// Lookup and insert share the map lock, so concurrent callers for the same server/project
		// always get the same format instance.
		synchronized (cache) {
			format = (WebFormatImpl) cache.get(serverProjectKey);
			if (format == null) {
				format = new WebFormatImpl(null, "default_format", null);
				format.setIsDefaultFormat(true);
				cache.put(serverProjectKey, format);
			}
		}
		
		// Loading locks only this format, not the map, so a slow server call for one project does
		// not block lookups for other projects. Callers of the same format wait here and then find
		// it populated instead of loading it again.
		synchronized(format){
			if(!format.isPropPopulated()){
				loadDefaultFormatFromServer(session,format);
			}
		}

		return format;
	}

	/**
	 * Prompts the server to get a property set copy of the default formats. And then calls populateFormatPropertyGroup to
	 * bring the format properties into the WebFormatImpl.
	 * 
	 * @param session
	 *            The server/project handle to know which default formats the caller wants.
	 * 
	 * @param format
	 *            An instance of WebFormatImpl with an embedded default format property set
	 * 
	 */
	private static void loadDefaultFormatFromServer(WebIServerSession session, WebFormatImpl format) {
		
		NodeList nodes = null;
		
		// request for property Set with a dummy object ID
		String sData = "<preq><oi tp=\"23\"></oi></preq>";
		try {
			String sessionID = session.getSessionID();
			String response = WebUtils.getObjectServer().GetProperties(sessionID, sData, 0);
			Document reqDoc = domSupport.parse(response);
		
			Element root = reqDoc.getDocumentElement();
			NodeList children = root.getChildNodes();
			// If the root element is not the expected one, or it has no matching child, nodes
			// stays null and null is passed on to populateFormatPropertyGroup.
			if (EMPTY_RESPONSE_NODE.equals(root.getNodeName())) {
				for (int i = 0; i < children.getLength(); i++) {
					Node n = children.item(i);
					if (NEW_OBJECT_NODE.equals(n.getNodeName())) {
						nodes = n.getChildNodes();
						break;
					}
				}
			}
			format.populateFormatPropertyGroup(nodes, null);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
		} catch (XMLSupportException e) {
			throw new WebObjectsRuntimeException(e.getMessage());
		}  catch (WebObjectsException e) {
			throw new WebObjectsRuntimeException(e.getMessage());
		}

	}

	/**
	 * Returns all the default format objects in the cache
	 * 
	 * @return String describing all the default format objects in the cache per server/project
	 */
	static String dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("DefaultFormatManager: \n");
		// Only the server/project keys are listed; the cached formats themselves are not printed.
		Iterator iter = cache.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			sb.append("\t" + (ServerProjectKey) entry.getKey() + "\n");
		}
		return sb.toString();
	}

	/** The Node representing a new object on a property retrieval for a new object */
	private static final String NEW_OBJECT_NODE = "oi";

	/** The top level element name of the default format property set */
	private static final String EMPTY_RESPONSE_NODE = "in";
}
