/*
 * Represents one eventInfo configuration node whose key attribute is eventID and whose children
 * are a list of argument elements.
 */
package com.ralrerix.web.app.tasks.config;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.config.AbstractConfigurationElementList;

public class EventInfo extends AbstractConfigurationElementList {
	public static final String NODE_EVENTINFO = "eventInfo";

	private static final String ATT_EVENT_ID = "eventID";

	public EventInfo() {
		setNodeName(NODE_EVENTINFO);
		registerElementInList(ArgumentInfo.NODE_ARGUMENT, ArgumentInfo.class);
	}

	public EventInfo(String eventID) {
		this();
		setStrAttribute(ATT_EVENT_ID, eventID);
	}

	public String getEventID() {
		return getStrAttribute(ATT_EVENT_ID);
	}

	public void setEventID(String id) {
		setStrAttribute(ATT_EVENT_ID, id);
	}

	/**
	 * Example: eventID "12" gives 12. A missing or non-numeric value such as "abc" makes parseInt
	 * throw NumberFormatException, which is rethrown as IllegalArgumentException naming the value
	 * found.
	 */
	public int getEventIDInt() {
		int iid = 0;
		try {
			iid = Integer.parseInt(getStrAttribute(ATT_EVENT_ID));
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(
					"The 'eventID' eventID must be a valid integer: " + "found " + getStrAttribute(ATT_EVENT_ID));
		}
		return iid;
	}

	public HashList getArgumentInfos() {
		return getElements();
	}

	public void addArgumentInfo(ArgumentInfo ai) {
		put(ai);
	}

	public ArgumentInfo getArgumentInfo(Object key) {
		return (ArgumentInfo) get(key);
	}

	protected String getKeyAttribute() {
		return ATT_EVENT_ID;
	}
}
