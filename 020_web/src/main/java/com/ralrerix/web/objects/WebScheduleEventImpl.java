/*
 * Triggers a schedule event. A new, unsaved event is first saved under the name it was given, into
 * the folder the object source reports for events. Its ID and the current session's ID are then
 * sent to the subscription server.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.IDSSXMLSubscriptionServer;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Class implementing {@link WebScheduleEvent}
 */
class WebScheduleEventImpl extends WebObjectInfoImpl implements WebScheduleEvent
{
	WebScheduleEventImpl(WebObjectsFactory factory)
	{
		super(factory, 49);
	}
	
	WebScheduleEventImpl(WebObjectsFactory factory, String name)
	{
		super(factory, name, 49);
	}
	
	/*
	(non-Javadoc)
	@see com.ralrerix.web.objects.WebScheduleEvent#trigger()
	*/
	public void trigger() throws WebObjectsException
	{
		// Saving comes before triggering because triggerEvent sends getID() to the server.
		if (isNew()) {
			saveNewEvent();
		}
		triggerEvent();
	}
	
	/**
	 * Saves a new event
	 * @throws WebObjectsException
	 */
	private void saveNewEvent() throws WebObjectsException
	{
		WebObjectSource source = factory.getObjectSource();
		String eventsFolderID = source.getFolderID(72);
		// An empty or null folder ID stops the save with an exception, so trigger never reaches
		// the server call.
		if (StringUtils.isNotEmpty(eventsFolderID)) {
			WebFolder eventsFolder = (WebFolder)source.getObject(eventsFolderID, 8);
			source.saveAs(this, getName(), eventsFolder, true);
		}
		else {
			throw new WebObjectsException("Unable to get the events folder");
		}
	}
	
	/**
	 * Calls the TriggerEvent method in IDSSXMLSubscriptionServer interface
	 * @throws WebObjectsException
	 */
	private void triggerEvent() throws WebObjectsException
	{
		IDSSXMLSubscriptionServer subscriptionServer = WebUtils.getSubscriptionServer();
		try {
			// With no subscription server available, trigger returns without firing and without an
			// error.
			if (subscriptionServer != null) {
				subscriptionServer.TriggerEvent(factory.getIServerSession().getSessionID(), getID());
			}
		}
		catch(MSTRWebAPIException e) {
			// API failures are rethrown as WebObjectsException so callers handle one exception
			// type.
			throw new WebObjectsException(e);
		}
	}
}
