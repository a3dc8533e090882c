package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IDSSXMLScheduleServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Ordered, in-memory collection of schedules. Entries are filled either by add/addCopy or by
 * parsing a schedules XML response, and save/delete push every entry to the server in list order.
 * The class is not synchronized; callers sharing one instance across threads must guard it
 * themselves.
 */
class WebSchedulesImpl implements WebSchedules {

	/**
	 * An arraylist to keep list of all schedule objects. A call to the save method
	 * saves each schedule in this list.
	 */
	private ArrayList scheduleList = new ArrayList();

	/**
	 * If sortFlag is set to 2, then collection will be sorted
	 * based upon the trigger name per schedule object.
	 * <p>
	 * If sortFlag is set to 3, then collection will be sorted
	 * based upon the name of the object attached to the schedule.
	 * <p>
	 * If sortFlag is set to 4, then collection will be sorted
	 * based upon the length of the prompt answer per schedule object.
	 * <p>
	 * Any other value (default 1) leaves the order unchanged.
	 */
	private int sortFlag = 1;

	/**
	 * 	Factory for creating web objects
	 */
	WebObjectsFactory factory;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebSchedulesImpl";

    //This cache tracks all the object(report or document) details during the loading of schedules
    //in order to reduce the number of calls to IServer.
    private HashMap<String, WebObjectInfo> oCache;
    //loader used when parsing schedules from XML Response. This is cached against WebSchedules such that it need not be created 
    //over and over again during each population call and thereby reduce object creation
    private WebSchedulesLoader wsLoader;

    /**
	 * maintain status for ascending and descending sort order
	 */
	private boolean isAscending = false;


	/**
	 * WebSchedules implementor
	 * @param fact
	 */
	WebSchedulesImpl(WebObjectsFactory fact) {
		// The loader is created lazily on the first populate call and then reused, so the details
		// flag it was built with sticks for later populate calls on this instance.
		factory = fact;
		wsLoader = null;
		// Holds object infos only while a populate call is running; populateUsingSchedulesXML
		// empties it in its finally block.
		this.oCache =  new HashMap<String, WebObjectInfo>();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSchedules#get(int)
	 */
	public WebSchedule get(int index) throws IndexOutOfBoundsException {
		WebSchedule result = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "get", new Object[] {String.valueOf(index)});
			}

			// Throws IndexOutOfBoundsException for index < 0 or >= size(); the finally block still
			// logs the exit, with a null result.
			result = (WebSchedule) scheduleList.get(index);
			return result;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "get", result);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSchedules#remove(int)
	 */
	public void remove(int index) throws IndexOutOfBoundsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "remove", new Object[] {String.valueOf(index)});
			}
			// Shifts later entries down by one, so indexes taken before this call no longer point
			// at the same schedules.
			scheduleList.remove(index);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSchedules#clear()
	 */
	public void clear() {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "clear");
			}
			scheduleList.clear();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "clear");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSchedules#isEmpty()
	 */
	public boolean isEmpty() {
		boolean returnVal = scheduleList.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty" , "Property value", String.valueOf(returnVal));
		}
		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebSchedules#size()
	 */
	public int size() {
		int size = scheduleList.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size" , "Property value", String.valueOf(size));
		}
		return size;
	}

	/* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSchedules#getSortField()
     */
    public int getSortField() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "getSortField" , "Property value", String.valueOf(sortFlag));
    	}
        return sortFlag;

    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSchedules#setSortField(int)
     */
    public void setSortField(int sortField) {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "setSortField" , "Property value", String.valueOf(sortField));
    	}
        sortFlag = sortField;
    }

    /**
	 * @return the isAscending
	 */
	public boolean isSortAscending() {
		return isAscending;
	}

	/**
	 * @param isAscending true for ascending order, false for descending order
	 */
	public void setSortAscending(boolean isAscending) {
		this.isAscending = isAscending;
	}

	/* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSchedules#sort()
     */
    public void sort() throws ClassCastException {
    	try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "sort");
			}
			switch (sortFlag) {
			case 2:
				// Schedules without a trigger sort after those with one when ascending and before
				// them when descending. Two trigger-less schedules compare equal, and since the
				// sort is stable they keep their relative order.
				Collections.sort(scheduleList, new Comparator() {
					public int compare(Object o1, Object o2) throws ClassCastException {
						WebScheduleTrigger w1 = null;
						WebScheduleTrigger w2 = null;

						w1 = ((WebSchedule) o1).getTrigger();
						w2 = ((WebSchedule) o2).getTrigger();


						if (w1 != null && w2 != null){
							// Both names are assumed non-null; a trigger with a null name throws
							// NullPointerException out of sort().
							return isAscending?
									w1.getName().compareToIgnoreCase(w2.getName()):
										w2.getName().compareToIgnoreCase(w1.getName());
						} else if (w1 != null) {
							return isAscending? 1 : -1;
						} else if (w2 != null) {
							return isAscending? -1 : 1;
						} else {
							return 0;
						}

					}
				});
				break;
			case 3:
				// Only statement types 1 and 2 yield a target; any other statement counts as
				// having no object and is ordered like a missing trigger in case 2.
				Collections.sort(scheduleList, new Comparator() {
					public int compare(Object o1, Object o2) throws ClassCastException {
						WebObjectInfo i1 = null;
						WebObjectInfo i2 = null;
						int stmtType1 = ((WebSchedule) o1).getRequest().getStatement().getStatementType();
						int stmtType2 = ((WebSchedule) o2).getRequest().getStatement().getStatementType();

						// statement types 1 and 2 are content statements that carry a target object
						if ((stmtType1 == 1) || (stmtType1 == 2)){
							i1 = ((WebContentStatement)((WebSchedule) o1).getRequest().getStatement()).getTarget();
						}
						if ((stmtType2 == 1) || (stmtType2 == 2)){
							i2 = ((WebContentStatement)((WebSchedule) o2).getRequest().getStatement()).getTarget();
						}

						if (i1 != null && i2 != null){
							return isAscending?
									i1.getName().compareToIgnoreCase(i2.getName()):
										i2.getName().compareToIgnoreCase(i1.getName());
						} else if (i1 != null) {
							return isAscending? 1 : -1;
						} else if (i2 != null) {
							return isAscending? -1: 1;
						} else {
							return 0;
						}

					}
				});
				break;
			case 4:
				// A missing prompt answer, or a statement type other than 1 or 2, counts as length
				// 0. For example, lengths 5 and 0 put the 5 first when descending.
				Collections.sort(scheduleList, new Comparator() {
					public int compare(Object o1, Object o2) throws ClassCastException {
						String p1 = null;
						String p2 = null;
						int ptLength1 = 0;
						int ptLength2 = 0;

						int stmtType1 = ((WebSchedule) o1).getRequest().getStatement().getStatementType();
						int stmtType2 = ((WebSchedule) o2).getRequest().getStatement().getStatementType();

						if ((stmtType1 == 1) || (stmtType1 == 2)){
							// Assumes every type 1 or 2 statement is a WebContentStatementImpl;
							// any other implementation throws ClassCastException.
							p1 = ((WebContentStatementImpl)((WebContentStatement)((WebSchedule) o1).getRequest().getStatement())).getPromptAnswer();
							if (p1 != null)
								ptLength1 = p1.length();
						}
						if ((stmtType2 == 1) || (stmtType2 == 2)){
							p2 = ((WebContentStatementImpl)((WebContentStatement)((WebSchedule) o2).getRequest().getStatement())).getPromptAnswer();
							if (p2 != null)
								ptLength2 = p2.length();
						}

						if (ptLength1 > ptLength2) {
							return isAscending? 1 : -1;
						} else if (ptLength1 < ptLength2) {
							return isAscending? -1 : 1;
						} else {
							return 0;
						}

					}
				});

				break;
			// Values other than 2, 3 or 4 (including the default 1) leave the list as it is.
			default:
				break;
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "sort");
			}
		} 
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebSchedules#elements()
     */
    public Enumeration elements() {
    	// The enumeration reads the live list, so modifying the collection while enumerating can
    	// make it fail.
    	return Collections.enumeration(this.scheduleList);
    }

	/**
	 * Populate schedules from an XML (Collection of Schedules from IServer getCollectionXML)
	 * @param schedulesXML
	 * @param details
	 * @throws WebObjectsException
	 */
	void populateUsingSchedulesXML (String schedulesXML, boolean details) throws WebObjectsException {
		
		try {
			// The details argument is ignored once the loader exists.
			if(wsLoader == null) {
				wsLoader = new WebSchedulesLoader(details);
			}
			WebUtils.parseXML(schedulesXML, wsLoader);
			
		} catch (SAXException se) {
			// A SAXException may wrap the real cause; an inner WebObjectsException is rethrown
			// unchanged so callers see its original type.
			Exception inner = se.getException() != null ? se.getException() : se;
			if (inner instanceof WebObjectsException) {
				throw (WebObjectsException) inner;
			}
			else {
				throw new WebObjectsException(LoggerHelper.getStackTrace(se));
			}
		} catch (Exception e) {
			// Other exceptions keep only their message, so the stack trace is lost.
			throw new WebObjectsException (e.getMessage());
		}finally{
			// Runs on both success and failure so cached object infos never carry over into a
			// later load.
			clearObjectCache();
		}
	}


	/**
	 * Add the reference of WebSchedule object passed in the function to list of schedules
	 * @param sch
	 */
	public WebSchedule add(WebSchedule sch) throws IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "add" , "ENTRY", sch);
		}

		try {

			if (sch == null) {
				IllegalArgumentException ex = new IllegalArgumentException ("The Schedule object cannot be null");
				Log.logger.logp(Level.WARNING, CLASSNAME, "add" , "EXCEPTION", ex);
				throw ex;
			}

			// The same instance is stored, not a copy, and duplicates are allowed, so later
			// changes to sch show up in this collection.
			scheduleList.add(sch);
			return sch;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "add", "RETURN", sch);
			}
		}

	}

	/**
	 * Stores a new WebScheduleImpl owned by this collection and copies sch into it. Throws
	 * ClassCastException if sch is another WebSchedule implementation.
	 */
	public WebSchedule addCopy(WebSchedule sch) throws IllegalArgumentException {
		WebScheduleImpl result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "addCopy" , "ENTRY", sch);
		}

		try {

			if (sch == null) {
				IllegalArgumentException ex = new IllegalArgumentException ("The Schedule object passed cannot be null");
				Log.logger.logp(Level.WARNING, CLASSNAME, "addCopy" , "EXCEPTION", ex);
				throw ex;
			}

			/**
			 * Create a new WebScheduleImpl object and copy the details from
			 * the passed object over to this object
			 */
			result = new WebScheduleImpl(factory, ((WebScheduleImpl) sch).hasDetails(), false, this);
			((WebScheduleImpl) sch).copy(result);
			/**
			 * Add object to this list
			 */
			scheduleList.add(result);
			return result;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "addCopy", "RETURN", result);
			}
		}
	}

	/**
	 * Write back object client schedules collection to iServer
	 */
	public void save() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "save" , "ENTRY");
		}

		try {
			WebScheduleImpl scheduleObj;
			/**
			 * Iterate through the arraylist and save/update back objects of type WebScheduleImpl
			 */
			for (int i = 0; i < size(); i++) {

				// Saves run one at a time; if one save throws, the schedules before it are already
				// saved and the rest are skipped.
				scheduleObj = (WebScheduleImpl) scheduleList.get(i);
				scheduleObj.save();

			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN");
			}
		}

	}
	

	/**
	 * Unschedule all schedules of this collection on iServer
	 */
	public void delete() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "delete" , "ENTRY");
		}

		try {
			// An empty collection makes no server call at all.
			if (this.size() < 1){
				return;
			}
			
			String schXML = null;
			WebScheduleImpl scheduleObj;
			XMLBuilder schedules = new XMLBuilder();

			/**
			 * Iterate through the arraylist and add the unschedule XML of each WebScheduleImpl
			 */
			schedules.addChild("scds");
			for (int i = 0; i < size(); i++) {
				scheduleObj = (WebScheduleImpl)scheduleList.get(i);
				// Null entries are skipped; the loop does not remove any entries.
				if(scheduleObj != null) {
					scheduleObj.buildUnscheduleXML(schedules);
				}
			}
			schedules.closeAll();
		        //getting the xml out of the document and sending it to iServer
			schXML = schedules.getBuffer().toString();
			IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
			try {
				// A single Unschedule call covers every schedule, all wrapped under one scds
				// element. The local list is left unchanged afterwards.
				if (schXML != null && schXML.length() >0)
					scheduleServer.Unschedule(factory.getIServerSession().getSessionID(), schXML);
			} catch (MSTRWebAPIException ex) {
				throw new WebObjectsException(ex);
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "delete", "RETURN");
			}
		}

	}

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString() {
        StringBuffer returnVal = new StringBuffer();

        returnVal.append(this.sortFlag);

        return returnVal.toString();

    }

    /**
     * Add given WebObjectInfo to the cache
     * @param object
     */
    void addToObjectCache(WebObjectInfo object)  {
    	// Only populated infos are cached, keyed by ID; an info with the same ID replaces the
    	// earlier one.
    	if(object != null && object.isPopulated()) {
    		oCache.put(object.getID(), object);			
    	}    	
    }

    /**
     * Check in cache if the given id exists
     * @param id
     * @return
     */
    boolean containsInObjectCache(String id) {
    	return oCache.containsKey(id);
    }
    
    /**
     * Get the given WebObjectInfo from the cache, or null if it is not cached
     * @param id
     * @return
     */
    WebObjectInfo getFromObjectCache(String id) {    	
    	return (WebObjectInfo)oCache.get(id);
    }

    /**
     * This is used after loading schedules to clear out the WebObjectInfo created during loading
     */
    void clearObjectCache() {
    	oCache.clear();
    }
    
    /**
     * Simple handler to parse schedules XML Response and create schedules
     * 
     */
	private class WebSchedulesLoader extends AbstractHandler {
		
		// settings
		boolean detail = false;
		WebScheduleImpl schedule = null;
		
		WebSchedulesLoader(boolean detail) {
			this.detail = detail;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {
			// Each scd start creates a new schedule, which reads its own attributes and child
			// elements through the shared parser.
			if(localName.equals("scd")) {
				schedule = new WebScheduleImpl(factory, detail, true, WebSchedulesImpl.this);
				schedule.doStart(parser, localName, attributes);
			}
		}
		
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			// A schedule is kept only if its trigger was populated by the time its element closes.
			if (localName.equals("scd") && schedule != null) {
				if(schedule.getTrigger() != null) {
					//schedules whose trigger is not populated are ignored
					scheduleList.add(schedule);
				}
			}
		}
		
	}

}
