package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class IfTemplateValueTag extends AbstractIfTag {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfTemplateValueTag";
	private static final long serialVersionUID = -27596434004236123L;
	/**
	 * Transient, so it is null after deserialization until getHelper runs.
	 */
	private transient IfTemplateValueTagHelper _helper = new IfTemplateValueTagHelper();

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
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}
		// Recreate the helper if deserialization left it null.
		if (_helper == null) {
			_helper = new IfTemplateValueTagHelper();
		}
		return _helper;
	}

	/**
	 * Sets the name of the template property to look for.
	 * 
	 * @param property
	 *            The property to look for
	 */
	public void setProperty(String property) {
		final String METHOD_NAME = "setProperty";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, property);
		}
		_helper.setProperty(property);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Sets the value to check the specified property against within the
	 * template. The default is to just check the property's true/false value.
	 * 
	 * @param value
	 *            The value to check within the property
	 */
	public void setValue(String value) {
		final String METHOD_NAME = "setValue";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, value);
		}
		_helper.setValue(value);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
}
