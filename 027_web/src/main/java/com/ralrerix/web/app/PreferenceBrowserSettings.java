package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

/**
 * Browser settings kept, when cookies are not used, in the user's preferences: the persistent
 * settings are the value of the "bSet" preference, saved with the preferences; the temporary ones
 * stay in the session as in {@link AbstractBrowserSettings}.
 */
public class PreferenceBrowserSettings extends AbstractBrowserSettings {

    private static final String CLASS_NAME = "com.ralrerix.web.app.PreferenceBrowserSettings";

    public PreferenceBrowserSettings(BrowserSettingDefinitionList definitionList, Preferences preferences,
            ContainerServices containerServices) {
        super(definitionList, preferences, containerServices);
    }

    @Override
    protected BrowserSettingElement loadValues() {
        Preferences preferences = getPreferences();
        return new BrowserSettingElement(preferences != null ? preferences.getValue(GENERIC_KEY) : null);
    }

    @Override
    protected void storeValues(BrowserSettingElement bSet) {
        Preferences preferences = getPreferences();
        if (preferences != null && canStore(bSet)) {
            try {
                preferences.setValue(GENERIC_KEY, bSet.getValue());
                preferences.save();
            } catch (PreferencesException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "storeValues", "Can't save the browser settings in the preferences: " + e.getMessage());
            }
        }
    }

    /**
     * Clears the temporary settings of the session.
     */
    public void clearSessionBrowserSettings() {
        clearSessionValues();
    }
}
