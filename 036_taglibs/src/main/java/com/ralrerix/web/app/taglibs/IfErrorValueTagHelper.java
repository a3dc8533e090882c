/*
 * Decides whether an error-related condition holds on the current page, as the helper behind an
 * error-value tag. The setters store the property and value attributes, checkCondition compares
 * them with the page's error info, and cleanState clears both plus the root flag so the helper can
 * be reused. With no page the result is false. An unknown property or a non-integer value logs a
 * warning and leaves false, while any other exception is logged and rethrown wrapped in
 * MSTRCheckedException.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppBeanError;

public class IfErrorValueTagHelper extends AbstractIfTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfErrorValueTagHelper";

	private String _property = null;

	private String _value = null;

	/**
	 * Returned as is when the property is "root", without reading the error info.
	 */
	private boolean _hasExceptionRoot = false;

	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		_property = null;
		_value = null;
		_hasExceptionRoot = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	public void setHasExceptionRoot(boolean val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setHasExceptionRoot",
					"Property value", String.valueOf(val));
		}
		_hasExceptionRoot = val;
	}

	@Override
	public boolean checkCondition() throws MSTRCheckedException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkCondition");
		}
		boolean rc = false;
		if (_mstrPage == null) {
			return rc;
		}
		try {
			AppBeanError appError = _mstrPage.getErrorInfo();
			// The root check comes before the null test on appError, so it works even when the
			// page holds no error info.
			if (_property != null && _property.equals("root")) {
				rc = _hasExceptionRoot;
			} else if (appError != null) {
				if (_property != null && _property.trim().length() > 0) {
					if (_property.equals("contactInfo")) {
						// Both the error's contact-info flag and a non-empty contact string on the
						// page are needed for true.
						rc = appError.showContactInfo()
								// check if any contact info is set to be shown
								&& StringUtils.isNotEmpty(_mstrPage
										.getContactInfo());
					} else if (_property.equals("code") && StringUtils.isNotEmpty(_value)) {
						// Example: value "404" matches an error code of 404, while value "abc"
						// throws NumberFormatException, which is logged and leaves rc false.
						try {
							rc = appError.getErrorCode() == Integer
							.parseInt(_value);
						} catch (NumberFormatException formatException) {
							//log at WARNING level 
							Log.logger.logp(Level.WARNING, CLASS_NAME, 
									"checkCondition", "CUSTOMIZATION: " + _value
									+ " is not an integer "
									+ "(IfErrorValue tag on the "
									+ _mstrPage.getName() + " page).");
						}
					} else if (_property.equals("type") && StringUtils.isNotEmpty(_value)) {
						try {
							// Same integer comparison as for code, but against the error type.
							rc = appError.getErrorType() == Integer
									.parseInt(_value);
						} catch (NumberFormatException formatException) {
							//log at WARNING level
							Log.logger.logp(Level.WARNING, CLASS_NAME,
									"checkCondition", "CUSTOMIZATION: " + _value
									+ " is not an integer "
									+ "(IfErrorValue tag on the "
									+ _mstrPage.getName() + " page).");
						}
					} else {
						Log.logger
						.logp(
								Level.WARNING,
								CLASS_NAME,
								"checkCondition",
								"CUSTOMIZATION: "
								+ _property
								+ " is not a valid property for the IfErrorValue tag on the "
								+ _mstrPage.getName() + " page. "
								+ "Please review the documentation and "
								+ "replace with a valid property value.");
					}
				} else {
					// With no property given, the condition is whether the error is set to be
					// displayed.
					rc = appError.displayError();
				}
			}
		} catch (Exception ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition",
					"Could not obtain property (" + _property
							+ ") value successfully" + " (" + ex.getMessage()
							+ "). Method will default to false.");
			// The caller receives the wrapped exception; the finally block still logs the exit
			// with rc as it stood.
			throw new MSTRCheckedException(ex);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "checkCondition", String.valueOf(rc));
			}
		}
		return rc;
	}

	public void setProperty(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setProperty",
					"Property value", val);
		}
		_property = val;
	}

	public void setValue(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setValue",
					"Property value", val);
		}
		_value = val;
	}
}
