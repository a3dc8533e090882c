package com.ralrerix.web.objects.localization;

import java.util.Locale;

/**
 * Regional settings that can be changed, such as those of a session.
 */
public interface RegionalOptions extends RegionalValues {

    public void setNumberLocale(Locale locale);

    public void setDisplayLocale(Locale locale);

    public void setMessagesLocale(Locale locale);

    public void setMetadataLocale(Locale locale);

    public void setWarehouseDataLocale(Locale locale);
}
