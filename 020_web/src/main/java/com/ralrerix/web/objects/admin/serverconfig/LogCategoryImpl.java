package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * This class holds data for one performance counter category. It holds the name
 * and list of counters
 */
class LogCategoryImpl implements LogCategory {

	private String name;
	private ArrayList counters;
	/**
	 * Keyed by counter name, so repeated changes to one counter keep a single entry.
	 */
	private HashMap changedCounters;
	PerformanceLoggingConfigurationImpl ownerConfiguration;

	/**
	 * constructor
	 */
	LogCategoryImpl(PerformanceLoggingConfigurationImpl ownerConfiguration,
			String name) {
		this.name = name;
		counters = new ArrayList();
		changedCounters = new HashMap();
		this.ownerConfiguration = ownerConfiguration;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#elements()
	 */
	public Enumeration elements() {
		return Collections.enumeration(counters);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#get(int)
	 */
	public LogCounter get(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl", "get",
					"ENTRY", String.valueOf(i));
		}
		LogCounter rc = (LogCounter) counters.get(i);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl", "get",
					"RETURN", rc);
		}
		return rc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#getItemByName(java.lang.String)
	 */
	public LogCounter getItemByName(String s) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
					"getItemByName", "ENTRY", s);
		}

		LogCounter rc = null;
		try {
			// The first counter with a matching name wins. A null name throws
			// NullPointerException, and a missing name throws IllegalArgumentException.
			for (int i = 0; i < counters.size(); i++) {
				rc = (LogCounter) counters.get(i);
				if (s.equals(rc.getName()))
					return rc;
			}

			IllegalArgumentException ex = new IllegalArgumentException(
					"Counter with name " + s + " not found");
			Log.logger.logp(Level.WARNING,
					"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
					"getItemByName", "EXCEPTION", ex);
			throw ex;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,
						"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
						"getItemByName", "RETURN", rc);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#size()
	 */
	public int size() {
		int rc = counters.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
							"size", "Property value", String.valueOf(rc));
		}
		return rc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogCategory#getName()
	 */
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
							"getName", "Property value", name);
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.utils.collections.Iterable#isEmpty()
	 */
	public boolean isEmpty() {
		boolean rc = counters.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.LogCategoryImpl",
							"isEmpty", "Property value", String.valueOf(rc));
		}
		return rc;
	}

	/**
	 * handler for XML that will be called when this is a categoryNode</cat>
	 * element.
	 * 
	 * @param support
	 */
	void handleCategoryXML(SAXSupport support) {
		new CategoryXMLHandler(support);
	}

	/*
	 * handler class that extends AbstractHandler and reads the performance
	 * counters of a category element
	 */
	private class CategoryXMLHandler extends AbstractHandler {

		/**
		 * Constructor
		 * 
		 * @param support
		 *            SAX support
		 */
		CategoryXMLHandler(SAXSupport support) {
			super(support);
			// Clearing here makes a re-parse replace the counter list instead of appending to it.
			// changedCounters is not cleared.
			counters.clear();
		}

		/**
		 * parse data from SAX events. Called once for each element encountered
		 * in the XML.
		 */
		@Override
		protected void doStartElement(String namespaceURI, String sName,
				String qName, AttributesXt attrs)
				throws org.xml.sax.SAXException {
			// Only performance_counter elements at depth 1 become counters, one per element, in
			// document order.
			if (depth == 1 && sName.equals("performance_counter")) {
				LogCounterImpl lci = new LogCounterImpl(
						LogCategoryImpl.this, attrs);
				counters.add(lci);
			}
		}

		/**
		 * parse data from SAX events. Called once for each element encountered
		 * in the XML.
		 */
		protected void doEndElement(String namespaceURI, String sName,
				String qName) throws org.xml.sax.SAXException {
			//do nothing.  Everything is handled in the startElement
		}

	}

	/**
	 * adds LogCounter to changed list. Used to build delta xml for changes in
	 * log counters. If this is the first counter being changed for this category,
	 * adds this to the changed list of categories to facilitate build XML
	 * @param counter log counter that has changed 
	 */
	void addToChangedList(LogCounterImpl counter) {
		// put overwrites any entry with the same name, so a second counter with an equal name
		// replaces the first.
		changedCounters.put(counter.getName(), counter);

		// The check keeps this category from being registered twice with the owner configuration.
		if (!ownerConfiguration.existsInChangedList(this)) {
			ownerConfiguration.addToChangedList(this);
		}

	}

	/**
	 * removes counter from changed list. Used to build delta xml for changes in
	 * log categories. If this is the last counter being removed from for this category,
	 * removes this category from the changed list of categories to facilitate build XML
	 * @param counter log counter to be removed from list of changes 
	 * 
	 */
	void removeFromChangedList(LogCounterImpl counter)
	{
		changedCounters.remove(counter.getName());
		
		// The category leaves the owner's changed list only when its last changed counter is
		// removed.
		if (changedCounters.isEmpty() && ownerConfiguration.existsInChangedList(this))
			ownerConfiguration.removeFromChangedList(this);
	}
	/**
	 * used to build delta xml for changes in
	 * log categories.  Checks to see if a counter exists in the changed list
	 * @param counter log counter object
	 * @return true if counter already exists in changed list
	 * 
	 */
	boolean existsInChangedList(LogCounterImpl counter) {
		return changedCounters.containsKey(counter.getName());
	}

	
	void buildDeltaXML(XMLBuilder builder)
	{
		// Without changes no cat element is written at all.
		if (changedCounters.isEmpty()) return;
		
		builder.addChild("cat").addAttribute("n",name);
		
		// HashMap iteration order is unspecified, so counters may appear in a different order than
		// in the counters list.
		Collection changedCollection=changedCounters.values();
		
		Iterator it=changedCollection.iterator();
		

		while (it.hasNext()){
			LogCounterImpl counter=(LogCounterImpl)it.next();
			counter.buildDeltaXML(builder);
		}

		builder.closeElements("cat", true);
	}
	
	void resetChangesRecords() {
		// Only the counter map is cleared; the owner's changed list of categories is left as it
		// is.
		changedCounters.clear();
	}
	@Override
	public String toString()
	{
		return "name="+name;
	}
}
