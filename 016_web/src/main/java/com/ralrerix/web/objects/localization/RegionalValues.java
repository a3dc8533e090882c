package com.ralrerix.web.objects.localization;

/**
 * The locales of the regional settings: for numbers and dates, for the interface, for messages,
 * for metadata and for warehouse data.
 */
public interface RegionalValues {

    public WebLocale getNumberWebLocale();

    public WebLocale getDisplayWebLocale();

    public WebLocale getMessagesWebLocale();

    public WebLocale getMetadataWebLocale();

    public WebLocale getWarehouseDataWebLocale();
}
