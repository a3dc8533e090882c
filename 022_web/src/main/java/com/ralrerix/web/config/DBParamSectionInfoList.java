package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElementList;

/**
 * This is a configuration object that encapsulates a list of parameters that should be used in the case of a particular DB.
 * <p>
 * Note: This class is essentially a list of db param section objects as well as information that relates to the section as a whole.
 * <p>
 * Here is a sample of the xml that it represents
 * 
 * <pre>
 * 	&lt;dbParamSection n=&quot;Manual VLDB&quot; ids=&quot;29432&quot; defaultSection=&quot;0&quot;&gt;
 * 		&lt;dbParam n=&quot;DisableTempTable&quot; descId=&quot;21271&quot; value=&quot;{descId=26247}&quot; visible=&quot;0&quot; /&gt;
 * 	&lt;/dbParamSection&gt;
 * </pre>
 * 
 */
public class DBParamSectionInfoList extends AbstractConfigurationElementList {
    public final static String NODE_DBPARAMSECTION = "dbParamSection";

    protected static final String ATT_NAME = "n";

    protected static final String ATT_DESCID = "ids";

    protected static final String ATT_DEFAULTSECTION = "defaultSection";

    protected static final String ATT_AUTHMODE = "auth";

    /**
     * Create a list to contain all of the db parameter section information
     */
    public DBParamSectionInfoList() {
        setNodeName(NODE_DBPARAMSECTION);
        // Each dbParam child is held as a DBParamInfoList inside this list, keyed by position.
        registerElementInList("dbParam", DBParamInfoList.class);
    }

    /**
     * get the DBParamInfoList for the particular position
     * <p>
     * Although the list element supports returning the value using the key value, this method has been provided because the keys represent the position in the list
     * 
     * @param index
     *            relates to the object in a particular position in the list
     * @return the dbparaminfolist associated with the particular index
     */
    public DBParamInfoList getDBParam(int index) {
        // The index is a position, so the cast assumes every entry is a DBParamInfoList as
        // registered in the constructor.
        return (DBParamInfoList) get(index);
    }

    /**
     * Get the key for this object - which is the name of the section
     * 
     * @return ATT_NAME
     */
    protected String getKeyAttribute() {
        // The section name is the key, so sections under one DB or version need distinct names to
        // stay separate.
        return ATT_NAME;
    }

    /**
     * retrieve the name of the DB param section
     * 
     * @return the name or an empty string "" if nothing has been set
     */
    public String getName() {
        String rtn = getStrAttribute(ATT_NAME);
        if (rtn == null) {
            return "";
        }
        return rtn;
    }

    /**
     * set the name - which can also be used a key for retrieving the various dbparam section objects
     * 
     * @param name
     */
    public void setName(String name) {
        setStrAttribute(ATT_NAME, name);
    }

    /**
     * get the descid for the section
     */
    public int getDescId() {
        return getIntAttribute(ATT_DESCID);
    }

    public void setDescId(int descId) {
        setIntAttribute(ATT_DESCID, descId);
    }

    public boolean getDefSection() {
        // Read as a boolean; the sample xml writes this attribute as "0" or "1".
        return getBoolAttribute(ATT_DEFAULTSECTION);
    }

    public String getAuthMode() {
        // Returns null when auth is absent; there is no setter for it here.
        return getStrAttribute(ATT_AUTHMODE);
    }

    public void setDefSection(boolean bool) {
        setBoolAttribute(ATT_DEFAULTSECTION, bool);
    }
}
