/*
 * Evaluates whether a named feature or setting is on or matches a value, for the ifFeature tag.
 * The type attribute picks the source: an empty type asks the page whether the feature is
 * available, while requestKey, browserSetting, session, misc, systemPreference, preference, config
 * and bean each read a different store and compare it with value. Setters fill name, type, value
 * and enum before checkCondition runs, and cleanState clears them. Unknown types and missing
 * settings log warnings and give false, and an MSTRUncheckedException from any branch also gives
 * false.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ReflectionHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.StringTokenizer;

public class IfFeatureTagHelper extends AbstractIfTagHelper {
	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfFeatureTagHelper";

	private String _name = null;

	private String _type = null;

	private String _value = null;

	/**
	 * When true, a requestKey value is translated through ReflectionHelper.getEnumerationValue
	 * before the equality test.
	 */
	private boolean _enum = false;

	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}
		super.cleanState();
		_name = null;
		_type = null;
		_value = null;
		_enum = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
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
			// A null or empty type means the name is a page feature to look up directly.
			if (_type == null || _type.length() <= 0) {
				rc = _mstrPage.isFeatureAvailable(_name);
			} else if (_type.equals("requestKey")) {
				if ((_value != null) && (_value.length() > 0)) {
					String val = _value;
					if (_enum) {
						val = ReflectionHelper.getEnumerationValue(_value);
					}
					String tmp = _mstrPage.getAppContext().getRequestKeys().getValue(_name);

					// A missing request key leaves the result false.
					if (tmp != null) {
						rc = tmp.equals(val);

						// a "contains:" value matches any of the comma-separated tokens
						if (!rc && (_value.indexOf("contains:") == 0)) {
							// This reassigns the field itself, so the prefix stays removed for
							// later calls until setValue or cleanState runs. Example: value
							// "contains:b" with key "a,b,c" becomes "b" and matches the second
							// token.
							_value = _value.substring("contains:".length());
							StringTokenizer tokenizer = new StringTokenizer(tmp, ",");
							while (tokenizer.hasMoreTokens()) {
								if (_value.equals(tokenizer.nextToken())) {
									rc = true;
									break;
								}
							}

						}
					}
				} else {
					// With no value, the condition is just whether the request key exists.
					rc = (_mstrPage.getAppContext().getRequestKeys().getValue(_name) != null);
				}
			} else if (_type.equals("browserSetting")) {
				if ((_value != null) && (_value.length() > 0) && (_mstrPage.getAppContext() != null)
						&& (_mstrPage.getAppContext().getBrowserSettings() != null)) {
					String val = _mstrPage.getAppContext().getBrowserSettings().getValue(_name);

					if (val == null) {
						// Falls back to the HTTP session copy when the browser setting has no
						// value.
						val = _mstrPage.getAppContext().getBrowserSettings().getHttpSessionValue(_name);
					}

					if (val != null) {
						rc = val.equals(_value);

						// a "contains:" value matches any of the comma-separated tokens
						if (!rc && (_value.indexOf("contains:") == 0)) {
							// Same prefix stripping as for request keys, and the field keeps the
							// stripped value afterwards.
							_value = _value.substring("contains:".length());
							StringTokenizer tokenizer = new StringTokenizer(val, ",");
							while (tokenizer.hasMoreTokens()) {
								if (_value.equals(tokenizer.nextToken())) {
									rc = true;
									break;
								}
							}

						}
					}
				}
			} else if (_type.equals("session")) {
				if ((_value != null) && (_value.length() > 0) && (_mstrPage.getAppContext() != null)
						&& (_mstrPage.getAppContext().getBrowserSettings() != null)) {
					String val = _mstrPage.getAppContext().getBrowserSettings().getSessionValue(_name);
					if (val != null) {
						rc = val.equals(_value);

						// a "contains:" value matches any of the comma-separated tokens
						if (!rc && (_value.indexOf("contains:") == 0)) {
							_value = _value.substring("contains:".length());
							StringTokenizer tokenizer = new StringTokenizer(val, ",");
							while (tokenizer.hasMoreTokens()) {
								if (_value.equals(tokenizer.nextToken())) {
									rc = true;
									break;
								}
							}
						}
					}
				}
			} else if (_type.equals("misc")) {
				// Only three misc names are handled: officeSetup, jsBundleDebug and
				// ProjectsPageIsHomePage; any other name leaves false.
				if (_name.equals("officeSetup")) {
					String pathString = HTMLHelper
							.getOfficeLink(_mstrPage.getAppContext());
					if (_value != null && _value.length() > 0) {
						if (pathString != null) {
							rc = pathString.equals(_value);
						}
					} else {
						// Without a value, any non-empty office link counts as true.
						rc = (pathString != null && pathString.length() > 0);
					}

				} else if(_name.equals("jsBundleDebug"))
				{
					// Example: debug flags 6 (binary 110) have bit 4 set, giving true; flags 3
					// (binary 011) give false.
					rc = (_mstrPage.getDebugFlags() & 4) !=0;
				} else if( _name.equals("ProjectsPageIsHomePage"))
				{
					String name = _mstrPage.getName();
					// True only on the welcome, login and logout pages; this returns directly
					// instead of setting rc.
					return "welcome".equals(name)
					  || "login".equals(name)
					  || "logout".equals(name);
				} 

			} else if (_type.equals("systemPreference")) {
				// for WebTestAuto, the "webTestAuto" system property overrides the preference
				String webTestAuto = "webTestAuto";
				if (StringUtils.isEqual(_name, webTestAuto)) {
					// A set system property decides outright: Boolean.parseBoolean gives true only
					// for "true", ignoring case.
					String isWebTestAuto = System.getProperty(webTestAuto);
					if (isWebTestAuto != null) {
						return Boolean.parseBoolean(isWebTestAuto);
					}
				}

				Preferences sysPreferences = null;
				sysPreferences = PreferencesMgr.getInstance()
						.getSysDefaultPreferences();
				if (sysPreferences != null) {
					String val = sysPreferences.getValue(_name);
					if (val != null) {
						if (_value != null && _value.length() > 0) {
							rc = _value.equals(val);
						} else {
							// With no value, the preference counts as on only when it equals "1".
							rc = "1".equals(val);
						}
					} else {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _name
										+ " is not a valid name for the IfFeature tag (Page: " + _mstrPage.getName()
										+ "). Please review the documentation and replace with a valid name.");
					}
				}
			} else if (_type.equals("preference")) {
				Preferences tmp = _mstrPage.getAppContext().getPreferences();
				if (tmp != null) {
					String val = tmp.getValue(_name);
					if (val != null) {
						// Here an empty value is still compared, so it matches only an empty
						// preference.
						if (_value != null) {
							rc = _value.equals(val);
						} else {
							// With no value, any non-empty preference gives true.
							rc = (val.length() > 0);
						}
					} else {
						try {
							// The warning is written only while the active session is alive; a
							// checked failure getting the session is ignored and rc stays false.
							if (_mstrPage.getAppContext().getAppSessionManager().getActiveSession().isAlive()) {
								Log.logger
										.logp(
												Level.WARNING,
												CLASS_NAME,
												"checkCondition",
												"CUSTOMIZATION: "
												+ _name
												+ " is not a valid name for the IfFeature tag (Page: "
												+ _mstrPage.getName()
												+ "). Please review the documentation and replace with a valid name.");
							}
						} catch (MSTRCheckedException ce) {
							//ignore
						}
					}
				}
			} else if (_type.equals("config")) {
				if ((_value != null) && (_value.length() > 0)) {
					String val = _mstrPage.getAppContext().getConfigParameter(_name);
					if (val != null) {
						rc = _value.equals(val);

					} else {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _name
										+ " is not a valid name for the IfFeature tag (Page: " + _mstrPage.getName()
										+ "). Please review the documentation and replace with a valid name.");
					}
				} else {
					// With no value, the config parameter just has to be non-empty.
					String val = _mstrPage.getAppContext().getConfigParameter(_name);
					rc = StringUtils.isNotEmpty(val);
				}
			} else if (_type.equals("bean")) {
				if ((_value != null) && (_value.length() > 0)) {
					// Here value names the child component searched from the page root, and name
					// is the feature asked of it; an empty value gives false with no warning.
					WebComponent component = _mstrPage.getRoot().searchChild(_value);
					if (component != null) {
						rc = component.isFeatureAvailable(_name);
					} else {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _value
										+ " is not a valid value for the IfFeature tag (Page: " + _mstrPage.getName()
										+ "). Please review the documentation and replace with a valid name.");
					}
				}
			} else {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _type
								+ " is not a valid type name for the IfFeature tag (Page: " + _mstrPage.getName()
								+ "). Please review the documentation and replace with a valid name.");
			}
		} catch (MSTRUncheckedException ue) {
			// unchecked failures evaluate to false
			return false;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "checkCondition", String.valueOf(rc));
			}
		}
		return rc;
	}

	public void setName(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setName",
					"Property value", val);
		}
		_name = val;
	}

	public void setType(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setType",
					"Property value", val);
		}
		_type = val;
	}

	public void setValue(String val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setValue",
					"Property value", val);
		}
		_value = val;
	}

	public void setEnum(boolean val) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setEnum",
					"Property value", String.valueOf(val));
		}
		_enum = val;
	}
}
