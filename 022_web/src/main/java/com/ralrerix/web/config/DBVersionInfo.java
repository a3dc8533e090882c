package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * This is a configuration object that encapsulates a DBVersion element In most situation this per by the versioning of the ODBC driver utilized in a connection string.
 * <p>
 * That being said, there are some situations where multiple versions utilize the same connection string and there are multiple database versions defined for this situation.
 * <p>
 * Here is a sample of the xml that it represents
 * 
 * <pre>
 * 	&lt;dbVersion n=&quot;ODBC MS SQL Server DSN-Less&quot; v=&quot;0&quot; dsnless=&quot;true&quot; unixEncoding=&quot;0&quot; defaultVersion=&quot;1&quot;&gt;
 * 		&lt;connection n=&quot;New DSN Less&quot; connStr=&quot;ODBC;DSN={DSER Samples}&quot; sid=&quot;395AFE864CB4358A4D2E30DD0CD8EE6B&quot; /&gt;
 * 		&lt;dbParamSection n=&quot;Windows&quot; ids=&quot;29434&quot; defaultSection=&quot;0&quot;&gt;
 * 			&lt;dbParam n=&quot;Use ANSI open style=&quot; descId=&quot;22720&quot; value=&quot;{MIN_VALUE=0;MAX_VALUE=1;visible=&quot;1&quot;;choiceIds={descId=23251;descId=23252}&quot;} /&gt;
 * 		`&lt;/dbParamSection&gt;
 * 	&lt;/dbVersion&gt;
 * </pre>
 * 
 */
public class DBVersionInfo extends AbstractConfigurationElement {
    public final static String NODE_DBVERSION = "dbVersion";

    protected static final String ATT_NAME = "n";

    protected static final String ATT_VALUE = "v";

    protected static final String ATT_DSNLESS = "dsnless";

    protected static final String ATT_UNIXENCODING = "unixEncoding";

    protected static final String ATT_PARAMETERIZEDQUERIES = "pq";

    protected static final String ATT_LIVECONNECTWITHCACHE = "lcwc";

    protected static final String ATT_DEFAULTDBVERSION = "defaultVersion";

    /**
     * Register the child elements of a DB version
     */
    public DBVersionInfo() {
        setNodeName(NODE_DBVERSION);

        // Same child registrations as DBInfo except dbVersions, so a version cannot nest further
        // versions.
        registerElementList(ConnectionInfo.NODE_CONNECTION, ConnectionInfo.class);
        registerElementList("altConnection", AltConnectionInfo.class);
        registerElementList(DBParamSectionInfoList.NODE_DBPARAMSECTION, DBParamSectionInfoList.class);
        registerElementList("altDBParamSection", AltDBParamSectionInfoList.class);
    }
    
    /**
     * Get the list of connections for this DB object.
     * 
     * @return the connection info list
     */
    public FilteredList getConnectionList() {
        return getList(ConnectionInfo.NODE_CONNECTION);
    }

    /**
     * 'set' a connection for this DB.
     * 
     * @param connection
     */
    public void addConnection(ConnectionInfo connection) {
        if (connection == null) {
            return;
        }

        // An element without its own key gets the next generated key; a keyed one replaces any
        // existing element under that key.
        setElement(connection.getKey() == null ? getNextKey() : connection.getKey(), connection);
    }

    /**
     * get the alternate connection list for this DB
     * 
     * @return the alt connection info list
     */
    public FilteredList getAltConnectionList() {
        return getList("altConnection");
    }

    /**
     * Set a alternate connection
     * 
     * @param connection
     */
    public void addAltConnection(AltConnectionInfo connection) {
        if (connection == null) {
            return;
        }

        setElement(connection.getKey() == null ? getNextKey() : connection.getKey(), connection);
    }

    /**
     * get the list of parameter sections for this DB
     * 
     * @return the list of parameter sections
     */
    public FilteredList getDBParamSectionList() {
        return getList(DBParamSectionInfoList.NODE_DBPARAMSECTION);
    }

    /**
     * Set a db param section for this DB
     * 
     * @param dbParamSection
     */
    public void addDBParamSection(DBParamSectionInfoList dbParamSection) {
        if (dbParamSection == null) {
            return;
        }

        setElement(dbParamSection.getKey() == null ? getNextKey() : dbParamSection.getKey(), dbParamSection);
    }

    /**
     * Get the list of alternate parameter sections for this DB
     * 
     * @return the list of alt parameter sections
     */
    public FilteredList getAltDBParamSectionList() {
        return getList("altDBParamSection");
    }

    /**
     * Set an alternate db param section for this DB
     * 
     * @param dbParamSection
     */
    public void addAltDBParamSection(AltDBParamSectionInfoList dbParamSection) {
        if (dbParamSection == null) {
            return;
        }

        setElement(dbParamSection.getKey() == null ? getNextKey() : dbParamSection.getKey(), dbParamSection);
    }
    
    /**
     * Get the key for this object - which is the name
     * 
     * @return ATT_NAME
     */
    protected String getKeyAttribute() {
        // Versions are keyed by name, so two versions with the same name collapse into one entry.
        return ATT_NAME;
    }

    /**
     * get the name of for this DB
     * 
     * @return the name of this DB or an empty string "" if no value has been set
     */
    public String getName() {
        String name = getStrAttribute(ATT_NAME);
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    public int getValue() {
        // v has no default given here, unlike the other integer attributes of a version.
        return getIntAttribute(ATT_VALUE);
    }

    public void setValue(int value) {
        setIntAttribute(ATT_VALUE, value);
    }

    public int getUnixEncoding() {
        // unixEncoding defaults to 1 when absent, while pq and lcwc default to 0.
        return getIntAttribute(ATT_UNIXENCODING, 1);
    }

    public void setUnixEncoding(int encoding) {
        setIntAttribute(ATT_UNIXENCODING, encoding);
    }

    public int getParameterizedQueries() {
        return getIntAttribute(ATT_PARAMETERIZEDQUERIES, 0);
    }
    
    public int getLiveConnectWithCacheAttr() {
        return getIntAttribute(ATT_LIVECONNECTWITHCACHE, 0);
    }

    public void setParameterizedQueries(int pQueries) {
        setIntAttribute(ATT_PARAMETERIZEDQUERIES, pQueries);
    }

    public boolean getDsnLess() {
        // A missing attribute is checked first because getBoolAttribute alone would not give true
        // for an absent value.
        if (getStrAttribute(ATT_DSNLESS) == null) {
            // a missing dsnless attribute counts as DSN-less
            return true;
        } else {
            return getBoolAttribute(ATT_DSNLESS);
        }
    }

    public void setDsnLess(boolean dsnless) {
        setBoolAttribute(ATT_DSNLESS, dsnless);
    }

    public boolean getDefaultdbversion() {
        // defaultVersion is read through getBoolAttribute with no fallback of its own.
        return getBoolAttribute(ATT_DEFAULTDBVERSION);
    }

    public void setDefaultdbversion(boolean defaultdbversion) {
        setBoolAttribute(ATT_DEFAULTDBVERSION, defaultdbversion);
    }

    public void resetDsnless() {
        // Only an absent dsnless is written, as false; an explicit value is left as it is. After
        // this, getDsnLess returns false where it used to return true for the absent case.
        if (getStrAttribute(ATT_DSNLESS) == null) {
            setBoolAttribute(ATT_DSNLESS, false);
        }
    }
}
