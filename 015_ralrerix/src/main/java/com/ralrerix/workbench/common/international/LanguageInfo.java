package com.ralrerix.workbench.common.international;

import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.registry.RegistryAccess;

/**
 * Class that holds information about a Language. The registry key can be used
 * as the identifier of the language.
 * 
 * 
 */
public class LanguageInfo {

    private String _sLangRegistryKey;

    private String _sSubLanguage;

    private boolean _bIsVisible;

    private String _sLocaleLanguage;

    private String _sLocaleCountry;

    private String _sLocaleName;

    /**
     * 
     * @param sLangRegistryKey
     *            registry key used to identify the language
     * 
     */
    public LanguageInfo(String sLangRegistryKey) {
        RegistryAccess registryAccess = new RegistryAccess();
        _sLangRegistryKey = sLangRegistryKey;
        _sSubLanguage = ReadProperty(registryAccess, sLangRegistryKey, "LocaleID",
                "");
        String firstName = ReadProperty(registryAccess, sLangRegistryKey,
                "DescriptorName", "");
        // A language is visible unless its "Hidden" value is something other than "0"; a missing
        // value counts as visible.
        _bIsVisible = ReadProperty(registryAccess, sLangRegistryKey, "Hidden",
                "0").equals("0");
        _sLocaleLanguage = ReadProperty(registryAccess, sLangRegistryKey,
                "LocaleLanguage", "en");
        _sLocaleCountry = ReadProperty(registryAccess, sLangRegistryKey,
                "LocaleCountry", "");
        // The display name is the GUIStrings entry keyed by DescriptorName, not the raw registry
        // value.
        _sLocaleName = GUIStrings.getString(firstName);
    }

    /**
     * @param sLocaleLanguage
     * @param sLocaleCountry
     */
    public LanguageInfo(String sLocaleLanguage, String sLocaleCountry) {
        // Builds a language from a locale without reading the registry; the sub-language is the
        // country code.
        _sLocaleLanguage = sLocaleLanguage;
        _sLocaleCountry = sLocaleCountry;
        _sSubLanguage = _sLocaleCountry;
        _bIsVisible = true;
        // Fixed key shared by every language built this way, so getRegistryKey cannot tell them
        // apart.
        _sLangRegistryKey = "1\\SOFTWARE\\RalreRix\\Language";
        // The language code doubles as the display name, e.g. "en".
        _sLocaleName = sLocaleLanguage;
    }

    /**
     * this key can be used to identify the language
     * 
     * @return
     */
    public String getRegistryKey() {
        return _sLangRegistryKey;
    }

    public String getLocaleLanguage() {
        return _sLocaleLanguage;
    }

    public String getLocaleCountry() {
        return _sLocaleCountry;
    }

    public String getLanguageName() {
        return _sLocaleName;
    }

    public boolean IsVisible() {
        return _bIsVisible;
    }

    /**
     * Get the suffix used by the ResourceBundles for this language.
     * 
     * @return The formed suffix (language, or language_country)
     */
    public String getResourceFileSuffix() {
        // The country must not be null. For "en" and "US" this gives "en_US"; with country "" it
        // gives just "en".
        return (_sLocaleCountry.equals(""))? _sLocaleLanguage:_sLocaleLanguage + "_" + _sLocaleCountry;
    }

    private String ReadProperty(RegistryAccess registryAccess, String sKey,
            String sValueName, String sDefualt) {
        // Every value is read from hive 0 under the Languages subkey for this language.
        return registryAccess.ReadPropertyString(
                0,
                "SOFTWARE\\RalreRix\\Languages\\" + sKey, sValueName,
                sDefualt);
    }

}
