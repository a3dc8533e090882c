/*
 * Handles a task that saves a server-properties template and then pushes those properties to one
 * chosen web server. processRequest reads six request parameters and parses the web-server and
 * iserver XML lists into id-keyed maps with ServersParser. It then picks the target web server by
 * id, turns the properties XML into a name-to-value map, saves that map as a template, and calls
 * updateProperties with the target and the iserver map. The result XML is appended to the primary
 * output, and <results/> is used when the result is empty. A failure at any step throws
 * TaskException, so no later step runs.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.ipa.IPAUtilsII;
import com.ralrerix.web.ipa.ServersParser;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashMap;
import java.util.Map;

public class UpdateServerPropertiesTask extends AbstractAppTask {

	private static final String TASK_DESC = "This will update the properties of servers";

    public static final String PARAM_NAME_XMLPROPERTIES = "xmlproperties";
    public static final String PARAM_NAME_XMLWEBSERVERS = "xmlwebservers";
    public static final String PARAM_NAME_XMLISERVERS = "xmliservers";
    
    private static final String PARAM_WEB_SERVER_ID = "webserverId";
    
    public static final String PARAM_NAME_TEMPLATENAME = "templatename";
    public static final String PARAM_NAME_TEMPLATETYPE = "templatetype";

    private static final String CLASS_NAME = " com.ralrerix.web.ipa.tasks.UpdateServerPropertiesTask";
    
    public static final String PRO_TASK_RESPONSE_WEBSERVER_ID = "serverId";
	
    /**
     * These hold the same strings as the PARAM_NAME_* keys, so either set names the same request
     * parameters. URL_TASK_ID is a separate task id string.
     */
    public static final String URL_TASK_ID = "internalUpdateIPAPropertiesTask";
    public static final String URL_TASK_PARA_XMLPROPS = "xmlproperties";
    public static final String URL_TASK_PARA_XMLWEB = "xmlwebservers";
    public static final String URL_TASK_PARA_XMLIS = "xmliservers";
    public static final String URL_TASK_PARA_WEB_SERVER_ID = "webserverId";
    public static final String URL_TASK_PARA_TEMPLATENAME = "templatename";
    public static final String URL_TASK_PARA_TEMPLATETYPE = "templatetype";

    /**
     * The metadata is registered in field initializers, so it exists before the constructor body
     * runs. The two server lists pass true as the third argument, while the other four parameters
     * pass false.
     */
    private TaskParameterMetadata xmlpropertiesTaskParam = addParameterMetadata(PARAM_NAME_XMLPROPERTIES, "A set of server properties as xml string.",
    		false, "", "xml", null);
    
    private TaskParameterMetadata xmlwebserversTaskParam = addParameterMetadata(PARAM_NAME_XMLWEBSERVERS, "A set of RalreRix web or mobile servers as xml string.",
    		true, "", "xml", null);

    private TaskParameterMetadata xmlserversTaskParam = addParameterMetadata(PARAM_NAME_XMLISERVERS, "A set of RalreRix Intelligence servers as xml string",
    		true, "", "xml", null);
    
    /**
     * Unlike the other parameters, this one passes null rather than an empty string as its fourth
     * argument.
     */
    private TaskParameterMetadata webServerIdTaskParam = addParameterMetadata(PARAM_WEB_SERVER_ID, "RalreRix web server Id",
        	false, null, "simplestring", null);
    
    private TaskParameterMetadata templatenameTaskParam = addParameterMetadata(PARAM_NAME_TEMPLATENAME, "Template name",
        	false, "", "simplestring", null);

    private TaskParameterMetadata templatetypeTaskParam = addParameterMetadata(PARAM_NAME_TEMPLATETYPE, "Template type",
        	false, "", "simplestring", null);
    
	public UpdateServerPropertiesTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");
        }
        RequestKeys requestKeys = context.getRequestKeys();
        // The check runs first, before any parameter value is read or any XML is parsed.
        checkForRequiredParameters(requestKeys);
        String xmlProperties = xmlpropertiesTaskParam.getValue(requestKeys);
        String xmlWebServers = xmlwebserversTaskParam.getValue(requestKeys);
        String xmlIServers = xmlserversTaskParam.getValue(requestKeys);
        String webServerId = webServerIdTaskParam.getValue(requestKeys);
        String templateName = templatenameTaskParam.getValue(requestKeys);
        String templateType = templatetypeTaskParam.getValue(requestKeys);

        // The cast assumes the context is an AppTaskRequestContext, and any other type throws
        // ClassCastException here.
        AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
        
        Map<String, IPAServer> idToServerWebMap = new HashMap<String, IPAServer>();
        Map<String, IPAServer> idToServerIMap = new HashMap<String, IPAServer>();        
        
        IPAServer targetServer = null;

        // This starting value is overwritten by the result of updateProperties, and the empty
        // check after that call puts it back when needed.
        String results = "<results/>";
        
        try {
            // Each list gets its own parser. A parse failure on either list is rewrapped as
            // TaskException, which ends the request before anything is saved.
            idToServerWebMap = new ServersParser(xmlWebServers).getIdToServerMap();
        } catch (WebException exp) {
            throw (new TaskException(exp));
        }
        
        try {
            idToServerIMap = new ServersParser(xmlIServers).getIdToServerMap();
        } catch (WebException exp) {
            throw (new TaskException(exp));
        }
        
        // HashMap.get returns null when webServerId is not among the parsed web servers, and that
        // null is then passed on to updateProperties.
        targetServer = (IPAServer) (idToServerWebMap.get(webServerId));
        
        // Get properties from XML
    	Map<String,String> propertiesList = null;
        try {
        	// Turns the properties XML into the name-to-value map that the save step below takes.
        	propertiesList = IPAAdminPropertiesMgr.getInstance().getProperties(xmlProperties);
        } catch (WebException exp) {
            throw (new TaskException(exp));
        }
        
        // Save templates
        try{
        	// The template is saved before the update runs, so it stays saved even if the update
        	// below fails.
        	IPAAdminPropertiesMgr.getInstance().saveProperties(propertiesList, templateName, templateType, appContext);
        } catch (WebException e) {
        	 throw(new TaskException(e));
        }
        

        try {
            // Any exception here, not only WebException, becomes a TaskException carrying the
            // message for descriptor 8820, and the original exception is not attached.
            results = IPAAdminPropertiesMgr.getInstance().updateProperties(targetServer, idToServerIMap, appContext);        	
        } catch (Exception e){
        	throw(new TaskException(IPAUtilsII.getDescriptor(8820, appContext)));
        }
        // An empty result is replaced by <results/>, so the primary output is not left blank.
        if (StringUtils.isEmpty(results)){
        	results = "<results/>";
        }
        output.getPrimaryContent(true).append(results);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN");
        }
	}
	
}
