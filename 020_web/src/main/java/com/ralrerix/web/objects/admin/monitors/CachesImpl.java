package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Implementation of <code>Caches</code> interface.
 */
class CachesImpl implements Caches
{
	/**
	 * Constant representing the class name for logging information.
	 */
	private static final String CLASSNAME =
		"com.ralrerix.web.objects.admin.monitors.CachesImpl";

	/**
	 * Constructor.
	 */
	CachesImpl(int level, WebObjectsFactory factory, int cacheType)
	{
		this.level = level;
		this.factory = factory;
		this.cacheType = cacheType;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.Caches#get(int)
	 */
	public Cache get(int index)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", 
							String.valueOf(index));
		}

		Cache returnVal = null;
		try
		{
			MonitorUtils.checkListIndex(index, cacheList);

			returnVal = (Cache)cacheList.get(index);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "get", returnVal);
			}
		}
		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.Caches#getProjectName()
	 */
	public String getProjectName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", 
							"Property value", projectName);
		}

		return projectName;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.Caches#getProjectDSSID()
	 */
	public String getProjectDSSID()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID", 
							"Property value", projectDSSID);
		}

		return projectDSSID;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.Caches#getCount()
	 */
	public int getCount()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCount", 
							"Property value", String.valueOf(count));
		}

		return count;
	}

	/**
	 * Reads count, project ID and project name from the project node, then registers a handler for
	 * its child cache elements. The attributes must be read first, because createCache passes
	 * projectDSSID to every cache it builds.
	 */
	void handleCacheInfos(SAXSupport parser, AttributesXt attributes) throws SAXException
	{
		count = attributes.getIntValue("cn");
		projectDSSID = attributes.getStrValue("pgd");
		projectName = attributes.getStrValue("pn");

		new CachInfoHandler(parser);
	}

	/**
	 * Chooses the implementation from the cache type. Type 1 uses the details class when bit 4 of
	 * the level is set. Any type other than 1, 2 or 3 yields null.
	 */
	CacheImpl createCache(WebObjectsFactory wof)
	{
		CacheImpl cache = null;

		switch (cacheType)
		{
			case 1:
 				if ((level & 4) != 0)
 				{
 					cache = new CacheDetailsImpl(projectDSSID, wof, level);	
 				}
 				else
 				{
 					cache = new CacheImpl(projectDSSID, wof, level);
 				}
			break;

			case 2:
				cache  = new RWDCacheImpl(projectDSSID, wof, level);
			break;

			case 3:
                cache = new CubeCacheImpl(projectDSSID, wof, level);
			break;
		}

		return cache;
	}

	/**
	 * Handler for start and end events.
	 */
	private class CachInfoHandler extends AbstractHandler
	{
		/**
		 * Constructor.
		 * @param parser
		 */
		CachInfoHandler(SAXSupport parser)
		{
			super(parser);
		}

		/**
		 * Handle a start element.
		 */
		protected void doStartElement(String namespaceURI, String localName,
									  String qName, AttributesXt attributes)
			throws SAXException, WebObjectsException
		{
			// The cache type is 1-based and indexes the tag table with an offset of one. A type
			// below 1 throws ArrayIndexOutOfBoundsException.
			if (CacheTagMapper.tagCacheInfo[cacheType - 1].equals(localName))
			{
				// The cache is added to the list before it parses its own attributes, so list
				// order matches element order.
				CacheImpl cache = createCache(factory);
				cacheList.add(cache);
				cache.handleCacheInfo(parser, attributes);
			}
		}

		/**
		 * Handle an end element.
		 */
		protected void doEndElement(String namespaceURI, String localName,
									String qName)
		{
		}
	}

	/**
	 * Stores all cache information for the project.
	 */
	private ArrayList cacheList = new ArrayList();

	/**
	 * Count of caches for this project.
	 */
	private int count;

	/**
	 * Name of the project the caches belong to.
	 */
	private String projectName;

	/**
	 * DSS ID of the project the caches belong to.
	 */
	protected String projectDSSID;

	/**
	 * Level of detail for the results.
	 */
	protected int level;

	/**
	 * Reference to the WebObjectsFactory instance.
	 */
	private WebObjectsFactory factory;

	private int cacheType;
}
