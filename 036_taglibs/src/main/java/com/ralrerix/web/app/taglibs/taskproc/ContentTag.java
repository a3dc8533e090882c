/*
 * JSP tag whose key and defaultValue attributes go to a ContentTagHelper, which writes the task
 * output's primary content, or the other content stored under key, and falls back to defaultValue
 * when that content is empty.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

public class ContentTag extends ResponseContextTag
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ContentTag";
	private static final long serialVersionUID = -419542697425949899L;


	private transient ContentTagHelper _helper = new ContentTagHelper();

	/**
	 * Gets the tag helper.
	 */
	public ResponseContextTagHelper getHelper(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		// The transient field is null after deserialization, so a new helper is created here.
		if(_helper == null)
			_helper = new ContentTagHelper();
		return _helper;
	}

	public void setKey(String key)
	{
		_helper.setKey(key);
	}

	public void setDefaultValue(String defaultValue)
	{
		_helper.setDefaultValue(defaultValue);
	}
	
}
