/*
 * Accepts a start page that, after trimming, matches one of a fixed list of codes, compared
 * case-insensitively. Any other value must pass the simple-string check or is rejected.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.validator.ValidationUtils;

public class PreferenceValidationForStartPage
        extends PreferenceDefinitionImpl {
    @Override
    protected String validateTransmute(String value,
                                       Preferences prefs,
                                       Object ctx)
        throws PreferencesException {
        if (value != null) {
            value = value.trim();
        }
        if (!"3060".equalsIgnoreCase(value)&&
            !"3040".equalsIgnoreCase(value)&&
            !"3059".equalsIgnoreCase(value)&&
            !"3018".equalsIgnoreCase(value)&&
            !"3031".equalsIgnoreCase(value)&&
            !"3003".equalsIgnoreCase(value)&&
            !"3002".equalsIgnoreCase(value)&&
            !"3011".equalsIgnoreCase(value)&&
            !"3100".equalsIgnoreCase(value)&&
            !"3187".equalsIgnoreCase(value)&&
            !"3194".equalsIgnoreCase(value)) {
            // all the above values are enumerations, must be either one of them
            // or, must be simple homepage page name convension
            if (ValidationUtils.isValidSimpleString(value) == false)
                throw new PreferencesException("Not allowed: " + value);
        }
        // The trimmed value is what is returned, not the raw input.
        return value;
    }
}
