/*
 * JSP tag with no body whose only attribute, property, is logged and forwarded to a
 * ConnectionValueTagHelper that produces the rendered value.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class ConnectionValueTag extends AbstractNoBodyTag 
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ConnectionValueTag";
	private static final long serialVersionUID = -27596434004236104L;
	
	private transient ConnectionValueTagHelper _helper = new ConnectionValueTagHelper();

	@Override
	public AbstractNoBodyTagHelper getHelper()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// Recreates the transient helper when it is null, as it is after deserialization.
		if (_helper == null)
		{
			_helper = new ConnectionValueTagHelper();
		}
		return _helper;
	}

	/**
	 * Forwards the attribute to the current helper field without going through getHelper.
	 */
	public void setProperty(String pro)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setProperty", pro);
		}
		
		((ConnectionValueTagHelper)_helper).setProperty(pro);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setProperty");
		}
	}
}
