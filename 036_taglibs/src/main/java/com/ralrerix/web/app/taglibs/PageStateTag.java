/*
 * JSP tag with no body that hands both of its attributes to a PageStateTagHelper, which produces
 * the markup.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class PageStateTag extends AbstractNoBodyTag
{
	private final static String	CLASS_NAME		= "com.ralrerix.web.app.taglibs.PageStateTag";
	private static final long	serialVersionUID	= -27596434004236131L;

	/**
	 * Marked transient, so the field is null after deserialization until getHelper recreates it.
	 */
	private transient PageStateTagHelper _helper = new PageStateTagHelper();

	public AbstractNoBodyTagHelper getHelper()
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);

		// In case we have just been deserialized then recreate the transient reference.
		if ( _helper == null )
			_helper = new PageStateTagHelper();
		
		return _helper;
	}

	/**
	 * Both setters write straight to the helper field without going through getHelper.
	 */
	public void setAttribute(String newAttribute)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "setAttribute", newAttribute);
		
		_helper.setAttribute(newAttribute);
		
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "setAttribute");
	}

	public void setStateLevel(int newStateLevel)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "setStateLevel", String.valueOf(newStateLevel));

		_helper.setStateLevel(newStateLevel);

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "setStateLevel");
	}
}
