/*
 * Custom tag that passes its data attribute to a JSONPTagHelper; the inherited start-tag logic
 * then gives that helper the response context and writes the JSONP markup it returns.
 */
package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

public class JSONPTag extends ResponseContextTag
{
	static private final long serialVersionUID = 1065358967648654698L;
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.JSONPTag";
	private transient JSONPTagHelper _helper = new JSONPTagHelper();
	

	/*
	 * Getters and Setters
	 */
	public ResponseContextTagHelper getHelper() 
	{
		if (Log.logger.isLoggable(Level.FINE)) 
			Log.logger.logp(Level.FINE, CLASS_NAME, 
			"getHelper","Property value",_helper);
		
		// The helper field is transient, so it is rebuilt here when missing, for example after the
		// tag is deserialized.
		if (_helper == null)
			_helper = new JSONPTagHelper();
			
		return _helper;
	}

	public void setData(String newValue)
	{
		_helper.setData(newValue);
	}
}
