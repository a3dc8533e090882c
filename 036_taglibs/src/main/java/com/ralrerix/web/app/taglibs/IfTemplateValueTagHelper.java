/*
 * Evaluates a template flag as the condition of a conditional tag. The property name picks the
 * iframe, show-wait or allow-cancel flag from the page's template info, and an optional value
 * narrows the test. The setters store both attributes, and cleanState clears them so a reused
 * helper starts with no property and no value.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;

public class IfTemplateValueTagHelper extends AbstractIfTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfTemplateValueTagHelper";
	/**
	 * A null or empty property makes checkCondition test the iframe flag.
	 */
	private String _property = null;
	private String _value = null;

	public void cleanState() {
		final String METHOD_NAME = "cleanState";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		super.cleanState();
		_property = null;
		_value = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	public boolean checkCondition() throws MSTRCheckedException {
		final String METHOD_NAME = "checkCondition";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		boolean result = false;
		// Without a page the result is false, and no exit trace is written for this call.
		if (_mstrPage == null) {
			return result;
		}

		try {
			if ((_property != null) && (_property.length() > 0)) {
				if (_property.equals("iframe")) {
					boolean iframe = _mstrPage.getTemplateInfo().getIframe();
					if (_value != null && _value.length() > 0) {
						// Boolean.valueOf is true only for "true" in any letter case, so both the
						// flag and the value must hold. For example, iframe true with value "yes"
						// gives false, and value "false" gives false whatever the flag is.
						result = iframe & Boolean.valueOf(_value);
					} else {
						result = iframe;
					}
				} else if (_property.equals("show-wait")) {
					boolean showWait = _mstrPage.getTemplateInfo()
							.getShowWait();
					if (_value != null && _value.length() > 0) {
						result = showWait & Boolean.valueOf(_value);
					} else {
						result = showWait;
					}
				} else if (_property.equals("allow-cancel")) {
					boolean allowCancel = _mstrPage.getTemplateInfo().getAllowCancel();
					if (_value != null && _value.length() > 0) {
						result = allowCancel & Boolean.valueOf(_value);
					} else {
						result = allowCancel;
					}
				} 
				else {
					// An unrecognised name such as "width" is only logged; the result stays false
					// and no exception is thrown.
					Log.logger
							.logp(Level.WARNING,
									CLASS_NAME,
									METHOD_NAME,
									"CUSTOMIZATION: "
											+ _property
											+ " is not a valid property for the IfTemplateValue tag (Page: "
											+ _mstrPage.getName()
											+ "). Please review the documentation and replace with a valid name.");
				}
			} else {
				// When no property is given, the result falls back to the iframe flag and any
				// value is ignored.
				result = _mstrPage.getTemplateInfo().getIframe();
			}
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
					e.getMessage());
			throw new MSTRCheckedException(e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(result));
		}
		return result;
	}

	public void setProperty(String property) {
		final String METHOD_NAME = "setProperty";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
					"Property value", property);
		}
		_property = property;
	}

	public void setValue(String value) {
		final String METHOD_NAME = "setValue";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME,
					"Property value", value);
		}
		_value = value;
	}
}
