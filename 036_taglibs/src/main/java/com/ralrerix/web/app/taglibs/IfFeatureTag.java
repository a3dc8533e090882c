/*
 * Exposes the ifFeature tag's attributes and forwards each setter to an IfFeatureTagHelper, which
 * makes the actual check. The helper field is transient, so getHelper creates a new one when it is
 * null.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * 
 * tag <mtl:ifFeature> evaluates to true when certain feature is enabled in
 * the system
 * 
 */
public class IfFeatureTag extends AbstractIfTag {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfFeatureTag";

	private static final long serialVersionUID = -27596434004236119L;

	/**
	 * Transient, so it is not serialized with the tag; getHelper rebuilds it when null.
	 */
	private transient IfFeatureTagHelper _helper = new IfFeatureTagHelper();

	public IfFeatureTag() {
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
		// Only the base release runs here; the helper and its attribute values are left as they
		// are.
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
			_helper = new IfFeatureTagHelper();
		}
		return _helper;
	}

	public void setName(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setName", val);
		}
		// Setters write straight into the helper, so the attribute values live only there.
		_helper.setName(val);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setName");
		}
	}

	public void setType(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setType", val);
		}
		_helper.setType(val);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setType");
		}
	}

	public void setValue(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setValue", val);
		}
		_helper.setValue(val);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setValue");
		}
	}

	/**
	 * Makes the helper translate a requestKey value through ReflectionHelper.getEnumerationValue
	 * before comparing.
	 */
	public void setEnum(boolean val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setEnum", String.valueOf(val));
		}
		_helper.setEnum(val);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setEnum");
		}
	}
}
