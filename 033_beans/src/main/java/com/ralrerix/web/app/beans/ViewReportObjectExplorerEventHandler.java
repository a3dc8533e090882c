/*
 * Handles the OK action of a report object explorer: it runs the close handling, then sends a
 * follow-up event to the explorer's root bean, with FINE-level entry and exit tracing.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * Event handler for the ViewReportObjectExplorer bean
 */
public class ViewReportObjectExplorerEventHandler extends
		FolderObjectExplorerEventHandler {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ViewReportObjectExplorerEventHandler";
	
	/**
	 * Handle the response to the OK button
	 * 
	 * @param keys the request keys
	 */
	@Override
	protected boolean handleOk(RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "handleOk",
					new Object[] { keys });

		// This close result is replaced by the root bean's result unless an exception ends the
		// method first.
		boolean result = handleClose(keys);

		try {
			// The request key name comes from argument 98004 of event 17004; an empty or missing
			// description leaves argument 3155 unset.
			String strDescription = keys.getValue(getWebEvent(17004).getArgumentName(98004));

			WebEvent event = _folderObjectExplorer.getWebEvent(3005);
			if( StringUtils.isNotEmpty(strDescription) ) {
				event.setArgumentValue(3155, strDescription);
			}
			event.setArgumentValue(3138, String.valueOf(2));
			event.setArgumentValue(3017, String.valueOf(1));
			StringRequestKeys pageByKeys = new StringRequestKeys(event, 352);
			result = _folderObjectExplorer.getRoot().handleRequest(pageByKeys);
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "handleOk", String.valueOf(result));
		}

		return result;
	}

}
