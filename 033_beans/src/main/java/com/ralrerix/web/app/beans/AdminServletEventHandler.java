package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

public class AdminServletEventHandler extends ServletEventHandlerImpl {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AdminServletEventHandler";

	private static final String EVENT = "evt";

	private static final String SOURCE = "src";

	// config settings
	private static final String ENABLE_CSRF_CHECK_FOR_SOURCE = "enableCSRFCheckForSource";

	/**
	 * Check whether the cross site request forgery check is required for a
	 * particular event. The check is not required if 1. The request is a pure
	 * no-op, or 2. The request carries no event (and, when the check for
	 * source is enabled, no source either).
	 * 
	 * @param eventID
	 *            the event identifier
	 * @return true if CSRF is required for this event false other wise
	 * @throws WebException
	 */

	public boolean isCSRFCheckRequired(String eventID) throws WebException {

		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isCSRFCheckRequired", eventID);

		// Starts as required. Each later test can only clear it, never set it back.
		boolean isRequired = true;

		RequestKeys requestKeys = _appContext.getRequestKeys();
		// If the event is a no-op then check is not required
		if (requestKeys.getValueCount(EVENT) == 1 && Integer.toString(3008).equalsIgnoreCase(requestKeys.getValue(EVENT)))
		{
			isRequired = false;
		}
		
		// check the config setting to perform CSRF check on valid source
		boolean isEnableCSRF = false;
		try {
			Preferences sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
			if (sysPrefs != null)
				isEnableCSRF = "1".equals(sysPrefs.getValue(ENABLE_CSRF_CHECK_FOR_SOURCE));
		} catch (PreferencesException pe) {
			isEnableCSRF = false;
		}

		// With the setting off, an empty "evt" alone skips the check. With it on, both "evt" and
		// "src" must be empty.
		if (!isEnableCSRF) {
			// check the request URL for URL Open Request/ Compound
			if (StringUtils.isEmpty(_appContext.getRequestKeys().getValue(EVENT))) {			
				isRequired = false;
			}
		} else {
			// check the request URL for URL Open Request/ Compound
			if ((StringUtils.isEmpty(_appContext.getRequestKeys().getValue(EVENT))) && (StringUtils.isEmpty(_appContext.getRequestKeys().getValue(SOURCE)))) {			
				isRequired = false;
			}
		}
				
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isCSRFCheckRequired", Boolean.valueOf(isRequired));	
		
		return isRequired;
	}

}
