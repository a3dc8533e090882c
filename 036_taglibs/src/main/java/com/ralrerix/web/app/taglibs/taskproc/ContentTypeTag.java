package com.ralrerix.web.app.taglibs.taskproc;

import com.ralrerix.utils.log.Level;

/**
 * ContentTypeTag displays the content type of the selected task processor response in
 * the content type attribute of the HTML meta tag.
 */
public class ContentTypeTag extends ResponseContextTag
{
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.taskproc.ContentTypeTag";
	private static final long serialVersionUID = 1L;
	
	private transient ContentTypeTagHelper _helper = new ContentTypeTagHelper();
	
	/**
	 * Gets the tag helper.
	 */
	public ResponseContextTagHelper getHelper(){
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		if(_helper == null)
			_helper = new ContentTypeTagHelper();
		return _helper;
	}
	
	/**
	 * Set default charset
	 */
	public void setDefaultCharset(String defaultCharset) {
		// Uses the field directly, so this fails if the transient helper was lost in
		// deserialization and getHelper has not yet run.
		this._helper.setDefaultCharset(defaultCharset);
	}

}
