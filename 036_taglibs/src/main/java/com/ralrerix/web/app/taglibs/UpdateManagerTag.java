package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * The helper associated with this no-body tag does all the work.  It decides
 * which tags to render and how to render them.
 */
public class UpdateManagerTag extends AbstractNoBodyTag {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.UpdateManagerTag";

	private static final long serialVersionUID = -27596434004236151L;

	private transient UpdateManagerTagHelper _helper = new UpdateManagerTagHelper();

	/**
	 * Must override @see getHelper of the super class. The tag classes are just
	 * wrappers around the helpers, so the work is done in the helpers. This
	 * allows a helper to be used by multiple tag classes. The serialization of
	 * this tag will not serialize the helper because we will create
	 * it on the first call to getHelper, which must occur on a page using this
	 * tag.
	 */
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		// The field is transient, so after deserialization it is null and gets recreated here.
		if (_helper == null) {
			_helper = new UpdateManagerTagHelper();
		}

		return _helper;
	}

	/**
	 * setter
	 */
	public void setScope(String scope) {
		// These setters use _helper directly and would fail if called on a deserialized instance
		// before getHelper.
		_helper.setScope(scope);
	}

	/**
	 * setter
	 */
	public void setBean(String beanName) {
		_helper.setBeanName(beanName);
	}
}
