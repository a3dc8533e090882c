package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Validates non-empty values as object names through the shared object source. Empty or null
 * values, or a missing source, are accepted unchanged.
 */
public class PreferenceValidationForStrings
        extends PreferenceDefinitionImpl {
    @Override
    protected String validateTransmute(String value,
                                       Preferences prefs,
                                       Object ctx)
        throws PreferencesException {
        boolean ok = true;

        if (StringUtils.isNotEmpty(value)) {
            WebObjectSource source =
                WebObjectsFactory.getInstance()
                    .getObjectSource();

            if (source != null) {
                try {
                    source.validateObjectName(value);
                } catch (Exception e) {
                    // Any exception thrown by the source counts as a failed validation.
                    ok = false;
                }
            }
        } // else emtpy string can be saved as value without validation

        if (!ok) {
            PreferencesException pe = new PreferencesException(value);
            // The exception registers itself under this preference's name in its own validation
            // map, so callers can report failures per preference.
            pe.getValidationExceptions().put(this.getName(),
                                             pe);
            throw pe;
        } else
            return value;
    }
}
