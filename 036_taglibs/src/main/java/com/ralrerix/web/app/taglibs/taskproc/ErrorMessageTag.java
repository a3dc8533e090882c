package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/** 
 * This custom tag writes the error message of the task processor response context,
 * optionally as a named attribute and in a chosen encoding.
 *
 */
public class ErrorMessageTag extends ResponseContextTag
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ErrorMessageTag";
	static private final long serialVersionUID = -3731732081444129247L;
	private transient ErrorMessageTagHelper _helper = new ErrorMessageTagHelper();
	
	/*
	 * Getters and Setters
	 */
	public ResponseContextTagHelper getHelper() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			"getHelper","Property value",_helper);
		
		if (_helper == null)
			_helper = new ErrorMessageTagHelper();
			
		return _helper;
	}

	public void setAttrName(String newValue)
	{
		_helper.setAttrName(newValue);
	}
	
	public void setMatchStr(String newValue)
	{
		_helper.setMatchStr(newValue);
	}

	public void setReplaceStr(String newValue)
	{
		_helper.setReplaceStr(newValue);
	}

	public void setEncode(String newValue)
	{
		_helper.setEncode(newValue);	
	}
		
}
