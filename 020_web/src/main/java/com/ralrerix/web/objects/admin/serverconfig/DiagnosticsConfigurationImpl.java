package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.objects.SimpleList;

import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents an object that is used to contain a server's or a
 * server instance's diagnostics settings configuration (holds a list of <code>
 * DiagnosticsLoggers</code>). DiagnosticsConfigurationImpl implements
 * <code>DiagnosticsConfiguration</code>.
 */
class DiagnosticsConfigurationImpl implements DiagnosticsConfiguration {

    private static final String CLASSNAME =
       "com.ralrerix.web.objects.admin.serverconfig.DiagnosticsConfigurationImpl";

    private DiagnosticsLoggersImpl diagnosticsLoggerList;

    private ServerMachineImpl ownerMachine;

    private IntelligenceServerInstanceImpl ownerInstance;

    /**
     * Keyed by logger name, so a logger changed many times appears once and is written once in the
     * delta XML.
     */
    private HashMap changedLoggersList;

    // Whether the server/instance is using default diagnostics settings?
    private boolean useDefault;
    // Flag indicating whether useDefault setting has been changed.
    private boolean useDefaultChanged;
    // Whether this corresponds to the default server configuration
    private boolean isDefault;

    /**
     * Constructs the diagnostics configuration of the given machine, or of the
     * given instance if one is passed.
     *
     * @param ownerMachine the owning server machine
     * @param ownerInstance the owning server instance, or null for the default
     *                      configuration
     */
    DiagnosticsConfigurationImpl(ServerMachineImpl ownerMachine,
                                 IntelligenceServerInstanceImpl ownerInstance)
    {
        this.ownerMachine = ownerMachine;
        this.ownerInstance = ownerInstance;
        // A null instance marks the machine's default configuration; isDefault never changes after
        // construction.
        isDefault = ownerInstance == null;
        useDefault = false;
        diagnosticsLoggerList = new DiagnosticsLoggersImpl(this);
        changedLoggersList = new HashMap();
        useDefaultChanged = false;
    }

    /**
     * Gets a reference to the object containing the list of diagnostics
     * loggers.
     *
     * @return the diagnostics loggers of this object
     */
    public DiagnosticsLoggers getLoggers()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLoggers",
                            "Property value", diagnosticsLoggerList);
        }
        return diagnosticsLoggerList;
    }

    /**
     * Gets the destinations for the channel with name 'chName' of logger with
     * name 'logName'.
     *
     * @param logName name of logger
     * @param chName name of channel
     * @return a list of destinations
     * @throws ServerConfigException if an error occurred in communicating with
     *         the server
     */
    public SimpleList getDestinations(String logName, String chName)
        throws ServerConfigException
    {
        // Throws NullPointerException if getItemByName finds no logger or channel and returns null
        // for it.
        SimpleList destinations = diagnosticsLoggerList.getItemByName(logName).getItemByName(chName)
                .getDestinations();
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDestinations",
                            "Property value", destinations);
        }
        return destinations;
    }

    /**
     * Gets a boolean indicating whether the server/instance is using default
     * diagnostics settings.
     *
     * @return the boolean indicating if the server/instance is using default
     *         settings. Returns true if the server/instance uses default
     *         settings; otherwise, returns false.
     */
    public boolean getUseDefault()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUseDefault",
                            "Property value", String.valueOf(useDefault));
        }
        return useDefault;
    }

    /**
     * Set this to true if the server using default diagnostics settings; false
     * otherwise.
     * <P>
     * Note that setting this to true will override the logger settings for the
     * instance/server which will take the logger settings for the default
     *
     * @param use the boolean indicating if the instance/server uses the default
     *            logger setting
     */
    public void setUseDefault(boolean use)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault",
                            "Property value", String.valueOf(use));
        }
        // Default diagnostics settings cannot be changed to "not use default."
        if (!isDefault)
        {
            // Setting the same value twice leaves the change flag clear, so save does not send an
            // unchanged pru.
            if (useDefault != use)
            {
                useDefault = use;
                useDefaultChanged = true;
            }
        }
    }

    /**
     * Is this the default diagnostics settings?
     *
     * @return Returns true if this is the default diagnostics settings;
     *         otherwise, returns false.
     */
    public boolean isDefault()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isDefault",
                            "Property value", String.valueOf(isDefault));
        }
        return isDefault;
    }

    /**
     * Updates the corresponding server machine or instance with the current
     * changes and updates the IS.
     *
     * @param refreshRunningInstance Specifies whether to refresh running
     *                               configurations for the instance.
     * @throws ServerConfigException if an error occurred in communicating with
     *                               the specified Intelligence Server
     */
    public void save(boolean refreshRunningInstance)
        throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY",
                            String.valueOf(refreshRunningInstance));
        }

        try
        {
            // If there is any change, build new XML result and set it to IS
            if (changedLoggersList.size() > 0 || useDefaultChanged)
            {
                String data = buildDeltaXML(refreshRunningInstance);
                if (isDefault)
                {
                    ownerMachine.getBridge().SetServerConfiguration(
                            ownerMachine.getMachineName(),
                            ServerMachineImpl.convertIntToServerName(1),
                            data);
                }
                else
                {
                    ownerMachine.getBridge().SetServerInstanceConfiguration(
                            ownerMachine.getMachineName(),
                            ServerMachineImpl.convertIntToServerName(1),
                            ownerInstance.getName(), data);
                }
                // Reset changes records in the model 
                resetChangesRecords();
            }
        }
        catch (ServerControlException e) 
        {
            throw new ServerConfigException(e);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN");
        }
    }
    
    
    /**
     * Each logger clears its own records before the map is emptied; clearing the map first would
     * lose the references to them.
     */
    private void resetChangesRecords()
    {
        // Reset change record for the useDefault setting
        useDefaultChanged = false;
        // Reset all the changed diagnostics logger settings
        for (Iterator it = changedLoggersList.values().iterator();
             it.hasNext(); )
        {
            DiagnosticsLoggerImpl logger = (DiagnosticsLoggerImpl)it.next();
            logger.resetChangesRecords();
        }
        // Clear the changed list
        changedLoggersList.clear();
    }
    
    
    
    private String buildDeltaXML(boolean refreshRunningInstance)
    {
        XMLBuilder xml = new XMLBuilder();
        
        xml.addChild("configuration");
        // The instance name is only given for non-default configurations; the default one has no
        // owner instance.
        if (!isDefault)
            xml.addAttribute("n", ownerInstance.getName());
        
        xml.addChild("diagnostics");
        
        // The flag of whether to use default is changed?
        if (useDefaultChanged)
            xml.addAttribute("pru", 
                             (useDefault ? "1" : "0"));

        if (refreshRunningInstance)
            xml.addAttribute("refresh_running_instance", "1");
        
        // Any changed diagnostics logger settings?
        for (Iterator it = changedLoggersList.values().iterator(); it.hasNext();)
        {
            DiagnosticsLoggerImpl logger = (DiagnosticsLoggerImpl)it.next();
            logger.buildDeltaXML(xml);
        }
        
        // Closes every open element up to and including <configuration>.
        xml.closeElements("configuration", true);
        
        return xml.getBuffer().toString();
    }

    
    /**
     * Updates the corresponding server machine or instance with the current
     * changes.
     *
     * @throws ServerConfigException if an error occurred in communicating with
     *                               the specified Intelligence Server
     */
    public void save()
        throws ServerConfigException
    {
        save(false);
    }

    
    /**
     * Parsed state replaces the model, but change records are not cleared here.
     */
    void handleDiagnosticsXML(SAXSupport parser, String localName,
                              Attributes atts)
    {
        if (!isDefault)
        {
            
            // Get the pru attribute
            useDefault = "1".equals(atts.getValue("pru"));
        }
        else
        {
            // handle default diagnostics settings 
            useDefault = true;
        }
           
        // Handle the child list of <logger> nodes.
        new DiagnosticsHandler(parser);
    }

    
    private class DiagnosticsHandler extends AbstractHandler
    {
        DiagnosticsHandler(SAXSupport parser)
        {
            super(parser);
            // Clear the logger list before refresh by XML.
            diagnosticsLoggerList.clear();
        }
        
        protected void doStartElement(String uri, String localName,
                                      String qName, AttributesXt atts)
            throws SAXException
        {
            // Depth 1 limits this to direct <logger> children; nested elements named logger are
            // left to the logger's own handler.
            if (depth == 1 && localName.equals("logger"))
            {
                DiagnosticsLoggerImpl pojo =
                    (DiagnosticsLoggerImpl)diagnosticsLoggerList.add(atts.getValue("n"));
                pojo.handleDiagnosticsLoggerXML(parser);
            }
        }

        protected void doEndElement(String namespaceURI, String localName,
                                    String qName) throws SAXException
        {
        }
    }
    
    ServerMachineImpl getOwnerMachine()
    { 
        return ownerMachine; 
    }
    
    
    /**
     * Re-adding the same logger name replaces the earlier entry.
     */
    void addToChangedList(DiagnosticsLoggerImpl logger)
    {
        changedLoggersList.put(logger.getName(), logger);
    }
    
    
    void removeFromChangedList(DiagnosticsLoggerImpl logger)
    {
        changedLoggersList.remove(logger.getName());
    }
    
    
    boolean existsInChangedList(DiagnosticsLoggerImpl logger)
    {
        return changedLoggersList.containsKey(logger.getName());
    }
    
    
    /**
     * Returns a string representation of this object.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("DiagnosticsConfig:");
        if (isDefault)
            buf.append("default");
        else if (ownerInstance != null)
            buf.append(ownerInstance.name);
        return buf.toString();
    }
    
    
    /**
     * {@inheritDoc}
     */ 
    public void refreshServerConfiguration()
        throws ServerConfigException
    {
        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME,
                                "refreshServerConfiguration", "ENTRY");

        try
        {
            // This is instance only operation.
            if (isDefault || ownerInstance == null)
            {
                throw new UnsupportedOperationException(
                    "refreshServerConfiguration must be called on a " +
                    "DiagnosticsConfiguration object associated with a " +
                    "server instance.");
            }

            // Create the XML request.
            XMLBuilder xml = new XMLBuilder();
            xml.addChild("configuration");
            xml.addAttribute("n", ownerInstance.getName());
            xml.addChild("diagnostics");
            // Sends only the refresh flag, without pru or any logger delta, so pending local
            // changes are neither sent nor cleared.
            xml.addAttribute("refresh_running_instance", "1");
            xml.closeElements("configuration", true);
            String data = xml.getBuffer().toString();

            // Send the request to IS.
            ownerMachine.getBridge().SetServerInstanceConfiguration(
                  ownerMachine.getMachineName(),
                  ServerMachineImpl.convertIntToServerName(1),
                  ownerInstance.getName(), data);
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASSNAME,
                                "refreshServerConfiguration", "RETURN");
        }
    }
    
}
