package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * Class that provides the servlet engine with the logic for the IfDisplayMore
 * tag. It is a wrapper class to allow us to encapsulate the tag's
 * logic without adding a lot of logic into the tag itself.
 *
 * <p>Refer to "IfDisplayMoreTagHelper.java" for the actual logic.</p>
 */
public class IfDisplayMoreTag extends AbstractIfTag {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfDisplayMoreTag";

	private static final long serialVersionUID = -27596434004236117L;

	/**
	 * Transient, so it is null after deserialization. getHelper recreates it lazily, but the
	 * setters use the field directly.
	 */
	private transient IfDisplayMoreTagHelper _helper = new IfDisplayMoreTagHelper();

	/**
	 * Releases the Helper.
	 *
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	@Override
	public void release() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "release");
		}
		// Unlike IfErrorValueTag, release does not call cleanState on the helper here.
		super.release();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	/**
	 * Gives access to the Helper.
	 *
	 * @see com.ralrerix.web.app.taglibs.AbstractIfTag#getHelper()
	 * @return IfDisplayMoreTagHelper class.
	 */
	@Override
	public AbstractIfTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", this._helper);
		}
		if (_helper == null) {
			_helper = new IfDisplayMoreTagHelper();
		}
		return _helper;
	}

	/**
	 * Deprecated: this is the same as calling "setBean", which is the
	 * preferred method now.
	 *
	 * @deprecated Duplicates method setBean
	 */
	@Deprecated
	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setName", name);
		}
		this._helper.setName(name);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setName");
		}
	}

	/**
	 * Provides a bean name that will be searched on the bean tree.
	 *
	 * @param name Name of the bean searched.
	 */
	public void setBean(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setBean", name);
		}
		this._helper.setName(name);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setBean");
		}
	}

	/**
	 * Passes the value in "maxObjects" to the Helper.
	 *
	 * @param maxObjects Maximum number of objects.
	 */
	public void setMaxObjects(String maxObjects) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setMaxObjects", maxObjects);
		}
		this._helper.setMaxObjects(maxObjects);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setMaxObjects");
		}
	}
}
