/*
 * Bundles several events into one event with ID 1024001. Each inner event is flat-serialized as
 * its ID, its source path and its argument name/value pairs that have a value. The per-event
 * strings are then serialized together into a single value. getArguments stores that value as
 * argument 1024001, and getArgumentValue builds it fresh for that number.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class wraps all original events into a GenericMultipleEvents.
 *
 */
public class GenericMultipleEvents extends GenericWebEvent implements WebEvents {
	
	/**
	 * Inner events in insertion order; getEvents returns this live list, not a copy.
	 */
	ArrayList events;
	
	public GenericMultipleEvents() {
		//init event id
		setID(1024001);
		events = new ArrayList();
	}
	
	public void addEvent(WebEvent evt) {
		events.add(evt);
	}
	
	public List getEvents() {
		return events;
	}
	
	public WebEvent get(int index) {
		return (WebEvent) events.get(index);
	}
	
	public WebEvent remove(int index) {
		return (WebEvent)events.remove(index);
	}
	
	public void clear() {
		events.clear();
	}
	
	/**
	 * The clone starts with an empty list instead of sharing or copying the inner events.
	 */
	public Object clone() {
		GenericMultipleEvents ret = (GenericMultipleEvents) super.clone();
		ret.events = new ArrayList();
		return ret;
	}
	
	/**
	 * Prefers the event's explicit source path; otherwise uses the source's path, a dot and the
	 * event ID, so path "a.b" with ID 5 gives "a.b.5". With neither, it returns an empty string.
	 */
	private String getSourcePath(WebEvent evt) {
		String path = "";
		if(evt.getSourcePath() != null) {
			path = evt.getSourcePath();
		} else if(evt.getSource() != null) {
			path = evt.getSource().getPath() + "." + evt.getID();  			
		}
		return path;
	}

	
	/**
	 * Returns an empty string when there are no events; otherwise one outer serialization of all
	 * the per-event strings.
	 */
	private String getMultipleEventsArgValue() {
		String argValue = "";
	
		Iterator it = getEvents().iterator();
		ArrayList evtList = new ArrayList();
		while(it.hasNext()) {
			FlatStateSerializer evtSerializer = new FlatStateSerializer();
			WebEvent evt = (WebEvent) it.next();
			
			//Get the event id
			evtSerializer.addStr(String.valueOf(evt.getID()));
			
			//Get the event path
			evtSerializer.addStr(getSourcePath(evt));
			
			//Get all event arguments
			addEventArguments(evtSerializer, evt);

			evtList.add(evtSerializer.getState());
		}
		
		if(evtList.size() > 0) {
			FlatStateSerializer ser = new FlatStateSerializer();
			ser.addValues(evtList);
				
			argValue = (String)ser.getState();
		}
		
		return argValue;
	}
	
	/**
	 * @param ser
	 * @param evt
	 * Get All event arguments
	 */
	private void addEventArguments(FlatStateSerializer ser, WebEvent evt) {
		// An argument with a null value is skipped entirely, name included, so names and values
		// stay paired.
		for (Enumeration enum1 = evt.getArguments(); enum1.hasMoreElements();) {
			WebEvent.Argument arg = (WebEvent.Argument) enum1.nextElement();
			String name = arg.getName();
			String val = arg.getValue();
			if (val != null) {
				ser.addStr(name);
				ser.addStr(val);
			}
		}

	}
	
	/**
	 * Each call rebuilds the packed value and sets it again, and only when it is non-empty.
	 */
	public Enumeration getArguments() {
		//If there are events, add multiple events argument
		if(getEvents().size() > 0) {
			String argValue = getMultipleEventsArgValue();
			
			if(!StringUtils.isEmpty(argValue)) {
				this.setArgumentValue(1024001, argValue);
			}
		}
		
		return super.getArguments();
	}

	/**
	 * For number 1024001 with events present, typeHint is ignored and the value is rebuilt rather
	 * than read from the stored arguments.
	 */
	public String getArgumentValue(int num, int typeHint) {
		//if this is a multiple event, get value
		if(getEvents().size() > 0 
		   && num == 1024001) {
			return getMultipleEventsArgValue();
		} else {
			return super.getArgumentValue(num, typeHint);
		}
	}

}
