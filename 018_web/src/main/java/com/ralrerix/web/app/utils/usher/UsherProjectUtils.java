/*
 * Decides, from system preferences and the session's SSO configuration, whether a project uses
 * this login mode. The login-mode value is read at system level when overrideProjectLoginModes is
 * true and at project level otherwise. Bit 0x100 of that value marks the mode as enabled.
 * isUsherProject also requires the session helper to report a configuration, and accepts an
 * enabled second factor in place of the bit. Preference and session errors yield false.
 */
package com.ralrerix.web.app.utils.usher;

import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

public class UsherProjectUtils {
    private static boolean hasUsherConfiguration(String projectGUID, int locale, WebIServerSession webSession) {

        try {
            // The session is activated before its helper is read. A WebObjectsException from
            // either step counts as no configuration.
            webSession.setActive();
            return webSession.getUsherSessionHelper().hasUsherConfiguration();
        } catch (WebObjectsException e) {
            return false;
        }
    }

    private static boolean hasUsher2ndFactor(String projectGUID, int locale, WebIServerSession webSession) {

        try {
            // Same activation order as the configuration check, and an error here counts as no
            // second factor.
            webSession.setActive();
            return webSession.getUsherSessionHelper().is2ndFactorEnabled();
        } catch (WebObjectsException e) {
            return false;
        }
    }
    
    public static boolean hasUsherAuthMode(String projectGUID, String locale) {
        Preferences sysPref = null;
        try {
            // A null project or locale falls back to the system-wide defaults.
            if (null == projectGUID || null == locale) {
                sysPref = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } else {
                sysPref = PreferencesMgr.getInstance().getSysDefaultPreferences(projectGUID, locale);
            }
            int enabledLoginMode = 0;
            boolean overwriteProject = Boolean.parseBoolean(sysPref.getValue("overrideProjectLoginModes"));
            if (overwriteProject) {
                enabledLoginMode = HTTPHelper.fixInt(sysPref.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);
            } else {
                enabledLoginMode = HTTPHelper.fixInt(sysPref.getValueFrom("enabledloginmode", EnumPreferenceLevels.PROJECT), 0);
            }
            // Example: enabledloginmode 257 is 0x101, which has bit 0x100 set, so the result is
            // true. A value of 1, or the fallback 0 passed to fixInt, gives false.
            return (enabledLoginMode & 0x100) > 0;
        } catch (PreferencesException e) {
        }
        // Reached only after a PreferencesException, which is reported as false.
        return false;
    }

    @Deprecated
    public static boolean isUsherProject(String projectGUID, String locale, int localeId, WebIServerSession webSession, Preferences sysPref){
        // Delegates to the four-argument overload, which loads its own preferences.
        return isUsherProject(projectGUID, locale, localeId, webSession);
    }

    public static boolean isUsherProject(String projectGUID, String locale, int localeId, WebIServerSession webSession) {
        boolean result = false;
        try {
            Preferences sysPref = PreferencesMgr.getInstance().getSysDefaultPreferences(projectGUID, locale);
            int enabledLoginMode = 0;
            boolean overwriteProjectLoginModes = Boolean.parseBoolean(sysPref.getValue("overrideProjectLoginModes"));
            if (overwriteProjectLoginModes) {
                enabledLoginMode = HTTPHelper.fixInt(sysPref.getValueFrom("enabledloginmode", EnumPreferenceLevels.SYSTEM), 0);
            } else {
                enabledLoginMode = HTTPHelper.fixInt(sysPref.getValueFrom("enabledloginmode", EnumPreferenceLevels.PROJECT), 0);
            }
            boolean hasConfiguration = hasUsherConfiguration(projectGUID, localeId, webSession);

            // Without a configuration the result stays false, whatever the login-mode bit says.
            if (hasConfiguration) {
                result = (enabledLoginMode & 0x100) > 0;
                // if 2nd factor is enabled
                if (!result) {
                    // The second-factor check runs only when the bit is clear, so it decides the
                    // result only for projects that don't enable the mode directly.
                    result = hasUsher2ndFactor(projectGUID, localeId, webSession);
                }
            }
        } catch (PreferencesException e) {
        }
        return result;

    }
}
