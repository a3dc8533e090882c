package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.GenericCookie;
import com.ralrerix.web.preferences.Preferences;

/**
 * Persistent settings go into the long-lived "bSet" cookie. Temporary settings go either into
 * cookies (a per-project cookie plus "bSetTemp") or into the parent's session storage, depending
 * on the constructor flag.
 */
public class CookieBrowserSettings extends AbstractBrowserSettings {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.CookieBrowserSettings";
	
	/** Number of seconds for cookie to last (156 days). */
	private static final int COOKIE_MAXAGE = 13478400;
	
	/** Number of seconds for cookie to last.  Set to session or first browser close. */
	private static final int COOKIE_AGE_SESSION = -1;
	
	/** If this flag is set to true we will set temporary browser settings
	 *  in cookies instead of in the map stored in the session object */
	private boolean _storeTemporarySettingsInCookies;
	
	/** Flag indicating whether to use secure cookies (i.e., cookies sent only over HTTPS) */
	private boolean _useSecureCookies = false;
	
	/**
	 * Construct a CookieBrowserSettings object which sets some preferences in cookies and some in the session.
	 * 
	 * @param webBrowserSettings
	 * @param defaultBrowserSettings
	 * @param containerServices
	 * @param storeTemporarySettingsInCookies True to store temporary object browser settings in cookies, False to store them in Map in session object.
	 */
	public CookieBrowserSettings(BrowserSettingDefinitionList webBrowserSettings,
			Preferences defaultBrowserSettings, ContainerServices containerServices, boolean storeTemporarySettingsInCookies) {
		super( webBrowserSettings,  defaultBrowserSettings,  containerServices);
		
		this._storeTemporarySettingsInCookies = storeTemporarySettingsInCookies;
		// The secure flag is decided once, from the request at construction time, and then used
		// for every cookie this object writes.
		this._useSecureCookies = containerServices != null && containerServices.isRequestSecure();
	}
	
	public void clearSessionValues( WebIServerSession serverSession ) {
		super.clearSessionValues(serverSession);
		
		// The per-project cookie name comes from the project key, so without a session or project
		// key there is no cookie to delete. The placeholder "@=@" is non-null because
		// storeCookieValue skips null values, and a max age of 0 tells the browser to remove the
		// cookie.
		if (_storeTemporarySettingsInCookies && serverSession!=null && getProjectKey(serverSession) != null) {
			// Delete the cookie
			storeCookieValue(getProjectKey(serverSession), "@=@", 0, false, _useSecureCookies);
		}
	}
	
	public void clearHttpSessionValues() {
		super.clearHttpSessionValues();
		
		if (_storeTemporarySettingsInCookies) {
			// Delete the cookie
			storeCookieValue("bSetTemp", "@=@", 0, false, _useSecureCookies);
		}
	}

	/*
	 *  Stores the session settings in a per-project session cookie, or in the session when cookies are not used.
	 */
	protected void storeSessionValues( BrowserSettingElement settingToSet ) {
		if (_storeTemporarySettingsInCookies == true) {
			String cookieName = getProjectKey(getSession());
			
			// If a projectID is not set then we cannot save any cookies for this session.
			if (cookieName != null && canStore(settingToSet)) {
				// A max age of -1 makes this a browser-session cookie, dropped when the browser
				// closes.
				storeCookieValue(cookieName, settingToSet.getValue(), COOKIE_AGE_SESSION, false, _useSecureCookies);
			}
		} else {
			// Just run the parent class' behavior
			super.storeSessionValues(settingToSet);
		}
	}
	
	protected void storeHttpSessionValues(BrowserSettingElement settingToSet) {
		if (_storeTemporarySettingsInCookies) {
			if (canStore(settingToSet)) {
				storeCookieValue("bSetTemp", settingToSet.getValue(), COOKIE_AGE_SESSION, false, _useSecureCookies);
			}
		} else {
			super.storeHttpSessionValues(settingToSet);
		}
	}

    /**
     * Persistently save this object in a cookie.
     *
     * @param settingToSet the BrowserSettingElement to set
     */
	protected void storeValues( BrowserSettingElement settingToSet ) {	
		if (canStore(settingToSet)) {
			// This is the only persistent write. Its max age is 13478400 seconds, which is 156
			// days times 86400 seconds per day.
			storeCookieValue("bSet", settingToSet.getValue(), COOKIE_MAXAGE, true, _useSecureCookies);
		}
	}	 


	/*
	 *  Loads the session settings from the per-project session cookie, or from the session when cookies are not used.
	 */
	protected BrowserSettingElement loadSessionValues(){
		BrowserSettingElement toReturn;
		
		if (_storeTemporarySettingsInCookies) {
			// If there is no project key, loadCookieValue returns null and the element is built
			// from null.
			String cookieValue = loadCookieValue(getProjectKey(getSession()), false);
			toReturn = new BrowserSettingElement(cookieValue);			
		} else {
			// Just run the parent class' behavior
			toReturn = super.loadSessionValues();
		}
		
		return toReturn;
	}
	
	protected BrowserSettingElement loadHttpSessionValues() {
		BrowserSettingElement toReturn;
		if (_storeTemporarySettingsInCookies) {
			String cookieValue = loadCookieValue("bSetTemp", false);
			toReturn = new BrowserSettingElement(cookieValue);
		} else {
			toReturn = super.loadHttpSessionValues();
		}
		
		return toReturn;
	}
  
    /**
     * Load a persistent object from a cookie
     *
     * @return a BrowserSettingElement object with the browser settings
     */
	protected BrowserSettingElement loadValues(){		
		String cookieValue = loadCookieValue("bSet", true);
		
		BrowserSettingElement toReturn = new BrowserSettingElement(cookieValue);
		return toReturn;
	}
	
	/**
     * Load the value of a cookie.
     *
     * @param cookieName The name of the cookie to load.
     * @param persistent True to look the cookie up with {@link ContainerServices#getCookie(String)}, false to look it up with a null second argument.
     * @return The value of the cookie
     * 
     * @see ContainerServices#getCookie(String)
     */
	private String loadCookieValue( String cookieName, boolean persistent) {
		String cookieValue = null;
		
	
		// With no container services or an empty name, this returns null without touching any
		// cookies.
		if (_containerServices != null && StringUtils.isNotEmpty(cookieName)) {
			GenericCookie cookie = null;
			if (persistent) {
				cookie = _containerServices.getCookie(cookieName);
			} else {
				cookie = _containerServices.getCookie(cookieName, null);
			}
			
			if (cookie != null) {
				cookieValue = cookie.getValue();
			}
			
			if (StringUtils.isNotEmpty(cookieValue)) {
				try {
					// Values were URL-encoded on store, so they are decoded here. If decoding
					// fails, the raw value is returned.
					cookieValue = WebURLDecoder.decode(cookieValue, "UTF-8");
				} catch (Exception e) {
					// Keep the cookie value as is
					Log.logger.logp(Level.WARNING, CLASS_NAME, "loadCookieValue","Exception while decoding cookie value: " + e.getMessage() );
				}
			}
		}		
		
		return cookieValue;	
	}
	
	/**
	 * Store a value as a cookie.
	 *
	 * @param cookieName The name of the cookie to store.
	 * @param cookieValue The value.
	 * @param maxAge The maximum number of seconds for this cookie to live.
	 * @param persistent True to look up and create the cookie without the extra null argument, false to pass it.
	 * @param secureCookie A boolean whose value is determined by whether the cookie should be transmitted over HTTPS only.
	 */
	private void storeCookieValue(String cookieName, String cookieValue, int maxAge, boolean persistent, boolean secureCookie) {
		if (_containerServices != null && StringUtils.isNotEmpty(cookieName) && cookieValue != null) {
			try {
				// The value is encoded before the comparison below, so it is compared with the
				// encoded form already held in the cookie.
				cookieValue = WebURLEncoder.encode(cookieValue, "UTF-8");
			} catch (Exception e) {
				// Keep the cookie value as is
				Log.logger.logp(Level.WARNING, CLASS_NAME, "storeCookieValue", "Exception while encoding cookie value: " + e.getMessage());
			}

			GenericCookie cookie = null;
			if (persistent) {
				cookie = _containerServices.getCookie(cookieName);
			} else {
				cookie = _containerServices.getCookie(cookieName, null);
			}
			
			if (cookie != null) {
				// An equal value is left alone, but the cookie is still re-added below so that its
				// max age and secure flag are refreshed.
				if (!cookieValue.equals(cookie.getValue())) {
					cookie.setValue(cookieValue);
				}
			} else {
				if (persistent) {
					cookie =_containerServices.newCookie(cookieName, cookieValue);
				} else {
					cookie = _containerServices.newCookie(cookieName, cookieValue, null);
				}
			}
			
			// Set max age for the cookie and add it to the response
			cookie.setMaxAge(maxAge);
			
			// Set flag indicating whether cookie should be sent only over HTTPS
			cookie.setSecure(secureCookie);
						
			_containerServices.addCookieToResponse(cookie);
		}
	}

	/**
	 * Clears the session browser settings.
	 * 
	 * @see AbstractBrowserSettings#clearSessionBrowserSettings()
	 */
	public void clearSessionBrowserSettings() {
        // This calls the parent's no-argument clearSessionValues, not this class's
        // clearSessionValues(WebIServerSession), so the per-project cookie is not deleted here.
        super.clearSessionValues();
	}
}
