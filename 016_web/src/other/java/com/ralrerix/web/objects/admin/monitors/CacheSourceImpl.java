/*
 * Cache monitor source that turns the inherited filter, sort, count and block settings into a
 * GetCacheInfo call and parses the reply into a result object. The monitor type given at
 * construction is shifted into a cache type, which is used both for queries and for the shared
 * manipulator. Project-level and server-level queries share getCacheResults, which picks the
 * result class from the cache type and the serverLevel flag. Purges go straight to PurgeCaches.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class CacheSourceImpl extends IncrementalFetchSourceImpl implements CacheSource {
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheSourceImpl";
	
	private int cacheType;

    /**
     * Example: type 6 gives cache type 3, the only cache type for which server-level results are
     * built; type 4 gives 1, which selects the first entry of the CacheTagMapper arrays.
     */
    static int toCacheType(int type) { //Maps the monitor source type to the cache type.
         return type - 3;
     }
	 
	public CacheSourceImpl(WebObjectsFactory factory, int type) {
		super(factory, type);
		this.cacheType = toCacheType(type);
	}

	public CacheResults getCaches() throws WebObjectsAdminException {
		// With serverLevel false, getCacheResults always builds CacheResultsImpl, so this cast
		// holds.
		return (CacheResults) getCacheResults(null, false, null);
	}
	
	public CacheResultsOnServerLevel getCachesOnServerLevel(String nodeName, String projectDSSID)
			throws WebObjectsAdminException {
		// Rejected here, so server-level queries always name a node.
		if (StringUtils.isEmpty(nodeName)) {
			throw new IllegalArgumentException(
                    "The node name shouldn't be empty.");
		}
		// Only a cache type of 3 yields CacheResultsOnServerLevelImpl, the only class here
		// implementing this interface, so the cast holds only for such sources.
		return (CacheResultsOnServerLevel) getCacheResults(nodeName, true, projectDSSID);
	}
	
	private CacheResultsCommonImpl getCacheResults(String nodeName, boolean serverLevel, String projectDSSID)
			throws WebObjectsAdminException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getCacheResults", "ENTRY",
					new Object[] { nodeName, serverLevel, projectDSSID});
		}

		CacheResultsCommonImpl caches = null;
		try {
			IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();

			// Each setting is cast to its Impl class to write its XML.
			String filterXML = ((MonitorFilterImpl) getFilter()).buildXML();
			String sortXML = ((MonitorSortImpl) getSortCriteria()).buildXML();
			String countXML = ((CountSettingsImpl) getCountSettings())
					.buildXML();

			// getCaches passes a null nodeName, so that query names no node. The -1 is passed
			// unchanged, and blockBegin, blockCount and level come from the inherited fetch
			// settings.
			String cacheInfoXML = serverAdmin.GetCacheInfo(cacheType,
					getSessionID(), nodeName, -1, blockBegin,
					blockCount, level, filterXML, countXML, sortXML, serverLevel, projectDSSID);
			
			// Both conditions are needed: a server-level query for any other cache type is still
			// parsed as project-level results.
			if(cacheType == 3 && serverLevel) {
				caches = new CacheResultsOnServerLevelImpl(this, level,
						factory, cacheType);
				
			}else {
				caches = new CacheResultsImpl(this, level, factory,
						cacheType);
				
			}
			// Parsing finishes before return, so callers always receive a populated object.
			caches.populate(cacheInfoXML);

		} catch (MSTRWebAPIException e) {
			// The web API exception is wrapped, so callers deal only with
			// WebObjectsAdminException.
			throw new WebObjectsAdminException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getCacheResults",
						"RETURN", caches);
			}
		}

		return caches;
	}

	public CacheManipulator getManipulator() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
		}
		try {
			// Created once and kept in the inherited manipulator field, so every caller of this
			// source shares the same instance and its queued tasks.
			if (manipulator == null) {
				manipulator = new CacheManipulatorImpl(factory, cacheType);
			}
			return ((CacheManipulator) manipulator);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator",
						"RETURN", manipulator);
			}
		}
	}

	@Override
	public void purgeCache(String nodeName, int purgeType) throws WebObjectsAdminException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "purgeCache", "ENTRY");
        }
        try {
            IDSSXMLServerAdmin serverAdmin = MonitorUtils.getServerAdmin();
            // The purge type goes straight to the server; this source's cacheType is not used.
            serverAdmin.PurgeCaches(getSessionID(), nodeName, purgeType);
            
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsAdminException(e);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "purgeCache", "RETURN",
                        manipulator);
            }

        }
	}

	@Override
	public void purgeCache(int result) throws WebObjectsAdminException {
		// A null node name purges without naming a node.
		purgeCache(null, result);
	}

}
