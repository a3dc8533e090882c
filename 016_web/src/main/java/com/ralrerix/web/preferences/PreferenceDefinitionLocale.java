/*
 * Converts the locale preference between a legacy comma-separated form and a single integer
 * string. validateTransmute is the validation hook: it rejects non-integers when the declared type
 * is integer and then rewrites the value through convertLegacy2New. convertNew2Legacy goes the
 * other way, turning -1 into LEGACY_DEFAULT.
 */
package com.ralrerix.web.preferences;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.ValidationHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.EnumWebPreferences;

import java.util.StringTokenizer;

/*
 * This class transmutes the value of the locale preference from the
 * legacy comma-separated value to the new single numeric value.
 */
public class PreferenceDefinitionLocale extends PreferenceDefinitionImpl {

    private static final String CLASSNAME = PreferenceDefinitionLocale.class.getName();
    /**
     * Legacy form produced by convertNew2Legacy for the new value -1.
     */
    static final String LEGACY_DEFAULT = "0000";

    @Override
    protected String validateTransmute(String value, Preferences prefs, Object context) 
        throws PreferencesException
    {
        String type = getType();
        if (StringUtils.isNotEmpty(type) && type.equalsIgnoreCase("integer")) {
            if (!ValidationHelper.isValidInt(value)) {
                throw new PreferencesException(value);
            }
        }
        // Runs on every value that passes the type check, so an empty or unparsable value is
        // replaced by the default here rather than rejected.
        return convertLegacy2New(value);
    }
    
    static String convertLegacy2New(String oldValue)
    {
        try {
            if (StringUtils.isNotEmpty(oldValue)) {
                StringTokenizer st = new StringTokenizer(oldValue, ",");
                // Only the first token counts: "12,3" yields 12 and the rest is dropped. A
                // non-numeric token throws NumberFormatException, caught below.
                int locale = Integer.parseInt(st.nextToken());
                if (locale == 0) {
                    // convert 0 to the default locale value
                    return EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
                } else {
                    return String.valueOf(locale);
                }
            }
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "convertLegacy2New", 
            		"Failed to convert old value \"" + oldValue
            		+ "\" - value will be reset", e);
        }
        // Reached for empty input and after any failure, so this method never throws.
        return EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
    }

    static String convertNew2Legacy(String newValue)
    {
        if (StringUtils.isNotEmpty(newValue)) {
            // Unlike convertLegacy2New, a non-numeric value is not caught here and
            // NumberFormatException reaches the caller.
            int locale = Integer.parseInt(newValue);
            if (locale == -1) {
                // -1 is converted to 0000
                return LEGACY_DEFAULT;
            }
            return String.valueOf(locale);
        }
        // Null or empty input yields null, not LEGACY_DEFAULT.
        return null;
    }

}
