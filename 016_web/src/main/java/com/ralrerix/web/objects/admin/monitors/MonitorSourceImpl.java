package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;

/**
 * Class <code>MonitorSourceImpl</code> is an abstract class that is extended by all other system monitor source
 * implementations. It contains property fields for the count settings, the filters, and the sorting criteria.
 *
 */
abstract class MonitorSourceImpl implements MonitorSource {
    
    /** This class's name. */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorSourceImpl";

    /** WebObjectsFactory used to access the Intelligence Server. */
    WebObjectsFactory factory;
    
    /** Level of the monitor source. */
    int level;
    
    /** Count settings object of the monitor source. */
    private CountSettingsImpl countSettings;
    
    /** Filter of the monitor source. */
    private MonitorFilterImpl monitorFilter;
    
    /** Sort criteria of the monitor source. */
    private MonitorSortImpl monitorSort;
    
    /** Type of this monitor source. */
    private int type;
    
    /** Manipulator of the monitor source. */
    protected MonitorManipulator manipulator;

    /**
     * Constructor of the Monitor Source.
     * 
     * @param fact WebObjectsFactory used to access the Intelligence Server.
     * @param monitorType Type of the monitor source. Refer to the <code>MonitorSource</code> property constants.
     */
    MonitorSourceImpl (WebObjectsFactory fact, int monitorType) {
        super();
        factory = fact;
        type = monitorType;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#getCountSettings()
     */
    public CountSettings getCountSettings() {
        // FINE logging is checked before the call so the message arguments are built only when
        // that level is enabled.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCountSettings", "ENTRY");
        }
        
        // The try/finally makes the RETURN trace run after the lazy creation, so it logs the
        // instance actually handed back.
        try {
            
            // Created on first use and then reused, so every caller edits the same settings object
            // that reset() later clears.
            if (countSettings == null) {
                countSettings = new CountSettingsImpl();
            }
            
            return countSettings;
            
        } finally {
            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getCountSettings", "RETURN", countSettings);
            }
            
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#getFilter()
     */
    public MonitorFilter getFilter() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "ENTRY");
        }
        
        try {
            
            // Lazily created once and then shared; changes made through the returned filter
            // persist on this source until reset().
            if (monitorFilter == null) {
                monitorFilter = new MonitorFilterImpl();
            }
            
            return monitorFilter;
            
        } finally {
            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getFilter", "RETURN", monitorFilter);
            }
            
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#getSortCriteria()
     */
    public MonitorSort getSortCriteria() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSortCriteria", "ENTRY");
        }
        
        try {
            
            // Lazily created once and then shared; callers change the sort in place rather than
            // setting a new one.
            if (monitorSort == null) {
                monitorSort = new MonitorSortImpl();
            }
            
            return monitorSort;
            
        } finally {
            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getSortCriteria", "RETURN", monitorSort);
            }
            
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#getLevel()
     */
    public int getLevel() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value", String.valueOf(level));
        }
        
        // The level has no range check here; any int passed to setLevel is returned unchanged.
        return level;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#setLevel(int)
     */
    public void setLevel(int lvl) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setLevel", "Property value", String.valueOf(lvl));
        }
        
        level = lvl;
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#reset()
     */
    public void reset() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "reset", "ENTRY");
        }
        
        try {
            
            // Zero is the value reset() restores, and it matches the default an int field gets
            // before setLevel is ever called.
            level = 0;
            
            // Going through the getters rather than the fields means reset() never dereferences
            // null and may create empty objects before clearing them.
            getCountSettings().clear();
            getFilter().clear();
            getSortCriteria().clear();
            
        } finally {
            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "reset", "RETURN");
            }
            
        }
    }

    /*
     * (non-javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#getType()
     */
    public int getType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));
        }
        
        return type;
    }

    /**
     * Returns the session ID.
     * 
     * @return String containing the session ID.
     * @throws WebObjectsAdminException when unable to connect to the Intelligence Server session.
     */
    String getSessionID() throws WebObjectsAdminException {
        try {
            // Session failures reach callers as WebObjectsAdminException, which keeps the admin
            // API's declared exception type.
            return factory.getIServerSession().getSessionID();
        } catch (WebObjectsException e) {
            throw new WebObjectsAdminException(e);
        }
    }
    
    /**
     * Returns the Intelligence Server port number.
     * 
     * @return Port number of Intelligence Server.
     */
    public int getPort() {
        // No exception is translated here, unlike getSessionID, so this method declares no checked
        // exception.
        return factory.getIServerSession().getServerPort();
    }
}
