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
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.BaseAuthenticationHelper;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;

import java.util.Locale;

/**
 * Static helpers for trusted authentication setup, login mode checks and session locale selection.
 */
public class AuthenticationHelper extends BaseAuthenticationHelper {

    private static final String NT_LOGIN_SUPPORT_HEADER_NAME = "MstrWebAuth";
    private static final String CLASS_NAME = AuthenticationHelper.class.getName();
    private static final Locale[] DEFAULT_AVAILABLE_LOCALES = new Locale[]{Locale.US};


    public static void setupTrustInformation(WebIServerSession session, AppContext appContext) {

        Preferences prefs = null;
        try {
            // Without system defaults the provider stays null and setup proceeds with no trusted
            // provider.
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
            // We do not expect this exception.
            // If it occurs, no trusted authentication provider is used.
        }

        // Determine the trusted authentication provider, if any
        String trustedAuthProvider = prefs != null ? prefs.getValue("trustedAuthProvider") : null;

        // Determine the path to the authentication token
        String tokenPath =
                appContext.getRealPath(appContext.getConfigParameter("serverConfigFilesDefaultLocation") +
                        session.getServerName() + ".token");

        // Setup trust information
        setupTrustInformation(session, appContext.getContainerServices(), trustedAuthProvider, tokenPath);
    }

    public static void setupToken(WebIServerSession session, AppContext appContext) {
        String ntLoginSupportHeaderValue = appContext.getContainerServices().getHeaderValue(NT_LOGIN_SUPPORT_HEADER_NAME);
        // Only a non-empty header sets a token; otherwise the session token is left untouched.
        if (StringUtils.isNotEmpty(ntLoginSupportHeaderValue)) {
            //Trusted token support
            session.setToken(ntLoginSupportHeaderValue);
        }
    }

    /**
     * Server types other than web or mobile, including a missing one, always allow the mode.
     */
    static boolean isAuthModeEnabled(AppTaskRequestContext reqContext, WebIServerSession session) throws TaskException {

        if (session == null) {
            throw new IllegalArgumentException("Session must not be null");
        }
        // is the authentication mode that the user is attempting to authenticate with supported?
        // Get the intersection of the desired authentication mode along with the mask for the enabled authentication modes
        // and see if it matches. If not, then the authentication mode is not supported.
        String serverType = reqContext.getAppContext().getConfigParameter("serverType");
        int enabledAuthModes = 0;
        try {
            if (StringUtils.isNotEmpty(serverType) && serverType.equalsIgnoreCase("web")) {
                enabledAuthModes = getWebEnabledLoginModes(session);
            } else if (StringUtils.isNotEmpty(serverType) && serverType.equalsIgnoreCase("mobile")) {
                enabledAuthModes = getMobileEnabledLoginModes(session);
            } else {
                // default all to be true. Let the IServer handle it
                return true;
            }
        } catch (PreferencesException e) {
            // Preference failures are reported as internal errors, not as a disabled mode.
            throw new TaskInternalException(e);
        }
        
        // Bitmask test: auth mode 2 with enabled modes 6 gives 2 & 6 = 2, so it is allowed; with 5
        // it gives 0.
        return (session.getAuthMode() & enabledAuthModes) != 0;
    }

    /**
     * Get the enabled login modes by looking at the system default. If the system default's overriding login modes flag is set, the states in the system
     * default pane will supersede the states in the project defaults pane. If the system default's overriding login modes flag is not set, the states in
     * the system default pane will not be taken into account.
     * 
     * @param session
     * @return the enabled login modes.
     * @throws PreferencesException
     */
    private static int getWebEnabledLoginModes(WebIServerSession session) throws PreferencesException {
        PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
        Preferences prefs = prefsMgr.getSysDefaultPreferences(session);
        String overridePref = prefs.getValue("overrideProjectLoginModes");
        String enabledLoginMode = null;
        if (Boolean.parseBoolean(overridePref)) {
            enabledLoginMode = prefs.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM);
        } else {
            enabledLoginMode = prefs.getValue("enabledloginmode");
        }
        // A missing or non-numeric preference throws NumberFormatException, which is not caught by
        // the caller.
        return Integer.parseInt(enabledLoginMode);
    }

    private static int getMobileEnabledLoginModes(WebIServerSession session) throws PreferencesException {
        PreferencesMgr prefsMgr = PreferencesMgr.getInstance();
        Preferences prefs = prefsMgr.getSysDefaultPreferences(session);
        String enabledLoginMode = prefs.getValue("mobileEnabledLoginMode");

        return Integer.parseInt(enabledLoginMode);
    }

    /**
     * Sets the session locales from the Accept-Language header, then overrides them with the
     * locale IDs given by the request keys "nlid", "dslid", "mdlid" and "whlid".
     * 
     * @param session
     * @param containerServices
     * @param requestKeys
     */
    public static void configureLocalesFromRequest(com.ralrerix.web.objects.WebIServerSession session,
            ContainerServices containerServices,
            RequestKeys requestKeys) {
        // A null requestKeys is not guarded and fails at the first override check.
        if (containerServices == null || session == null) {
            return;
        }

        // Locale Settings.
        Locale[] parsedLocaleList = LocaleInfo.parseAcceptLanguage(containerServices.getHeaderValue("Accept-Language"));
        if (parsedLocaleList != null && parsedLocaleList.length > 0) {
            // Available locales are fetched afresh for each setter, so display and number each
            // make their own lookup.
            session.setDisplayLocale(LocaleInfo.findBestSupportedLocale(parsedLocaleList, getAvailableLocales(session, EnumLocalizationType.WEB_SUPPORTED)));
            session.setNumberLocale(LocaleInfo.findBestSupportedLocale(parsedLocaleList, getAvailableLocales(session, EnumLocalizationType.WEB_SUPPORTED)));
            session.setMessagesLocale(LocaleInfo.findBestSupportedLocale(parsedLocaleList, getAvailableLocales(session, EnumLocalizationType.MESSAGES)));
            session.setMetadataLocale(LocaleInfo.findBestSupportedLocale(parsedLocaleList, getAvailableLocales(session, EnumLocalizationType.METADATA)));
            session.setWarehouseDataLocale(LocaleInfo.findBestSupportedLocale(parsedLocaleList, getAvailableLocales(session, EnumLocalizationType.WAREHOUSE)));
        }

        // override the language setting using the paramename given by the request.
        if (requestKeys.getValueCount("nlid") > 0) {
            try {
                WebLocale numLocale = session.getNumberWebLocale();
                // A missing key falls back to ID 0 in getIntValue; only NumberFormatException is
                // caught, so other failures propagate.
                numLocale.setLocale(LocaleInfo.getInstance(requestKeys.getIntValue("nlid", 0)).getLocale());
                // Resolution 0 is set together with each explicit locale override.
                numLocale.setResolution(0);
            } catch (NumberFormatException e) {
                // Do nothing. Keep the existing locale setting...
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    // Logged under method name setCredentials, not this method's name.
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                }
            }
        }

        if (requestKeys.getValueCount("dslid") > 0) {
            try {
                WebLocale dispLocale = session.getDisplayWebLocale();
                dispLocale.setLocale(LocaleInfo.getInstance(requestKeys.getIntValue("dslid", 0)).getLocale());
                dispLocale.setResolution(0);
            } catch (NumberFormatException e) {
                // Do nothing. Keep the existing locale setting...
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                }
            }
        }

        if (requestKeys.getValueCount("mdlid") > 0) {
            try {
                WebLocale metaDataLocale = session.getMetadataWebLocale();
                metaDataLocale.setLocale(LocaleInfo.getInstance(requestKeys.getIntValue("mdlid", 0)).getLocale());
                metaDataLocale.setResolution(0);
            } catch (NumberFormatException e) {
                // Do nothing. Keep the existing locale setting...
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                }
            }
        }

        if (requestKeys.getValueCount("whlid") > 0) {
            try {
                WebLocale warehouseDataLocale = session.getWarehouseDataWebLocale();
                warehouseDataLocale.setLocale(LocaleInfo.getInstance(requestKeys.getIntValue("whlid", 0)).getLocale());
                warehouseDataLocale.setResolution(0);
            } catch (NumberFormatException e) {
                // Do nothing. Keep the existing locale setting...
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "setCredentials", e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Returns the {@link Locale}s available to the given session for the
     * {@link EnumLocalizationType} specified by <i>locType</i>.
     * 
     * @param session
     *        The {@link WebIServerSession} to create the localization manager for.
     * @param locType
     *        The {@link EnumLocalizationType} that specifies the type of localization
     *        to get the supported {@link Locale} for.
     * @return A {@link Locale} array of the valid locales for the specified <i>locType</i>,
     *         or {@link Locale#US} only if they can't be retrieved.
     */
    private static Locale[] getAvailableLocales(WebIServerSession session,
            EnumLocalizationType locType) {
        try {
            // Returns the manager's entry for this type, which may be null if the map lacks it.
            return (Locale[]) WebLocalizationFactory.getInstance().createManager(session).getAvailableLocales(locType.id).get(locType);
        } catch (WebObjectsException e) {
            // Falls back to US English only when the manager throws.
            return DEFAULT_AVAILABLE_LOCALES;
        }
    }

}
