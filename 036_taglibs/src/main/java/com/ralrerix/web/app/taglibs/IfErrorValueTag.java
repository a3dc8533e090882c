package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.WebAppRuntimeException;

/**
 * Class that provides the servlet engine with the logic for the IfErrorValue
 * tag. It is a wrapper class to allow us to encapsulate the tag's
 * logic without adding a lot of logic into the tag itself.
 *
 * <p>Refer to "IfErrorValueTagHelper.java" for the actual logic.</p>
 */
public class IfErrorValueTag extends AbstractIfTag {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfErrorValueTag";

	private static final long serialVersionUID = -27596434004236118L;

	private transient IfErrorValueTagHelper _helper = new IfErrorValueTagHelper();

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

		super.release();
		// Clears the helper's state so a pooled tag instance does not carry the previous
		// attributes into its next use.
		getHelper().cleanState();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "release");
		}
	}

	/**
	 * Gives access to the Helper.
	 *
	 * @see com.ralrerix.web.app.taglibs.AbstractIfTag#getHelper()
	 * @return IfErrorValueTagHelper class.
	 */
	@Override
	public AbstractIfTagHelper getHelper() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHelper");
		}

		if (_helper == null) {
			_helper = new IfErrorValueTagHelper();
		}

		// Exception info is refreshed on every helper access, so the helper reflects the page's
		// current exception.
		setExceptionInfo();

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHelper", this._helper);
		}

		return _helper;
	}

	/**
	 * Sets the property value on the Helper class
	 * @param property The property value.
	 */
	public void setProperty(String property) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setProperty", property);
		}

		this._helper.setProperty(property);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setProperty");
		}
	}

	/**
	 * Sets the value on the Helper class
	 * @param value The value.
	 */
	public void setValue(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setValue", value);
		}

		this._helper.setValue(value);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setValue");
		}
	}

	/**
	 * Gets the exception info related (CAUSE) and stores it in the helper class.
	 */
	private void setExceptionInfo() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setExceptionInfo");
		}

		try {
			if (pageContext != null) {
				Exception exception = pageContext.getException();
				// With no page exception the helper's flag is left unchanged from any earlier
				// call.
				if (exception != null) {
					Throwable root = null;
					if (exception instanceof WebAppException) {
						root = ((WebAppException) exception).getCause();
					} else if (exception instanceof WebAppRuntimeException) {
						root = ((WebAppRuntimeException) exception).getCause();
					}
					// Only WebAppException and WebAppRuntimeException are inspected. Any other
					// exception type records that there is no root cause.
					_helper.setHasExceptionRoot(root != null);
				}
			}
		} catch (Throwable t) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setExceptionInfo", t.getMessage());
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setExceptionInfo");
		}
	}
}
