package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * <code>MonitorSourceImpl</code> is the Abstract implementation for the 
 * MonitorSource interface.
 * <p>
 * Title: MonitorSourceImpl
 * </p>
 * <p>
 * Description: Package-protected
 * </p>
 * 
 */
abstract class MonitorSourceImpl implements MonitorSource {

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorSourceImpl";

    /** keeps track of the type of monitor */
    private int type;

    protected MonitorManipulator manipulator;

    /** The web objects factory */
    WebObjectsFactory factory;

    /** Level configured for this MonitorSource */
    int level;

    /** The object defining how the result set is filterd. */
    private MonitorFilterImpl monitorFilter;

    /** The object defining how the result set is sorted. */
    private MonitorSortImpl monitorSort;

    /** The object defining the count */
    private CountSettingsImpl countSettings;

    /**
     * Constructs a <code>MonitorSourceImpl</code> with the specified
     * WebObjectsFactory.
     * 
     * @param factory
     *            WebObjectsFactory for this MonitorSource's env.
     */
    MonitorSourceImpl(WebObjectsFactory factory, int type) {
        this.factory = factory;
        this.type = type;
    }

    // ***************************************
    // Implementation of MonitorSource
    // ***************************************

    /**
     * Retrieves the CountSettings object, allowing setting and retrieval of the
     * settings used in returning the number of elements represented by this
     * MonitorSource.
     * 
     * @return the CountSettings object for this MonitorSource.
     */
    public CountSettings getCountSettings() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger
                    .logp(Level.FINE, CLASSNAME, "getCountSettings", "ENTRY");
        }

        try {
            // Created lazily so callers always get a non-null object that stays the same across
            // calls.
            if (countSettings == null) {
                countSettings = new CountSettingsImpl();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getCountSettings",
                        "RETURN", countSettings);
            }
        }
        return countSettings;
    }

    /**
     * Retrieves the MonitorFilter object, i.e. filters applied to results.
     * 
     * @return the MonitorFilter object for this MonitorSource.
     * @see MonitorFilter
     */
    public MonitorFilter getFilter() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "ENTRY");
        }

        try {
            if (monitorFilter == null) {
                monitorFilter = new MonitorFilterImpl();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "RETURN",
                        monitorFilter);
            }
        }
        return monitorFilter;
    }

    /**
     * Retrieves the MonitorSort object, its sort criteria applied to results.
     * 
     * @return the MonitorSort object for this MonitorSource.
     * @see MonitorSort
     */
    public MonitorSort getSortCriteria() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSortCriteria", "ENTRY");
        }

        try {
            if (monitorSort == null) {
                monitorSort = new MonitorSortImpl();
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getSortCriteria",
                        "RETURN", monitorSort);
            }
        }
        return monitorSort;
    }

    /**
     * Retrieves the level of results requested for this MonitorSource.
     * 
     * @return The level of results requested for this MonitorSource.
     * @see MonitorSource
     */
    public int getLevel() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel",
                    "Property value", String.valueOf(level));
        }

        return level;
    }

    /**
     * Sets the desired level for the retrieval of results.
     * 
     * @param level
     *            the desired level for the retrieval of results.
     * @see MonitorSource
     */
    public void setLevel(int level) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setLevel",
                    "Property value", String.valueOf(level));
        }

        this.level = level;
    }

    /**
     * Resets settings for the specified MonitorSource.
     * 
     * @see MonitorSource
     */
    public void reset() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "reset", "ENTRY");
        }

        try {
            // Sets the level back to 0 and empties the settings in place, so references callers
            // already hold stay valid.
            level = 0;
            // Going through the getters also creates the objects if they were never used, so reset
            // never meets null.
            getCountSettings().clear();
            getFilter().clear();
            getSortCriteria().clear();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "reset", "RETURN");
            }
        }

    }

    /**
     * Retrieves the MonitorSource type (whether it is for jobs, devices, user
     * connections, database connections, cache, etc.)
     * 
     * @return The MonitorSource type.
     * 
     * @see MonitorSource
     */
    public int getType() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value",
                    String.valueOf(type));
        }

        return type;
    }

    /**
     * Returns the session ID.
     * 
     * @return The session ID
     */
    String getSessionID() throws WebObjectsAdminException {
        try {
            // A session error from the factory is rethrown as the admin exception type.
            return factory.getIServerSession().getSessionID();
        } catch (WebObjectsException x) {
            throw new WebObjectsAdminException(x);
        }
    }
}
