package com.ralrerix.web.objects.admin.monitors;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the performance monitor objects whose name and help message the server gives in several
 * locales.
 */
public abstract class AbstractNameMessageLocalizable
{
    private final Map<Locale, String> localizedNames = new HashMap<Locale, String>();

    private final Map<Locale, String> localizedHelpMessages = new HashMap<Locale, String>();

    /**
     * Asks the server for the names and help messages in the given locale.
     */
    abstract void loadLocalizedInfo(Locale locale);

    void addLocalizedName(Locale locale, String name)
    {
        synchronized (localizedNames)
        {
            localizedNames.put(locale, name);
        }
    }

    void addLocalizedHelpMessage(Locale locale, String helpMessage)
    {
        synchronized (localizedHelpMessages)
        {
            localizedHelpMessages.put(locale, helpMessage);
        }
    }

    /**
     * The name in the given locale, or null when it was not given in that locale.
     */
    String getLocalizedName(Locale locale)
    {
        synchronized (localizedNames)
        {
            return localizedNames.get(locale);
        }
    }

    /**
     * The help message in the given locale, or null when it was not given in that locale.
     */
    String getLocalizedHelpMessage(Locale locale)
    {
        synchronized (localizedHelpMessages)
        {
            return localizedHelpMessages.get(locale);
        }
    }
}
