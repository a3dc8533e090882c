package com.ralrerix.web.objects;

/**
 * The translations of an object into the locales it is translated into.
 */
public interface WebLocaleTranslations {

    public WebLocaleTranslation[] getTranslations();
}
