/*
 * Prepares a server session for login and classifies login results. setup dispatches on a numeric
 * auth mode to one of four routines that copy credentials from the container into the session: a
 * session GSS credential and user name, a token from an HTTP header, or trust information built
 * from system preferences and a per-server token file path. The native OIDC routine wraps the
 * trust routine and keeps the session's earlier extra params. isAuthModeEnabled tests the
 * session's mode bits against enabled-mode preferences chosen by the configured server type.
 * configureLocalesFromRequest fills the session's five locales from Accept-Language and then from
 * request-key overrides, and isLoginFailureCode tests server error codes.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.localization.EnumLocalizationType;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.objects.sso.SSOIServerCredentials;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.BaseAuthenticationHelper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.util.Locale;

import org.ietf.jgss.GSSCredential;

/**
 * Contains common functions for handling user authentication.
 */
public class AuthenticationHelper extends BaseAuthenticationHelper {

    /**
     * HTTP request header from which setupToken reads the login token.
     */
    private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";

    private static final String CLASS_NAME = AuthenticationHelper.class.getName();
    /**
     * Fallback returned by getAvailableLocales when the localization manager throws, so locale
     * matching still gets a candidate list.
     */
    private static final Locale[] DEFAULT_AVAILABLE_LOCALES = { Locale.US };
    
    /**
     * Values are matched exactly, so each listed mode routes to one setup routine. Any other
     * value, including 0 or a value combining several of the listed bits (for example 192), falls
     * to the default and leaves the session untouched.
     */
    public static void setup(int authMode, WebIServerSession serverSession, AppContext config) throws TaskInternalException {

        switch (authMode) {
        case 128:
            setupIntegrated(serverSession, config);
            break;
        case 33554432:
            setupNativeOidc(serverSession, config);
            break;
        case 64:
            setupTrustInformation(serverSession, config);
            break;
        case 2:
            setupToken(serverSession, config);
            break;
        default:
            break;
        }
    }
    
    public static void setupNativeOidc(WebIServerSession serverSession, AppContext config) throws TaskInternalException {
        //Check if the mandatory information has been populate
        ContainerServices container = config.getContainerServices();
        // The SSO user info must already be stored in the HTTP session; without it the routine
        // fails before it changes the session.
        SSOIServerCredentials ssoUserInfo = (SSOIServerCredentials) container.getSessionAttribute("SSOUserInfo");
        if (ssoUserInfo == null) {
            throw new TaskInternalException(0, "Internal error");
        }
        // Set the server session login mode to native OIDC login mode
        serverSession.setAuthMode(33554432);
        // Save the intermediate server session extra params
        String extraParamString = serverSession.getExtraParams();
        // A missing value counts as empty, so the later concatenation never produces the text
        // null.
        if (extraParamString == null) {
            extraParamString = "";
        }
        // Set the server session extra params to null
        serverSession.setExtraParams(null);
        // Populate the server session with trust information
        setupTrustInformation(serverSession, config);
        // Set the final server session extra params
        String finalExtraParams = serverSession.getExtraParams();
        // The params were cleared before setupTrustInformation, so this value holds only what that
        // call left; null again counts as empty.
        if (finalExtraParams == null) {
            finalExtraParams = "";
        }
        // The saved params come first and the trust-derived params are appended with no separator.
        // For example, saved "a=1" and new "b=2" give "a=1b=2".
        extraParamString = extraParamString + finalExtraParams;
        serverSession.setExtraParams(extraParamString);        
    }
    
    public static void setupTrustInformation(WebIServerSession serverSession, AppContext config) {
        Preferences prefs = null;

        try {
            // A PreferencesException is swallowed and prefs stays null, so the provider key below
            // stays null instead of the setup failing.
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
        }

        String trustedAuthProviderKey = null;

        if (prefs != null)
            trustedAuthProviderKey = prefs.getValue("trustedAuthProvider");

        String configFile = config.getConfigParameter("serverConfigFilesDefaultLocation");

        // The token path is plain concatenation of the configured location, the server name and
        // ".token", so the location must end with its own separator. For example, "conf/" and
        // server "srv1" give "conf/srv1.token", which getRealPath then resolves.
        String fullConfigFilePath = config.getRealPath(configFile + serverSession.getServerName() + ".token");
        // Hands off to the inherited four-argument overload with the container services, the
        // provider key (possibly null) and the resolved path.
        setupTrustInformation(serverSession, config.getContainerServices(), trustedAuthProviderKey, fullConfigFilePath);
    }

    public static void setupToken(WebIServerSession serverSession, AppContext config) {

        // get the token
        String token = config.getContainerServices().getHeaderValue(NT_LOGIN_SUPPORT_HEADER_NAME);

        // The token is set only when the header is present and non-empty; otherwise the session
        // keeps whatever token it already had.
        if (StringUtils.isNotEmpty(token))
            serverSession.setToken(token);
    }

    public static void setupIntegrated(WebIServerSession serverSession, AppContext config) {
        // get the credential
        GSSCredential credential = (GSSCredential) config.getContainerServices().getSessionAttribute("Credential", null);
        String login = (String) config.getContainerServices().getSessionAttribute("KRBUser", null);
        // The credential is passed on as read from the session, even when it is absent. The login
        // is set only when a non-empty name is stored; otherwise the session keeps its current
        // login.
        serverSession.setGSSCredential(credential);
        if (StringUtils.isNotEmpty(login)) {
            serverSession.setLogin(login);
        }
    }

    /**
     * Check if given authentication mode is enabled. If
     * overrideProjectLoginModes is set to true, then the system login modes are
     * used. Otherwise the project login modes are used.
     * 
     * @throws TaskException
     */
    static boolean isAuthModeEnabled(AppTaskRequestContext request, WebIServerSession session) throws TaskException {
        boolean isEnabled = true;

        // A null session is rejected up front because its auth mode is read at the end.
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null");
        }

        String serverMode = request.getAppContext().getConfigParameter("serverType");
                
        int enabledLoginModes = 0;
        try {       
            // Only server types "web" and "mobile", in any case, are checked against preferences.
            // A missing or different type skips the check and reports the mode as enabled.
            if (StringUtils.isNotEmpty(serverMode) && serverMode.equalsIgnoreCase("web")){            
                enabledLoginModes =  getWebEnabledLoginModes(session);
            } 
            else if (StringUtils.isNotEmpty(serverMode) && serverMode.equalsIgnoreCase("mobile")){
                enabledLoginModes =  getMobileEnabledLoginModes(session);
            } else {
                //if the server mode is not web or mobile return true
                return true;
            }
        } catch (PreferencesException e) {
            // Preference lookup failures are rethrown as task errors instead of being treated as
            // disabled.
            throw new TaskInternalException(e);
        }       
        // Bitwise test: the mode is enabled if any bit of the session's mode appears in the
        // enabled mask. For example, mode 64 with mask 66 gives 64, so it is enabled; mode 128
        // with mask 66 gives 0, so it is disabled.
        isEnabled = (session.getAuthMode() & enabledLoginModes) != 0;
        return isEnabled;
    }
    
    private static int getWebEnabledLoginModes(WebIServerSession session) throws PreferencesException{
        String enabledLoginModesStr;
        
        Preferences projPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(session);

        // When the override flag parses as true, the value comes from the system level only and
        // project-level settings are ignored. A missing flag parses as false, and the normally
        // resolved value is used.
        if (Boolean.parseBoolean(projPrefs.getValue("overrideProjectLoginModes"))) {
            enabledLoginModesStr = projPrefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM);
        } else {
            enabledLoginModesStr = projPrefs.getValue("enabledloginmode");
        }
        // The mask is stored as a decimal string.
        return Integer.parseInt(enabledLoginModesStr);        
    }
    
    private static int getMobileEnabledLoginModes(WebIServerSession session) throws PreferencesException{        
        Preferences projPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(session);  
        // Mobile reads its own mask preference and has no system-level override check.
        return Integer.parseInt(projPrefs.getValue("mobileEnabledLoginMode"));
    } 

        
    public static void configureLocalesFromRequest(WebIServerSession iserverSession, ContainerServices cs, RequestKeys keys) {
        // set the locale from HTTP request
        if (cs != null && iserverSession != null) {
            // Nothing happens unless both the container services and the session are given. The
            // Accept-Language header is parsed into the client's preferred locales.
            Locale[] locales = LocaleInfo.parseAcceptLanguage(cs.getHeaderValue("Accept-Language"));
            if (locales != null && locales.length > 0) {
                // Each session locale is matched against the locales available for its own
                // localization type. Display and number both use the web-supported list, so they
                // resolve to the same locale.
                iserverSession.setDisplayLocale(LocaleInfo.findBestSupportedLocale(locales, getAvailableLocales(iserverSession, EnumLocalizationType.WEB_SUPPORTED)));
                iserverSession.setNumberLocale(LocaleInfo.findBestSupportedLocale(locales, getAvailableLocales(iserverSession, EnumLocalizationType.WEB_SUPPORTED)));
                iserverSession.setMessagesLocale(LocaleInfo.findBestSupportedLocale(locales, getAvailableLocales(iserverSession, EnumLocalizationType.MESSAGES)));
                iserverSession.setMetadataLocale(LocaleInfo.findBestSupportedLocale(locales, getAvailableLocales(iserverSession, EnumLocalizationType.METADATA)));
                iserverSession.setWarehouseDataLocale(LocaleInfo.findBestSupportedLocale(locales,
                                                                                      getAvailableLocales(iserverSession, EnumLocalizationType.WAREHOUSE)));
            }

            // Explicit locale ids in the request keys are applied after the header match, so they
            // override it. Each key is handled separately, so a bad value for one key leaves the
            // others applied.
            if (keys.getValueCount("nlid") > 0) {
                try {
                    WebLocale webLocale = iserverSession.getNumberWebLocale();
                    // The integer id is turned into a locale through LocaleInfo. The count check
                    // above ensures a value is present, so the default 0 does not come into play
                    // here.
                    webLocale.setLocale(LocaleInfo.getInstance(keys.getIntValue("nlid", 0)).getLocale());
                    // Resolution is set to 0 whenever an explicit locale is applied, the same for
                    // all four keys.
                    webLocale.setResolution(0);
                } catch (NumberFormatException e) {
                    // A non-numeric id is logged at SEVERE level and this override is skipped, so
                    // the header-derived locale stays in place.
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }

            if (keys.getValueCount("dslid") > 0) {
                try {
                    WebLocale webLocale = iserverSession.getDisplayWebLocale();
                    webLocale.setLocale(LocaleInfo.getInstance(keys.getIntValue("dslid", 0)).getLocale());
                    webLocale.setResolution(0);
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }

            }

            if (keys.getValueCount("mdlid") > 0) {
                try {
                    WebLocale webLocale = iserverSession.getMetadataWebLocale();
                    webLocale.setLocale(LocaleInfo.getInstance(keys.getIntValue("mdlid", 0)).getLocale());
                    webLocale.setResolution(0);
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }

            if (keys.getValueCount("whlid") > 0) {
                try {
                    WebLocale webLocale = iserverSession.getWarehouseDataWebLocale();
                    webLocale.setLocale(LocaleInfo.getInstance(keys.getIntValue("whlid", 0)).getLocale());
                    webLocale.setResolution(0);
                } catch (NumberFormatException e) {
                    if (Log.logger.isLoggable(Level.SEVERE)) {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Membership test against a fixed set of sixteen server error codes: listed codes return true
     * and every other value returns false.
     */
    public static boolean isLoginFailureCode(int errCode) {
        switch (errCode) {
        case -2147216966:
        case -2147216965:
        case -2147216964:
        case -2147216963:
        case -2147216962:
        case -2147216961:
        case -2147216960:
        case -2147216959:
        case -2147216953:
        case -2147216951:
        case -2147213792:
        case -2147213791:
        case -2147213785:
        case -2147212462:
        case -2147206909:
        case -2147202287:
            return true;

        default:
            return false;
        }
    }

    private static Locale[] getAvailableLocales(WebIServerSession serverSession, EnumLocalizationType localeType) {
        try {
            // Asks the session's localization manager for the locales available for this type and
            // takes this type's entry from the returned map.
            return (Locale[]) WebLocalizationFactory.getInstance().createManager(serverSession).getAvailableLocales(localeType.id).get(localeType);
        } catch (WebObjectsException e) {
            // If the manager cannot be created or queried, matching falls back to US English only.
            return DEFAULT_AVAILABLE_LOCALES;
        }
    }
}
