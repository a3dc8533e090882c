/*
 * Stores writeback definition XML per report id inside a session cache named WritebackDefns. load
 * supplies a new, empty HashList as the cache contents. addDefinition and getDefinition both fetch
 * that list through get with the caller's hint, so both work on the same map while the cache holds
 * it.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.objects.SessionCacheBase;

/**
 * Session-level cache of writeback definitions, keyed by report id.
 * A custom cache on the session level is created by extending SessionCacheBase.
 */
public class WritebackDefnCache extends SessionCacheBase {
	
    public static final String CACHE_NAME = "WritebackDefns";

    public WritebackDefnCache() {
		
        super(CACHE_NAME);
	}

	@Override
	protected Object load(CacheHint ch) throws CacheException {

		System.out.println("Reloading cache...");
		return new HashList();
	}
	
	public void addDefinition(CacheHint ch, String definitionXML, String reportId) throws CacheException {
		
        HashList definitionsByReportId = (HashList) get(ch);

        // An existing id is overwritten with put and a new one is added with add, so each report
        // id keeps a single definition.
        if (definitionsByReportId.containsKey(reportId))
        	
            definitionsByReportId.put(reportId, definitionXML);
        else
            definitionsByReportId.add(reportId, definitionXML);

	}
	
	public String getDefinition(CacheHint ch, String reportId) throws CacheException {
		
		String writeabckDefinition = null;
		
        HashList definitionsByReportId = (HashList) get(ch);

        writeabckDefinition = (String) definitionsByReportId.get(reportId);

		return writeabckDefinition;
	}


}
