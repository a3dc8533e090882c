package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

/**
 * This is a configuration object that encapsulates a DB in the DB xml file.
 * <p>
 * Here is a sample of the xml that it represents
 * 
 * <pre>
 * 	&lt;db n=&quot;Access 2002 (Adv ODBC)&quot; ids=&quot;2048&quot; dbType=&quot;41&quot; connType=&quot;1&quot; cateType=&quot;0&quot; configuration=&quot;0&quot; stdLogin=&quot;0&quot;&gt;
 * 		&lt;connection connStr=&quot;ODBC;DSN={Microsoft Access Driver (*.mdb)};DBQ={$HOME}&quot; sid=&quot;D26CA405904FC0159B95C886178EE6D4&quot; /&gt;
 * 		&lt;dbParamSection n=&quot;Manual VLDB&quot; ids=&quot;29432&quot; defaultSection=&quot;0&quot;&gt;
 * 			&lt;dbParam n=&quot;DisableTempTable&quot; descId=&quot;21271&quot; value=&quot;{descId=26247}&quot; visible=&quot;0&quot; /&gt;
 * 	&lt;db&gt;
 * </pre>
 * 
 */
public class DBInfo extends AbstractConfigurationElement {
    public final static String NODE_DB = "db";

    protected static final String ATT_NAME = "n";

    protected static final String ATT_IDNAME = "dbID";

    protected static final String ATT_DESCID = "ids";

    protected static final String ATT_DBTYPE = "dbType";

    protected static final String ATT_CONNECTIONTYPE = "connType";

    protected static final String ATT_CATEGORYTYPE = "cateType";

    protected static final String ATT_CONFIGURATION = "configuration";

    protected static final String ATT_STDLOGIN = "stdLogin";

    /**
     * Register the child elements of a DB
     */
    public DBInfo() {
        setNodeName(NODE_DB);

        // Child tags registered here are the only ones read into this DB; the names must match the
        // xml exactly.
        registerElementList(ConnectionInfo.NODE_CONNECTION, ConnectionInfo.class);
        registerElementList("altConnection", AltConnectionInfo.class);
        registerElementList(DBParamSectionInfoList.NODE_DBPARAMSECTION, DBParamSectionInfoList.class);
        registerElementList("altDBParamSection",
                AltDBParamSectionInfoList.class);

        // dbVersions is registered as a single element, not a list, so getDBVersions returns at
        // most one DBVersionsInfoList.
        registerElement("dbVersions", DBVersionsInfoList.class);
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

        // An element without its own key gets the next generated key; one that has a key replaces
        // any existing element under that key.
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

        // Same keying rule as addConnection: a keyed alternate connection replaces an earlier one
        // with the same key.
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

        // A section keyed by its name replaces an earlier section of the same name.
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

    public DBVersionsInfoList getDBVersions() {
        // The cast holds because "dbVersions" is registered with DBVersionsInfoList in the
        // constructor.
        return (DBVersionsInfoList) getElement("dbVersions");
    }

    /**
     * Get the key for this object - which is the name of the DB
     * 
     * @return ATT_NAME
     */
    protected String getKeyAttribute() {
        // The DB name is the key, so DBs in one list must have distinct names.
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

    public String getIDName() {
        // Unlike getName, this returns null when dbID is absent.
        return getStrAttribute(ATT_IDNAME);
    }

    public void setIDName(String idname) {
        setStrAttribute(ATT_IDNAME, idname);
    }

    /**
     * get the description id for this DB
     */
    public int getDescId() {
        return getIntAttribute(ATT_DESCID);
    }

    /**
     * set the description id for this DB
     * 
     * @param descId
     */
    public void setDescId(int descId) {
        setIntAttribute(ATT_DESCID, descId);
    }

    public String getDBType() {
        // The db type is kept as a string, unlike the other numeric attributes.
        return getStrAttribute(ATT_DBTYPE);
    }

    public void setDBType(String dbType) {
        setStrAttribute(ATT_DBTYPE, dbType);
    }

    public int getConnType() {
        // Defaults differ per attribute: connType, configuration and stdLogin default to 1 when
        // absent, cateType to 0.
        return getIntAttribute(ATT_CONNECTIONTYPE, 1);
    }

    public int getCateType() {
        return getIntAttribute(ATT_CATEGORYTYPE, 0);
    }

    public void setConnType(int connType) {
        setIntAttribute(ATT_CONNECTIONTYPE, connType);
    }

    public void setCateType(int cateType) {
        setIntAttribute(ATT_CATEGORYTYPE, cateType);
    }

    public int getConfiguration() {
        return getIntAttribute(ATT_CONFIGURATION, 1);
    }

    public void setConfiguration(int configuration) {
        setIntAttribute(ATT_CONFIGURATION, configuration);
    }

    public int getStdLogin() {
        return getIntAttribute(ATT_STDLOGIN, 1);
    }

    public void setStdLogin(int login) {
        setIntAttribute(ATT_STDLOGIN, login);
    }
}
