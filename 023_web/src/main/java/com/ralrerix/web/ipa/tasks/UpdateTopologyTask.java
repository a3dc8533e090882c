/*
 * Applies a topology change request, sent as XML commands, to the environment model and pushes the
 * resulting login and availability settings to the MHA admin layer. processRequest parses the
 * commands into a TopologyChangeSet and rewrites it: it drops creates of web servers that already
 * exist and renames IServer creates to their host name. It then disconnects IServers touched by
 * dissociate and modify commands and applies the set through the IPAEnvironmentWrapper singleton.
 * After that, updateHAInformation propagates IServer credentials and updates web and mobile
 * availability properties. The response is built from the "latestchanges" entry that the apply
 * step leaves in a shared map. Commands are fetched by code: "c" create, "m" modify, "a"
 * associate, "di" dissociate.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects.RTCounterKey;
import com.ralrerix.tools.mcdgnstc.pluginapi.Strings;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPair;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPairs;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAAdminServersHelper;
import com.ralrerix.web.ipa.IPAException;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.AbstractIPAConfigurationElementList;
import com.ralrerix.web.ipa.utils.AssociateCommand;
import com.ralrerix.web.ipa.utils.CommandIsWrongException;
import com.ralrerix.web.ipa.utils.CreateCommand;
import com.ralrerix.web.ipa.utils.DissociateCommand;
import com.ralrerix.web.ipa.utils.DuplicateIPAServerException;
import com.ralrerix.web.ipa.utils.FileIsChangedException;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.IPAUtils;
import com.ralrerix.web.ipa.utils.ModifyCommand;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.ipa.utils.TopologyChangeSet;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The only instance state is the parameter metadata created in the constructor; every helper gets
 * the change set and session manager as arguments.
 */
public class UpdateTopologyTask extends AbstractAppTask {
    
    /**
     * Plural counter parameter names: they are read through MHAAdmin.getCounterValues and written
     * back as configuration pairs, where each value can be a ';'-joined list with one entry per
     * IServer.
     */
    private static final String WEB_APPLICATION_URLS = "RalreRix Web Application URL(s)";
    private static final String AUTHENTICATION_MODES = "Authentication Mode(s)";
    private static final String PASSWORDS = "Password(s)";
    private static final String USER_NAMES = "User Name(s)";
    private static final String PORT_NUMBERS = "Port Number(s)";
    private static final String INTELLIGENCE_SERVER_NAMES = "RalreRix Intelligence Server Name(s)";
    /**
     * Singular parameter names, written only by addToIServerParams, next to the plural names and
     * with the same values.
     */
    private static final String AUTHENTICATION_MODE = "Authentication Mode";
    private static final String PASSWORD = "Password";
    private static final String USER_NAME = "User Name";
    private static final String PORT_NUMBER = "Port Number";
    private static final String INTELLIGENCE_SERVER_NAME = "RalreRix Intelligence Server Name";
    /**
     * Passed to the superclass as the task description.
     */
    private static final String TASK_DESC = "This will update the topoplogy";
    /**
     * Request parameter whose value is the XML command document that TopologyChangeSet parses.
     */
    public static final String PARAM_NAME_XMLCOMMANDS       = "xmlcommands";
    /**
     * Source class name passed to every log call in this class.
     */
    private static final String CLASSNAME = " com.ralrerix.web.ipa.tasks.UpdateTopologyTask";
    /**
     * Application names: the first two form the propagation target list in updateHAInformation.
     * The counter keys pair the 3-tier client with IServer up time and the 4-tier client with web
     * or mobile up time, all under CASTOR_SERVER.
     */
    private static final String APP_ISERVER = "RalreRix Intelligence Server";
    private static final String APP_THREE_TIER_CLIENT = "RalreRix 3-tier Client";
    private static final String APP_FOUR_TIER_CLIENT = "RalreRix 4-tier Client";
    private static final String CASTOR_SERVER = "Castor_Server";
    
    /**
     * Counter names used as the last part of an RTCounterKey; the _KI variants are the property
     * keys passed to MHAAdmin.updateProductProperties for the matching server type.
     */
    private static final String ISERVER_AVAILABILITY = "Intelligence Server Up Time";
    private static final String WEBSERVER_AVAILABILITY = "Web Server Up Time";
    private static final String WEBSERVER_AVAILABILITY_KI = "WebServerAvailability";
    private static final String MOBILESERVER_AVAILABILITY = "Mobile Server Up Time";
    private static final String MOBILESERVER_AVAILABILITY_KI = "MobileServerAvailability";
    
    /**
     * Labels that IServerParams.setAuthMode stores in place of numeric authentication codes.
     */
    private static final String STANDARD_AUTHENITCATION = "Standard Authentication";
    private static final String LDAP_AUTHENITCATION     = "LDAP Authentication";
    private static final String NT_AUTHENITCATION       = "Windows Authentication";
    private static final String WAREHOUSE_AUTHENITCATION = "Database Authentication";

    
    
    /**
     * Handle used to read the xmlcommands value out of the request keys.
     */
    private TaskParameterMetadata xmlcommandsTaskParam;
    

    /**
     * Registers the single xmlcommands parameter and keeps the returned metadata so processRequest
     * can read its value.
     */
    public UpdateTopologyTask() {
        super(TASK_DESC);
        xmlcommandsTaskParam = addParameterMetadata(PARAM_NAME_XMLCOMMANDS, "xml commands for updating the topology", true, "", "xml", null);
    }

    /**
     * Runs in a fixed order: parse, rewrite, disconnect dissociated environments, disconnect
     * modified servers, apply, update HA data, build output. The rewrite must come before apply so
     * that duplicate web-server creates are already removed and associations point at existing
     * ids. The disconnects run against the model as it stands before applyCommand is called.
     */
    @Override
    public void processRequest(TaskRequestContext request, TaskOutput output) throws TaskException {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest","ENTRY");
        }
        RequestKeys requestKeys = request.getRequestKeys();
        // Checks the request keys against the registered parameter metadata before the value is
        // read.
        checkForRequiredParameters(requestKeys);
        String xmlCommands = xmlcommandsTaskParam.getValue(requestKeys);
        // The cast assumes the task runs in an application request context; the session manager is
        // built on its AppContext.
        AppContext appContext = ((AppTaskRequestContext)request).getAppContext();
        IPASessionManager sessionManager = new IPASessionManager(appContext);
        TopologyChangeSet topologyChangeSet = null;

        
        try{            
            // Turns the XML into typed command lists, which the helpers fetch later with
            // getCmdList. A parse failure is wrapped whole in a TaskException.
            topologyChangeSet = new TopologyChangeSet().parse(xmlCommands);         
            
        }catch(SAXException sax){
            throw new TaskException(sax);
        }

        try{
            // Returns the same instance it was given, after rewriting its create and associate
            // commands in place.
            topologyChangeSet = updateTopologyChangeSet(topologyChangeSet, sessionManager);
        }catch(WebException e){
           throw new TaskException(e.getLocalizedMessage());
        }
        
        try{
            disConnectIServers(topologyChangeSet, sessionManager);
        }catch(WebException e){
          throw new TaskException(e.getLocalizedMessage());
        }

        try{
            modifyIServers(topologyChangeSet, sessionManager);
        }catch(WebException e){
          throw new TaskException(e.getLocalizedMessage());
        }
        
        // Filled by applyCommand. Its "latestchanges" entry is read back as the element list for
        // the response, both on success and on FileIsChangedException.
        Map appContextMap = new HashMap();
        try{
            IPAEnvironmentWrapper.getInstance().applyCommand(topologyChangeSet,appContextMap);
            //update HA information
            updateHAInformation(sessionManager, topologyChangeSet);
            // The cast assumes applyCommand stored an element list under this key; Map.get gives
            // null if it stored nothing.
            AbstractIPAConfigurationElementList latestChangesList = (AbstractIPAConfigurationElementList)appContextMap.get("latestchanges");
            GetTopologyTask.OutPutBuilder op = new GetTopologyTask.OutPutBuilder(request, output, latestChangesList , sessionManager );
            
            // Any failure while building the output becomes a TaskConfigurationException. Because
            // this sits inside the outer try, the generic handler below catches it and rethrows it
            // as a plain TaskException with the same message.
            try {
                op.build();
            } catch (Exception e) {
                throw new TaskConfigurationException( "Unable to retrive block: " + e.getMessage());
            }
        }catch(CommandIsWrongException e){
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", e.getMessage());
            // A descriptor id of -1 selects descriptor 10628 with the exception text appended; any
            // other id selects that descriptor's text alone.
            int id = e.getDescriptorId();
            
            if(id == -1)
                throw new TaskRequestMalformedException( sessionManager.getDescriptor(10628) + e.getMessage());
            else
                throw new TaskRequestMalformedException( sessionManager.getDescriptor(id));
        }catch(FileIsChangedException e){
            // No error is raised here: the response is still built, from whatever list
            // applyCommand left under "latestchanges", which is null if that key was never stored.
            AbstractIPAConfigurationElementList latestChangesList = (AbstractIPAConfigurationElementList)appContextMap.get("latestchanges");

            GetTopologyTask.OutPutBuilder op = new GetTopologyTask.OutPutBuilder(request, output, latestChangesList , sessionManager );
            try {
                op.build();
            } catch (Exception oe) {
                throw new TaskConfigurationException( "Unable to retrive block: " + oe.getMessage());
            }
        }catch(Exception e){
            throw new TaskException(e.getMessage());
        }
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN");
        }
    }
    
    /**
     * Runs two independent passes. First, credentials carried by create and modify commands become
     * one entry per IServer of the target environment and are propagated, by server name, to the
     * IServer and 3-tier client applications. Second, for each association of a non-IServer node
     * with an environment, the current login data of that environment's IServers is read from
     * counters and appended to the web or mobile server's availability properties. Checked MHA and
     * IPA exceptions are logged or ignored, not rethrown.
     */
    private void updateHAInformation(IPASessionManager sessionManager, TopologyChangeSet topologyChangeSet) {
        List<IServerParams> iServerLoginParams = findIServerParams(topologyChangeSet);
                

        if(!iServerLoginParams.isEmpty()){//If server list associated with MHA server changed then update HA info
            // Keyed by server name, so two entries for the same IServer name collapse into the
            // last one added.
            Map<String, ConfigurationEntryPairs> updatediServerLoginParams = new HashMap<String, ConfigurationEntryPairs>();
            addToIServerParams(iServerLoginParams, updatediServerLoginParams);
            Strings switchPropagateModifiedparameters = new Strings();
            switchPropagateModifiedparameters.AddString(APP_ISERVER);
            switchPropagateModifiedparameters.AddString(APP_THREE_TIER_CLIENT);
            propagateToMHA(sessionManager, switchPropagateModifiedparameters, updatediServerLoginParams);
            
        }
        
        // Only associations whose child resolves to a non-IServer server; child ids missing from
        // the model are dropped.
        List<AssociateCommand> associations = findAssociatedAppServers(topologyChangeSet);
        
        if(!associations.isEmpty()){
            
            for (Iterator iterator = associations.iterator(); iterator.hasNext();) {
                AssociateCommand struct = (AssociateCommand) iterator.next();
                // The parent id of an association is used as an environment id to list its
                // IServers.
                String iSeverId = struct.getParentId();
                List<? extends IPAServer> associatedIServers = IPAEnvironmentWrapper.getInstance().getServerList( iSeverId, "IServer");
                List<IServerParams> changedIServerLoginParams = new ArrayList<IServerParams>();
                for (Iterator cISiterator = associatedIServers.iterator(); cISiterator.hasNext();) {
                    IPAServer changedCIServer = (IPAServer) cISiterator.next();
                    // An IServer whose counters cannot be read yields null and is left out, so
                    // this list can be shorter than the environment's IServer list.
                    IServerParams changedIServerParams = getlIServerParam(changedCIServer);
                    if(changedIServerParams != null)
                        changedIServerLoginParams.add(changedIServerParams);
                    
                }
                String appServerId = struct.getChildId();
                try {
                    IPAServer appServer = IPAEnvironmentWrapper.getInstance().getServerById(appServerId);
                    // Only the Web and Mobile types are updated, compared case-insensitively. They
                    // differ in the counter read and the property key written; any other type is
                    // skipped.
                    if( appServer.getType().equalsIgnoreCase("Web")){
                        ConfigurationEntryPairs cepWebServer = getConfigurationEntries(appServer, true, changedIServerLoginParams);
                        MHAAdmin.updateProductProperties(appServer.getName(), WEBSERVER_AVAILABILITY_KI, cepWebServer);
                    }else if(appServer.getType().equalsIgnoreCase("Mobile")){
                        ConfigurationEntryPairs cepWebServer = getConfigurationEntries(appServer, false, changedIServerLoginParams);
                        MHAAdmin.updateProductProperties(appServer.getName(), MOBILESERVER_AVAILABILITY_KI, cepWebServer);
                    }
                } catch (NodeDoesNotExistException e) {
                } catch (DiagnosticException e) {
                    Log.logger.logp( Level.WARNING,CLASSNAME,"updateProductProperties","EXCEPTION", e);
                } catch (IPAException e) {
                    Log.logger.logp( Level.WARNING,CLASSNAME,"updateProductProperties","EXCEPTION", e);
                }
            }
        }
    }
    /**
     * Builds the new availability properties for one web or mobile server. It reads the six plural
     * parameters stored on that server's counter and appends the given IServer values to them.
     * Example: stored user names "a" and IServers with users "u1" and "u2" give "a;u1;u2". The
     * server's own application URL is appended once per IServer, so a stored URL list "s" becomes
     * "s;url;url".
     */
    private ConfigurationEntryPairs getConfigurationEntries(IPAServer appServer, boolean isWebServer, List<IServerParams> oStrRemoveServer) throws DiagnosticException {
        List<String> paramNames = new ArrayList<String>();
        paramNames.add(WEB_APPLICATION_URLS);
        paramNames.add(INTELLIGENCE_SERVER_NAMES);
        paramNames.add(PORT_NUMBERS);
        paramNames.add(AUTHENTICATION_MODES);
        paramNames.add(USER_NAMES);
        paramNames.add(PASSWORDS);

        ConfigurationEntryPairs cep = null;
        
        // Counters are addressed by the resolved server name, not by the name stored in the model.
        String resolvedServerName = MHAAdmin.getResolvedServerName(appServer.getName());
        
        RTCounterKey nodeKey;
        if(isWebServer){
            nodeKey = new RTCounterKey(resolvedServerName,APP_FOUR_TIER_CLIENT,CASTOR_SERVER, WEBSERVER_AVAILABILITY);
        } else {
            nodeKey = new RTCounterKey(resolvedServerName,APP_FOUR_TIER_CLIENT,CASTOR_SERVER, MOBILESERVER_AVAILABILITY);
        }
            
        
        // Returns the values keyed by parameter name; a name missing from the map reads as null.
        Map<String, String> serverValueMap = MHAAdmin.getCounterValues(nodeKey, paramNames);
        cep = new ConfigurationEntryPairs();
        
        String oStrServerUserNames = (String)serverValueMap.get(USER_NAMES);
        String oStrServerPorts = (String)serverValueMap.get(PORT_NUMBERS);
        String oStrServerPasswords = (String)serverValueMap.get(PASSWORDS);
        String oStrServerNames = (String)serverValueMap.get(INTELLIGENCE_SERVER_NAMES);
        String oStrServerAuthModes = (String)serverValueMap.get(AUTHENTICATION_MODES);
        String oStrWebServerinfoAvailable = (String)serverValueMap.get(WEB_APPLICATION_URLS);
        // Computed once and appended once per IServer in the loop below, so the URL list gains as
        // many entries as each of the other lists.
        String webAppUrl = IPAUtils.getAppURL((IPAServer)appServer);
        // Accumulator whose fields collect the IServer values joined with ';' in list order. The
        // fields start null, so the first value gets no leading separator.
        IServerParams dummyRemovedServerParams = new IServerParams();
        String webAppURLs = null;
        for (Iterator removeServerIterator = oStrRemoveServer.iterator(); removeServerIterator.hasNext();) {
            
            IServerParams removeServerParams = (IServerParams) removeServerIterator.next();
            
            dummyRemovedServerParams.setUsername(appendToString(dummyRemovedServerParams.getUsername(), removeServerParams.getUsername()));
            dummyRemovedServerParams.setPassword(appendToString(dummyRemovedServerParams.getPassword(), removeServerParams.getPassword()));
            dummyRemovedServerParams.setAuthMode(appendToString(dummyRemovedServerParams.getAuthMode(), removeServerParams.getAuthMode()));
            dummyRemovedServerParams.setPort(appendToString(dummyRemovedServerParams.getPort(), removeServerParams.getPort()));
            dummyRemovedServerParams.setServerName(appendToString(dummyRemovedServerParams.getServerName(), removeServerParams.getServerName()));
            webAppURLs = appendToString(webAppURLs, webAppUrl);
        }
        
        String oStrRemainingServerUserNames;
        String oStrRemainingServerPorts;
        String oStrRemainingServerPasswords;
        String oStrRemainingServerNames;
        String oStrRemainingServerAuthModes;
        String oStrRemainingWebAppUrl;
        // When no user names are stored but ports are, the stored lists are replaced by the new
        // values only; otherwise the new values are appended after the stored ones. If both stored
        // strings are empty the else branch runs, and because an empty string is not null, each
        // result begins with ';'.
        if(oStrServerUserNames.isEmpty() && !oStrServerPorts.isEmpty()){
            oStrRemainingServerUserNames = dummyRemovedServerParams.getUsername();
            oStrRemainingServerPasswords = dummyRemovedServerParams.getPassword();
            oStrRemainingServerNames = dummyRemovedServerParams.getServerName();
            oStrRemainingServerAuthModes = dummyRemovedServerParams.getAuthMode();
            oStrRemainingServerPorts = dummyRemovedServerParams.getPort();
            oStrRemainingWebAppUrl  = webAppURLs.toString();
        } else {
            oStrRemainingServerUserNames = appendToString(oStrServerUserNames, dummyRemovedServerParams.getUsername());
            oStrRemainingServerPasswords = appendToString(oStrServerPasswords, dummyRemovedServerParams.getPassword());
            oStrRemainingServerNames = appendToString(oStrServerNames, dummyRemovedServerParams.getServerName());
            oStrRemainingServerAuthModes = appendToString(oStrServerAuthModes, dummyRemovedServerParams.getAuthMode());
            oStrRemainingServerPorts = appendToString(oStrServerPorts, dummyRemovedServerParams.getPort());
            oStrRemainingWebAppUrl  = appendToString(oStrWebServerinfoAvailable, webAppURLs.toString());
        }
            // Pairs are added in a fixed order: passwords, user names, server names, auth modes,
            // ports, then URLs.
            cep = addConfigPair(cep, PASSWORDS, oStrRemainingServerPasswords);
            cep = addConfigPair(cep, USER_NAMES, oStrRemainingServerUserNames);
            cep = addConfigPair(cep, INTELLIGENCE_SERVER_NAMES, oStrRemainingServerNames);
            cep = addConfigPair(cep, AUTHENTICATION_MODES, oStrRemainingServerAuthModes);
            cep = addConfigPair(cep, PORT_NUMBERS, oStrRemainingServerPorts);
            
            cep = addConfigPair(cep, WEB_APPLICATION_URLS, oStrRemainingWebAppUrl);
            return cep;
        }
        

/**
 * Turns each IServerParams into one pair set that holds every value twice, under the plural and
 * the singular parameter names, and stores it under the server name. A repeated name replaces the
 * earlier set.
 */
private void addToIServerParams(List<IServerParams> iServerLoginParams, Map<String, ConfigurationEntryPairs> iServerLoginConfigs) {
    
    for (Iterator iterator = iServerLoginParams.iterator(); iterator.hasNext();) {
        IServerParams iServerParams = (IServerParams) iterator.next();
        ConfigurationEntryPairs loginParams = new ConfigurationEntryPairs();
        loginParams = addConfigPair(loginParams, INTELLIGENCE_SERVER_NAMES, iServerParams.getServerName());
        loginParams = addConfigPair(loginParams, PORT_NUMBERS, iServerParams.getPort());
        loginParams = addConfigPair(loginParams, USER_NAMES, iServerParams.getUsername());
        loginParams = addConfigPair(loginParams, PASSWORDS, iServerParams.getPassword());
        loginParams = addConfigPair(loginParams, AUTHENTICATION_MODES, iServerParams.getAuthMode());
        loginParams = addConfigPair(loginParams, INTELLIGENCE_SERVER_NAME, iServerParams.getServerName());
        loginParams = addConfigPair(loginParams, PORT_NUMBER, iServerParams.getPort());
        loginParams = addConfigPair(loginParams, USER_NAME, iServerParams.getUsername());
        loginParams = addConfigPair(loginParams, PASSWORD, iServerParams.getPassword());
        loginParams = addConfigPair(loginParams, AUTHENTICATION_MODE, iServerParams.getAuthMode());
        
        
        iServerLoginConfigs.put(iServerParams.getServerName(), loginParams);
    }

}

/**
 * Joins with ';' unless the source is null. Examples: (null, "a") gives "a", ("a", "b") gives
 * "a;b", ("", "b") gives ";b". StringBuffer appends a null appender as the text "null".
 */
private String appendToString(String sourceString, String appender){
    
    StringBuffer newStringBuffer = new StringBuffer();
    if(sourceString != null ){
        newStringBuffer.append(sourceString);
        newStringBuffer.append(";");}
    newStringBuffer.append(appender);

    return newStringBuffer.toString();
}

    /**
     * Reads one IServer's current login parameters from its IServer up-time counter under the
     * 3-tier client application. The auth mode goes through setAuthMode, so numeric codes become
     * labels. If the counter read fails, it logs a warning and returns null.
     */
    private IServerParams getlIServerParam(IPAServer changedCIServer) {
        
        List<String> paramNames = new ArrayList<String>();
        paramNames.add(INTELLIGENCE_SERVER_NAMES);
        paramNames.add(USER_NAMES);
        paramNames.add(PASSWORDS);
        paramNames.add(AUTHENTICATION_MODES);
        paramNames.add(PORT_NUMBERS);
        try {
            String resolvedServerName = MHAAdmin.getResolvedServerName(changedCIServer.getName());
            RTCounterKey cpuKey = new RTCounterKey(resolvedServerName,APP_THREE_TIER_CLIENT,CASTOR_SERVER, ISERVER_AVAILABILITY);
            Map<String, String> serverValueMap = MHAAdmin.getCounterValues(cpuKey, paramNames);
            
            IServerParams iServerParams = new IServerParams();
            iServerParams.setUsername((String)serverValueMap.get(USER_NAMES));
            iServerParams.setPort((String)serverValueMap.get(PORT_NUMBERS));
            iServerParams.setPassword((String)serverValueMap.get(PASSWORDS));
            iServerParams.setServerName((String)serverValueMap.get(INTELLIGENCE_SERVER_NAMES));
            iServerParams.setAuthMode((String)serverValueMap.get(AUTHENTICATION_MODES));
            
            return iServerParams;
            
        } catch (DiagnosticException e) {
            Log.logger.logp( Level.WARNING,CLASSNAME,"getlIServerParam","EXCEPTION");
        }
        
        return null;
    }
    
    
    

    /**
     * Keeps the "a" commands whose child resolves to a server whose type is not IServer, compared
     * case-insensitively; children not found in the model are skipped.
     */
    private List<AssociateCommand> findAssociatedAppServers(TopologyChangeSet topologyChangeSet) {
        List<AssociateCommand> associatedAppServers = new ArrayList<AssociateCommand>();
        List associations = topologyChangeSet.getCmdList("a");
        for (Iterator iterator = associations.iterator(); iterator.hasNext();) {
            AssociateCommand struct = (AssociateCommand) iterator.next();
            String childId = struct.getChildId();
            try{
                IPAServer server = IPAEnvironmentWrapper.getInstance().getServerById(childId);
                if(!server.getType().equalsIgnoreCase("IServer")){
                    associatedAppServers.add(struct);
                }
            } catch (NodeDoesNotExistException e) {
            }
        }
        return associatedAppServers;
        
    }

    /**
     * Gets one system stub for the session and propagates each server's pair set to the listed
     * applications. The catch sits outside the loop, so a DiagnosticException stops propagation
     * for the servers that remain and is only logged.
     */
    private void propagateToMHA(IPASessionManager sessionManager, Strings switchPropagateModifiedparameters, Map<String, ConfigurationEntryPairs> iServerLoginConfigs) {
        SystemStub ss;
        try {
            ss = MHAAdmin.getInstance().getSystemStub(sessionManager);
            for(String serverName : iServerLoginConfigs.keySet()){
                
                ss.PropagateParameters(serverName, switchPropagateModifiedparameters, iServerLoginConfigs.get(serverName));
            }
                
        } catch (DiagnosticException e) {
            Log.logger.logp( Level.WARNING,CLASSNAME,"updateTopologyChangeSet","EXCEPTION");
        }
    }

    /**
     * Adds to and returns the same instance, so callers may reassign the result or ignore it with
     * the same effect.
     */
    private ConfigurationEntryPairs addConfigPair(ConfigurationEntryPairs cep,String key, String value) {
        ConfigurationEntryPair loginPram = new ConfigurationEntryPair(key,value);
        cep.mConfigurationEntryPairs.add(loginPram);
        return cep;
    }

    /**
     * Collects login entries from create commands first, then from modify commands, so the list
     * order follows that grouping.
     */
    private List<IServerParams> findIServerParams(TopologyChangeSet topologyChangeSet) {
        List<IServerParams> iServersList = new ArrayList<IServerParams>();
        List createCommandsList = topologyChangeSet.getCmdList("c");
        
        fillLoginList(iServersList, createCommandsList);
        createCommandsList = topologyChangeSet.getCmdList("m");
        fillLoginList(iServersList, createCommandsList);
        return iServersList;
    }

    /**
     * Elements without a username attribute are skipped. For the others, attribute "i" names an
     * environment, and one entry is made per IServer in it: username, password and auth mode come
     * from the command, port and name from the server. Example: one modify command with a
     * username, on an environment with two IServers, adds two entries with the same credentials.
     */
    private void fillLoginList(List<IServerParams> iServersList, List createCommandsList) {
        for (Iterator iterator = createCommandsList.iterator(); iterator.hasNext();) {
            AbstractConfigurationElement abstractConfigurationElement = (AbstractConfigurationElement) iterator.next();
            if(abstractConfigurationElement.getStrAttribute("username")!=null){
                String envId = abstractConfigurationElement.getStrAttribute("i");
                List<? extends IPAServer> iServers = IPAEnvironmentWrapper.getInstance().getServerList(envId, "IServer");
                for (IPAServer struct : iServers) {
                    IServerParams is = new IServerParams();
                    is.setUsername(abstractConfigurationElement.getStrAttribute("username"));
                    is.setPassword(abstractConfigurationElement.getStrAttribute("password"));
                    is.setPort(struct.getPortNum());
                    is.setServerName(struct.getName());
                    is.setAuthMode(abstractConfigurationElement.getStrAttribute("authMode"));
                    iServersList.add(is);
                }
            }
        }
    }

    /**
     * Rewrites create commands before they are applied. A Web create that matches an existing web
     * server is removed, and associations to it are repointed at that server. An IServer create is
     * rejected if its host and port already exist; otherwise its name becomes the host name. Every
     * exception, including that rejection, is rewrapped with ": Unable to reach host machine."
     * appended to its message.
     */
    private TopologyChangeSet updateTopologyChangeSet(TopologyChangeSet topologyChangeSet, IPASessionManager sessionManager) throws WebException {
        String serverName = "";
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "updateTopologyChangeSet","ENTRY");
        }
        try {
            List createCommandsList = topologyChangeSet.getCmdList("c");
            List associateCommandsList = topologyChangeSet.getCmdList("a");
            for (Iterator iterator = createCommandsList.iterator(); iterator.hasNext();) {
                CreateCommand xmlCreateCommand = (CreateCommand) iterator.next();
                // Host name taken from the command name; it is used for the IServer duplicate
                // check, as the message argument and as the IServer's new name.
                serverName = IPAUtils.getHostName(xmlCreateCommand.getName());
                if(StringUtils.isEqualIgnoreCase("Web", xmlCreateCommand.getType())){
                    List<? extends IPAServer> serverList = IPAEnvironmentWrapper.getInstance().getServerList("Web");
                    
                    for (Iterator ii = serverList.iterator(); ii.hasNext();) {
                        IPAServer server = (IPAServer) ii.next();
                        // The name match is case-insensitive. Port, app, ASP and http must all
                        // match as well for the create to be removed; otherwise the create is
                        // kept.
                        if(xmlCreateCommand.getName().equalsIgnoreCase(server.getName())){
                            //Not Adding New Web servers
                            if(  (xmlCreateCommand.getPortNum().equals(server.getPortNum())) && (xmlCreateCommand.getApp().equalsIgnoreCase(server.getApp())) && (xmlCreateCommand.getASP().equalsIgnoreCase(server.getASP())) && (xmlCreateCommand.getHttp().equalsIgnoreCase(server.getHttp())) ){
                                String oldCommandId = xmlCreateCommand.getId();
                                
                                topologyChangeSet.remove(oldCommandId);
                                
                                for (Iterator iterator2 = associateCommandsList.iterator(); iterator2.hasNext();) {
                                    AssociateCommand xmlAssociateCommand = (AssociateCommand) iterator2.next();
                                    // Only associations in this same request that reference the
                                    // removed create by its command id are redirected to the
                                    // existing server's id.
                                    if(xmlAssociateCommand.getChildId().equals(oldCommandId))
                                        xmlAssociateCommand.replaceChildId(server.getId());
                                }
                            }
                        }
                    }
                    
                }else if(StringUtils.isEqualIgnoreCase("IServer", xmlCreateCommand.getType())){
                    try{
                        IPAUtils.validateServerExisitsInEnv(serverName, xmlCreateCommand.getPortNum());
                    }catch(DuplicateIPAServerException e){
                        // The first '#' in the descriptor text is replaced by the host name.
                        String message = sessionManager.getDescriptor(10630).replaceFirst("#", serverName);
                        throw new WebException(message);
                    }
                    xmlCreateCommand.setName(serverName);
                }
            }
        }catch(Exception e){
            String message = e.getLocalizedMessage() + ": Unable to reach host machine.";
            throw new WebException(message, e);
        }
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "updateTopologyChangeSet","ENTRY");
        }
        
        return topologyChangeSet;
    }
    
    /**
     * Treats each dissociate command's child id as an environment id and disconnects all IServers
     * listed for it. If the session is logged into that environment it is then logged out; a
     * logout failure is logged and does not stop the loop.
     */
    private void disConnectIServers(TopologyChangeSet topologyChangeSet, IPASessionManager sessionManager) throws WebException {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "disConnectIServers", "ENTRY");
        }
        
        List dissociateCommands = topologyChangeSet.getCmdList("di");
        String envid;
        for (Iterator iDissociateIterator = dissociateCommands.iterator(); iDissociateIterator.hasNext();) {
            DissociateCommand struct = (DissociateCommand) iDissociateIterator.next();
            envid = struct.getChildId();
            List iServersInEnv =  IPAEnvironmentWrapper.getInstance().getServerList(envid, "IServer");
            IPAAdminServersHelper.disConnectServer(iServersInEnv);
            if(sessionManager.isEnvLoggedin(envid)){
                try{
                    sessionManager.logoutEnvironments(envid);
                }catch(Exception e){
                    Log.logger.logp(Level.WARNING, CLASSNAME, "disConnectIServers", "Unable to logout environments", e);
                }
            }
        }
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "disConnectIServers","ENTRY");
        }
    }
    
    /**
     * Resolves each modify command's id to a server and disconnects them all in one call. The
     * lookup loop is inside one try, so the first unknown id ends collection, and only servers
     * found before it are disconnected.
     */
    private void modifyIServers(TopologyChangeSet topologyChangeSet, IPASessionManager sessionManager) throws WebException{
        if( Log.logger.isLoggable(Level.FINE) ){
                    Log.logger.logp(Level.FINE, CLASSNAME, "modifyIServers", "ENTRY");
        }                 
           List modifyComamndsList = topologyChangeSet.getCmdList("m");
           
           List<IPAServer> iServers = new ArrayList<IPAServer>();
        try {
           for (Iterator iterator = modifyComamndsList.iterator(); iterator.hasNext();) {
               ModifyCommand xmlModifyCommand = (ModifyCommand) iterator.next();
                iServers.add(IPAEnvironmentWrapper.getInstance().getServerById(xmlModifyCommand.getId()));
            }
        } catch (NodeDoesNotExistException e1) {
        }
           IPAAdminServersHelper.disConnectServer(iServers);
            
            if( Log.logger.isLoggable(Level.FINE) ){
                Log.logger.logp(Level.FINE, CLASSNAME, "modifyIServers", "RETURN");
            }

    }

    /**
     * Maps server ids to related server lists for dissociate commands. A child id that resolves to
     * an environment but not to a server adds entries for every non-IServer server of that
     * environment. A child id that resolves to a server adds an entry based on that server and its
     * environment. Environments whose origin is LOCAL and servers whose environment cannot be
     * found are skipped.
     */
    private Map<String, List<IPAServer>> getWebServerIdAndIServerListMapForDissociateCmds(
            TopologyChangeSet topologyChangeSet) {

        List dissociateCommandsList = topologyChangeSet
                .getCmdList("di");

        Map webServerIdAndIServerListMap = new HashMap();

        for (Iterator iterator = dissociateCommandsList.iterator(); iterator
                .hasNext();) {

            DissociateCommand xmlDissociateCommand = (DissociateCommand) iterator
                    .next();
            IPAEnvironment changedIpaEnv = null;
            try {
                changedIpaEnv = IPAEnvironmentWrapper.getInstance()
                        .getEnvironment(xmlDissociateCommand.getChildId());
            } catch (NodeDoesNotExistException e) {
                changedIpaEnv = null;
            }
            IPAServer changedIpaServer = null;
            try {
                changedIpaServer = IPAEnvironmentWrapper.getInstance()
                        .getServerById(xmlDissociateCommand.getChildId());
            } catch (NodeDoesNotExistException e) {
                changedIpaServer = null;
            }

            // Environment dissociation: every web-server entry gets the same list instance, and
            // each web server is inserted at index 1 of it, so the stored list grows as more web
            // servers are added.
            if (changedIpaEnv != null && changedIpaServer == null) {

                if (StringUtils.isEqualIgnoreCase(changedIpaEnv.getFrom(),
                        IPAEnvironment.ENV_FROM.LOCAL.toString())) {
                    continue;
                }

                // Case where environment is dissociated
                List<? extends IPAServer> webServerList = getWebServerList(changedIpaEnv);

                List<IPAServer> iServerList = (List<IPAServer>) getIServerList(changedIpaEnv);

                for (Iterator webServerIdIterator = webServerList.iterator(); webServerIdIterator
                        .hasNext();) {
                    IPAServer webServer = (IPAServer) webServerIdIterator.next();
                    iServerList.add(1, webServer);
                    webServerIdAndIServerListMap.put(webServer.getId(),
                            iServerList);
                }
            }

            // Only a child id that is a server and not an environment reaches this branch; its
            // environment is then found through the server id.
            if (changedIpaEnv == null && changedIpaServer != null) {

                // Case where An I-Server from an env is dissociated
                IPAEnvironment ipaEnvForChangedIpaServer = null;
                try {
                    ipaEnvForChangedIpaServer = IPAEnvironmentWrapper
                            .getInstance().getEnvironmentByServerId(
                                    changedIpaServer.getId());
                } catch (NodeDoesNotExistException e1) {
                    continue;
                }
                if (ipaEnvForChangedIpaServer != null
                        && StringUtils.isEqualIgnoreCase(
                                ipaEnvForChangedIpaServer.getFrom(),
                                IPAEnvironment.ENV_FROM.LOCAL.toString())) {
                    // Servers of a local environment are skipped
                    continue;
                }

                if (StringUtils.isEqualIgnoreCase(changedIpaServer.getType(),
                        "IServer")) {
                    List<? extends IPAServer> webServerList = getWebServerList(changedIpaEnv);

                    List<IPAServer> iServerList = new ArrayList<IPAServer>();

                    iServerList.add(changedIpaServer);

                    for (Iterator webServerIdIterator = webServerList
                            .iterator(); webServerIdIterator.hasNext();) {
                        IPAServer webServer = (IPAServer) webServerIdIterator
                                .next();
                        iServerList.add(1, webServer);
                        webServerIdAndIServerListMap.put(webServer.getId(),
                                iServerList);
                    }
                } else {
                    List<IPAServer> iServerList = getIServerList(ipaEnvForChangedIpaServer);
                    iServerList.add(changedIpaServer);
                    webServerIdAndIServerListMap.put(changedIpaServer.getId(),
                            iServerList);
                }

            }

        }

        return webServerIdAndIServerListMap;

    }

    /**
     * For each association of a non-IServer server with an environment, maps the server id to that
     * environment's IServers. Associations whose child is an IServer, or whose child or parent
     * cannot be found, are skipped; a later association of the same server overwrites an earlier
     * one.
     */
    private Map<String, List<IPAServer>> getWebServerIdAndIServerListMapForAssociateCmds(
            TopologyChangeSet topologyChangeSet) {

        List associateCommandsList = topologyChangeSet
                .getCmdList("a");

        Map webServerIdAndIServerListMap = new HashMap();

        for (Iterator iterator = associateCommandsList.iterator(); iterator
                .hasNext();) {

            AssociateCommand xmlAssociateCommand = (AssociateCommand) iterator
                    .next();
            IPAServer changedIpaServer = null;
            try {
                changedIpaServer = IPAEnvironmentWrapper.getInstance()
                        .getServerById(xmlAssociateCommand.getChildId());
            } catch (NodeDoesNotExistException e) {
                continue;
            }
            if (changedIpaServer == null)
                continue;

            if (StringUtils.isEqualIgnoreCase(changedIpaServer.getType(),
                    "IServer")) {
                continue;
            }

            IPAEnvironment ipaEnv = null;
            try {
                ipaEnv = IPAEnvironmentWrapper.getInstance().getEnvironment(
                        xmlAssociateCommand.getParentId());
            } catch (NodeDoesNotExistException e) {
                continue;
            }
            List<IPAServer> iServerList = getIServerList(ipaEnv);

            webServerIdAndIServerListMap.put(changedIpaServer.getId(),
                    iServerList);

        }

        return webServerIdAndIServerListMap;

    }

    /**
     * Resolves the environment's children to servers by id, in child order, and drops children
     * that are not found as servers in the model.
     */
    private List<IPAServer> getServerList(IPAEnvironment changedIpaEnv) {
        List<IPAServer> servers = new ArrayList<IPAServer>();
        List children = changedIpaEnv.getChildren();
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            IPAChild ipaChild = (IPAChild) iterator.next();
            IPAServer ipaServer;
            try {
                ipaServer = IPAEnvironmentWrapper.getInstance().getServerById(
                        ipaChild.getId());
            } catch (NodeDoesNotExistException e) {
                continue;
            }
            servers.add(ipaServer);
        }
        return servers;
    }

    /**
     * Keeps the environment's servers whose type is IServer, compared case-insensitively.
     */
    private List<IPAServer> getIServerList(IPAEnvironment changedIpaEnv) {
        List<IPAServer> iServerList = new ArrayList<IPAServer>();
        List<IPAServer> envServerList = getServerList(changedIpaEnv);

        for (Iterator envServerIterator = envServerList.iterator(); envServerIterator
                .hasNext();) {
            IPAServer iPAServerInEnv = (IPAServer) envServerIterator.next();
            if (StringUtils.isEqualIgnoreCase(iPAServerInEnv.getType(),
                    "IServer")) {
                iServerList.add(iPAServerInEnv);
            }
        }

        return iServerList;
    }

    /**
     * Keeps everything in the environment that is not an IServer, so mobile servers and any other
     * type count as web servers here.
     */
    private List<IPAServer> getWebServerList(IPAEnvironment changedIpaEnv) {
        List<IPAServer> webServerList = new ArrayList<IPAServer>();
        List<IPAServer> envServerList = getServerList(changedIpaEnv);
        for (Iterator envServerIterator = envServerList.iterator(); envServerIterator
                .hasNext();) {
            IPAServer iPAServerInEnv = (IPAServer) envServerIterator.next();
            if (!StringUtils.isEqualIgnoreCase(iPAServerInEnv.getType(),
                    "IServer")) {
                webServerList.add(iPAServerInEnv);
            }
        }
        return webServerList;
    }
    /**
     * Mutable holder for one IServer's login data, all as strings; getConfigurationEntries also
     * uses one instance to hold ';'-joined lists.
     */
    private static class IServerParams{
        private String mUsername;
        private String mPassword;
        private String mPort;
        private String mServerName;
        private String mAuthMode;
        public String getUsername() {
            return mUsername;
        }
        public void setUsername(String username) {
            mUsername = username;
        }
        public String getPassword() {
            return mPassword;
        }
        public void setPassword(String password) {
            mPassword = password;
        }
        public String getPort() {
            return mPort;
        }
        public void setPort(String port) {
            mPort = port;
        }
        public String getServerName() {
            return mServerName;
        }
        public void setServerName(String serverName) {
            mServerName = serverName;
        }
        public String getAuthMode() {
            return mAuthMode;
        }
        /**
         * Maps numeric codes to labels: 2 to Windows, 16 to LDAP, 32 to Database, and any other
         * integer to Standard, so "0" becomes Standard Authentication. Non-numeric input, such as
         * a label, a joined list or null, is stored unchanged because parseInt throws
         * NumberFormatException for it.
         */
        public void setAuthMode(String authMode) {
            String authModeStr = "";
            
            try{
                int i = Integer.parseInt(authMode);
                switch(i){
                    case 2:
                        authModeStr = NT_AUTHENITCATION;
                        break;
                    case 16:
                        authModeStr = LDAP_AUTHENITCATION;
                        break;
                    case 32:
                        authModeStr = WAREHOUSE_AUTHENITCATION;
                        break;
                    default:
                        authModeStr = STANDARD_AUTHENITCATION;
                        break;
                }
                this.mAuthMode = authModeStr;
            }catch(NumberFormatException e){
                this.mAuthMode = authMode;
            }
        }

    }

}
