package com.ralrerix.web.preferences;

/**
 * The preferences objects that depend on the values of another one at some level, and so must be
 * saved with it and must drop their own overrides of a value changed there.
 */
interface DependentPreferences {

    /**
     * The dependent preferences objects, or null when they cannot be found yet.
     */
    PreferencesImpl[] getPreferences() throws PreferencesException;
}
