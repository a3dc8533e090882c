/*
 * Routes the user contacts browser's events. The update event replaces the bean's selection from
 * its argument, the save event writes the selection back to the user, and other event IDs go to
 * the superclass. Either own event counts as handled only once a bean has been attached through
 * setWebComponent.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class UserContactsBrowserEventHandlerImpl extends ContactsBrowserEventHandlerImpl implements EnumUserContactBrowserBeanEvents {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserContactsBrowserEventHandlerImpl";
	private UserContactsBrowserBeanImpl _ucbb;
	
	UserContactsBrowserEventHandlerImpl() {
		setHandlerType(107);
	}
	
	/**
	 * _ucbb is assigned only for components implementing UserContactsBrowserBean; otherwise it
	 * keeps its earlier value, and while it is null both own events return false.
	 */
	public void setWebComponent(WebComponent webcomponent) {
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", webcomponent);
		}
		super.setWebComponent(webcomponent);
		if(webcomponent instanceof UserContactsBrowserBean) {
			_ucbb = (UserContactsBrowserBeanImpl)webcomponent;
		}
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
	}
	
	/**
	 * An event ID of -1 returns false without consulting the superclass.
	 */
	public boolean processRequest(RequestKeys requestkeys) throws WebException {
		boolean bHandled = false;
		int iEventId = getEventID(requestkeys);

		WebEvent webevent = getWebEvent(requestkeys);

		if(iEventId != -1) {
			switch (iEventId) {
			case 107001:
				bHandled = handleUpdateSelections(webevent);
				break;
			case 107002:
				bHandled = handleSaveSelections(webevent);
				break;
				
			default:
				bHandled = super.processRequest(requestkeys);
				break;
			}
		}
		return bHandled;
	}

	/**
	 * WebBeanException from saving is wrapped in a WebException for the caller.
	 */
	private boolean handleSaveSelections(WebEvent webevent) throws WebException {
		boolean bHandled = false;
		try {
			if (_ucbb != null) {
				_ucbb.saveSelections();
				bHandled = true;
			}
		} catch (WebBeanException e) {
			throw new WebException(e);
		}
		return bHandled;
	}

	private boolean handleUpdateSelections(WebEvent webevent) {
		boolean bHandled = false;
		if (_ucbb != null) {
			// The selection string is read from the argument with the same ID as the update event.
			String argumentValue = webevent.getArgumentValue(107001);
			_ucbb.updateSelections(argumentValue);
			bHandled = true;
		}
		
		return bHandled;
	}

}
