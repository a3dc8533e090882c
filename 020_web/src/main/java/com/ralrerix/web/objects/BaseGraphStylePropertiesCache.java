package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Caches, per session, the base graph style properties the document server gives when no graph
 * definition is passed: the properties every graph style starts from.
 */
public class BaseGraphStylePropertiesCache extends SessionCacheBase {

	private static final BaseGraphStylePropertiesCache _instance = new BaseGraphStylePropertiesCache();

	private BaseGraphStylePropertiesCache() {
		super("bgsp");
	}

	public static BaseGraphStylePropertiesCache getInstance() {
		return _instance;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			return WebUtils.getDocumentServer().getBaseGraphProperties(session.getSessionID(), "");
		} catch (MSTRWebAPIException e) {
			throw new CacheException(e);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
