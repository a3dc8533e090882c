/*
 * Evaluates the condition for a tag that tests one connection attribute, chosen by name through
 * setProperty, against an expected value given by setValue. checkCondition reads the attribute
 * from the page's server session, its app session manager, its request keys or JVM system
 * properties, then in most branches passes it to compareValue. The server and XML API versions are
 * fetched lazily and cached in fields, so the setters must run before checkCondition and
 * cleanState resets the per-use attributes before reuse. When no property is given, the condition
 * is whether the session has an ID and is alive.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.Locale;

public class IfConnectionValueTagHelper extends AbstractIfTagHelper {
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.IfConnectionValueTagHelper";

	/**
	 * Selects the checkCondition branch; null or empty switches to the session-alive test.
	 */
	private String _property = null;

	/**
	 * Expected value; in compareValue a null or empty value matches any non-empty attribute, but
	 * authenticationMode needs an exact match, so null there gives false.
	 */
	private String _value = null;

	/**
	 * Cached by getServerVersion and also filled by getXmlAPIVersion when an active session
	 * exists.
	 */
	private String _serverVersion = null;

	private String _xmlAPIVersion = null;

	/**
	 * Clearing _serverVersion makes the next getServerVersion call fetch it again.
	 */
	@Override
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}

		super.cleanState();

		_property = null;
		_value = null;
		_serverVersion = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}

	/**
	 * Checks if condition associated with the class is true.
	 *
	 * @see com.ralrerix.web.app.taglibs.AbstractIfTagHelper#checkCondition()
	 * @return TRUE if the condition is TRUE or FALSE otherwise.
	 */
	@Override
	public boolean checkCondition() throws MSTRCheckedException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "checkCondition");
		}

		boolean result = false;
		// Without a page there is no session or context to read, so the result is false.
		if (_mstrPage == null) {
			return result;
		}

		String response = null;
		Object mstrBean = null;

		WebIServerSession serverSession = _mstrPage.getWebIServerSession();
		AppContext context = _mstrPage.getAppContext();

		try {
			// Each recognised name picks one source; an unknown name only logs a warning and
			// leaves the result false.
			if (this._property != null && this._property.length() > 0) {
				if (_property.equals("serverVersion")) {
					response = getServerVersion();
					result = compareValue(response);
				} else if (_property.equals("authenticationMode")) {
					// Compares with equals instead of compareValue, so an auth mode of 1 matches
					// only a value of "1".
					if ((mstrBean = serverSession) != null) {
						response = String.valueOf(((WebIServerSession) mstrBean).getAuthMode());
						if (this._value != null) {
							result = _value.equals(response);
						}
					}
				} else if (_property.equals("xmlAPIVersion")) {
					response = getXmlAPIVersion();
					result = compareValue(response);
				} else if (_property.equals("JVMVendor")) {
					response = System.getProperty("java.vm.vendor");
					result = compareValue(response);
				} else if (_property.equals("JVMVersion")) {
					response = System.getProperty("java.vm.version");
					result = compareValue(response);
				} else if (_property.equals("serverName")) {
					if (context != null) {
						// Tries three sources in order and compares the first non-empty one: the
						// active session's server name, the "Server" request key, then the server
						// session's name upper-cased; with an empty active name and key "srv1",
						// "srv1" is compared as is.
						response = "";
						WebAppSessionManager wasMgr = context.getAppSessionManager();
						if (wasMgr == null || wasMgr.getActiveSession() == null || (response = wasMgr.getActiveSession().getServerName()).length() <= 0) {
							if (context.getRequestKeys() == null || (response = HTTPHelper.fixString(context.getRequestKeys(), "Server", "")).length() <= 0) {
								if (serverSession != null && serverSession.getServerName() != null && serverSession.getServerName().length() > 0) {
									response = serverSession.getServerName().toUpperCase(Locale.ENGLISH);
									result = compareValue(response);
								}
							} else {
								result = compareValue(response);
							}
						} else {
							result = compareValue(response);
						}
					}
				} else if (_property.equals("projectID")) {
					if ((mstrBean = serverSession) != null) {
						response = ((WebIServerSession) mstrBean).getProjectID();
						result = compareValue(response);
					}
				} else if (_property.equals("projectName")) {
					if ((mstrBean = serverSession) != null) {
						response = ((WebIServerSession) mstrBean).getProjectName();
						result = compareValue(response);
					}
				} else if (_property.equals("projectAlias")) {
					if ((mstrBean = serverSession) != null) {
						response = ((WebIServerSession) mstrBean).getProjectName();
						response = HTTPHelper.getProjectAlias((WebIServerSession) mstrBean);
						result = compareValue(response);
					}
				} else if (_property.equals("serverPort")) {
					if ((mstrBean = serverSession) != null) {
						response = String.valueOf(((WebIServerSession) mstrBean).getServerPort());
						result = compareValue(response);
					}
				} else if (_property.equals("userName")) {
					if ((mstrBean = serverSession) != null && ((WebIServerSession) mstrBean).getUserInfo() != null) {
						response = ((WebIServerSession) mstrBean).getUserInfo().getName();
						result = compareValue(response);
					}
				} else if (_property.equals("clientID")) {
					if ((mstrBean = serverSession) != null) {
						response = ((WebIServerSession) mstrBean).getClientID();
						result = compareValue(response);
					}
				} else if (_property.equals("locale")) {
					// Here and in the serverSession branch the session must be non-null; otherwise
					// the exception is wrapped by the outer catch.
					response = String.valueOf(serverSession.getLocaleID());
					result = compareValue(response);
				} else if (_property.equals("loginFirst")) {
					if (context != null) {
						WebAppSessionManager wasMgr = context.getAppSessionManager();
						if (wasMgr != null) {
							result = wasMgr.hasCredentials();
						}
					}
				} else if (_property.equals("serverSession")) {
					// True only when a session ID exists but no project name is set, ignoring
					// _value.
					result = StringUtils.isNotEmpty(serverSession.getSessionID(false)) && StringUtils.isEmpty(serverSession.getProjectName());
				} else if (_property.equals("userID")) {
					// User ID failures are logged and leave the result false instead of reaching
					// the outer catch.
					try {
						if (_mstrPage != null && _mstrPage.getWebIServerSession() != null && _mstrPage.getWebIServerSession().getUserInfo() != null) {
							response = _mstrPage.getWebIServerSession().getUserInfo().getID();
							if (StringUtils.isNotEmpty(response)) {
								result = compareValue(response);
							}
						}
					} catch (IllegalArgumentException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "Cannot determine user ID. Error:" + e.getMessage());
					} catch (IllegalStateException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "Cannot determine user ID. Error:" + e.getMessage());
					} catch (WebObjectsException e) {
						Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "Cannot determine user ID. Error:" + e.getMessage());
					}
				} else if (_property.equals("hasProjects")) {
					if (context != null) {
						WebAppSessionManager wasMgr = context.getAppSessionManager();
						if (wasMgr != null) {
							// This branch and the loginFirst, needNewPswd and loginFirstUser ones
							// read a flag from the session manager and ignore _value.
							result = !wasMgr.getProjectsList().isEmpty();
						}
					}
				} else if (_property.equals("needNewPswd")) {
					if (context != null) {
						WebAppSessionManager wasMgr = context.getAppSessionManager();
						if (wasMgr != null) {
							result = wasMgr.needNewPswd();
						}
					}
				} else if (_property.equals("webLoginMode")) {
					if (serverSession != null) {
						// Compares the session's "wlm" extra property through compareValue.
						result = compareValue(serverSession.getExtraProperty("wlm"));
					}
				} else if (_property.equals("loginFirstUser")) {
					if (context != null) {
						WebAppSessionManager wasMgr = context.getAppSessionManager();
						if (wasMgr != null) {
							result = StringUtils.isNotEmpty(wasMgr.getUserName());
						}
					}
				} else if (_mstrPage != null) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition", "CUSTOMIZATION: " + _property + " is not a valid property name for the IfConnectionValue tag (Page: "
							+ _mstrPage.getName() + "). Please review the documentation and replace with a valid name.");
				}

			} else {
				try {
					// A WebObjectsException from this test is logged at FINE and treated as a dead
					// session, giving false.
					result = StringUtils.isNotEmpty(serverSession.getSessionID(false)) && serverSession.isAlive();
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.FINE, CLASS_NAME, "checkCondition", "Session is not alive");
				}
			}

		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "checkCondition",
					"Could not obtain property (" + _property + ") value successfully (" + e.getMessage() + "). Method will default to false.");
			// Any other failure is logged and rethrown wrapped, so the caller gets an exception
			// rather than a result.
			throw new MSTRCheckedException(e);
		} finally {
			// Runs after both a normal result and a rethrow.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "checkCondition");
			}
		}

		return result;
	}

	/**
	 * Stores the property value to be searched.
	 *
	 * @param property Bean property value.
	 */
	public void setProperty(String property) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setProperty", "Property value", property);
		}

		this._property = property;
	}

	/**
	 * Stores the value of the selected property.
	 *
	 * @param value Property value.
	 */
	public void setValue(String value) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setValue", "Property value", value);
		}

		this._value = value;
	}

	/**
	 * Prefers the app session manager's active session and falls back to a new session from the
	 * factory; on WebObjectsException it logs and returns null, which compareValue turns into
	 * false, and since the field stays null the next call retries.
	 */
	private String getServerVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getServerVersion");
		}

		if (_serverVersion == null) {
			WebIServerSession serverSession = null;
			try {
				WebAppSessionManager wasMgr = _mstrPage.getAppContext().getAppSessionManager();
				serverSession = wasMgr.getActiveSession();
				if (serverSession == null) {
					serverSession = WebObjectsFactory.getInstance().getIServerSession();
				}
				_serverVersion = serverSession.getServerVersion();
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getServerVersion", "Failed to obtain server session: " + e.getMessage(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getServerVersion", _serverVersion);
		}

		return this._serverVersion;
	}

	/**
	 * Same lazy pattern for the web version; an existing active session also refreshes
	 * _serverVersion, any failure in the inner attempt retries with a factory session, and a
	 * second failure is logged and yields null.
	 */
	private String getXmlAPIVersion() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getXmlAPIVersion");
		}

		if (_xmlAPIVersion == null) {
			WebIServerSession serverSession = null;
			try {
				AppContext context = _mstrPage.getAppContext();
				try {
					WebAppSessionManager wasMgr = context.getAppSessionManager();
					serverSession = wasMgr.getActiveSession();
					if (serverSession != null) {
						_serverVersion = serverSession.getServerVersion();
					} else {
						serverSession = WebObjectsFactory.getInstance().getIServerSession();
					}
					_xmlAPIVersion = serverSession.getWebVersion();
				} catch (Exception ex) {
					serverSession = WebObjectsFactory.getInstance().getIServerSession();
					_xmlAPIVersion = serverSession.getWebVersion();
				}
			} catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getXmlAPIVersion", "Unexpected error non critical for execution: " + e.getMessage(), e);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getXmlAPIVersion", _xmlAPIVersion);
		}

		return this._xmlAPIVersion;
	}

	/**
	 * Empty or null attributes never match; an empty _value accepts any non-empty attribute;
	 * otherwise the match is case-sensitive, so "11.3" matches value "" or "11.3" but not "11.2".
	 */
	private boolean compareValue(String response) {
		boolean result = false;

		if (response != null && response.length() > 0) {
			if (this._value == null || this._value.length() <= 0) {
				return true;
			}
			return _value.equals(response);
		}

		return result;
	}
}
