package com.ralrerix.workbench.common.international;

import com.ralrerix.workbench.common.registry.RegistryAccess;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

/**
 * Class that loads the laguages available in the system into an Object[]
 * 
 * 
 */
public class Languages {

    // array with LanguageInfo objects
    private static Object[] _oLanguages = null;

    // comparator used to sort the languages
    private static Comparator _oLangComparator;

    /**
     * Gets an Object[] with the visible Languages available, sorted by name.
     * It can be interpreted as an array of LanguageInfo
     * 
     * @return Object[]
     */
    public static Object[] getLanguages() {
        // Loaded once on first call and cached; registry changes made later are not seen.
        if (_oLanguages == null) {
            LoadLanguages();
        }
        return _oLanguages;
    }

    /**
     * @return the registry language as a LanguageInfo
     */
    public static LanguageInfo getRegistryLanguage() {
        RegistryAccess registryAccess = new RegistryAccess();
        String value = registryAccess
                .ReadPropertyString(
                        1,
                        "SOFTWARE\\RalreRix\\Language",
                        "", "");
        // The hive 1 default value wins; hive 0's Languages default is tried only when that is
        // empty.
        if (value.equals("")) {
	        value = registryAccess
	                .ReadPropertyString(
	                        0,
	                        "SOFTWARE\\RalreRix\\Languages",
	                        "", "");
        }

        if (!value.equals("")) {
            return new LanguageInfo(value);
        } else {
            // With no registry language at all, fall back to the JVM default locale.
            return new LanguageInfo(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }
    }

    /**
     * @return a Locale based on the value of the DSS Agent\DSS Agent\LocaleSetting key
     * in the registry. If the value is 0, it will return a locale with the language
     * and country of the registry language; else it will return Locale.getDefault().
     * 
     */
    public static Locale getDataSourceLocale() {
        RegistryAccess registryAccess = new RegistryAccess();
        String value = registryAccess
                .ReadPropertyString(
                        1, 
                        "SOFTWARE\\RalreRix\\DSS Agent\\DSS Agent",
                        "LocaleSetting", "0");
        
        // A missing LocaleSetting reads as "0", so the registry language is used by default.
        if (value.equals("0"))
            return new Locale(getRegistryLanguage().getLocaleLanguage(), getRegistryLanguage().getLocaleCountry());
        else
            return Locale.getDefault();
    }
    /*
     * Private methods
     */

    /**
     * Loads information about laguages in the system. It looks for language info
     * in the registry.
     */
    private static void LoadLanguages() {
        _oLangComparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                LanguageInfo lang1 = (LanguageInfo) o1;
                LanguageInfo lang2 = (LanguageInfo) o2;
                // Orders by display name ignoring case; a null name from GUIStrings would throw
                // here.
                return lang1.getLanguageName().compareToIgnoreCase(
                        lang2.getLanguageName());
            }
        };

        RegistryAccess registryAccess = new RegistryAccess();

        // Each subkey of Languages in hive 0 is one language registry key.
        Vector languages = registryAccess.getRegistryKeys(0,
                "SOFTWARE\\RalreRix", "Languages");
        _oLanguages = new Object[languages.size()];
        Vector visibleLanguages = new Vector();

        // get visibleLanguages
        for (int index = 0, count = languages.size(); index < count; index++) {
            LanguageInfo languageInfo = new LanguageInfo(
                    (String) languages.get(index));
            if (languageInfo.IsVisible()) {
                visibleLanguages.add(languageInfo);
            }
        }

        // Only visible languages are kept, so the array can be shorter than the subkey count.
        _oLanguages = visibleLanguages.toArray();
        Arrays.sort(_oLanguages, _oLangComparator);
    }

}
