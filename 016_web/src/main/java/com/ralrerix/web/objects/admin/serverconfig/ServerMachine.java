package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.web.objects.SimpleList;

public interface ServerMachine extends com.ralrerix.utils.serialization.Persistable {

    /**
     * Returns true is the server exists on this machine .
     * 
     * @param   type    one of the server type numbers, e.g., 
     *                  IntelligenceServer, SubscriptionAdministrator, etc.
     *                  
     * @return  true if this type of server is known to exist on this machine
     */
    public boolean serverExists(int type);

    /**
     * Get the names of the available DSNs on this machine.
     * 
     * @return  read-only list of the ODBC data source names
     * 
     * @throws  ServerConfigException 
     *                    there was a problem communicating with the server.
     */
    public SimpleList getListOfODBCDSNs() throws ServerConfigException;

    /**
     * Get the machine name of this machine.
     * 
     * @return The machine name on which this machine object is running.  This
     *          could be null if none was specified when you created it, in
     *          which case the local machine is used.
     */
    public String getMachineName();

    /**
     * Set the credentials for this machine.  If a machine name is set, the
     * credentials are also passed on to the bridge.
     * 
     * @param   login     the login name of the user to be used
     * @param   password  the password of the user
     * 
     * @throws  ServerConfigException
     *                    the credentials could not be passed to the bridge
     */
    public void setCredentials(String login, String password) throws ServerConfigException;

    /**
     * Retrieve whether or not the user name/password has been set via the
     * setCredentials() method.
     * 
     * @return  true if a login has been set; false otherwise
     */
    public boolean hasCredentials();

    /**
     * This returns the ServerInstances object given a server type.  The object
     * is created and populated on first access and cached afterwards.
     * 
     * @param   serverType
     * 
     * @return  a ServerInstances object populated with all of the instances 
     *          currently configured for this server type
     *          
     * @throws  ServerConfigException there was a problem creating the 
     *          ServerInstances object or retrieving its properties
     */
    public ServerInstances getInstances(int serverType) throws ServerConfigException;

    /**
     * Get the complete status of the specified instance.
     * 
     * @param   name  name of the instance
     * 
     * @param   serverTypeObject    the server type number (1 to 16)
     * 
     * @return  an InstanceStatus object populated with this instance info
     * 
     * @throws ServerConfigException there was a problem creating the 
     *                                        status object 
     *                                        reading its properties
     * @throws IllegalArgumentException       the type argument is not a
     *                                        supported server type.
     */
    public InstanceStatus getInstanceStatus(String name, int serverTypeObject) throws ServerConfigException, IllegalArgumentException;

    /**
     * Get the default instance name of the specified server type.
     * 
     * @param   serverTypeObject   the server type number (1 to 16)
     *                             
     * @return  the name of the default server instance
     * 
     * @throws ServerConfigException there was a problem communicating with the 
     *                                        server.
     */
    public String getDefaultInstanceName(int serverTypeObject) throws ServerConfigException;

    /**
     * Get the names of the instances of the specified server type.
     * 
     * @return a read-only SimpleList whose elements are instances of String
     *         representing the names of all the instances of the specified
     *         server type.
     *         
     * @throws ServerConfigException there was a problem communicating with the 
     *                                 server. 
     */
    public SimpleList getInstanceNames(int serverTypeObject) throws ServerConfigException;
}
