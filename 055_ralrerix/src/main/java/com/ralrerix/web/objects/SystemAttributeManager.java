package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

import java.util.HashMap;

/**
 * This is a package only class.
 * <tt>SystemAttributeManager</tt> is a utility class that manages the caching of
 * System Attribute information about the the system Attribute dimension object
 * for the objects.
 * For each project on which this manager is asked to retrieve and cache these values.
 * The search results can change depending on the server name and project name.
 * Save the same to a <tt>HashMap</tt> using the ServerProjectKey as key.
 *
 */

class SystemAttributeManager
{
	/**
	 * To cache the system attribute Objects.(WebDimension) on SystemDimension.
	 */
	private static HashMap cache = new HashMap();
						
	/**
	 * Returns the WebDimension which is the System Attribute Dimension.
	 * Caches this object on the basis of server name and project name. 
	 * 
	 * @param factory Factory Object for access to the Error messages
	 * @return WebDimension The system Attribute Dimension
	 *
	 */
	static WebDimension getSystemDimension(WebObjectsFactory factory)
	throws WebObjectsException
	{		
		String serverName = null;
		String projectName = null;
		try {
			WebIServerSession iserverSession = factory.getIServerSession();
			serverName = iserverSession.getServerName();
			projectName = iserverSession.getProjectName();
		} catch (ClassCastException cce) {
		}

		// A result is cached per server/project only when both names are non-empty. Otherwise
		// every call runs a fresh server search.
		if (serverName != null && serverName.length() != 0 && 
				projectName != null && projectName.length() != 0) {
 
			ServerProjectKey serverProjectKey = new ServerProjectKey(
					serverName, 
					projectName);
				
			
			WebDimension sysDim = null;
			synchronized (cache) {
				sysDim = (WebDimension) cache.get(serverProjectKey);
			}

			// The search runs outside the lock. The recheck keeps the first stored dimension, but
			// this call still returns the one it fetched itself.
			if (sysDim == null) {
				sysDim = getSystemDimensionFromServer(factory);			
				synchronized (cache) {
					if ((WebDimension) cache.get(serverProjectKey) == null)
					cache.put(serverProjectKey, sysDim);
				}
			}
			return sysDim;
		
		}
		else {
			return getSystemDimensionFromServer(factory);
		}
	}

	/**
	 * Searches the server for the System Dimension object.
	 * 
	 * @param factory Factory Object for access to the Error messages
	 * @return The populated system dimension.
	 */
	private static WebDimension getSystemDimensionFromServer(WebObjectsFactory factory)
		throws WebObjectsException
	{
		WebObjectSource objSrc = factory.getObjectSource();

		WebSearch wsSearch = objSrc.getNewSearchObject();
		wsSearch.types().add(new Integer(3584));
	    int flags = wsSearch.getFlags();
            flags |= 0x20000000;
	    wsSearch.setFlags(flags);
	    wsSearch.submit();		
	    wsSearch.setAsync(false);
	    wsSearch.setMaxWait(60000);
	    wsSearch.setPollingFrequency(300);

		WebFolder objFolder = wsSearch.getResults();		
				
		// An empty result and a result with no matching type both raise the same error code.
		if (objFolder.size() < 1 ) {
			String sMsg = ErrorMsgLib.getAndFormatString(
				factory.getIServerSession().getLocale(), 
				-2147205056);
			throw new WebObjectsException(sMsg, -2147205056);
		}
		// The first result of the matching type is populated and returned. The cast assumes that
		// type is always a WebDimension.
		for(int i = 0; i < objFolder.size(); i++) {
			WebObjectInfo objInfo = objFolder.get(i);
			if (objInfo.getType() == 14) {  
				objInfo.populate();
			    return (WebDimension)objInfo;
			}
		}
		String sMsg = ErrorMsgLib.getAndFormatString(
			factory.getIServerSession().getLocale(),
			-2147205056);
		throw new WebObjectsException(sMsg, -2147205056);
	}
}
