/*
 * Keeps an ordered list of schedule objects and acts on them as a group. The list is filled either
 * by add and addCopy or by populateUsingSchedulesXML, whose nested SAX handler creates a schedule
 * for each scd element and appends it if it has a trigger. sort reorders the list in place using
 * the field chosen by setSortField and the direction from setSortAscending, so both should be set
 * before calling it. save runs each schedule's own save, while delete sends one combined
 * unschedule request to the schedule server. An ID-keyed object cache is emptied after every
 * parse.
 */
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

//Class to hold a collection of WebSchedule objects
class WebSchedulesImpl implements WebSchedules {

	/**
	 * This is a raw list; elements are cast to WebSchedule or WebScheduleImpl when read, so
	 * anything else stored here fails with ClassCastException.
	 */
	private ArrayList scheduleList = new ArrayList();
	/**
	 * Flag 1 matches no case in sort(), so by default sorting leaves the order unchanged.
	 */
	private int sortFlag = 1;
	WebObjectsFactory factory = null;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebSchedulesImpl"; //$NON-NLS-1$

	private WebSchedulesLoader wsLoader;
	private HashMap oCache;		// for saving WebObjectInfo of each schedule, for a larger scope

	// Sort direction
	private boolean isAscending = false;


	// Default constructor
	WebSchedulesImpl(WebObjectsFactory factory)
	{
		this.factory = factory;
		this.wsLoader = null;
		this.oCache = new HashMap();
	}


	// Return an object by index
    public WebSchedule get(int index) throws IndexOutOfBoundsException {

    	// An index outside 0..size()-1 makes ArrayList throw IndexOutOfBoundsException; the
    	// finally block still logs the exit, with a null result.
    	WebSchedule result = null;

        try {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.entering(CLASSNAME, "get", new Object[]{String.valueOf(index)});
    		}

    		result = (WebSchedule)scheduleList.get(index);
    		return result;
    	}
    	finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASSNAME, "get", result);
    		}
    	}

    }


	// Remove the schedule object referenced by the index
    public void remove(int index) throws IndexOutOfBoundsException {

        try {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.entering(CLASSNAME, "remove", new Object[]{String.valueOf(index)});
    		}

    		// Later entries shift down by one, so indexes taken before a removal no longer match.
    		scheduleList.remove(index);
    	}
    	finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.logp(Level.FINE, CLASSNAME, "remove", "RETURN");
    		}
    	}

    }


	// Clear the list of schedules
    public void clear() {

        try {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.entering(CLASSNAME, "clear");
    		}

    		scheduleList.clear();
    	}
    	finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASSNAME, "clear");
    		}
    	}

	}


    // Check whether there are zero schedules
	public boolean isEmpty() {

		boolean result =  scheduleList.isEmpty();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(result)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;

	}


	// Return the size of the list
	public int size() {

		int result = scheduleList.size();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(result)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;

	}


	// Get the sort flag
	public int getSortField() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSortField", "Property value", String.valueOf(sortFlag)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sortFlag;

	}


	// Set the sort flag
	public void setSortField(int sortField) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "setSortField", "Property value", String.valueOf(sortField)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sortFlag = sortField;

	}


	// Get the sort direction
	public boolean isSortAscending(){ return isAscending;}


	// Set the sort direction
	public void setSortAscending(boolean bAsc){ isAscending = bAsc; }


	// Sort the list of Schedule objects on the basis of the sort flag
	public void sort() throws ClassCastException {

        try {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.entering(CLASSNAME, "sort");
    		}

    		// Collections.sort is stable, so schedules that compare equal keep their previous
    		// relative order. Flags other than 2, 3 and 4 do nothing.
    		switch (sortFlag) {

				// sort by trigger name
				case 2:
					Collections.sort(scheduleList, new Comparator() {

						public int compare(Object o1, Object o2) throws ClassCastException {

						    WebScheduleTrigger t1 = null;
						    WebScheduleTrigger t2 = null;

					        t1 = ((WebSchedule)o1).getTrigger();
					        t2 = ((WebSchedule)o2).getTrigger();

					        // A schedule without a trigger compares lower than one with a trigger,
					        // so it comes first when ascending and last when descending. Names
					        // compare case-insensitively, with the operands swapped for
					        // descending.
					        if (t1 != null && t2 != null)
					        	return (isAscending?t1.getName().compareToIgnoreCase(t2.getName()):t2.getName().compareToIgnoreCase(t1.getName()));
					        else if (t1 != null)
					        	return (isAscending?1:-1);
					        else if (t2 != null)
					        	return (isAscending?-1:1);
					        else
					        	return 0;
						}

				    });
					break;

				// sort by target object name
				case 3:
					Collections.sort(scheduleList, new Comparator() {

						public int compare(Object o1, Object o2) throws ClassCastException {

						    WebObjectInfo targetInfo1 = null;
						    WebObjectInfo targetInfo2 = null;
						    int type1;
						    int type2;

						    type1 = ((WebSchedule)o1).getRequest().getStatement().getStatementType();
						    type2 = ((WebSchedule)o2).getRequest().getStatement().getStatementType();

				        	// Only statement types 1 and 2 are cast to a content statement and
				        	// give a target. Any other type counts as having no target, which
				        	// orders the same way a missing trigger does in case 2.
				        	if (type1 == 1 || type1 == 2)
				        		targetInfo1 = ((WebContentStatement)((WebSchedule)o1).getRequest().getStatement()).getTarget();

				        	if (type2 == 1 || type2 == 2)
				        		targetInfo2 = ((WebContentStatement)((WebSchedule)o2).getRequest().getStatement()).getTarget();

					        if (targetInfo1 != null && targetInfo2 != null)
					        	return (isAscending?targetInfo1.getName().compareToIgnoreCase(targetInfo2.getName()):targetInfo2.getName().compareToIgnoreCase(targetInfo1.getName()));
					        else if (targetInfo1 != null)
					        	return (isAscending?1:-1);
					        else if (targetInfo2 != null)
					        	return (isAscending?-1:1);
					        else
					        	return 0;

						}
					});
					break;

				// sort by length of the prompt answer
				case 4:
					Collections.sort(scheduleList, new Comparator() {

						public int compare(Object o1, Object o2) throws ClassCastException {

						    int result1 = 0;
						    int result2 = 0;
						    int type1;
						    int type2;

						    type1 = ((WebSchedule)o1).getRequest().getStatement().getStatementType();
						    type2 = ((WebSchedule)o2).getRequest().getStatement().getStatementType();

				        	// The key is the prompt answer's length, with a null answer or another
				        	// statement type counting as 0. For lengths 3 and 7 in ascending
				        	// order, 3 < 7 returns -1, so the shorter answer sorts first;
				        	// descending reverses this.
				        	if (type1 == 1 || type1 == 2) {
				        		String promptAnswer = ((WebContentStatementImpl)((WebSchedule)o1).getRequest().getStatement()).getPromptAnswer();
				        		if (promptAnswer != null)
				        			result1 = promptAnswer.length();
				        	}

				        	if (type2 == 1 || type2 == 2) {
				        		String promptAnswer = ((WebContentStatementImpl)((WebSchedule)o2).getRequest().getStatement()).getPromptAnswer();
				        		if (promptAnswer != null)
				        			result2 = promptAnswer.length();
				        	}

				        	if (result1 > result2)
				        		return (isAscending?1:-1);
				        	else if (result1 < result2)
				        		return (isAscending?-1:1);
				        	else
				        		return 0;

						}
					});
					break;

				default:
					break;

    		}
    	}
    	finally {
    		if (Log.logger.isLoggable(Level.FINE)) {
    			Log.logger.exiting(CLASSNAME, "sort");
    		}
    	}

	}


	// Return an enumeration of Schedule objects
    public Enumeration elements() {
		// The enumeration walks the live list through its iterator, so adding or removing while
		// enumerating fails with ConcurrentModificationException.
		return Collections.enumeration(scheduleList);
    }


	// Helper function that loads schedules in a list based on the xml passed
	void populateUsingSchedulesXML(String schXML, boolean withDetails) throws WebObjectsException {

		try {
			// The loader is created on the first call and then reused, so withDetails from later
			// calls is not applied. Parsed schedules are appended; existing entries are not
			// cleared.
			if (this.wsLoader == null)
				this.wsLoader = new WebSchedulesLoader(withDetails);

			WebUtils.parseXML(schXML, this.wsLoader);
		} catch (SAXException e) {
			// A SAXException may wrap the real failure. A wrapped WebObjectsException is rethrown
			// as it is, and anything else becomes a WebObjectsException carrying the stack trace.
			Exception e2 = e.getException() != null? e.getException(): e;
			if (e2 instanceof WebObjectsException) {
				throw (WebObjectsException) e2;
			} else {
				throw new WebObjectsException(LoggerHelper.getStackTrace(e));
			}
		} catch (Exception e2) {
			throw new WebObjectsException(e2.getMessage());
		} finally {
			// This runs on success and on failure, so no cached object survives past one parse.
			oCache.clear();		//Clear the cache as no longer required
		}

	}


	// Add a Schedule object to the list
	public WebSchedule add(WebSchedule webSchedule) throws IllegalArgumentException {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", webSchedule);

        try {
        	// A null schedule is logged at WARNING and rejected; the same schedule may still be
        	// added more than once.
        	if (webSchedule == null) {
        		IllegalArgumentException e = new IllegalArgumentException("The Schedule object cannot be null"); //$NON-NLS-1$
	            Log.logger.logp(Level.WARNING, CLASSNAME, "add", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
        		throw e;
        	}

        	scheduleList.add(webSchedule);
        	return webSchedule;
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "add", "RETURN", webSchedule); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }


	// Add a new Schedule object to the list copying the schedule object passed
	public WebSchedule addCopy(WebSchedule webSchedule) throws IllegalArgumentException {

		WebScheduleImpl newWebSchedule = null;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "addCopy", "ENTRY", webSchedule); //$NON-NLS-1$ //$NON-NLS-2$

        try {

            if (webSchedule == null) {
        		IllegalArgumentException e = new IllegalArgumentException("The Schedule object passed cannot be null"); //$NON-NLS-1$
	            Log.logger.logp(Level.WARNING, CLASSNAME, "addCopy", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
        		throw e;
        	}

//			create a new schedule object
			newWebSchedule = new WebScheduleImpl(this.factory, ((WebScheduleImpl)webSchedule).hasDetails(), false, this);

//			nothing should be disturbed in existing Schedule object
			((WebScheduleImpl)webSchedule).copy(newWebSchedule);
			// Only the new copy enters the list, and the returned object is that copy, not the
			// argument.
			scheduleList.add(newWebSchedule);

        	return newWebSchedule;
		}
		finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "addCopy", "RETURN", newWebSchedule); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}


	// Save schedule object which are in an added or changed state
	public void save() throws WebObjectsException {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
    		WebScheduleImpl subscribedSchedule = null;

    		// Each schedule saves itself in list order; an exception from one stops the loop and
    		// leaves later schedules unsaved.
    		for (int index=0; index<size(); index++) {
    			subscribedSchedule = (WebScheduleImpl)scheduleList.get(index);
    			subscribedSchedule.save();
    		}
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }


	// Delete the schedule objects
	public void delete() throws WebObjectsException {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "delete", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
    		// An empty list returns before any XML is built or any server call is made.
    		if (this.size() < 1) {
				return;
			}

			XMLBuilder xmlBuilder=new XMLBuilder();

			// All schedules go into one scds element, so the server receives a single Unschedule
			// call; null entries are skipped.
			xmlBuilder.addChild("scds");

			for (int index=0; index<this.size(); index++) {
				WebScheduleImpl subscribedSchedule = (WebScheduleImpl)scheduleList.get(index);
				if (subscribedSchedule != null) {
					subscribedSchedule.buildUnscheduleXML(xmlBuilder);
				}
			}
			xmlBuilder.closeAll();

			String scheduleSubsInfoXML = xmlBuilder.getBuffer().toString();

			IDSSXMLScheduleServer scheduleServer = WebUtils.getScheduleServer();
			try {

				// The session ID comes from the factory's server session, and an
				// MSTRWebAPIException is wrapped in WebObjectsException. The list itself is not
				// emptied after unscheduling.
				if(scheduleSubsInfoXML != null && scheduleSubsInfoXML.length() > 0){
					scheduleServer.Unschedule(this.factory.getIServerSession().getSessionID(), scheduleSubsInfoXML);
				}

		    } catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
		    }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "delete", "RETURN"); //$NON-NLS-1$ //$NON-NLS-2$
        }

	}


	// Return the sort flag as a string
	public String toString() {

		// Only the sort flag is shown, e.g. "3" after setSortField(3).
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(sortFlag);
		return strBuf.toString();

	}


	// Methods related to caching object objects - HashMap

	// Add object to the cache
	void addToObjectCache(WebObjectInfo object) {

		// Null or not-yet-populated objects are skipped; an object whose ID is already cached
		// replaces the earlier entry.
		if (object != null && object.isPopulated())
			this.oCache.put(object.getID(), object);

	}


	// Check if an object exists in the cache
	boolean containsInObjectCache(String ID) {

		return this.oCache.containsKey(ID);

	}


	// Get an object from the cache
	WebObjectInfo getFromObjectCache(String ID) {

		return (WebObjectInfo) this.oCache.get(ID);

	}


	// Clear the cache
	void clearObjectCache() {

		this.oCache.clear();

	}


	// XMLLoader class - Populate the list of schedule objects
	private class WebSchedulesLoader extends AbstractHandler {

		boolean detail = false;
		WebScheduleImpl schedule = null;

		WebSchedulesLoader(boolean withDetails) {

			this.detail = withDetails;

		}

		protected void doStartElement(String Namespace, String lName, String qName, AttributesXt attrs) throws Exception {

			// Each scd start element creates a fresh schedule and calls its doStart with this
			// handler's parser and the element's attributes.
			if (lName.equals("scd")) {
				this.schedule = new WebScheduleImpl(factory, detail, true, WebSchedulesImpl.this);
				schedule.doStart(this.parser, lName, attrs);
			}

		}

		protected void doEndElement(String Namespace, String lName, String qName) throws SAXException {

			// A schedule is kept only if it has a trigger by the time its scd element ends; one
			// without a trigger is dropped.
			if (lName.equals("scd") && this.schedule != null && this.schedule.getTrigger() != null)
				scheduleList.add(this.schedule);

		}

	}

	public void save(String scheduleId, String schedString) throws WebObjectsException {
	}


}
