package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * Configuration element for one dbVersion node, keyed by its n attribute, holding connection and
 * parameter-section child lists.
 */
public class DBVersionInfo extends AbstractConfigurationElement
{
	public static final String NODE_DBVERSION = "dbVersion";
	
	// attribute names
    protected static final String ATT_NAME = "n";
    protected static final String ATT_VALUE = "v";
    protected static final String ATT_DSNLESS = "dsnless";
    protected static final String ATT_UNIXENCODING = "unixEncoding";
    
	public DBVersionInfo()
	{
		setNodeName ( NODE_DBVERSION );
		// Each tag name registered here is the key that getList uses below, so the strings must
		// stay in step.
		registerElementList ( "connection", ConnectionInfo.class );
		registerElementList ( "altConnection", AltConnectionInfo.class );
        registerElementList ( "dbParamSection", DBParamSectionInfoList.class );
        registerElementList ( "altDBParamSection", AltDBParamSectionInfoList.class );
	}

	public FilteredList getConnectionList()
    {
        return getList ( "connection" );
    }
    
    public void addConnection ( ConnectionInfo newConnection )
    {
    	// A null connection is silently ignored.
    	if ( newConnection == null ) return;
        // A connection with no key of its own is stored under a freshly generated key, so keyless
        // entries do not overwrite one another.
        setElement ( newConnection.getKey() == null ? getNextKey() : newConnection.getKey(), 
                     newConnection );
    }
    
    public FilteredList getAltConnectionList()
    {
        return getList ( "altConnection" );
    }
    
    public void addAltConnection ( AltConnectionInfo newConnection )
    {
    	if ( newConnection == null ) return;
        // Same keying rule as addConnection: a null key takes the next generated key.
        setElement ( newConnection.getKey() == null ? getNextKey() : newConnection.getKey(), 
                     newConnection );
    }
    
    /**
     * Obtains a list of DBParamSectionInfoList objects
     *
     * @return FilteredList of DBParamSectionInfoList objects
     */
    public FilteredList getDBParamSectionList()
    {
        return getList ( "dbParamSection" );
    }
    /**
     * Adds a DBParamSectionInfoList object to the list contained by this object.
     *
     * @param newSectionList A DBParamSectionInfoList object to be made a part of the list.
     */
    public void addDBParamSection ( DBParamSectionInfoList newSectionList )
    {
        if ( newSectionList == null ) return;

        // A null key takes the next generated key; a non-null key replaces any element already
        // stored under it.
        setElement ( newSectionList.getKey() == null ? getNextKey() : newSectionList.getKey(), 
                     newSectionList );
    }
    
    /**
     * Obtains a list of AltDBParamSectionInfoList objects
     *
     * @return FilteredList of AltDBParamSectionInfoList objects
     */
    public FilteredList getAltDBParamSectionList()
    {
        return getList ( "altDBParamSection" );
    }
    /**
     * Adds a AltDBParamSectionInfoList object to the list contained by this object.
     *
     * @param newSectionList A AltDBParamSectionInfoList object to be made a part of the list.
     */
    public void addAltDBParamSection ( AltDBParamSectionInfoList newSectionList )
    {
        if ( newSectionList == null ) return;

        setElement ( newSectionList.getKey() == null ? getNextKey() : newSectionList.getKey(), 
        			 newSectionList );
    }
    
    /**
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute()
    {
        return ATT_NAME;
    }
    
    public String getName()
    {
        // A missing name reads as an empty string rather than null.
        String s = getStrAttribute ( ATT_NAME );
        return ( s == null ? "" : s );
    }
    
    public void setName ( String newName )
    {
        setStrAttribute ( ATT_NAME, newName );
    }

    public int getValue()
    {
        return ( getIntAttribute ( ATT_VALUE ));
    }
    
    public void setValue ( int newVal )
    {
        setIntAttribute ( ATT_VALUE, newVal );
    }
    
    public int getUnixEncoding()
    {
    	// When unixEncoding is absent, 1 is returned.
    	return getIntAttribute ( ATT_UNIXENCODING, 1 ); 
    }
    
    public void setUnixEncoding ( int newVal )
    {
    	setIntAttribute ( ATT_UNIXENCODING, newVal );
    }
    
    public boolean getDsnLess()
    {
        // An absent dsnless attribute means true, which is not the default getBoolAttribute would
        // apply.
        if ( this.getStrAttribute ( ATT_DSNLESS ) == null ) return ( true );
        
        return ( getBoolAttribute ( ATT_DSNLESS ) );
    }
    
    public void setDsnLess ( boolean newVal )
    {
        setBoolAttribute ( ATT_DSNLESS, newVal );
    }
    
    /**
     * Resets the value of 'dsnless' to false if the value is not set in XML.
     */
    public void resetDsnless()
    {
        // Only writes when the attribute is absent, so an explicit value from XML is kept;
        // afterwards getDsnLess returns false instead of the absent default of true.
        if ( this.getStrAttribute ( ATT_DSNLESS ) == null ) setBoolAttribute ( ATT_DSNLESS, false );
    }
}
