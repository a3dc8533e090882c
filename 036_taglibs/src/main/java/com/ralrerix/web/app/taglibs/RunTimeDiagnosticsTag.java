/*
 * JSP tag with no body that hands rendering to a RunTimeDiagnosticsTagHelper. getHelper recreates
 * the helper when the transient, package-visible field is null, as it is after deserialization.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class RunTimeDiagnosticsTag extends AbstractNoBodyTag {

	private static final long serialVersionUID = 1L;
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.RunTimeDiagnosticsTag";

	/**
	 * transient property
	 */
	transient RunTimeDiagnosticsTagHelper _helper = new RunTimeDiagnosticsTagHelper();
	
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
						"Property value", _helper);
		}
		
		if (_helper == null) {
			_helper = new RunTimeDiagnosticsTagHelper();
		}
		return _helper;
	}

}
