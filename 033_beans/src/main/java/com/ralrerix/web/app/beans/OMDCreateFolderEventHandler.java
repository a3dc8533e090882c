/*
 * Handles create-folder events. On open, the target path from the event goes to the bean's onOpen.
 * On apply, the name and description go into the bean and an empty name is rejected. The request
 * keys are then rewritten into a new event aimed at the target bean and handled again from the
 * root. Any exception during apply becomes the bean's error message, and the method returns false.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class OMDCreateFolderEventHandler extends AbstractEditorEventHandler implements EnumOMDCreateFolderEvents {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OMDCreateFolderEventHandler";

	OMDCreateFolderEventHandler() {
		setHandlerType(82);
	}

	public void setWebComponent(WebComponent wc) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", wc);
		}

		super.setWebComponent(wc);
		// Cast throws ClassCastException unless the component is an OMDCreateFolderBean.
		_myBean = (OMDCreateFolderBean) wc;


		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
	}

	protected boolean handleOpen(RequestKeys rk) {
		// get the target path from the event

		int type = 0;

		String objId = "";
		WebEvent we = getWebEvent(rk);

		// This event argument supplies the target path that onOpen stores before the base open
		// handling runs.
		objId = we.getArgumentValue(82001);

		_myBean.onOpen(objId);

		return super.handleOpen(rk);
	}

	public boolean handleApply(RequestKeys rk) {
		boolean retVal = true;
		try {

			WebEvent we = getWebEvent(rk);

			// Both values are stored on the bean before the name check, so the form keeps what the
			// user typed when validation fails.
			String name = we.getArgumentValue(2005);
			String desc = we.getArgumentValue(2006);

			_myBean.setNameField(name);
			_myBean.setDescriptionField(desc);

			// An empty name throws a WebException carrying the localized message, which the catch
			// below stores as the bean's error text.
			if (StringUtils.isEmpty(name)) {
				String errMsg = _myBean.getMessageString("mstrWeb.3380");
				throw new WebException(errMsg);
			}


			// Re-dispatch the request as a new event on the target bean
			rk.setValue(GenericWebEvent.URL_EVENT_NAME, String.valueOf(2002), 0);

			// Put the on close action for the create folder
			rk.add(we.getArgumentName(2025), "1");

			// initialize the initial target
			rk.setValue(GenericWebEvent.URL_SOURCE_NAME, _myBean.getTarget().getPath(), 0);

			// The root handles the rewritten keys as the new event with the target as source;
			// exceptions thrown there are also caught below.
			_myBean.getRoot().handleRequest(rk);

		} catch (Exception e) {
			// Throwable.getMessage can return null, in which case the error message becomes null.
			_myBean.setErrorMessage(e.getMessage());
			retVal = false;
		}

		return retVal;
	}

	public Class getSupportedWebComponentType() {
		return OMDCreateFolderBean.class;
	}

	private OMDCreateFolderBean _myBean;
}
