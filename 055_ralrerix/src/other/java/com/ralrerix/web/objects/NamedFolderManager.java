package com.ralrerix.web.objects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This is a package only class.
 *  <tt>NamedFolderManager</tt> is an utility class that manages the caching of 
 *  the IDs of named folders available for web developer objects.
 *  The IDs are cached per server/project combination.
 *
 *
 */
class NamedFolderManager
{
	/**
	 *Only one <tt>HashMap</tt> will be maintained per distinct server/project combination.
	 */
	 private static HashMap cache = new HashMap();
	
	 /**
	  * Returns the string ID  for a particular project for a specific Folder Type.
	  * @param factory Factory Object for access to the Iserver Session
	  * @param folderType The type of folder whose StringID we are looking for.
	  * @return The String ID of the particular folder.
	  *
	  */
	 
	  public static String getDSSID(WebObjectsFactory factory, int folderType)
			throws WebObjectsException
	{
			String dssID = "";
			
		  // folder types 19 to 23 are never cached
		  if ((folderType >= 19) &&
		      (folderType <= 23)) {
				dssID = getNamedFolder(factory, folderType);
				return dssID;
			}

			
			String serverName = null;
			String projectName = null;
			// A ClassCastException from getIServerSession is swallowed. The names then stay null
			// and the uncached path below is used.
			try {
				WebIServerSession session = factory.getIServerSession();
				serverName = session.getServerName();
				projectName = session.getProjectName();
			} catch (ClassCastException cce) {

			}
			
			if ((serverName == null) || (serverName.length() == 0) || 
					(projectName == null) || (projectName.length() == 0)) {
				dssID = getNamedFolder(factory, folderType);
				return dssID;
			}
			
			HashMap projCache = null;
			ServerProjectKey serverProjectKey = null;
			serverProjectKey = new ServerProjectKey(serverName, projectName);
			// The per-project map is created under the global lock. Later folder lookups lock only
			// that project's map.
			synchronized (cache) {
				projCache = (HashMap) cache.get(serverProjectKey);
				if (projCache == null) {
					projCache = new HashMap();
					cache.put(serverProjectKey, projCache);
				}
			}

			synchronized (projCache) {
				dssID = (String) projCache.get(new Integer(folderType));
			}
			
			
			// The server call runs without holding a lock, so concurrent misses may both fetch.
			// The first ID stored wins.
			if ((dssID == null)) {
			    dssID = getNamedFolder(factory, folderType);
				// Null or empty IDs are not cached, so they are fetched again on the next call.
				// This method can therefore return null.
				if ((dssID != null) && (dssID.length() != 0)) {
					synchronized (projCache) {
						if (projCache.get(new Integer(folderType)) == null)
							projCache.put(new Integer(folderType), dssID);
					}
				}
			}
			
			return dssID;
			
		}
		
	  
	  
		/**
		 * Gets the named folder ID from the object source.
		 * 
		 * @param factory The WebObjectsFactory
		 * @param folderType The type of the named folder
		 * @return the named folder Identifier
		 */
		
		private static String getNamedFolder(WebObjectsFactory factory, int folderType) throws WebObjectsException
		{		
			WebObjectSource objSrc = factory.getObjectSource();
		    return objSrc.getFolderID(folderType);
		}
		
		/**
		 * Describes the cached named folder IDs.
		 * @return a string describing the object cache
		 */
		static String dump()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("NamedFolderManager: \n");
			Iterator iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				sb.append("\t" + (ServerProjectKey) entry.getKey() + "\n");

				Iterator iterNF = ((HashMap) entry.getValue()).entrySet().iterator();
				while (iterNF.hasNext()) {
					Map.Entry nfEntry = (Map.Entry) iterNF.next();
					sb.append("\t\t" + (Integer) nfEntry.getKey() + ":" + (String) nfEntry.getValue() + "\n");
				}
			}
			return sb.toString();
		}

}
