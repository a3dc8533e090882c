package com.ralrerix.web.objects;

/**
 * Constants of the web preferences.
 */
public interface EnumWebPreferences {

    /**
     * The value of a locale preference that stands for the default locale (stored by older
     * versions as "0" or "0000").
     */
    public static final String PREFERENCE_LOCALE_DEFAULT = "-1";
}
