/*
 * Backs the plain-text export tag: both bean setters pass the bean name to an
 * IfPlainTextExportTagHelper, which makes the check, and getHelper creates a new helper when the
 * transient field is null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class IfPlainTextExportTag extends AbstractIfTag {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfPlainTextExportTag";

	private static final long serialVersionUID = -27596434004236121L;

	/**
	 * Package-private and transient, so it is not serialized with the tag.
	 */
	transient IfPlainTextExportTagHelper _helper = new IfPlainTextExportTagHelper();

	public IfPlainTextExportTag() {
		super();
	}

	/**
	 * Release all the resources held by the tag.
	 */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}
		super.release();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	@Override
	public AbstractIfTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper",
					"Property value", _helper);
		}
		if (_helper == null) {
			_helper = new IfPlainTextExportTagHelper();
		}
		return _helper;
	}

	/**
	 * 
	 * @deprecated please use setBean
	 */
	@Deprecated
	public void setBeanName(String val) {
		// Same effect as setBean; both store the name in the helper.
		_helper.setBeanName(val);
	}
	public void setBean(String val){
		_helper.setBeanName(val);
	}
}
