package com.ralrerix.web.preferences;

/**
 * A level at which preference values are stored, such as the system defaults or the settings of
 * a user in a project. Levels are ordered by a {@link PreferenceLevels} enumeration, from the most
 * general to the most specific; a level inherits the values of the levels above it.
 */
public class PreferenceLevel {

    private final String label;

    private final int index;

    private final boolean admin;

    /**
     * @param label the label that names the level in definition files and requests
     * @param index the position of the level in its enumeration, 0 for the most general
     * @param admin whether changing values at this level needs the web administration privilege
     */
    protected PreferenceLevel(String label, int index, boolean admin) {
        this.label = label;
        this.index = index;
        this.admin = admin;
    }

    /**
     * The label that names the level in definition files (the "scp" attribute) and requests.
     */
    public String getLabel() {
        return label;
    }

    /**
     * The position of the level in its enumeration, 0 for the most general level.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Whether values at this level are administrator settings, which only a user with the web
     * administration privilege may change.
     */
    public boolean isAdmin() {
        return admin;
    }

    @Override
    public String toString() {
        return label;
    }
}
