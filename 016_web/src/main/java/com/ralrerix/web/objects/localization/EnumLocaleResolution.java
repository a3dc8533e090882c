package com.ralrerix.web.objects.localization;

/**
 * Resolution codes passed to WebLocale.setResolution and written as the lcl_rsl attribute in
 * regional options XML.
 */
public interface EnumLocaleResolution {
    //Here is resolution methods define
    //The value may be restricted by metadata locale and warehouse locale
    /**
     * Locale resolution based on SystemDefaults OverridePortalLanguages override
     * settings.
     */
    public static final int LOCALE_RESOLUTION_OVERRIDE = 0x00000000;

    /**
     * Locale resolution based on WebDefaults under the MetadataRegionalSettings
     * element.
     */
    public static final int LOCALE_RESOLUTION_WEB = 0x00000001;

    /**
     * Locale resolution based on the locale details contained within the user's
     * UserPrefs element.
     */
    public static final int LOCALE_RESOLUTION_USER = 0x00000002;

}
