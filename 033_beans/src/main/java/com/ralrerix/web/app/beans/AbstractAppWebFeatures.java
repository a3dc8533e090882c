package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.beans.AbstractWebFeatures;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * <code>AbstractAppWebFeatures</code> is responsible for
 * determining which elements of UI are to be hidden or shown
 * according the the administration preference settings and
 * user's connection settings.
 * <p>
 * This implementation extends AbstractWebFeatures; the "open" feature
 * reflects on "isOpen()" method of the underling control and
 * only if the underlying control is of type AppComponent.
 */
public class AbstractAppWebFeatures extends AbstractWebFeatures
								    implements EnumAppWebFeatures {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractAppWebFeatures";
	
	protected AppContext _appContext = null;
	
	/**
	 * Creates a new instance.
	 * Initializes an instance of AbstractAppWebFeatures using the given WebComponent.
	 * If the BeanContext for the provided WebComponent is an instance of AppContext,
	 * this class will validate the features against the BrowserSettings object associated
	 * with the AppContext.
	 * 
	 * @param wc WebComponent to associate to this instance.
	 * @throws MSTRUncheckedException 
	 */
	public AbstractAppWebFeatures(WebComponent wc) throws MSTRUncheckedException {
		// If the bean context is not an AppContext, _appContext stays null and every
		// browser-setting and preference check returns false.
		super(wc);
		if(wc.getBeanContext() instanceof AppContext)
			_appContext =(AppContext)wc.getBeanContext(); 
	}
	
	/**
	 * Creates a new instance.
	 * Initializes an instance of AbstractAppWebFeatures using the given AppContext.
	 * 
	 * @param appContext AppContext to validate the features against.
	 * @throws MSTRUncheckedException if the given appContext is null. 
	 */
	public AbstractAppWebFeatures(AppContext appContext) throws MSTRUncheckedException {
		if(appContext == null)
			throw new MSTRUncheckedException("appContext may not be null");
		_appContext = appContext;
	}
	
	/**
	 * Determins whether or not to apply the feature defined by "featureName" 
	 * based on the "isOpen()" method of the underlying web component.
	 * <p><B>Note:</B> defaults to "true" on any exception or if 
	 * it cannot determine the state of the control.
	 */
	protected boolean resolveFeature(String featureName) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "resolveFeature", featureName);
		
		// Starts as true so that a feature other than "open", a missing component or an exception
		// all resolve to available.
		boolean result = true;
		
		try {
			if(featureName.equals("open")) {
				// Only an AppComponent can report open state, so any other component type leaves
				// the feature on.
				if(_wc != null && _wc instanceof AppComponent)
					result = ((AppComponent)_wc).isOpen();
			}
		}
		catch(Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "resolveFeature",
						    "Unable to validate feature \"" + featureName + "\" (" + e.getLocalizedMessage() + ")");
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "resolveFeature", String.valueOf(result));
		return result;
	}
	
	/**
	 * Returns the session that is currently associated with the application.
	 * Returns null if a session has not yet been acquired.
	 * 
	 * @return The WebIServerSession object associated with the application.
	 */
	protected WebSessionInfo getSession() {
		// Null when there is no context, no browser settings or no session yet.
		WebIServerSession session = null;
		
		if(_appContext != null) {
			BrowserSettings settings = _appContext.getBrowserSettings();
			if(settings != null) {
				session = settings.getSession();
			}
		}
		
		return session;
	}
	
	/**
	 * Returns true if the user of the current session has the given privilege.
	 * Returns false if there is no session or the privilege cannot be checked.
	 * 
	 * @param privilege The privilege to check.
	 * @return True if the user has the privilege.
	 */
	protected boolean checkUserPrivilege(int privilege) {
		WebSessionInfo session = getSession();
		if(session == null)
			return false;
		
		try {
			return session.getFactory().checkUserPrivilege(privilege);
		}
		catch(WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "checkUserPrivilege",
							"Unable to check privilege " + privilege + " (" + e.getLocalizedMessage() + ")");
			return false;
		}
	}
	
	/**
	 * Returns true if the browser setting matches the value passed.<p>
	 * 
	 * @param setting Name of setting.
	 * @param value String value that setting must match.
	 * @return True if the browser setting matches the value provided.
	 */
	protected boolean checkBrowserSetting(String setting, String value) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "checkBrowserSetting", 
							 new Object[] {setting, value});
		
		boolean result = false;
		
		if(_appContext != null) {
			BrowserSettings settings = _appContext.getBrowserSettings();
			
			if(settings != null) {
				// "wbt" and "wbv" are matched against the numeric browser type and version as
				// decimal strings with exact case; other settings are matched ignoring case.
				if(setting.equalsIgnoreCase("wbt")) {
					result = String.valueOf(settings.getBrowserType()).equals(value);
				}
				else if(setting.equalsIgnoreCase("wbv")) {
					result = String.valueOf(settings.getBrowserVersion()).equals(value);
				}
				else {
					String s = settings.getValue(setting);
					// A setting with no value never matches, even when the expected value is null.
					if(s != null)
						result = s.equalsIgnoreCase(value);
				}
			}
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkBrowserSetting", String.valueOf(result));
		
		return result;
	}
	
	/**
	 * Validates a specified preference against the given value.<p>
	 * 
	 * @param prefName Name of preference to be validated.
	 * @param prefVal String value the preference must match in order for the method to return "true".
	 * @return true if the named preference matches the provided string value.
	 */
	protected boolean checkPreference(String prefName, String prefVal) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "checkPreference",
								new Object[] {prefName, prefVal});
		
		String value = null;
		boolean pass = false;
		
		if(_appContext != null &&
		   _appContext.getBrowserSettings() != null &&
		   _appContext.getBrowserSettings().getPreferences() != null) {
			value = _appContext.getBrowserSettings().getPreferences().getValue(prefName);
		}
		
		// A preference that is absent or null fails the check; the comparison is case sensitive,
		// unlike checkBrowserSetting.
		if(value != null && prefVal.equals(value))
			pass = true;
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkPreference", String.valueOf(pass));
		return pass;
	}
	
	/**
	 * Validates a specified system preference against the given value.<p>
	 * 
	 * @param prefName Name of system preference to be validated.
	 * @param prefVal String value the preference must match in order for the method to return "true".
	 * 
	 * @return true if the named system preference matches the provided string value.
	 */
	protected boolean checkSysPreference(String prefName, String prefVal) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "checkSysPreference",
								new Object[] {prefName, prefVal});
		
		Preferences pref = null;
		boolean pass = false;
		
		try {
			pref = PreferencesMgr.getInstance().getSysDefaultPreferences();
			
			// With no system default preferences the check passes, which is the opposite of
			// checkPreference, where a missing value fails.
			if(pref == null)
				pass = true;
			else if(prefVal.equals(pref.getValue(prefName)))
				pass = true;
		}
		catch(PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "checkSysPreference",
							"Cannot get System Preferences object", e);
		}
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkSysPreference", String.valueOf(pass));
		return pass;
	}
	
	/**
	 * Validates a specified preference against the given value and preference level.<p>
	 * 
	 * @param prefName Name of preference to be validated.
	 * @param prefVal String value the preference must match in order for the method to return "true".
	 * @param prefLevel The preference level to interrogate for the given preference.
	 * @return true if the named preference matches the provided string value in the given preference level.
	 * @see #checkPreference(String, String)
	 */
	protected boolean checkPreference(String prefName, String prefVal, PreferenceLevel prefLevel) {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "checkPreference", 
							 new Object[] {prefName, prefVal, prefLevel});
		
		String value = null;
		boolean pass = false;
		
		if(_appContext != null &&
		   _appContext.getBrowserSettings() != null &&
		   _appContext.getBrowserSettings().getPreferences() != null) {
			// Reads from the given level only, so a value set at another level does not count.
			value = _appContext.getBrowserSettings().getPreferences().getValueFrom(prefName, prefLevel);
		}
		
		if(value != null && prefVal.equals(value))
			pass = true;
		
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "checkPreference", String.valueOf(pass));
		return pass;
	}
}
