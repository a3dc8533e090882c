package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

/**
 * The PerformanceStringTag inserts any client side performance monitoring code into the HTML.
 */
public class PerformanceStringTag extends AbstractNoBodyTag {
	/**
	 * Full class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PerformanceStringTag";

	private static final long serialVersionUID = -27596434004236133L;

	/**
	 * Helper, encapsulates most of the logic and data associated with the PerformanceStringTag.
	 */
	private transient PerformanceStringTagHelper _helper = new PerformanceStringTagHelper();

	/**
	 * Get the Helper for this tag.
	 * 
	 * @return AbstractNoBodyTagHelper This tag's Helper
	 */
	@Override
	public AbstractNoBodyTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
		}

		// This might happen if the tag was serialised
		if (_helper == null) {
			_helper = new PerformanceStringTagHelper();
		}

		return _helper;
	}
}
