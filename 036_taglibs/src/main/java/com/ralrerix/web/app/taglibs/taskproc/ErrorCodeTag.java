package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/** 
 * This custom tag writes the task error code of the task processor response context,
 * optionally as a named attribute or property.
 *
 */
public class ErrorCodeTag extends ResponseContextTag
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ErrorCodeTag";
	static private final long serialVersionUID = -8754129064609083423L;
	private transient ErrorCodeTagHelper _helper = new ErrorCodeTagHelper();
	
	/*
	 * Getters and Setters
	 */
	public ResponseContextTagHelper getHelper() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			"getHelper","Property value",_helper);
		
		if (_helper == null)
			_helper = new ErrorCodeTagHelper();
			
		return _helper;
	}

	public void setAttrName(String newValue)
	{
		_helper.setAttrName(newValue);
	}
	public void setPropName(String newValue)
	{
		_helper.setPropName(newValue);
	}
	public void setDefaultValue(String newValue)
	{
		_helper.setDefaultValue(newValue);
	}
}
