package com.ralrerix.web.preferences;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * A level at which preference values are stored, such as the system defaults or the settings of
 * a user in a project. Levels are ordered by a {@link PreferenceLevels} enumeration, from the most
 * general to the most specific; a level inherits the values of the levels above it. A level is
 * written with the preference maps that keep it and reads back as the application's level of the
 * same index, so levels are still compared by identity.
 */
public class PreferenceLevel implements Serializable {

    private static final long serialVersionUID = 1L;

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

    /**
     * The application's level of the index read, in place of a new copy.
     */
    private Object readResolve() throws ObjectStreamException {
        return EnumPreferenceLevels.getApplicationInstance().decode(index);
    }

    @Override
    public String toString() {
        return label;
    }
}
