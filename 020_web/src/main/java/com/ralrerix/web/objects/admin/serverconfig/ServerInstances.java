package com.ralrerix.web.objects.admin.serverconfig;

import java.util.Enumeration;

public interface ServerInstances {

    /**
     * Returns the ServerInstance object with the given name.
     * Throws an IllegalArgumentException if the name is not found.
     */
    public ServerInstance getItemByName(String instanceName) throws IllegalArgumentException;

    /**
     *Gets the specified server instance object.
     */
    public ServerInstance get(int index);

    /**
     *Returns the number of server instances in the collection.
     */
    public int size();

    /**
     *Returns a java.util.Enumeration of the ServerInstance objects in the collection.
     */
    public Enumeration elements();

    /**
     * Returns true if this collection is empty, false otherwise.
     */
    public boolean isEmpty ();

    /**
     * Adds a server instance with the given name to the computer with default settings.
     * If you subsequently want to change the property settings for this instance,
     * you should work with the ServerInstance object returned.
     */
    public ServerInstance add (java.lang.String instanceName) throws ServerConfigException;

    /**
     * Removes the specified instance from the computer.
     */
    public void remove (int index) throws ServerConfigException;

    /**
     * Removes the specified instance from the computer.
     */
    public void remove (ServerInstance inst) throws ServerConfigException;

    /**
     * Returns the ServerInstance object that represents the configuration of the
     * "default" instance on this server.
     */
    public ServerInstance getDefault() throws ServerConfigException;

    /**
     * Sets the specified instance as the default instance on this server computer.
     */
    public void setDefault (ServerInstance sinst) throws ServerConfigException;

    /**
     * Creates a copy of the specified instance with the given name.
     */
    public ServerInstance copy (ServerInstance instanceToCopy, String nameOfCopy) throws ServerConfigException;

    public int getServerType();
}
