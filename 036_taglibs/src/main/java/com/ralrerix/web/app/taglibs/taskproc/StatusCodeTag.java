package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/** 
 * This custom tag writes the status code of the task processor response context
 * through a StatusCodeTagHelper.
 *
 */
public class StatusCodeTag extends ResponseContextTag
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.StatusCodeTag";
	static private final long serialVersionUID = -8754129064609083423L;
	private transient StatusCodeTagHelper _helper = new StatusCodeTagHelper();
	
	/*
	 * Getters and Setters
	 */
	public ResponseContextTagHelper getHelper() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			"getHelper","Property value",_helper);
		
		if (_helper == null)
			_helper = new StatusCodeTagHelper();
			
		return _helper;
	}

	public void setAttrName(String newValue)
	{
		_helper.setAttrName(newValue);
	}
}
