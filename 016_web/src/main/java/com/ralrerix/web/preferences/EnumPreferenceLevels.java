package com.ralrerix.web.preferences;

/**
 * The preference levels of the application: the system defaults, the settings of a server, of a
 * project, of a user, and of a user in a project. Each level inherits the values of the levels
 * before it; the system, server and project levels are administrator settings.
 */
public class EnumPreferenceLevels extends PreferenceLevels {

    public static final PreferenceLevel SYSTEM = new PreferenceLevel("system", 0, true);

    public static final PreferenceLevel SERVER = new PreferenceLevel("server", 1, true);

    public static final PreferenceLevel PROJECT = new PreferenceLevel("project", 2, true);

    public static final PreferenceLevel USER = new PreferenceLevel("user", 3, false);

    public static final PreferenceLevel USER_PROJECT = new PreferenceLevel("user_project", 4, false);

    private static final EnumPreferenceLevels APPLICATION_INSTANCE = new EnumPreferenceLevels();

    private EnumPreferenceLevels() {
        super(new PreferenceLevel[] {SYSTEM, SERVER, PROJECT, USER, USER_PROJECT});
    }

    /**
     * The enumeration of the application's levels.
     */
    public static EnumPreferenceLevels getApplicationInstance() {
        return APPLICATION_INSTANCE;
    }
}
