/*
 * Represents one named server instance on a machine and forwards every control and configuration
 * action to the owning machine's bridge. Each bridge call passes the machine name, the server-type
 * name converted from the int type, and usually the instance name. Service registration state, the
 * service configuration and a status object are fetched lazily and cached; start, stop, pause,
 * resume and terminate refresh the cached status only when one already exists. save pushes a
 * modified service configuration first, then the instance configuration if the modified flag is
 * set. populate parses the instance configuration XML and hands the matching configuration element
 * to an overridable hook, while registerService and unregisterService clear the service cache so
 * the next query re-reads it.
 */
package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * Implementation of server instance object which represents an instance of a server on a machine.
 *
 */
class ServerInstanceImpl implements ServerInstance
{
    /**
     * Owning machine; it supplies the bridge and the machine name used in every remote call.
     */
    ServerMachineImpl ownerMachine;
    String name;
    ServiceConfigurationImpl serviceConfiguration;
    ServerLicenseImpl serverLicense;
    /**
     * Null until getStatus first builds it; the control methods refresh it only when it is
     * non-null and never create it.
     */
    private InstanceStatusImpl instanceStatus;

    /**
     * Set from outside through setModified; save clears it only after the instance configuration
     * has been sent.
     */
    private boolean isModified;

    /**
     * Meaningful only once serviceObtained is true; both are set together in
     * populateServiceConfiguration.
     */
    private boolean isService;
    private boolean serviceObtained;
    /**
     * Converted by ServerMachineImpl.convertIntToServerName for each bridge call, and also selects
     * the status class in createInstanceStatusObject.
     */
    private int serverType;
    
    /**
     * Passed as the source class to every logp and exiting call.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.serverconfig.ServerInstanceImpl";

    ServerInstanceImpl(ServerMachineImpl ownerMachine, String name, int serverType)
    {
        this.ownerMachine = ownerMachine;
        this.name = name;
        this.serverType = serverType;
        // Calling reset here ensures a new instance starts unmodified with no cached service or
        // status data.
        reset();
    }

    /**
     * Drops cached service and status data so the next access queries the bridge again;
     * serverLicense is left alone because getLicense replaces it on each call.
     */
    void reset()
    {
        isModified = false;
        isService = false;
        serviceObtained = false;
        
        instanceStatus = null;
        serviceConfiguration = null;
    }

    boolean isModified()
    {
        return isModified;
    }
    
    void setModified(boolean modified)
    {
        isModified = modified;
    }

    public String getName()
    {
        // The isLoggable guard keeps the log arguments from being built when FINE is off; the same
        // pattern is used throughout.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "getName", "Property value", name);
        return name;
    }
    
    public int getServerType()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "getServerType", "Property value", String.valueOf (serverType));
        
        return serverType;
    }

    public ServerLicense getLicense() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "getLicense", "Property value", String.valueOf (serverType));

        String licenseXML;
        // No caching: the bridge is queried on every call, and a license object is created even
        // when the XML is null, so callers get an unpopulated license rather than null.
        licenseXML = getOwnerMachine().getBridge().GetLicense(ownerMachine.getMachineName(), ServerMachineImpl.convertIntToServerName(getServerType()), "");
        this.serverLicense = new ServerLicenseImpl(this);
        if (licenseXML != null)
        {        
            this.serverLicense.populate(licenseXML);
        }
        return this.serverLicense;   
    }

    public void save() throws ServerConfigException
    {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.logp (Level.FINE, CLASSNAME, "save", "ENTRY");

      try
      {
          // The service configuration is sent first, and only if it was loaded and changed; if
          // updateConfiguration throws, the instance configuration is not sent and the modified
          // flag stays set.
          if (this.serviceConfiguration != null && this.serviceConfiguration.isModified())
          {
              this.serviceConfiguration.updateConfiguration();
          }

          if (isModified())
          {
              getOwnerMachine().getBridge().
                  SetServerInstanceConfiguration(getOwnerMachine().getMachineName(),
                                                 ServerMachineImpl.convertIntToServerName(getServerType()),
                                                 getName(),
                                                 getConfigurationXML());
              // The flag is cleared only after the bridge call returns, so a failed call leaves it
              // set and a later save sends the configuration again.
              setModified(false);
          }

      }
      finally
      {
          if (Log.logger.isLoggable(Level.FINE))
              Log.logger.exiting(CLASSNAME, "save");
      }
    }


    /**
     * Supplies the XML body sent by save; here it yields an empty string, and because it is
     * package-private and not final a subclass in this package can supply its own.
     */
    String getConfigurationXML()
    {
        return "";
    }
    
    public void start() throws ServerConfigException
    {
       // isService may query the bridge on first use; its answer decides whether the instance is
       // started as a service.
       if(isService())
         start(true);
       else
         start(false);
    }
    
    public void start(boolean isService) throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "start", "ENTRY", new Object[] {String.valueOf(isService)});

        try
        {
            getOwnerMachine().getBridge().Start(getOwnerMachine().getMachineName(), 
                                                ServerMachineImpl.convertIntToServerName(getServerType()),
                                                name, 
                                                isService);
            // Refreshing after the action keeps an already handed-out status object current;
            // without a prior getStatus nothing is refreshed.
            if (instanceStatus != null)
                instanceStatus.refresh();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "start");
        }
    }
    
    public void stop() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "stop", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().Stop(getOwnerMachine().getMachineName(), 
                                               ServerMachineImpl.convertIntToServerName(getServerType()),
                                               name);
            if (instanceStatus != null)
                instanceStatus.refresh();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "stop");
        }
    }
    
    public void pause() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "pause", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().Pause(getOwnerMachine().getMachineName(), 
                                                ServerMachineImpl.convertIntToServerName(getServerType()),
                                                name);
            if (instanceStatus != null)
                instanceStatus.refresh();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "pause");
        }
    }

    public void resume() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "resume", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().Resume(getOwnerMachine().getMachineName(), 
                                                 ServerMachineImpl.convertIntToServerName(getServerType()), name);
            if (instanceStatus != null)
                instanceStatus.refresh();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "resume");
        }
    }
    
    public void terminate() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "terminate", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().Terminate(getOwnerMachine().getMachineName(), 
                                                    ServerMachineImpl.convertIntToServerName(getServerType()),
                                                    name);
            if (instanceStatus != null)
                instanceStatus.refresh();
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "terminate");
        }
    }

    public boolean isService() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "isService", "ENTRY");

        try
        {
        
            // Only the first call reaches the bridge; after that the cached answer is returned
            // until registerService, unregisterService or reset clears serviceObtained.
            if (!serviceObtained)
                populateServiceConfiguration();

            return isService;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "isService", String.valueOf (isService));
        }
    }

    public ServiceConfiguration getServiceConfiguration() throws ServerConfigException, UnsupportedOperationException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "getServiceConfiguration", "ENTRY");

        try
        {
            // The test is on the configuration, not on serviceObtained, so for an instance that is
            // not a service every call queries the bridge again: the first call finds null XML and
            // throws, and a second call repeats the query and throws again.
            if (serviceConfiguration ==  null)
                populateServiceConfiguration();

            // Checked after population so a freshly queried non-service instance is rejected; a
            // non-null cached configuration always came with isService set to true.
            if (!isService)
            {
                UnsupportedOperationException x =
                    new UnsupportedOperationException ("Cannot get configuration of instance which is not registered as a service.");
                Log.logger.logp (Level.WARNING, CLASSNAME, "getServiceConfiguration", "EXCEPTION", x);
                throw x;
            }
    
            return serviceConfiguration;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getServiceConfiguration", serviceConfiguration);
        }
    }

    private void populateServiceConfiguration() throws ServerConfigException
    {
        String serviceXML;
        serviceXML = getOwnerMachine().getBridge().GetServiceConfiguration(getOwnerMachine().getMachineName(), 
                                                               ServerMachineImpl.convertIntToServerName(getServerType()), 
                                                               name);
        // Marked as obtained before the XML is examined, so a null reply also counts as a definite
        // answer.
        serviceObtained = true;

        // Null XML means the instance is not registered as a service; any non-null string, even an
        // empty one, is treated as a service and parsed.
        if (serviceXML != null)
        {
            isService = true;
            serviceConfiguration =  new ServiceConfigurationImpl(this);
            serviceConfiguration.populate(serviceXML);
        }
        else
            isService = false;
    }

    public InstanceStatus getStatus() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "getStatus", "ENTRY");

        try
        {
            // The new object is refreshed before it is stored, so if refresh throws the field
            // stays null and the next call builds a fresh one.
            if (instanceStatus == null)
            {
                InstanceStatusImpl iStatus = createInstanceStatusObject();
                iStatus.refresh();
                instanceStatus = iStatus;
            }
            else
                instanceStatus.refresh();
    
            return instanceStatus;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "getStatus", instanceStatus);
        }
    }
    
    /**
     * Creates the status object matching the server type of this instance.
     * Unknown server types get a generic status object with server type 0.
     */
     InstanceStatusImpl createInstanceStatusObject()
     {
         // These locals shadow the fields of the same names; the object built here is returned,
         // not stored, and getStatus does the storing.
         int serverType = getServerType();
         InstanceStatusImpl instanceStatus = null;
 
         // Create appropriate instance object based on server type.
         switch (serverType)
         {
              // Type 1 gets its own status class, which is built without a server type argument.
              case 1:
              {
                  instanceStatus = new IntelligenceServerInstanceStatusImpl(this.getOwnerMachine().getBridge(),
                                                                     this.getOwnerMachine().getMachineName(),
                                                                     name);
                  break;
              }
              // Types 2 through 14 share the generic status class and keep their real type.
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 8:
              case 9:
              case 10:
              case 11:
              case 12:
              case 13:
              case 14:
              {
                  instanceStatus = new InstanceStatusImpl(this.getOwnerMachine().getBridge(),
                                                          this.getOwnerMachine().getMachineName(), 
                                                          getServerType(), 
                                                          this.name);
                  break;
              }
              // Any other value, for example 0 or 15, also gets the generic class but with type 0
              // in place of the real one.
              default:
              {
                  instanceStatus = new InstanceStatusImpl(this.getOwnerMachine().getBridge(),
                                              this.getOwnerMachine().getMachineName(), 
                                              0, 
                                              this.name);
              }
                  
         }
         return instanceStatus;
     }


    /**
     * To be overridden by server-specific instance objects for server-specific
     * handling of instance XML.
     *
     * @param support
     */
    void handleInstanceXML(SAXSupport support)
    {}

    ServerMachineImpl getOwnerMachine()
    {
        return this.ownerMachine;
    }


    void populate() throws ServerConfigException
    {
        // Bridge failures propagate unchanged; only SAX parsing errors are wrapped below.
        String xmlData = getOwnerMachine().getBridge().GetServerInstanceConfiguration(this.getOwnerMachine().getMachineName(),
                                                                         ServerMachineImpl.convertIntToServerName(getServerType()), 
                                                                         this.name);
        try
        {
            SAXSupport.getInstance().parse(xmlData, new InstanceHandler());
        }
        catch (SAXException e)
        {
            // Converts the parser's checked SAXException into the exception type this package's
            // callers handle.
            throw new ServerControlException(e);
        }
    }

    // top-level SAXHandler for populating server instance
    private class InstanceHandler extends AbstractHandler
    {
        InstanceHandler()
        {
    }

        protected void doStartElement(
            String uri,
            String localName,
            String qname,
            AttributesXt attributes)
            throws SAXException
        {
            // Reacts only to configuration elements when the depth kept by AbstractHandler is 1,
            // and only to the one whose n attribute equals this instance's name; all other
            // elements are ignored.
            if (depth == 1 && localName.equals("configuration"))
            {
                String name = attributes.getValue("n");
                if (name.equals(ServerInstanceImpl.this.name))
                    ServerInstanceImpl.this.handleInstanceXML(parser);
            }
        }

        /**
         * Nothing is collected, so there is nothing to finish at element end.
         */
        protected void doEndElement(String uri, String name, String qname)
            throws SAXException
        {
        }
    }

    /**
     * Register an instance as a service.
     *
     */
    public void registerService() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "registerService", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().RegisterService(getOwnerMachine().getMachineName(), 
                                                          ServerMachineImpl.convertIntToServerName(getServerType()), 
                                                          name);
            // Clearing the cache makes the next isService or getServiceConfiguration query the
            // bridge for the new registration; the cached status object is left untouched.
            serviceObtained = false;
            serviceConfiguration = null;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "registerService");
        }
    }

    /**
     * Unregister an instance as a service.
     */
    public void unregisterService() throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp (Level.FINE, CLASSNAME, "unregisterService", "ENTRY");

        try
        {
            getOwnerMachine().getBridge().UnregisterService(getOwnerMachine().getMachineName(), 
                                                            ServerMachineImpl.convertIntToServerName(getServerType()), 
                                                            name);
            // Same cache reset as in registerService, so a later getServiceConfiguration sees the
            // instance as no longer a service once the bridge reports it that way.
            serviceObtained = false;
            serviceConfiguration = null;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "unregisterService");

        }
    }
}
