/*
 * Custom conditional tag whose true/false decision comes from an IfShowAdminPageTagHelper; the tag
 * itself only supplies that helper to the base class and traces release calls at FINE level.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class IfShowAdminPageTag extends AbstractIfTag{
	private static final String CLASS_NAME="com.ralrerix.web.app.taglibs.IfShowAdminPageTag";
	private static final long serialVersionUID = -27596434004236122L;
	transient IfShowAdminPageTagHelper _helper=new IfShowAdminPageTagHelper();
	@Override
	public void release() {
		final String METHOD_NAME="release";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		super.release();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	@Override
	public AbstractIfTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// The field is transient, so it is null after deserialization; a fresh helper is created
		// here the first time one is requested.
		if (_helper==null) {
			_helper=new IfShowAdminPageTagHelper();
		}
		return _helper;
	}
}
