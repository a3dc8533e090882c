/*
 * Wraps one performance monitor object for the bean layer and caches it with its ID. Callers can
 * bind an existing monitor through setMonitorID or setMonitor, or let getMonitorObject create an
 * empty one on first use. Counter edits, category queries and data collection all go through
 * getMonitorObject, which also loads counters on demand. doCollectData starts monitoring on each
 * server the monitor lists, or on each node of the session's cluster when the monitor has
 * categories. State is saved either as nested bean/pmb/mxml XML elements or as a versioned flat
 * string.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPerformanceMonitor;
import com.ralrerix.web.objects.admin.monitors.Categories;
import com.ralrerix.web.objects.admin.monitors.Category;
import com.ralrerix.web.objects.admin.monitors.Instance;
import com.ralrerix.web.objects.admin.monitors.PerformanceMonitorManager;

import java.util.Locale;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class PerformanceMonitorBeanImpl extends AbstractWebBean implements PerformanceMonitorBean {

	private static final String CLASSNAME = "com.ralrerix.web.beans.PerformanceMonitorBeanImpl";

	/**
	 * Kept in step with monitor by setMonitorID, setMonitor and getMonitorID, and stays null until
	 * one of them assigns it.
	 */
	private String monitorID = null;
	
	/**
	 * Cached monitor; most public methods reach it only through getMonitorObject so that its
	 * counters are populated when needed.
	 */
	private WebPerformanceMonitor monitor = null;
	
	/**
	 * Resets both cached fields so that a new binding or a restored state never keeps a stale ID
	 * or monitor.
	 */
	private void clean() {
		monitor = null;
		monitorID = null;
	}
	
	public void setMonitorID(String monitorID) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMonitorID", "ENTRY", monitorID);
		}
		
		// Cleared first, so if the lookup below fails, the bean keeps the new ID and holds no
		// monitor from the previous binding.
		clean();
		this.monitorID = monitorID;

		// A failed metadata lookup surfaces as an IllegalArgumentException that carries only a
		// fixed message.
		try {
			// 20 / 15104: performance monitor object type and subtype
			monitor = (WebPerformanceMonitor) getSessionInfo().getFactory().getObjectSource().getObject(monitorID, 20, 15104, false);			
		} catch (WebObjectsException e) {
			throw new IllegalArgumentException("Unable to obtain the monitor object from metadata");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMonitorID", "RETURN");
		}
	}
	
	public WebPerformanceMonitor getMonitor() throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMonitor", "Property value", monitor);
		}
		
		try {
			// Asks for both creation and counter population, so a bean with no bound monitor gets
			// a new empty one here and caches it.
			monitor = getMonitorObject(true, true);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
		
		return monitor;
	}

	
	public String getMonitorID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMonitorID", "Property value", monitorID);
		}

		// With no ID yet, falls back to the ID of the cached monitor or a newly created one;
		// lookup errors are swallowed, and null is returned in that case.
		if (monitorID == null) {
			try {
				monitorID = getMonitorObject(true, false).getID();
			} catch (WebObjectsException e) {
			}
		}
		
		return monitorID;
	}
	
	public void setMonitor(WebPerformanceMonitor monitor) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setMonitor", "ENTRY", monitor);
		}
		
		// clean() runs before the assignment, so passing null leaves both the monitor and its ID
		// unset.
		try {
			clean();
			this.monitor = monitor;
			if (this.monitor != null) {
				monitorID = this.monitor.getID();
			}
		} finally {

			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "setMonitor", "RETURN");
			}
		}
	}


	/**
	 * Returns the cached monitor, or creates one only when create is true, and otherwise returns
	 * null. With fetchCounters true, an unpopulated monitor is populated. A populated one is
	 * probed for its "Counters" item and populated again if that lookup throws
	 * IllegalArgumentException. A newly created monitor is returned as is, without this step.
	 */
	WebPerformanceMonitor getMonitorObject(boolean create, boolean fetchCounters) throws WebObjectsException {
		//if the cached monitor exists, re-use it
		if ( monitor != null) {

			//if counters not populated and they should, then populate counters
			if (fetchCounters) {
				if (monitor.isPopulated() == false) {
					monitor.populate();
				}
				else {
					try {
						//use this just to see if lazy fetching is needed
						monitor.getItemByName("Counters");
					}
					catch (IllegalArgumentException e) {
						//this should mean that lazy fetching is needed
						monitor.populate();
					}
				}
			}
			
			return monitor;
		}
		else if (create) {
			//otherwise create one
			monitor = (WebPerformanceMonitor) getSessionInfo().getFactory().getObjectSource().getNewObject(20, 15104);
			//and return it
			return monitor;
		}

		return null;
	}
	
	/**
	 * Delegates to the four-argument overload with a null machine name.
	 */
	public void addCounter(String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException {
		addCounter(null, category, instance, propertyName);
	}
	
	public void addCounter(String machine, String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addCounter", "ENTRY", new Object[] {machine, category, instance, propertyName});
		}

		try {
			// Creates the monitor if needed, so adding a counter to an unbound bean builds a new
			// monitor in memory.
			getMonitorObject(true, true).addCounter(machine, category, instance, propertyName);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addCounter", "RETURN");
			}
		}
	}


	public void removeCounter(String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException {
		removeCounter(null, category, instance, propertyName);
	}
	
	public void removeCounter(String machine, String category, String instance, String propertyName) throws WebBeanException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "removeCounter", "RETURN", new Object[] {machine, category, instance, propertyName});
		}

		try {
			// Checked without create, so removing a counter from an unbound bean only logs a
			// warning instead of creating an empty monitor.
			WebPerformanceMonitor monitor = getMonitorObject(false, false);
			if (monitor == null) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "removeCounter", "There is no monitor object");
				return;
			}
			
			// This second lookup returns the same cached monitor, but now makes sure its counters
			// are loaded before the removal.
			getMonitorObject(false, true).removeCounter(machine, category, instance, propertyName);
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "removeCounter", "RETURN");
			}
		}
	}
	
	public Categories getMonitoredCategories(String monitorType) throws WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getMonitoredCategories", "ENTRY", monitorType);
		}

		Categories result = null;
		try {
			// monitorType is upper-cased in the default locale to pick the monitor instance, so a
			// null monitorType throws NullPointerException. The session must be a
			// WebIServerSession. Passing getMonitorObject(true, true) gives an unbound bean a new
			// empty monitor.
			result = PerformanceMonitorManager.getInstance().getMonitorInstance(monitorType.toUpperCase(Locale.getDefault()), (WebIServerSession) getSessionInfo())
					.getMonitoredCategories(getMonitorObject(true,true));
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getMonitoredCategories", "RETURN");
			}
		}

		return result;
	}
	
	public Categories getAvailableCategories(String monitorType) {
		Categories result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableCategories", "ENTRY", monitorType);
		}

		try {
			// Needs no monitor: only the session and the upper-cased monitorType decide which
			// categories are listed.
			result = PerformanceMonitorManager.getInstance().getMonitorInstance(monitorType.toUpperCase(Locale.getDefault()), (WebIServerSession) super.getSessionInfo())
					.getAvailableCategories();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableCategories", "RETURN");
			}
		}

		return result;
	}

	public Document getDocument() throws WebBeanException {
		throw new UnsupportedOperationException("getDocument not supported by the PerformanceMonitorBean");
	}

	protected AbstractHandler getStateHandler() {
		return new StateHandler();
	}
	
	/**
	 * Both restore paths clear the cached monitor and ID before parsing. After a restore,
	 * monitorID stays null until getMonitorID derives it from the restored monitor.
	 */
	public boolean restoreState(SAXSupport parser, String uri, String namespace, String localName, Attributes atts) {
		clean();
		return super.restoreState(parser, uri, namespace, localName, atts);
	}
	
	public boolean restoreState(String stateXMLString) {
		clean();
		return super.restoreState(stateXMLString);
	}
	
	/**
	 * howMuchState 0 is refused, and any value other than 1 or 2 throws IllegalArgumentException.
	 * Values 1 and 2 write the same output apart from the hms attribute: bean(bt=pmb), then
	 * pmb(hms), then mxml holding the monitor's own state saved at level 1. The mxml element is
	 * left out when no monitor is cached.
	 */
	protected void saveXMLState(XMLStateSerializer xmlSerializer, int howMuchState) throws UnsupportedOperationException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "saveXMLState", "ENTRY", String.valueOf(howMuchState));
		}

		if (howMuchState == 0) {
			UnsupportedOperationException ue = new UnsupportedOperationException("Performance Monitor Bean does not support this method for howMuchState = " + howMuchState);
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ue);
			throw ue;
		}

		else if ((howMuchState == 1) || (howMuchState == 2)) {

			xmlSerializer.addChild("bean").addAttribute("bt", "pmb");
			
			xmlSerializer.addChild("pmb");
			xmlSerializer.addAttribute("hms", howMuchState);
			if (monitor != null) {
				xmlSerializer.addChild("mxml").addRawXML(monitor.saveState(1)).closeElements("mxml", true);
			}
			xmlSerializer.closeElements("bean", true);
		}

		else { // Unexpected value for howMuchState
			IllegalArgumentException ile = new IllegalArgumentException("Input parameter for howMuchState should be a value in EnumWebPersistableState.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveXMLState", "EXCEPTION", ile);
			throw ile;
		}
	}
	
	/**
	 * One method serves both directions: a non-null tokenizer means restore, and null means save.
	 * The stream is a version int 0 followed by the monitor's state, and reading back any other
	 * version throws UnsupportedOperationException. On save, a null string is written when no
	 * monitor is cached. On restore, a new monitor is always built and fed the next string, and
	 * monitorID is left untouched.
	 */
	protected void doFlatState(FlatStateSerializer flatSerializer, int howMuchState, FlatStateTokenizer flatStateTokenizer) {
		
		boolean restore = (flatStateTokenizer != null);
		final int flatStateVersion = 0;
		
		if (restore) {
			int version = flatStateTokenizer.nextInt();
			if (version != flatStateVersion) {
				throw new UnsupportedOperationException ("Only minimal flat state is supported");
			}
		}
		else {
			flatSerializer.addInt(flatStateVersion);
		}
		
		if (restore) {
			monitor = (WebPerformanceMonitor) getSessionInfo().getFactory().getObjectSource().getNewObject(20, 15104);
			monitor.restoreState(flatStateTokenizer.nextStr());
		}
		else {
			if (monitor == null) {
				flatSerializer.addStr(null);
			}
			else {
				flatSerializer.addObject(monitor);
			}
		}
	}

	
	////////////////////////////////////////////////////////////////////
	// Helper functions																		//
	////////////////////////////////////////////////////////////////////
	//
	private WebIServerSession getIServerSession() {
		return (WebIServerSession) this.getSessionInfo();
	}
	
	/**
	 * Looks up the node's monitor instance twice, once to start monitoring the cached monitor
	 * field and once to mark that instance active.
	 */
	private void startPerformanceMonitoring(String nodeName) {
		PerformanceMonitorManager.getInstance().getMonitorInstance(nodeName, getIServerSession()).startMonitoring(monitor);
		PerformanceMonitorManager.getInstance().getMonitorInstance(nodeName, getIServerSession()).setIsActive(true);
	}
	
	/**
	 * Uses getMonitorObject without create, so an unbound bean starts nothing yet still ends with
	 * XML status 3. A monitor with no categories is started on every server it lists. Otherwise
	 * every node of the cluster named by the session's server is started. Cluster lookup failures
	 * are only logged, while a failure fetching the monitor sets status 4 and rethrows.
	 */
	protected void doCollectData() throws WebBeanException {		
		try {
			WebPerformanceMonitor monitor = getMonitorObject(false, true);
			
			if (monitor != null) {
					// Server: no cluster
				if (monitor.getCategories() == null || monitor.getCategories().isEmpty()) {
					SimpleList servers = monitor.getServers();
					for (int i=0; i < servers.size(); i++) { 
						startPerformanceMonitoring((String) servers.item(i));
					}
				} else {			// Cluster
					try {
						
						WebCluster selectedCluster = getIServerSession().getFactory().getClusterAdmin().getCluster(getIServerSession().getServerName());
						if (selectedCluster != null) {
							int nodes = selectedCluster.size();	
							for (int i=0; i<nodes; i++) {
								startPerformanceMonitoring(selectedCluster.get(i).getNodeName());
							}
						}
						
					} catch (WebObjectsException e) {
						Log.logger.logp(Level.WARNING, CLASSNAME, "doCollectData", "Error encountered when starting performance monitoring on cluster servers", e);
					}
				} 
			} 
		} catch (WebObjectsException e) {
			setXMLStatus(4);
			throw new WebBeanException(e);
		}

		setXMLStatus(3);
	}
	
	
	////////////////////////////////////////////////////////////////////
	// SAX support																				//
	////////////////////////////////////////////////////////////////////
	//
	private class StateHandler extends AbstractHandler {
		/**
		 * Matches elements by both name and depth, mirroring saveXMLState. bean at depth 1 must
		 * carry type pmb, and pmb at depth 2 is checked for hms and resets the bean. mxml at depth
		 * 3 creates a fresh monitor, which takes over parsing of its own state.
		 */
		protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException {
			
			if ("bean".equals(localName) && depth == 1) {
				checkBeanType(attrs,"pmb");
			}
			else if ("pmb".equals(localName) && depth == 2) {
				checkHowMuchState(attrs);
				reset();
			}
			
			else if ("mxml".equals(localName) && depth == 3) {
				monitor = (WebPerformanceMonitor) getSessionInfo().getFactory().getObjectSource().getNewObject(20, 15104);
				monitor.restoreState(parser, uri, localName, name, attrs);
			}
		}
		
		
		protected void doEndElement(String uri, String localName, String name) throws SAXException	{
		}
	}


	/**
	 * Always returns the fixed performance monitor bean type 4096.
	 */
	public int getType() {
		int result = 0;
		
		// performance monitor bean type
		result = 4096;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(result));
		}
		
		return result;
	}

	/**
	 * Looks up the category, then the instance, then the property by name in the monitored
	 * categories; an IllegalArgumentException from any of these lookups counts as not monitored.
	 * Because getMonitoredCategories creates a monitor when none is cached, this check can bind an
	 * empty monitor, and a WebBeanException from it propagates to the caller.
	 */
	public boolean isMonitored(String monitorType, String category, String instance, String propertyName) throws WebBeanException {
		boolean result = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isMonitored", "ENTRY", new Object[] {monitorType, category, instance, propertyName});
		}
		
		try {
			Categories cats = getMonitoredCategories(monitorType);
			
			if (cats != null) {
				Category c = (Category) cats.getItemByName(category);
				if (c != null) {
					Instance i = (Instance) c.getItemByName(instance);
					if (i != null) {
						result = (i.getItemByName(propertyName) != null);
					}
				}
			}
		} catch (IllegalArgumentException iae) {
			result = false;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "isMonitored", "RETURN", String.valueOf(result));
			}
		}

		return result;
	}

}
