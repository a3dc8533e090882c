package com.ralrerix.web.preferences;

import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public interface Preferences {
    /**
     * Returns the ordered list of preference levels
     */
    public PreferenceLevels getEnumPreferenceLevels();

    /**
     * Returns the string value of the named preference at the specified
     * level.
     *
     * @param name
     *            The name of the preference.
     * @param level
     *            level of the preference or null to return the first defined
     *            value.
     *
     * @return The string value of the preference or <code>null</code> if
     *         obtaining the property value failed.
     */
    public String getValueAt(String name,
                             PreferenceLevel level);

    /**
     * Returns the string value of the named preference from the specified
     * level or one of the next levels, the search goes from the lowest
     * levels to the root
     *
     * @param name
     *            The name of the preference.
     * @param level
     *            level of the preference or null to return the first defined
     *            value.
     *
     * @return The string value of the preference or <code>null</code> if
     *         obtaining the property value failed.
     */
    public String getValueFrom(String name,
                               PreferenceLevel level);
    /**
     * Sets the string value of the named preference at the specified level.
     *
     * @param name
     *            The name of the preference.
     *
     * @param level
     *            The level of the preference.
     *
     * @param value
     *            The string value to set.
     */
    public void setValue(String name,
                         PreferenceLevel level,
                         String value)
        throws PreferencesException;

    /**
     * Variants that take ctx pass it on to the definition's validateTransmute.
     */
    public void setValue(String name,
                         PreferenceLevel level,
                         String value,
                         Object ctx)
        throws PreferencesException;

    public void setValues(PreferenceLevel level,
                          Map prefs)
    	throws PreferencesException;

    public void setValues(PreferenceLevel level,
                          Map prefs,
                          Object ctx)
        throws PreferencesException;

    /**
     * Returns the definition of the preference.
     *
     * @param name
     *            The name of the preference.
     *
     * @return The preference.
     */
    public PreferenceDefinition getDefinition(String name);

    /**
     * Determines if the specified preference name is known to the interface
     * or not.
     *
     * @param name
     *            The name of the preference.
     *
     * @return <code>true</code> if the preference exists or <code>false</code> if it doesn't.
     */
    public boolean containsPreference(String name);

    /**
     * Adds a new preference definition.
     */
    public void addPreference(PreferenceDefinition def)
    	throws IllegalArgumentException,
    		   PreferencesException;

    /**
     * Persists the information back to storage
     *
     * @throws PreferencesException
     *             if storing the preferences failed
     */
    public void save()
    	throws PreferencesException;

    /**
     * Returns the level with the given name.
     */
    public PreferenceLevel getLevel(String name);

    /**
     * Returns an unmodifiable list of all the known preference names.
     */
    public Enumeration listNames();

    /**
     * Clears the preference value at the specified level, so that the
     * preference defaults to the value at a higher level.
     */
    public void clear(PreferenceLevel level);

    /**
     * Determines if the preferences have been modified since they were last
     * saved or loaded.
     *
     * @return <code>true</code> if there have been modifications to the
     *         preferences or <code>false</code> if none.
     */
    public boolean isDirty();

    /**
     * Provides a simple interface for getting preference values.
     *
     * @param key
     *            The name of the preference to fetch.
     *
     * @return The preference value.
     */
    public String getValue(String key);

    /**
     * Provides a simple interface for getting preference values.
     *
     * @param key
     *            The name of the preference to fetch.
     * @param def
     *            a default value to return if the preference is not found.
     *
     * @return The preference value or def if the key is not found or if the
     *         value is null.
     */
    public String getValue(String key,
                           String def);

    /**
     * Return a preference value for a specified key. If it isn't found,
     * return a specified default value. The preference must be previously
     * declared at one or more levels. The value returned should be parsed as
     * an integer, if the preference type is an integer.
     *
     * @param key
     *            The name of the preference to return.
     * @param def
     *            A default value to return if the preference is not found or
     *            if it has a null value.
     *
     * @return The integer preference value or def if the preference is not
     *         found or if it has a null value.
     *
     * @see #getValue(java.lang.String,java.lang.String)
     */
    public int getIntValue(String key,
    					   int def);

    /**
     * Provides a simple interface for setting preference values. This
     * function sets this preference value at any level where it has been
     * declared.
     */
    public void setValue(String name,
                         String value)
    	throws PreferencesException;

    public void setValue(String name,
                         String value,
                         Object ctx)
        throws PreferencesException;

    public void setValues(Map prefs)
    	throws PreferencesException;

    public void setValues(Map prefs,
                          Object ctx)
        throws PreferencesException;

    /**
     * Clears preference values back to their default value. This has the
     * effect of removing stored data from the persistant store.
     */
    public void clear();

	/**
	 * Defines a depth to which preferences changes are propagated.
	 * 
	 * @param startingFrom
	 *            the level to start looking for preferences for modification
	 * @param stopBefore
	 *            modification will be stopped before reaching this level, so if
	 *            for example this level is the session level, modifying
	 *            preferences at the folder level will not change preferences
	 *            at the session level, however modifying preferences at the
	 *            session level will propagate to the folders.
	 * 
	 * @throws IllegalArgumentException
	 *             thrown if the level is not valid
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void setPropagateChangeDepth(PreferenceLevel startingFrom,
										PreferenceLevel stopBefore)
		throws IllegalArgumentException;

    /**
     * Returns the level at which change propagation stops for changes starting at the given level.
     */
    public PreferenceLevel getPropagateChangeDepth(PreferenceLevel startingAt);

    /**
     * Validation overloads mirror the setValue and setValues overloads, with or without a level
     * and with or without ctx.
     */
    public void validate(String name,
                         PreferenceLevel level,
                         String value)
        throws PreferencesException;

    public void validate(String name,
                         PreferenceLevel level,
                         String value,
                         Object ctx)
        throws PreferencesException;

    public void validate(String name,
                         String value)
    	throws PreferencesException;

    public void validate(String name,
                         String value,
                         Object ctx)
        throws PreferencesException;

    public void validate(PreferenceLevel level,
                         Map prefs)
    	throws PreferencesException;

    public void validate(PreferenceLevel level,
                         Map prefs,
                         Object ctx)
        throws PreferencesException;

    public void validate(Map prefs)
    	throws PreferencesException;

    public void validate(Map prefs,
                         Object ctx)
        throws PreferencesException;

    /**
     * Clears only the named preferences at the given level.
     */
    public void clear(PreferenceLevel level,
                      Collection prefs);

    /**
     * Returns the allowable values declared for the named preference.
     */
    public List<PreferenceAllowableValue> getAllowableValues(String name);

    public boolean getBooleanValue(String key);

    public boolean getBooleanValue(String key,
                                   boolean def);
}
