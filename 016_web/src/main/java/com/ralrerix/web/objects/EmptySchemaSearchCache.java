package com.ralrerix.web.objects;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;

/**
 * Per session, whether the schema of the session's project is empty: Boolean.TRUE when a search
 * of the project finds no attribute.
 */
public class EmptySchemaSearchCache extends SessionCacheBase {

	private static final EmptySchemaSearchCache _instance = new EmptySchemaSearchCache();

	private EmptySchemaSearchCache() {
		super("ess");
	}

	public static EmptySchemaSearchCache getInstance() {
		return _instance;
	}

	protected Object load(CacheHint hint) throws CacheException {
		WebIServerSession session = (WebIServerSession) hint;
		try {
			WebSearch search = session.getFactory().getObjectSource().getNewSearchObject();
			// one attribute is enough to tell the schema is not empty
			search.types().add(12);
			search.setBlockBegin(1);
			search.setBlockCount(1);
			search.setAsync(false);
			search.submit();
			WebFolder results = search.getResults();
			return Boolean.valueOf(results == null || results.size() == 0);
		} catch (WebObjectsException e) {
			throw new CacheException(e);
		}
	}
}
