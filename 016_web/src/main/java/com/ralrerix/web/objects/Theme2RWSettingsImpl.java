package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.Theme2RWSettings;

/**
 * Settings of a new document created from a theme (see <code>RWSource.getTheme2RWSettings()</code>).
 * The theme view document is opened with its fixed object ID; these settings hold no option of
 * their own, so they add nothing to the extendable parameters of the request.
 */
class Theme2RWSettingsImpl implements Theme2RWSettings {

    /**
     * Returns the extendable parameters the settings add to the execution of the theme view
     * document: none, as the settings hold no option.
     */
    static String getExtendedParameter(Theme2RWSettings settings) {
        return "";
    }
}
