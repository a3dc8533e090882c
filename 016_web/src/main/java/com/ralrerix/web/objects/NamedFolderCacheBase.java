package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.EnumDSSXMLObjectTypes;

/**
 * Session cache holding the content of one named folder of the server, read through the
 * session's object source.
 */
abstract class NamedFolderCacheBase extends SessionCacheBase {

	private final int folderName;

	/**
	 * @param cacheName the name of the cache
	 * @param folderName the named folder to load, a value of EnumDSSXMLFolderNames
	 */
	protected NamedFolderCacheBase(String cacheName, int folderName) {
		super(cacheName);
		this.folderName = folderName;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			WebObjectSource source = session.getFactory().getObjectSource();
			return source.getObject(source.getFolderID(folderName),
					EnumDSSXMLObjectTypes.DssXmlTypeFolder);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
