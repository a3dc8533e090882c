package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * The helper associated with this no-body tag does all the work. It decides
 * which tag to render and how to render it.
 */

public class ValueTag extends AbstractNoBodyTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.ValueTag";

	private static final long serialVersionUID = -27596434004236153L;

	/**
	 * Transient, so a deserialized tag has no helper until getHelper recreates it.
	 */
	transient ValueTagHelper _helper = new ValueTagHelper();

	/**
	 * Gets the tag helper for this tag.
	 * 
	 * @return The tag helper for this tag.
	 */
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		if (_helper == null) {
			_helper = new ValueTagHelper();
		}

		return _helper;
	}

	/**
	 * Sets the value of the 'name' tag property.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setName", name);
		}

		// Like the setters below, this goes to _helper directly and needs getHelper to have run
		// first on a deserialized instance.
		_helper.setName(name);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setName");
		}
	}

	/**
	 * Sets the value of the 'type' tag property.
	 * 
	 * @param type
	 */
	public void setType(String type) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setType", type);
		}

		_helper.setType(type);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setType");
		}
	}

	/**
	 * Sets the value of the 'attribute' tag property.
	 * 
	 * @param attribute
	 */
	public void setAttribute(String attribute) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setAttribute", attribute);
		}

		_helper.setAttribute(attribute);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setAttribute");
		}
	}

	/**
	 * Sets the value of the 'Propsetname' tag property.
	 * 
	 * @param Propsetname
	 */
	public void setPropsetName(String Propsetname) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPropsetName", Propsetname);
		}

		_helper.setPropsetName(Propsetname);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPropsetName");
		}
	}

	/**
	 * Sets the value of the 'preContent' tag property.
	 * 
	 * @param preContent
	 */
	public void setPreContent(String preContent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPreContent", preContent);
		}

		_helper.setPreContent(preContent);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPreContent");
		}
	}

	/**
	 * Sets the value of the 'postContent' tag property.
	 * 
	 * @param postContent
	 */
	public void setPostContent(String postContent) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setPostContent", postContent);
		}

		_helper.setPostContent(postContent);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setPostContent");
		}
	}

}
