package com.ralrerix.web.app.beans;

/**
 * Interface fields are implicitly public, static and final, so omitting public changes nothing.
 */
public interface EnumUserContactBrowserBeanEvents extends EnumContactBrowserBeanEvents {
	//this interface is used to store the event id related to UserContacts DHMTL files
	//Ids are assigned as following:
	//Each event has one event id; all events of the IEnvelopeEventsInfo interface supported by default
	//Event arguments has numeric id unique within the interface
	
	static final int USER_CONTACT_BROWSER_EVENT_UPDATE_SELECTIONS = 107001;
	/**
	 * Shares 107001 with the update event by reference.
	 */
	static final int USER_CONTACT_BROWSER_EVENT_ARGUMENT_SELECTIONS = USER_CONTACT_BROWSER_EVENT_UPDATE_SELECTIONS;

	static final int USER_CONTACT_BROWSER_EVENT_SAVE_SELECTIONS = 107002;

}
