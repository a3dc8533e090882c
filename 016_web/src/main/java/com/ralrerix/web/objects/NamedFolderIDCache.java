/*
 * A singleton cache, keyed "blnfidc", whose load asks the object server for folder IDs with folder
 * type 0. It parses the reply into a HashList that maps each ID to its integer type. Server errors
 * are logged at FINE and yield an empty list instead of a failure.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

public class NamedFolderIDCache extends ProjectCacheBase {
	private static final String CLASS_NAME = "com.ralrerix.web.objects.NamedFolderIDCache";
	private static final NamedFolderIDCache _instance = new NamedFolderIDCache();
	
	private NamedFolderIDCache() {
		super("blnfidc");
	}
	
	public static NamedFolderIDCache getInstance() {
		return _instance;
	}
	
	/*
	 * parses a serialized hash list, and loads the hashlist with contents
	 */
	private void loadString2HashList(String serializedStr, HashList hl) {
		// "3:AB;7:CD" stores AB→3 and CD→7. A part without a colon is skipped, and a non-numeric
		// prefix throws NumberFormatException.
		if (StringUtils.isNotEmpty(serializedStr)) {
			String[] strArr1 = StringUtils.split(serializedStr, ";");
			for (int j = 0; j < strArr1.length; j++) {
				String[] strArr2 = StringUtils.split(strArr1[j], ":");
				
				if (strArr2.length > 1)
					hl.put(strArr2[1], Integer.parseInt(strArr2[0]));
			}
		}		
	}

	/*
	 * load method fetches the named folder ids (as an hash list) from intelligent server.
	 */
	protected Object load(CacheHint arg0) throws CacheException {
		IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
		WebIServerSession is = (WebIServerSession)arg0;
		String serializedStr = null;
		HashList hl = new HashList();
		// The session used for the server call comes from the hint's factory rather than from the
		// hint itself.
		WebIServerSession iSession = is.getFactory().getIServerSession();
		
		try {
			serializedStr = objServer.GetFolderID(iSession.getSessionID(), 0);
		} catch (MSTRWebAPIException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "load", "EXCEPTION", e);
			}
		} catch (WebObjectsException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASS_NAME, "load", "EXCEPTION", e);
			}
		}
		
		// A null string left by a logged error produces an empty HashList.
		loadString2HashList(serializedStr, hl);
		return hl;
	}
}
