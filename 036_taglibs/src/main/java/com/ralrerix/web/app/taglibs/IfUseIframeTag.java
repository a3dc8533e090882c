/*
 * Conditional tag that is true when the page's template uses an iframe; the test itself runs in
 * IfUseIframeTagHelper, which this tag supplies through getHelper.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class IfUseIframeTag extends AbstractIfTag {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfUseIframeTag";
	private static final long serialVersionUID = -27596434004236124L;
	transient IfUseIframeTagHelper _helper = new IfUseIframeTagHelper();

	@Override
	public void release() {
		final String METHOD_NAME = "release";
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
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
					"Property value", _helper);
		}
		// Because the field is transient, the helper is null after deserialization and is rebuilt
		// here on demand.
		if (_helper == null) {
			_helper = new IfUseIframeTagHelper();
		}
		return _helper;
	}
}
