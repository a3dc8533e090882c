package com.ralrerix.web.admin;

import com.ralrerix.utils.config.AbstractConfigurationElement;

import java.util.Locale;

import org.w3c.dom.Node;

/**
 * Admin Server is a Configuration Element to hold info about one of the registered
 * Admin Servers.
 */
public class AdminServer extends AbstractConfigurationElement {

    public static final String ATT_NAME         =  "name";
    public static final String ATT_CONNECTED    =  "conn";

    public static final String NODE_SERVER      =  "server";

    /**
     * Constructs admin server element with default values
     */
    public AdminServer() {
        // Every instance, including those built from XML, uses the "server" node name so the list
        // can map it back to this class.
        setNodeName(NODE_SERVER);
    }
    /**
     * Populates default values.
     */
    protected void initDefaultAttributes() {
        // Defaults give a new server an empty name and a disconnected state until the user
        // supplies connection properties.
        setStrAttribute(ATT_NAME, "");
        setBoolAttribute(ATT_CONNECTED, false);
    }

    /**
     * Constructs admin server element with values populated from the node.
     * @param node XMl node with properties of the server as attributes
     */
    public AdminServer(Node node) {
        // The default constructor runs first so the node name is set before attributes are read
        // from the node.
        this();
        initFromXML(node);
    }

    /**
     * Gets name of this admin server
     * @return
     */
    public String getName() {
        // Names are upper-cased with a fixed English locale so lookups do not change with the
        // default locale; "myhost" and "MYHOST" match.
        return getStrAttribute(ATT_NAME).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Sets name of this admin server
     * @param name
     */
    public void setName(String name) {
        // A null name throws NullPointerException here, before any attribute is changed.
        setStrAttribute(ATT_NAME, name.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Checks if admin server is connected
     * @return false if user needs to update properties for connection
     */
    public boolean getConnected() {
        return getBoolAttribute(ATT_CONNECTED);
    }

    /**
     * Sets admin server connection status
     * @param connected
     */
    public void setConnected(boolean connected) {
        // The flag is stored as the string "true" or "false", which getBoolAttribute reads back.
        setStrAttribute(ATT_CONNECTED, String.valueOf(connected));
    }

    /**
     * name to be used as the key for retrieving this admin server element from list.
     *
     * @return
     * @see com.ralrerix.utils.config.ConfigurationElement#getKeyAttribute()
     */
    protected String getKeyAttribute() {
        return ATT_NAME;
    }

    /**
     * key for retrieving this admin server element from list.
     *
     * @return
     * @see com.ralrerix.utils.config.ConfigurationElement#getKey()
     */
    public Object getKey() {
        // getName already upper-cases, so this second upper-casing leaves the key unchanged.
        return getName().toUpperCase(Locale.ENGLISH);
    }
}
