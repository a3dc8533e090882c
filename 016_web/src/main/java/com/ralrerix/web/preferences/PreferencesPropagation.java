package com.ralrerix.web.preferences;

import com.ralrerix.web.objects.WebIServerSession;

import java.util.HashMap;
import java.util.Map;

/**
 * The propagation rules of a preferences object: which other preferences objects depend on its
 * values at each level, and down to which level a change made at a level removes the overrides
 * of the levels below it.
 */
class PreferencesPropagation {

    private final PreferencesImpl preferences;

    /**
     * For each starting level, the deepest level whose overrides a change removes. A level without
     * an entry propagates to no level below it.
     */
    private final Map<PreferenceLevel, PreferenceLevel> propagateChange = new HashMap<PreferenceLevel, PreferenceLevel>();

    private final Map<PreferenceLevel, DependentPreferences> dependents = new HashMap<PreferenceLevel, DependentPreferences>();

    PreferencesPropagation(PreferencesImpl preferences) {
        this.preferences = preferences;
    }

    /**
     * Makes changes at the starting level remove the overrides of the levels below it, down to
     * the level before stopBefore.
     *
     * @throws IllegalArgumentException when stopBefore is not below the starting level
     */
    synchronized void setPropagateChange(PreferenceLevel startingFrom, PreferenceLevel stopBefore) throws IllegalArgumentException {
        PreferenceLevels levels = preferences.getEnumPreferenceLevels();
        int from = levels.indexOf(startingFrom);
        int stop = levels.indexOf(stopBefore);
        if (from < 0 || stop <= from) {
            throw new IllegalArgumentException("Level " + stopBefore + " is not below " + startingFrom);
        }
        propagateChange.put(startingFrom, levels.decode(stop - 1));
    }

    /**
     * The deepest level whose overrides a change at the given level removes; the level itself when
     * changes there do not propagate.
     */
    synchronized PreferenceLevel getPropagateChange(PreferenceLevel startingAt) {
        PreferenceLevel limit = propagateChange.get(startingAt);
        return limit != null ? limit : startingAt;
    }

    /**
     * The preferences objects that depend on the values at the given level, or null when none do.
     * A user's preferences in every project depend on the user level of the user's preferences;
     * the default preferences files of the cluster nodes depend on the server and project levels
     * of the default preferences.
     */
    synchronized DependentPreferences getDependentPreferences(PreferenceLevel level) {
        DependentPreferences result = dependents.get(level);
        if (result == null) {
            Object hint = preferences.hint;
            if (hint instanceof WebIServerSession && EnumPreferenceLevels.USER.equals(level)) {
                result = new DependentPreferencesUserProjects((WebIServerSession) hint);
            } else if (hint instanceof SysDefaultPrefType && EnumPreferenceLevels.SERVER.equals(level)) {
                result = new DependentPreferencesClusteredServerFiles((SysDefaultPrefType) hint);
            } else if (hint instanceof SysDefaultPrefType && EnumPreferenceLevels.PROJECT.equals(level)) {
                result = new DependentPreferencesClusteredProjectFiles((SysDefaultPrefType) hint);
            }
            if (result != null) {
                dependents.put(level, result);
            }
        }
        return result;
    }
}
