/*
 * Represents one event argument as a configuration element with node name argument. Its id, name,
 * value and required group are kept as attributes, read and written through the inherited int and
 * string attribute accessors. getKeyAttribute reports the id attribute as the element's key.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class EventArgumentInfo extends AbstractConfigurationElement {
    public final static String NODE_EVENT_ARGUMENT = "argument";
    public final static String ATT_ID = "id";
    public final static String ATT_NAME = "name";
    public final static String ATT_INDEX = "index";
    public final static String ATT_REQUIRED = "required";
    public final static String ATT_VALUE = "value";

    public EventArgumentInfo() {
        super();
        setNodeName(NODE_EVENT_ARGUMENT);
    }

    public EventArgumentInfo(int nID) {
        this();
        setIntAttribute(ATT_ID, nID);
    }

    public EventArgumentInfo(int nID, String szName) {
        this();
        setIntAttribute(ATT_ID, nID);
        setStrAttribute(ATT_NAME, szName);
    }

    //override AbstractConfigurationElement
    protected String getKeyAttribute() {
        return ATT_ID;
    }

    //properties
    public int getID() {
        return getIntAttribute(ATT_ID);
    }

    public void setID(int nID) {
        setIntAttribute(ATT_ID, nID);
    }

    public String getName() {
        return getStrAttribute(ATT_NAME);
    }

    public void setName(String szName) {
        setStrAttribute(ATT_NAME, szName);
    }

    public String getValue() {
        return getStrAttribute(ATT_VALUE);
    }

    public void setValue(String szValue) {
        setStrAttribute(ATT_VALUE, szValue);
    }

    /**
     * Reads the required attribute with 0 as the default, so an argument whose element has no such
     * attribute reports group 0.
     */
    public int getRequiredGroup() {
        return getIntAttribute(ATT_REQUIRED, 0);
    }

    public void setRequiredGroup(int nRequired) {
        setIntAttribute(ATT_REQUIRED, nRequired);
    }

    /**
     * Any nonzero group, negative ones included, counts as required; 0 or an absent attribute does
     * not.
     */
    public boolean isRequired() {
        return getRequiredGroup() != 0;
    }
}
