package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Results of a cache query, holding one Caches collection per project node in the server reply.
 */
class CacheResultsImpl extends MonitorResultsImpl implements CacheResults
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheResultsImpl";

	public CacheResultsImpl(CacheSource source, int flags, WebObjectsFactory factory, int cacheType)
	{
		super(source, flags);
		this.factory = factory;
		this.cacheType = cacheType;
	}

	/**
	 * Called once per project node while parsing. A new CachesImpl is appended before its content
	 * is parsed, so the list order follows the order of project nodes in the XML.
	 */
	/**
	 * The project-level form; the server-level listing is CacheResultsOnServerLevelImpl.
	 */
	public boolean isServerLevel()
	{
		return false;
	}

	void handleTypeSpecific(SAXSupport parser, AttributesXt attributes) throws SAXException
	{
		// Each project node carries its own set of caches.
		// Factory method is smart enough to create appropriate
		// type of cache based on what was passed in IDSSXMLServer.GetCacheInfo
		CachesImpl caches =
			new CachesImpl(level, factory, cacheType);

		resultElements.add(caches);
		// The running total adds each project's "cn" attribute, so it reflects the counts the
		// server reports rather than the number of parsed cache entries.
		count += attributes.getIntValue("cn");

		caches.handleCacheInfos(parser, attributes);
	}


	/**
	 * Returns the per-project collection at the given position, after the index is checked against
	 * the list bounds.
	 */
	public Caches get(int index)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
				String.valueOf(index));
		}

		Caches returnVal = null;
		try
		{
			MonitorUtils.checkListIndex(index, resultElements);

			returnVal =  (Caches)resultElements.get(index);
	        return returnVal;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "get", returnVal);
			}
		}
	}

	/**
	 * Groups the given caches by project ID and submits one manipulation task per project. The
	 * shared manipulator is cleared first, so tasks left from an earlier call are not submitted
	 * again.
	 */
	public void alter(Cache[] caches, int alterType)
		throws MonitorManipulationException, WebObjectsAdminException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY", 
				new Object[] {caches, String.valueOf(alterType)});
		}

		try
		{
			// Check for empty/null arrays.
			MonitorUtils.checkEmptyArray(caches);

			// Get the manipulator.
			// Clear the manipulator.
			// We will reuse one manipulator.
			CacheManipulator manipulator = 
				((CacheSource)source).getManipulator();
			manipulator.clear();

			// Go through the array of caches and set it on the manipulator.
			MonitorFilter idFilter = null;
			CacheImpl impl = null;
			HashMap projectFilters = new HashMap();
			Map.Entry entry;
			for (int i = 0; i < caches.length; i ++)
			{
				// Each element must be a CacheImpl. Any other Cache implementation makes this cast
				// throw ClassCastException.
				impl = (CacheImpl)caches[i];

				// Create a new filter if we don't already have one for this project.
				if (projectFilters.containsKey(impl.getProjectDSSID()))
				{
					idFilter = (MonitorFilter)projectFilters.get(impl.getProjectDSSID());
				}
				else
				{
					idFilter = manipulator.newMonitorFilter();
					projectFilters.put(impl.getProjectDSSID(), idFilter);
				}
				
				
				// Add it to the filter for this project.
				idFilter.add(1,
							 4,
							 impl.getID());
			}
			
			// Now submit the manipulation tasks to the manipulator.
			// Go through each filter for each project.
			// For each project, add a manipulation task with the filter built from
			// the IDs of all the caches to manipulate.
			Iterator i = projectFilters.entrySet().iterator();
			// HashMap iteration order is unspecified, so tasks for different projects are not
			// added in the order of the input array.
			while (i.hasNext())
			{
				entry = (Map.Entry)i.next();
				manipulator.addManipualtionTask((String)entry.getKey(), alterType, 
					(MonitorFilter)entry.getValue());
			}

			// After all tasks have been added, submit the changes.
			manipulator.submit();
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "alter");
			}
		}
	}

	public int size()
	{
		int returnVal = resultElements.size();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
												String.valueOf(returnVal));
		}

		return returnVal;
	}

	/**
	 * Finds a project's caches by exact DSS ID match and returns the first hit, or null if no
	 * project matches. A null or empty ID is rejected with IllegalArgumentException.
	 */
	public Caches item(String searchModelinstanceset)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "item", "ENTRY", 
									searchModelinstanceset);
		}

		Caches returnVal = null;
		try
		{
			if (StringUtils.isEmpty(searchModelinstanceset))
			{
				IllegalArgumentException ex = 
					new IllegalArgumentException("Null or empty project DSSID");	
				Log.logger.logp(Level.SEVERE, CLASSNAME, "item", "EXCEPTION", ex);
				throw ex;
			}

			for (int i = 0; i < resultElements.size(); i++)
			{
				Caches caches = (Caches)resultElements.get(i);

				if (searchModelinstanceset.equals(caches.getProjectDSSID()))
				{
					returnVal = caches;
					break;
				}
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "item", returnVal);
			}
		}

		return returnVal;
	}

	protected WebObjectsFactory factory;
	private int cacheType;
}
