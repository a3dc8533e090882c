package com.ralrerix.web.preferences;

/**
 * An ordered enumeration of preference levels, from the most general (first) to the most specific
 * (last). The parent of a level is the level before it; a value missing at a level is inherited
 * from its parent.
 */
public class PreferenceLevels {

    private final PreferenceLevel[] levels;

    /**
     * @param levels the levels, from the most general to the most specific; each level's index
     *            must be its position in the array
     */
    protected PreferenceLevels(PreferenceLevel[] levels) {
        if (levels == null || levels.length == 0) {
            throw new IllegalArgumentException("PreferenceLevels must not be empty");
        }
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].getIndex() != i) {
                throw new IllegalArgumentException("Level " + levels[i] + " is not at its index " + levels[i].getIndex());
            }
        }
        this.levels = levels.clone();
    }

    /**
     * The levels, from the most general to the most specific.
     */
    public PreferenceLevel[] getLevels() {
        return levels.clone();
    }

    public PreferenceLevel getFirst() {
        return levels[0];
    }

    /**
     * The most specific level.
     */
    public PreferenceLevel getLast() {
        return levels[levels.length - 1];
    }

    /**
     * The position of the level in this enumeration, or -1 when it is not one of its levels.
     */
    public int indexOf(PreferenceLevel level) {
        if (level != null && level.getIndex() < levels.length && levels[level.getIndex()] == level) {
            return level.getIndex();
        }
        return -1;
    }

    /**
     * The level at the given position.
     *
     * @throws IllegalArgumentException when no level is at that position
     */
    public PreferenceLevel decode(int index) throws IllegalArgumentException {
        if (index < 0 || index >= levels.length) {
            throw new IllegalArgumentException("No preference level at index " + index);
        }
        return levels[index];
    }

    /**
     * The level the given value names: its label, in any case, or its index.
     *
     * @throws IllegalArgumentException when the value names no level
     */
    public PreferenceLevel parse(String value) throws IllegalArgumentException {
        if (value != null) {
            String trimmed = value.trim();
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].getLabel().equalsIgnoreCase(trimmed)) {
                    return levels[i];
                }
            }
            try {
                return decode(Integer.parseInt(trimmed));
            } catch (NumberFormatException e) {
                // not an index either
            }
        }
        throw new IllegalArgumentException("Unknown preference level: " + value);
    }

    /**
     * The level above the given one, or null for the first level.
     */
    public PreferenceLevel getParent(PreferenceLevel level) {
        int index = indexOf(level);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown preference level: " + level);
        }
        return index == 0 ? null : levels[index - 1];
    }

    /**
     * Whether the level lies below the scope, the most specific level at which a preference may
     * be set.
     */
    public boolean isOutOfScope(PreferenceLevel scope, PreferenceLevel level) {
        return indexOf(level) > indexOf(scope);
    }
}
