/*
 * Rejects a default login mode that is not among the enabled login modes, treating both as integer
 * bit masks. The web variant gets the same check against its own enabled setting. Any other
 * preference name passes unchanged apart from trimming.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.SDKHelper;

public class PreferenceValidationForDefaultLoginMode
        extends PreferenceDefinitionImpl {
    @Override
    protected String validateTransmute(String value,
                                       Preferences prefs,
                                       Object ctx)
        throws PreferencesException {
        boolean ok = true;

        if (value != null) {
            value = value.trim();
        }

        String propName = value;

        // fixInt turns unparsable values into 0, and a default of 0 always passes. Example:
        // enabled 5 with default 2 gives 5 & 2 = 0 and is rejected, while default 4 gives 4 and
        // passes.
        if (this.getName().equals("defaultloginmode")) {
            int enabledLoginModes =
                SDKHelper.fixInt(prefs.getValue("enabledloginmode"),
                                 0);
            int defaultLoginMode =
                SDKHelper.fixInt(propName,
                                 0);

            if ((defaultLoginMode != 0)&&
                ((enabledLoginModes & defaultLoginMode) == 0)) {
                ok = false;
            }
        } else if (this.getName().equals("defaultwebloginmode")) {
            int enabledWebLoginModes =
                SDKHelper.fixInt(prefs.getValue("enabledwebloginmode"),
                                 0);
            int defaultWebLoginMode =
                SDKHelper.fixInt(propName,
                                 0);

            if ((defaultWebLoginMode != 0)&&
                ((enabledWebLoginModes & defaultWebLoginMode) == 0)) {
                ok = false;
            }
        }
        if (!ok) {
            throw new PreferencesException(value);
        }
        return value;
    }
}
