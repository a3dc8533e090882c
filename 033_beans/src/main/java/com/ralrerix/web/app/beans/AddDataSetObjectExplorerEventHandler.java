/*
 * On OK, runs the close handling, then builds a new request from the folder explorer's event
 * 2048007 and hands it to the explorer's root bean. An optional method argument and the iframe
 * flag are copied across. The root bean's result becomes the return value.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

public class AddDataSetObjectExplorerEventHandler extends FolderObjectExplorerEventHandler {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AddDataSetObjectExplorerEventHandler";

	protected boolean handleOk(RequestKeys keys) throws WebException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "handleOk", new Object[]{keys});

		// The close result is kept so the finally block still has a value to log if building the
		// new request throws.
		boolean ret = handleClose (keys);
		
		try
		{
			String method = keys.getValue( getWebEvent(17004).getArgumentName(98004) );

			WebEvent evt = _folderObjectExplorer.getWebEvent(2048007, true);
			
			// A non-empty method sets argument 2048032 to it and argument 2048033 to "3". An empty
			// method leaves the event's arguments unchanged.
			if (StringUtils.isNotEmpty(method)) {
				evt.setArgumentValue(2048032, method);
				evt.setArgumentValue(2048033, String.valueOf(3) );
			}
			
			// forward the chosen objects to the root bean as a new request
			StringRequestKeys nextRequestKeys = new StringRequestKeys(evt, 352);
			// Comes out "true" only when the incoming iframe value is exactly "true". Any other or
			// missing value gives "false".
			nextRequestKeys.add("iframe", 
					String.valueOf("true".equals(keys.getValue("iframe"))));
			
			ret = _folderObjectExplorer.getRoot().handleRequest(nextRequestKeys);
			return ret;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.exiting(CLASS_NAME, "handleOk", String.valueOf(ret));				
		}
	}
}
