/*
 * Keeps a local list of the server instances of one server type on one machine, and mirrors
 * changes to them through the owning machine's bridge. populate clears the list and rebuilds it by
 * parsing the XML that the bridge returns for all instances. For each configuration element, the
 * nested InstancesHandler calls handleInstanceXML, which builds the matching instance object, adds
 * it and hands it the parser. Lookups such as getItemByName, get, size and getDefault read only
 * this cached list, so populate has to run first. add, copy and remove call the bridge first and
 * change the list only after that call returns.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Implementation of the ServerInstances interface.
 * Holds the server instances of one server type on a server machine and
 * forwards changes to the process controller through the machine's bridge.
 */
class ServerInstancesImpl implements ServerInstances
{
    /**
     * Machine this collection belongs to; it supplies the bridge and the machine name passed to
     * every bridge call.
     */
    private ServerMachineImpl ownerMachine;
    /**
     * Numeric server type code. handleInstanceXML and createNewInstance map 1 to the intelligence
     * instance class and 2 to 14 to the general class, and convertIntToServerName turns it into
     * the name sent to the bridge.
     */
    private int     serverType;
    /**
     * Untyped list whose elements are cast to ServerInstance when read; populate, add and copy
     * fill it, and remove shrinks it.
     */
    private ArrayList instanceList;
    
    /**
     * Class name passed to the logger as the source class of the entry, exit and warning records.
     */
    private final static String CLASSNAME =
        "com.ralrerix.web.objects.admin.serverconfig.ServerInstancesImpl";
    
    /**
     * Starts with an empty list; nothing is fetched from the server until populate is called.
     */
    ServerInstancesImpl(ServerMachineImpl ourMachine, int serverType)
    {
        this.ownerMachine = ourMachine;
        this.serverType = serverType;
        
        this.instanceList = new ArrayList();
        return;
    }

    /**
     * Causes the object to reload its collection of server instances
     * from the process controller.
     */
    void populate() throws ServerConfigException
    {
        // Clearing first makes populate a full reload: instances deleted elsewhere disappear and
        // re-read ones are not duplicated. If the bridge call below throws, the list stays empty.
        instanceList.clear();
        String dataXml = ownerMachine.getBridge().GetConfigurationOfAllInstances
        (
            ownerMachine.getMachineName(),
            ServerMachineImpl.convertIntToServerName(serverType)
        );
        try
        {
            // InstancesHandler adds one instance per configuration element as it meets them, so a
            // parse error partway through leaves the instances read so far in the list.
            SAXSupport.getInstance().parse(dataXml, new InstancesHandler());
        }
        catch (SAXException e)
        {
            throw new ServerControlException(e);
        }
        return;
    }

    /**
     * Returns the ServerInstance object with the given name.
     * Throws an IllegalArgumentException if the name is not found.
     */
    public ServerInstance getItemByName(String instanceName)
        throws IllegalArgumentException
    {
        // All FINE logging in this class is guarded by isLoggable, so argument arrays and strings
        // are built only when that level is on.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName", "ENTRY", new Object[] { instanceName });
        }

        ServerInstance ourInstance = null;
        try
        {
            // Linear search using equals on the stored names, so the match is case-sensitive and
            // the first of any duplicate names wins.
            for (int i = 0; i < instanceList.size(); i++)
            {
                ourInstance = (ServerInstance) instanceList.get(i);
                if (ourInstance.getName().equals(instanceName))
                    return ourInstance;
            }

            //If we get all the way through the for loop, then we haven't found a match
            ourInstance = null;
            // ourInstance was reset just above so the exit record in finally shows null rather
            // than the last element compared; add and getDefault treat this exception as meaning
            // not found.
            throw new IllegalArgumentException("Item with given name not found in collection.");
        }
        finally
        {
            // The finally block runs on both the return and the throw path, so exit is logged
            // either way.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getItemByName", ourInstance);
            }
        }
    }
    
    /**
     *Gets the specified server instance object.
     */
    public ServerInstance get(int index)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
            new Object[] { String.valueOf(index) });
        }

        ServerInstance ourInstance = null;
        try
        {
            // ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to size()-1;
            // the exit record then shows null.
            ourInstance = (ServerInstance)instanceList.get(index);
        
            return ourInstance;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "get", ourInstance);
            }
        }
    }
    
    /**
     *Returns the number of server instances in the collection.
     */
    public int size()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "ENTRY");
        }

        try
        {
            return instanceList.size();
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "size",
                    String.valueOf(instanceList.size()));
            }
        }
    }

    /**
     *Returns a java.util.Enumeration of the ServerInstance objects in the collection.
     */
    public Enumeration elements()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "elements", "ENTRY");
        }

        Enumeration enumeration = null;
        try
        {
            // The enumeration walks the live list through its iterator, so changing the list with
            // add, copy, remove or populate while enumerating makes it throw
            // ConcurrentModificationException.
            enumeration = Collections.enumeration(instanceList);
            return enumeration;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "elements", enumeration);
            }
        }
    }

    /**
     * Returns true if this collection is empty, false otherwise.
     */
    public boolean isEmpty ()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "ENTRY");
        }

        boolean isEmpty = false;
        try
        {
            if(instanceList.size()==0)
               isEmpty = true;
            return isEmpty;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "isEmpty", String.valueOf(isEmpty));
            }
        }
    }

    /**
     * Adds a server instance with the given name to the computer with default settings.
     * If you subsequently want to change the property settings for this instance,
     * you should work with the ServerInstance object returned.
     */
    public ServerInstance add (java.lang.String instanceName) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new Object[] { instanceName });
        }

        ServerInstance newInstance = null;
        try
        {
            //Make sure that the instance we're trying to add doesn't already exist
            try
            {
                // Only the cached list is checked, so a name created on the server since the last
                // populate is not caught here.
                newInstance = getItemByName(instanceName);
            }
            catch (IllegalArgumentException e)
            {
                //Do nothing--this is a NORMAL result and signifies that no instance
                //of this name already exists
            }

            if (newInstance != null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Cannot add a server instance with the same name as one which already exists.");
                // Logged at WARNING whatever the FINE setting is, then thrown to the caller.
                Log.logger.logp(Level.WARNING, CLASSNAME, "add", "EXCEPTION", e);
                throw e;
            }

            // The server is asked to create the instance before any local change, so if the bridge
            // throws, the list stays as it was.
            ownerMachine.getBridge().CreateServerInstance(ownerMachine.getMachineName(), ServerMachineImpl.convertIntToServerName(serverType), instanceName);

            // createNewInstance picks the class by serverType: for example, type 1 gives an
            // IntelligenceServerInstanceImpl and type 5 a ServerInstanceImpl with type 5.
            newInstance = createNewInstance(serverType, instanceName);
            // The object is added before its populate call loads its settings from the server, so
            // it stays in the list even if that load throws.
            instanceList.add(newInstance);
            ((ServerInstanceImpl)newInstance).populate();

            return newInstance;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "add", newInstance);
            }
        }
    }













    /**
     * Removes the specified instance from the computer.
     */
    public void remove (int index) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY",
            new Object[] { String.valueOf(index) });
        }


        try
        {
            // An out-of-range index throws from ArrayList.get before any server call is made.
            remove(index, (ServerInstance)instanceList.get(index));
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    /**
     * Removes the specified instance from the computer.
     */
    public void remove (ServerInstance inst) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY",
            new Object[] { inst });
        }


        try
        {
            // indexOf finds the position by comparing with equals.
            remove(instanceList.indexOf(inst), inst);
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    /**
     * Shared by both public remove overloads. The server delete comes first, so a failing bridge
     * call leaves the list untouched. The type sent is the instance's own, not this collection's
     * serverType.
     */
    private void remove(int index, ServerInstance inst) throws ServerConfigException
    {
        ownerMachine.getBridge().DeleteServerInstance
        (
            ownerMachine.getMachineName(),
            ServerMachineImpl.convertIntToServerName(inst.getServerType()),
            inst.getName()
        );
        instanceList.remove(index);
        return;
    }

    /**
     * Returns the ServerInstance object that represents the configuration of the
     * "default" instance on this server.
     */
    public ServerInstance getDefault() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDefault", "ENTRY");
        }

        ServerInstance newInstance = null;
        try
        {
            // The default name comes from the server but is looked up only in the cached list, so
            // populate must already have loaded that instance.
            String defaultName = ownerMachine.getBridge().GetDefaultServerInstanceName
            (
                ownerMachine.getMachineName(),
                ServerMachineImpl.convertIntToServerName(serverType)
            );
            newInstance = getItemByName(defaultName);
            return newInstance;
        }

        catch (IllegalArgumentException e)
        {
            // A default name with no matching cached instance is reported as a
            // ServerConfigException instead of the IllegalArgumentException from getItemByName.
            ServerConfigException ex = new ServerConfigException("No default instance exists on the server.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefault", "EXCEPTION", ex);
            throw ex;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getDefault", newInstance);
            }
        }
    }

    /**
     * Sets the specified instance as the default instance on this server computer.
     */
    public void setDefault (ServerInstance sinst) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setDefault", "ENTRY");
        }


        try
        {
            // Only the server is updated; nothing in the cached list marks the default, so
            // getDefault asks the server on each call.
            ownerMachine.getBridge().SetDefaultServerInstanceName
            (
                ownerMachine.getMachineName(),
                ServerMachineImpl.convertIntToServerName(serverType),
                sinst.getName()
            );
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "setDefault");
            }
        }

        return;
    }

    /**
     * Creates a copy of the specified instance with the given name.
     */
    public ServerInstance copy (ServerInstance instanceToCopy, String nameOfCopy) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "copy", "ENTRY",
            new Object[] { instanceToCopy, nameOfCopy });
        }

        ServerInstanceImpl newInstance = null;
        try
        {
            // The server copy takes the source's own server type, and the same type is used for
            // the new local object.
            ownerMachine.getBridge().CopyServerInstance
            (
                ownerMachine.getMachineName(),
                ServerMachineImpl.convertIntToServerName(instanceToCopy.getServerType()),
                instanceToCopy.getName(),
                nameOfCopy
            );

            //Load the settings of the new copy from the server
            ServerInstanceImpl copiedInstance = (ServerInstanceImpl)
                createNewInstance(instanceToCopy.getServerType(), nameOfCopy);
            // populate runs before the add, so if loading the copy's settings throws, the list is
            // unchanged even though the server copy exists.
            copiedInstance.populate();
            newInstance = copiedInstance;
                
            instanceList.add(newInstance);
            return newInstance;
        }

        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "copy", newInstance);
            }
        }
    }
    
    /**
     * Called by InstancesHandler for each configuration element while populate parses. Type 1
     * builds an IntelligenceServerInstanceImpl and types 2 to 14 a ServerInstanceImpl with that
     * type. Any other code returns without adding anything, so a collection of type 0 or 15 ends
     * up empty after populate.
     */
    void handleInstanceXML(SAXSupport parser, int serverType, String instanceName)
    {
        ServerInstanceImpl newInstance=null;
            switch (serverType)
            {
                case 1 :
                    newInstance = new IntelligenceServerInstanceImpl(ownerMachine, instanceName);
                    break;

                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                case 8 :
                case 9 :
                case 10 :
                case 11 :
                case 12 :
                case 13 :
                case 14 :
                    newInstance = new ServerInstanceImpl(ownerMachine, instanceName, serverType);
                    break;
                default :
                    return;
            }
            // The instance is listed first, then handed the parser that is partway through the
            // document.
            instanceList.add(newInstance);
            newInstance.handleInstanceXML(parser);
        
    }
    
    /**
     * SAX callback that reacts only to start tags named configuration, taking their n attribute as
     * the instance name; end tags do nothing.
     */
    private class InstancesHandler extends AbstractHandler
    {
        protected void doStartElement(String uri, String name, String qName, AttributesXt attributes)
            throws SAXException
        {
            // depth and parser come from AbstractHandler; configuration elements at any other
            // depth are skipped.
            if (depth == 2 && name.equals("configuration"))
            {
                handleInstanceXML(parser, serverType, attributes.getValue("n"));
            }
        }
        protected void doEndElement(String uri, String name, String qName)
            throws SAXException
        {
            return;
        }
    }
    
    /**
     * Instantiates and returns a new server instance, depending on the type of the
     * server.
     */
    private ServerInstance createNewInstance(int serverType, String instanceName)
    {
        // Same mapping as handleInstanceXML except for the default: an unknown code such as 20
        // still yields a ServerInstanceImpl, built with type 0, so add and copy get an object for
        // any code.
        ServerInstance newInstance=null;
            switch (serverType)
            {
                case 1 :
                    newInstance = new IntelligenceServerInstanceImpl(ownerMachine, instanceName);
                    break;

                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                case 7 :
                case 8 :
                case 9 :
                case 10 :
                case 11 :
                case 12 :
                case 13 :
                case 14 :
                    newInstance = new ServerInstanceImpl(ownerMachine, instanceName, serverType);
                    break;
                
                default :
                    newInstance = new ServerInstanceImpl(ownerMachine, instanceName, 0);
            }
    
        return newInstance;
    }
    
    public int getServerType()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            // Logs the value at FINE on every read; the value itself is fixed by the constructor.
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerType", "Property value", String.valueOf(this.serverType));
        }
        return serverType;
    }

    ServerMachineImpl getOwnerMachine()
    {
        return ownerMachine;
    }

}
