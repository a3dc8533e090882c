/*
 * Holds the project instances described by an XML string, parsed lazily with SAX and optionally
 * restricted to a set of status codes. The list stays null until something reads it; each read
 * method then calls loadFromXML, which runs ProjectListParser over the cached XML. The parser
 * builds one WebProjectInstanceImpl per project element and passes it to add(), where the status
 * filter decides whether it is kept. Server child elements attach hosting cluster nodes; a project
 * with none gets every node of the current server's cluster. Changing the filter drops the list so
 * the next read reparses.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

class WebProjectInstancesImpl
	implements WebProjectInstances
{
	/**
	 * Status codes an instance must match to be kept; null keeps every instance. It is only
	 * checked inside add during parsing, so any change must be followed by a reparse.
	 */
	private int[] statusFilter;
	/**
	 * Source XML, kept so the list can be rebuilt after a filter change; a null or empty string
	 * yields an empty list.
	 */
	private String cachedXML;
	/**
	 * Null means not yet parsed; every reader loads it on demand before use.
	 */
	private List<WebProjectInstance> collection;
	private WebObjectsFactory factory;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstancesImpl";
	/**
	 * SAX handler that fills the enclosing collection. wpii and hasServerInfo carry state from a
	 * project's start tag to its server children and its end tag, so project elements are handled
	 * one at a time.
	 */
	private class ProjectListParser	extends	AbstractHandler
	{
/**
 * Resolved once, from the singleton factory, when the parser is created.
 */
WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();
    WebProjectInstanceImpl wpii;
		private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstancesImpl$ProjectListParser";

		boolean hasServerInfo;
		
		@Override
		protected void doStartElement(String nsName, String localName, String qName, AttributesXt attr)
			throws Exception
		{
			// Project elements are recognised only at depth 3. Missing pid and ps attributes fall
			// back to the values the new instance already holds, and a missing lcl_id gives null.
			if (depth == 3 && "sp".equals(localName))
			{
				wpii = new WebProjectInstanceImpl(factory);
				wpii.setProjectDSSID(attr.getValue("pgd"));
				wpii.setProjectName(attr.getValue("pn"));
				wpii.setProjectDescription(attr.getValue("pdes"));
				wpii.setID(attr.getIntValue("pid", wpii.getID()));
				wpii.setStatusInternal(attr.getIntValue("ps", wpii.getStatus()));
				wpii.setAlias(attr.getValue("alias"));
				wpii.setLCID(attr.getStrValue("lcl_id", null));
				// add applies the status filter, so a rejected project still receives its server
				// children but never appears in the collection.
				WebProjectInstancesImpl.this.add(wpii);
				// Reset for each project so the end tag knows whether any server element was seen.
				hasServerInfo = false;
			}
			else if (depth == 4 && "server".equals(localName))
			{
				hasServerInfo = true;
				// Example: n="node1" with dmn="corp" first looks up "node1.corp" and, if no node
				// has that name, falls back to "node1".
				String serverName = attr.getStrValue("n");
				String domainName = attr.getStrValue("dmn", null);
				
				if (StringUtils.isEmpty(domainName))
					wpii.addHostingServer(admin.getClusterNode(serverName));
				else
				{
					String fullServerName = serverName + '.' + domainName;
					WebClusterNode node = admin.getClusterNode(fullServerName);
					if (node == null)
						node = admin.getClusterNode(serverName);
					wpii.addHostingServer(node);
				}
			}
		}
		protected void doEndElement(String nsName, String localName, String qName) throws SAXException
		{
			if (depth == 3 && "sp".equals(localName))
			{
				// no server listed for the project: it is hosted by every node of the current cluster
				if (hasServerInfo == false)
				{
					// Uses the server name of the factory's session to find the cluster whose
					// nodes host the project.
					String currServerName = factory.getIServerSession().getServerName();
          try
          {
            WebCluster cluster = admin.getCluster(currServerName);
            for (int i = 0; i < cluster.size(); i++)
              wpii.addHostingServer(cluster.get(i));
          }
          catch (WebObjectsException e)
          {
            // If the cluster cannot be read, the warning is logged and the project stays in the
            // list with no hosting servers.
            Log.logger.logp(Level.WARNING, CLASSNAME, "doEndElement", e.getMessage(), e);
          }
				}
			}
		}
	}

	/**
	 * Parses right away, with no filter set, so the list exists as soon as the object is built.
	 */
	WebProjectInstancesImpl(WebObjectsFactory factory, String XMLString)
	{
		this.cachedXML = XMLString;
		this.collection = null;
		this.factory = factory;
		loadFromXML();
	}
	
	/**
	 * Copies the list into a new ArrayList holding the same instances; statusFilter is left null.
	 */
	private WebProjectInstancesImpl(WebProjectInstancesImpl source)
	{
		this.cachedXML = source.cachedXML;
		this.collection = new ArrayList<WebProjectInstance>(source.collection);
		this.factory = source.factory;
	}
	public int size()
	{
		final String methodName = "size";
		int result = -1;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
		try
		{
			if (this.collection == null)
				loadFromXML();
			result = this.collection.size();
			return result;
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", String.valueOf(result));
		}
	}

	/**
	 * Exact, case-sensitive name match that returns false instead of throwing, so callers can test
	 * before calling itemByName.
	 */
	boolean contains(String projectName)
	{
		if (this.collection == null)
			loadFromXML();
		for (WebProjectInstance proj: this.collection)
			if (proj.getProjectName().equals(projectName))
				return true;
		return false;
	}
	
	/**
	 * Same test as contains, but compares DSSIDs.
	 */
	boolean containsByDSSID(String projectDSSID)
	{
		if (this.collection == null)
			loadFromXML();
		for (WebProjectInstance proj: this.collection)
			if (proj.getProjectDSSID().equals(projectDSSID))
				return true;
		return false;
	}

	public boolean isEmpty()
	{
		final String methodName = "isEmpty";
		boolean result = false;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
		try
		{
			if (this.collection == null)
				loadFromXML();
			result = this.collection.isEmpty();
			return result;
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", String.valueOf(result));
		}
	}

	public WebProjectInstance get(int index)
		throws IndexOutOfBoundsException
	{
		final String methodName = "get";
		WebProjectInstance result = null;
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", String.valueOf(index));
		try
		{
			if (this.collection == null)
				loadFromXML();
			result = collection.get(index);
			return result;
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", result);
		}
	}

	public Enumeration<WebProjectInstance> elements()
	{
		if (this.collection == null)
			loadFromXML();
		return Collections.enumeration(this.collection);
	}

	/**
	 * Linear scan over the list; when no ID matches, the exception is logged at SEVERE and thrown.
	 */
	public WebProjectInstance itemByID(int id)
		throws IllegalArgumentException
	{
		final String methodName = "itemByID";
		WebProjectInstance result = null;
		try
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.entering(CLASSNAME, methodName, new Object[] { String.valueOf(id) });
			if (this.collection == null)
				loadFromXML();
			for (Iterator ii = this.collection.iterator(); ii.hasNext();)
			{
				result = (WebProjectInstance)ii.next();
				if (result.getID() == id)
					return result;
			}
			IllegalArgumentException ex = new IllegalArgumentException("Object with given project ID not found in collection");
			Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", ex);
			throw ex;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", result);
		}
	}

	public WebProjectInstance itemByName(String name)
		throws IllegalArgumentException
	{
		return itemByName(name, false);
	}

	/**
	 * A null id returns null instead of throwing; an unknown id is logged and throws
	 * IllegalArgumentException.
	 */
	public WebProjectInstance itemByDSSID(String id)
		throws IllegalArgumentException
	{
		if (id == null)
			return null;
		if (this.collection == null)
			loadFromXML();

		for (WebProjectInstance pi: this.collection)
		{
			if (id.equals(pi.getProjectDSSID()))
				return pi;
		}
		IllegalArgumentException ex = new IllegalArgumentException("Project DSS ID not found: " + id);
		Log.logger.logp(Level.SEVERE, CLASSNAME, "itemByDSSID", "EXCEPTION", ex);
		throw ex;
	}

	/**
	 * Drops the parsed list so the next read reparses with the new filter; the caller's array is
	 * kept, not copied.
	 */
	public void setFilterStatus(int[] filterStatus)
	{
		this.statusFilter = filterStatus;
		this.collection = null;
	}

	/**
	 * The new instance parses once without a filter, then setFilterStatus discards that list and
	 * its next read reparses filtered. Example: find(new int[]{0}) yields only instances whose
	 * status is 0.
	 */
	public WebProjectInstances find(int[] filter)
	{
		WebProjectInstancesImpl projectInstances = new WebProjectInstancesImpl(this.factory, this.cachedXML);
		projectInstances.setFilterStatus(filter);
		return projectInstances;
	}

	private boolean passFilters(WebProjectInstance p)
	{
		// A null instance passes the filter.
		if (p == null)
			return true;
		return checkStatusFilter(p);
	}

	private boolean checkStatusFilter(WebProjectInstance inst)
	{
		if (this.statusFilter == null)
			return true;
		for (int i = 0; i < this.statusFilter.length; ++i)
		{
			if (inst.getStatus() == this.statusFilter[i])
				return true;
		}
		return false;
	}

	/**
	 * Called by the parser while loading, so the collection is already non-null.
	 */
	void add(WebProjectInstance proj)
	{
		if (passFilters(proj))
			this.collection.add(proj);
	}

	void remove(WebProjectInstance proj)
	{
		this.collection.remove(proj);
	}

	/**
	 * Reuses and clears an existing list, so readers holding it see the rebuild. A SAXException is
	 * only logged at FINER, and the list keeps whatever was added before the error.
	 */
	private void loadFromXML()
	{
		final String methodName = "loadFromXML";
		try
		{
			if (this.collection == null)
				this.collection = new ArrayList<WebProjectInstance>();
			else
				this.collection.clear();
			if (StringUtils.isNotEmpty(this.cachedXML))
			{
				SAXSupport.getInstance().parse(this.cachedXML, new ProjectListParser());
			}
		}
		catch (SAXException e)
		{
			if(Log.logger.isLoggable(Level.FINER))
			{
				Log.logger.logp(Level.FINER, CLASSNAME, methodName, "error reading the projectsXML " + e.getMessage());
			}
		}
	}
	
	/**
	 * name must not be null, because name.equals or name.equalsIgnoreCase is called on it. A miss
	 * is logged at SEVERE and throws IllegalArgumentException.
	 */
	public WebProjectInstance itemByName(String name, boolean ignoreCase)
		throws IllegalArgumentException
	{
		final String methodName = "itemByName";
		WebProjectInstance result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", name);
		try
		{
			if (this.collection == null)
				loadFromXML();
			for (Iterator ii = this.collection.iterator(); ii.hasNext();)
			{
				result = (WebProjectInstance)ii.next();
				if (ignoreCase)
				{
					if (name.equalsIgnoreCase(result.getProjectName()))
						return result;
				}
				else if (name.equals(result.getProjectName()))
					return result;
			}
			IllegalArgumentException ex = new IllegalArgumentException("Object not found: " + name);
			Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, "EXCEPTION", ex);
			throw ex;
		}
		finally
		{
			if(Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", result);
		}
	}
}
