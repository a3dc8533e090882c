/*
 * Fetches cache listings from the server admin interface and wraps them in result objects; it also
 * hands out the manipulator used to change caches. Each fetch turns the source's current filter,
 * sort and count settings into XML. It sends them with the inherited block window and detail
 * level, then parses the reply into CacheResultsImpl or CacheResultsOnServerLevelImpl. The cache
 * type is derived once in the constructor and reused by every call.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.IDSSXMLServerAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class CacheSourceImpl extends IncrementalFetchSourceImpl implements CacheSource
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheSourceImpl";

	/**
	 * Subtracting 3 maps monitor types 4, 5 and 6 to cache types 1, 2 and 3, the values
	 * CachesImpl.createCache switches on and uses to index tagCacheInfo at cacheType - 1.
	 */
	static int toCacheType(int monitorType)
	{
		return monitorType - 3;
	}

	public CacheSourceImpl(WebObjectsFactory factory, int monitorType)
	{
		super(factory, monitorType);
		cacheType = toCacheType(monitorType);
	}

	public CacheResults getCaches() throws WebObjectsAdminException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCaches", "ENTRY");
		}

		CacheResultsImpl results = null;
		try
		{
			IDSSXMLServerAdmin srvAdmin = MonitorUtils.getServerAdmin();

			// The casts require these getters to return the package's Impl classes, and the XML
			// reflects whatever settings the caller made on this source beforehand.
			String filterXML = ((MonitorFilterImpl)getFilter()).buildXML();
			String sortXML = ((MonitorSortImpl)getSortCriteria()).buildXML();
			String countXML = ((CountSettingsImpl)getCountSettings()).buildXML();

			String resultsXML = srvAdmin.GetCacheInfo(cacheType,
													  getSessionID(), 
													  blockBegin, 
													  blockCount,
													  level,
													  filterXML,
													  countXML,
													  sortXML);
														  
			// The level is passed as the results' flags; populate parses the reply, and
			// handleTypeSpecific adds one CachesImpl per project node.
			results = new CacheResultsImpl(this, level, factory, cacheType);
			results.populate(resultsXML);
		}
		catch (MSTRWebAPIException wex)
		{
			// The finally block still logs, with results null.
			throw new WebObjectsAdminException(wex);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getCaches", "RETURN", 
					results);
			}
		}
		return results;
	}

	/**
	 * The caches of one node of the cluster in the server-level form (cache type 3 only; the other
	 * types answer in the project-level form).
	 */
	public CacheResultsOnServerLevel getCachesOnServerLevel(String nodeName, String projectDSSID)
		throws WebObjectsAdminException
	{
		// Checked before the entry log, so an empty node name throws without logging or contacting
		// the server.
		if (StringUtils.isEmpty(nodeName))
		{
			throw new IllegalArgumentException("The node name shouldn't be empty.");
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCachesOnServerLevel", "ENTRY",
				new Object[] {nodeName, projectDSSID});
		}

		CacheResultsOnServerLevelImpl results = null;
		try
		{
			IDSSXMLServerAdmin srvAdmin = MonitorUtils.getServerAdmin();

			String filterXML = ((MonitorFilterImpl)getFilter()).buildXML();
			String sortXML = ((MonitorSortImpl)getSortCriteria()).buildXML();
			String countXML = ((CountSettingsImpl)getCountSettings()).buildXML();

			// Unlike getCaches, this call also passes the node name, -1, true and the project ID,
			// which is not checked here and may be null.
			String resultsXML = srvAdmin.GetCacheInfo(cacheType, getSessionID(), nodeName, -1, blockBegin,
				blockCount, level, filterXML, countXML, sortXML, true, projectDSSID);

			results = new CacheResultsOnServerLevelImpl(this, level, factory, cacheType);
			results.populate(resultsXML);
		}
		catch (MSTRWebAPIException wex)
		{
			throw new WebObjectsAdminException(wex);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getCachesOnServerLevel", "RETURN", results);
			}
		}
		return results;
	}

	public CacheManipulator getManipulator()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "ENTRY");
		}

		try
		{
			// Created once and returned on every later call, so all callers share one manipulator;
			// CacheResultsImpl.alter clears it before adding tasks.
			if (manipulator == null)
			{
				manipulator = new CacheManipulatorImpl(factory, cacheType);
			}

			return (CacheManipulator)manipulator;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getManipulator", "RETURN", 
								manipulator);
			}
		}
	}

	public void purgeCache(String projectID, int cacheID) 
		throws WebObjectsAdminException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "purgeCache", "ENTRY");
		}

		try
		{
			IDSSXMLServerAdmin srvAdmin = MonitorUtils.getServerAdmin();
			srvAdmin.PurgeCaches (getSessionID(), projectID, cacheID);
		}
		catch (MSTRWebAPIException wex)
		{
			throw new WebObjectsAdminException(wex);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "purgeCache", "RETURN", 
								manipulator);
			}
		}
	}

	public void purgeCache(int cacheID) throws WebObjectsAdminException
	{
		// Passes null as the project ID to the two-argument overload.
		purgeCache(null, cacheID);
	}

	/**
	 * Fixed for the life of the source and handed to every results object and to the manipulator.
	 */
	private int cacheType;
}
