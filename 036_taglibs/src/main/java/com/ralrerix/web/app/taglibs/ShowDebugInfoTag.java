/*
 * Forwards the contentType and beans JSP attributes to a ShowDebugInfoTagHelper made in the
 * constructor, logging entry and exit at FINE level. getHelper hands that same helper to the
 * inherited no-body tag processing.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * ShowDebugInfo tag class
 *  
 */
public class ShowDebugInfoTag extends AbstractNoBodyTag
{

	private static final long serialVersionUID = 3418216159814425214L;

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ShowDebugInfoTag";

	private transient ShowDebugInfoTagHelper _helper;

	public ShowDebugInfoTag()
	{
		super();
		_helper = new ShowDebugInfoTagHelper();
	}

	public void setContentType(String contentType)
    { 
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "setContentType", contentType);
		}
		_helper.setContentType(contentType);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "setContentType", contentType);
		}
    }		
	public void setBeans(String beans)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "setBeans", beans);
		}
		_helper.setBeans(beans);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "setBeans");
		}
	}	
	public AbstractNoBodyTagHelper getHelper()
	{
		// The field is transient, so it may be null after deserialization. A new helper made here
		// lacks the attribute values set earlier.
		if (_helper == null)
			_helper = new ShowDebugInfoTagHelper();
		return _helper;
	}

}
