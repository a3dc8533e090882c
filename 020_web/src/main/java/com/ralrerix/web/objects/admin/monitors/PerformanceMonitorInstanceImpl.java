package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPerformanceMonitor;
import com.ralrerix.webapi.IDSSXMLPerfCounterServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;

import org.xml.sax.SAXException;

/**
 * The performance monitoring of one server node. The counters come from the node's counter server
 * (IDSSXMLPerfCounterServer.GetPerfCounters) as a pfcnt document; while the instance is active a
 * task of the PerformanceMonitorManager's timer reads the values of the counters of the started
 * monitors, keeping the manager's history size of values per counter.
 */
class PerformanceMonitorInstanceImpl implements PerformanceMonitorInstance
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.PerformanceMonitorInstanceImpl";

	private final IDSSXMLPerfCounterServer xmlSource;
	private final String serverName;
	private final int port;

	private CategoriesImpl availableCategories;

	/**
	 * The monitored counters of each started monitor, by monitor ID.
	 */
	private final Map<String, CategoriesImpl> monitoredCategories = new HashMap<String, CategoriesImpl>();

	private boolean active;
	private TimerTask updateTask;

	PerformanceMonitorInstanceImpl(IDSSXMLPerfCounterServer xmlSource, String serverName, int port)
	{
		this.xmlSource = xmlSource;
		this.serverName = serverName;
		this.port = port;
	}

	public String getServerName()
	{
		return serverName;
	}

	int getPort()
	{
		return port;
	}

	public synchronized boolean isActive()
	{
		return active;
	}

	public synchronized void setIsActive(boolean active)
	{
		if (active && !this.active)
		{
			this.active = true;
			PerformanceMonitorManager.getInstance().addUpdateTask(getNewUpdateTask());
		}
		else if (!active)
		{
			this.active = false;
			if (updateTask != null)
			{
				updateTask.cancel();
				updateTask = null;
			}
		}
	}

	/**
	 * A new task reading the values, in place of the one scheduled before (which is cancelled). The
	 * task stops itself once the manager no longer holds this instance.
	 */
	synchronized TimerTask getNewUpdateTask()
	{
		if (updateTask != null)
		{
			updateTask.cancel();
		}
		updateTask = new TimerTask()
		{
			public void run()
			{
				if (!PerformanceMonitorManager.getInstance().contains(PerformanceMonitorInstanceImpl.this))
				{
					setIsActive(false);
					return;
				}
				updateValues();
			}
		};
		return updateTask;
	}

	public Categories getAvailableCategories()
	{
		synchronized (this)
		{
			if (availableCategories != null)
			{
				return availableCategories;
			}
		}
		updateAvailableCategories();
		return availableCategories;
	}

	/**
	 * Reads again every counter the node offers. A failure is logged and keeps the list read before.
	 */
	void updateAvailableCategories()
	{
		CategoriesImpl categories = new CategoriesImpl(this);
		try
		{
			parse(xmlSource.GetPerfCounters(null, 0), categories, false, null, 1, null);
			synchronized (this)
			{
				availableCategories = categories;
			}
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "updateAvailableCategories", "EXCEPTION", e);
		}
		catch (SAXException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "updateAvailableCategories", "EXCEPTION", e);
		}
	}

	/**
	 * Adds the names and help messages of the available counters in the locale.
	 */
	void loadLocalizedInfo(Locale locale)
	{
		CategoriesImpl categories = (CategoriesImpl) getAvailableCategories();
		if (categories == null || locale == null)
		{
			return;
		}
		try
		{
			parse(xmlSource.GetPerfCounters(null, LocaleInfo.convertJavaLocaleToLCID(locale)), categories, false,
					null, 1, locale);
		}
		catch (MSTRWebAPIException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "loadLocalizedInfo", "EXCEPTION", e);
		}
		catch (SAXException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "loadLocalizedInfo", "EXCEPTION", e);
		}
	}

	public void startMonitoring(WebPerformanceMonitor monitor)
	{
		CategoriesImpl monitored = new CategoriesImpl(this);
		Categories wanted = monitor.getCategories();
		for (int i = 0; wanted != null && i < wanted.size(); i++)
		{
			Category category = wanted.get(i);
			CategoryImpl categoryCopy = new CategoryImpl(this, category.getName(), category.getHelpMessage());
			monitored.add(categoryCopy);
			for (Enumeration instances = category.elements(); instances.hasMoreElements();)
			{
				Instance instance = (Instance) instances.nextElement();
				InstanceImpl instanceCopy = new InstanceImpl(categoryCopy, instance.getName(), instance.getHelpMessage());
				categoryCopy.add(instanceCopy);
				for (Enumeration counters = instance.elements(); counters.hasMoreElements();)
				{
					Counter counter = (Counter) counters.nextElement();
					instanceCopy.add(new CounterImpl(instanceCopy, counter.getName(), counter.getHelpMessage()));
				}
			}
		}
		synchronized (monitoredCategories)
		{
			monitoredCategories.put(monitor.getID(), monitored);
		}
	}

	public Categories getMonitoredCategories(WebPerformanceMonitor monitor) throws WebObjectsException
	{
		synchronized (monitoredCategories)
		{
			return monitoredCategories.get(monitor.getID());
		}
	}

	/**
	 * Reads the current values of the counters of every started monitor.
	 */
	void updateValues()
	{
		CategoriesImpl[] all;
		synchronized (monitoredCategories)
		{
			all = monitoredCategories.values().toArray(new CategoriesImpl[monitoredCategories.size()]);
		}
		int historySize = PerformanceMonitorManager.getInstance().getHistorySize();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].isEmpty())
			{
				continue;
			}
			try
			{
				parse(xmlSource.GetPerfCounters(all[i].getRequestXML(), 0), all[i], true, new Date(), historySize, null);
			}
			catch (MSTRWebAPIException e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "updateValues", "EXCEPTION", e);
			}
			catch (SAXException e)
			{
				Log.logger.logp(Level.WARNING, CLASSNAME, "updateValues", "EXCEPTION", e);
			}
		}
	}

	private static void parse(String xml, final CategoriesImpl categories, final boolean values, final Date timeStamp,
			final int historySize, final Locale locale) throws SAXException
	{
		if (xml == null || xml.length() == 0)
		{
			return;
		}
		SAXSupport.getInstance().parse(xml, new AbstractHandler()
		{
			protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
			{
				if ("pfcnt".equals(localName))
				{
					categories.handlePfcnt(parser, values, timeStamp, historySize, locale);
				}
			}
		});
	}
}
