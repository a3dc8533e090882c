/*
 * Sends cache manipulation requests to the server admin, either one at a time through alter or as
 * a queued batch built with addManipualtionTask and sent by submit. Both paths build an XML
 * document whose outer and per-task element names are picked from CacheTagMapper by cacheType,
 * each task carrying the project (pgd), the action (ac) and optional filter XML. They then pass it
 * to manipulateCache, which calls ManipulateCaches with the session ID and checks the returned
 * results. Queued tasks stay until reset clears them.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

class CacheManipulatorImpl extends MonitorManipulatorImpl implements CacheManipulator
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheManipulatorImpl";

	/**
	 * Holds CacheManipulationInfo entries; submit sends all of them but does not remove them, so
	 * only reset empties the list.
	 */
	private ArrayList taskList = new ArrayList();

	/**
	 * Used 1-based: CacheTagMapper arrays are indexed with cacheType - 1, so a cacheType of 1
	 * picks index 0; the same value is also passed to ManipulateCaches.
	 */
	private int cacheType;

	CacheManipulatorImpl(WebObjectsFactory factory, int cacheType)
	{
		super(factory);
		this.cacheType = cacheType;
	}

	@Override
	void reset()
	{
		taskList.clear();
	}

	public MonitorFilter newMonitorFilter()
	{
		MonitorFilterImpl filter = new MonitorFilterImpl();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "newMonitorFilter", "Property value", String.valueOf(filter));
		}

		return (MonitorFilter)filter;
	}

	public void alter(String projectDSSID, int action, MonitorFilter filter) throws MonitorManipulationException, WebObjectsAdminException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "alter", "ENTRY", new Object[] { projectDSSID, String.valueOf(action), filter });
		}

		try
		{
			String cacheListXML = buildCacheListXML(projectDSSID, action, filter);
			// Manipulate cache
			manipulateCache(cacheListXML);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "alter", "RETURN");
			}
		}
	}

	public void addManipualtionTask(String projectDSSID, int action, MonitorFilter filter)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "addManipualtionTask", "ENTRY", new Object[] { projectDSSID, String.valueOf(action), filter });
		}

		try
		{
			taskList.add(new CacheManipulationInfo(projectDSSID, action, filter));
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "addManipualtionTask", "RETURN");
			}
		}
	}

	public void submit() throws MonitorManipulationException, WebObjectsAdminException
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "submit", "ENTRY");
		}

		try
		{
			// With an empty queue, no XML is built and the server is not called.
			if (taskList.size() > 0)
			{
				String cacheListXML = buildCacheListXMLForBatch();
				manipulateCache(cacheListXML);
			}

		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "submit", "RETURN");
			}
		}
	}

	String buildCacheListXMLForBatch()
	{
		XMLBuilder builder = new XMLBuilder();
		builder.addChild(CacheTagMapper.tagCacheManipulations[cacheType - 1]);
		for (int i = 0; i < taskList.size(); i++)
		{
			// Each task gets its own child element, closed below, so the next task becomes a
			// sibling under the batch root.
			builder.addChild(CacheTagMapper.tagCacheManipulation[cacheType - 1]);
			CacheManipulationInfo task = (CacheManipulationInfo)taskList.get(i);
			builder.addAttribute("pgd", task.projectDSSID);
			builder.addAttribute("ac", task.action);
			if (task.filter != null)
			{
				// The cast needs a filter created by newMonitorFilter; any other MonitorFilter
				// implementation would throw ClassCastException here.
				MonitorFilterImpl filter = (MonitorFilterImpl)(task.filter);
				filter.buildXML(builder);
			}

			builder.closeElement();
		}

		builder.closeAll();

		return builder.toString();

	}

	String buildCacheListXML(String projectDSSID, int action, MonitorFilter filter)
	{
		XMLBuilder builder = new XMLBuilder();
		builder.addChild(CacheTagMapper.tagCacheManipulations[cacheType - 1]);
		builder.addChild(CacheTagMapper.tagCacheManipulation[cacheType - 1]);
		builder.addAttribute("pgd", projectDSSID);

		builder.addAttribute("ac", action);
		if (filter != null)
		{
			MonitorFilterImpl filterImpl = (MonitorFilterImpl)(filter);
			filterImpl.buildXML(builder);
		}
		// Closes both open elements, giving a root with exactly one manipulation child.
		builder.closeAll();

		return builder.toString();
	}

	protected void manipulateCache(String cacheXML) throws WebObjectsAdminException, MonitorManipulationException
	{
		try
		{
			String results = MonitorUtils.getServerAdmin().ManipulateCaches(cacheType, getSessionID(), cacheXML);
			checkManipulationResults(results);
		}
		catch (MSTRWebAPIException me)
		{
			// Only API failures are wrapped here; exceptions from checkManipulationResults
			// propagate unchanged.
			throw new WebObjectsAdminException(me);
		}
	}

	private static class CacheManipulationInfo
	{
		String projectDSSID;
		int action;
		MonitorFilter filter;

		CacheManipulationInfo(String projectDSSID, int action, MonitorFilter aFilter)
		{
			this.projectDSSID = projectDSSID;
			this.action = action;
			this.filter = aFilter;
		}
	}
}
