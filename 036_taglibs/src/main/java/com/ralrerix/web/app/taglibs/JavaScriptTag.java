/*
 * Body-less tag that writes page JavaScript. Its attribute setters forward each value straight to
 * a JavaScriptTagHelper, which produces the markup. getHelper hands that same helper to the base
 * class and recreates it when the transient field is null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class JavaScriptTag extends AbstractNoBodyTag{
	private static final String CLASS_NAME="com.ralrerix.web.app.taglibs.JavaScriptTag";
	private static final long serialVersionUID = -27596434004236125L;
	private transient JavaScriptTagHelper _helper=new JavaScriptTagHelper();
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		if (_helper==null) {
			_helper=new JavaScriptTagHelper();
		}
		return _helper;
	}
	/**
	 * The helper later compares this name exactly with each script entry's event; a null name
	 * matches no entry.
	 */
	public void setEventName(String eventName) {
		final String METHOD_NAME="setEventName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, eventName);
		}
		_helper.setEventName(eventName);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	public void setForIframeUpdate(String forIframeUpdate) {
		final String METHOD_NAME="setForIframeUpdate";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, forIframeUpdate);
		}
		// The attribute arrives as text and is parsed here: only "true", in any letter case, sets
		// the flag, so "yes", "1" or null leave it false.
		_helper.setForIframeUpdate(Boolean.valueOf(forIframeUpdate));
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	public void setType(String type) {
		final String METHOD_NAME="setType";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, type);
		}
		_helper.setType(type);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	/**
	 * This attribute is already a boolean, so it is passed on without conversion.
	 */
	public void setJsEncode(boolean jsEncode) {
		final String METHOD_NAME="setJsEncode";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, String.valueOf(jsEncode));
		}
		_helper.setJsEncode(jsEncode);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
}
