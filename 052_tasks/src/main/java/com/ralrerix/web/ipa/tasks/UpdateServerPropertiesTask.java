/*
 * Updates server properties from a request. It parses the web-server and Intelligence-server XML
 * lists into id-to-server maps and picks one web server by its id. It then parses the properties
 * XML into a map and saves it under the given template name and type. Finally it asks
 * IPAAdminPropertiesMgr to push the update to that web server and the Intelligence-server map, and
 * writes the result string to the task's primary content. The save runs before the update, so a
 * failing update still leaves the properties saved. Every step works through the shared
 * IPAAdminPropertiesMgr instance.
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

/**
 * A request-scoped task; all per-request values are local to processRequest, and the fields only
 * hold parameter metadata registered at construction.
 */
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

    public static final String URL_TASK_ID = "internalUpdateIPAPropertiesTask";

    public static final String URL_TASK_PARA_XMLPROPS = "xmlproperties";

    public static final String URL_TASK_PARA_XMLWEB = "xmlwebservers";

    public static final String URL_TASK_PARA_XMLIS = "xmliservers";

    public static final String URL_TASK_PARA_WEB_SERVER_ID = "webserverId";

    public static final String URL_TASK_PARA_TEMPLATENAME = "templatename";

    public static final String URL_TASK_PARA_TEMPLATETYPE = "templatetype";

    private TaskParameterMetadata xmlpropertiesTaskParam = addParameterMetadata("xmlproperties", "A set of server properties as xml string.", false, "");

    private TaskParameterMetadata xmlwebserversTaskParam = addParameterMetadata("xmlwebservers", "A set of RalreRix web or mobile servers as xml string.", true, "");

    private TaskParameterMetadata xmlserversTaskParam = addParameterMetadata("xmliservers", "A set of RalreRix Intelligence servers as xml string", true, "");

    /**
     * Unlike the other parameters this one defaults to null, so a request without an id looks up
     * the null key in the web-server map.
     */
    private TaskParameterMetadata webServerIdTaskParam = addParameterMetadata("webserverId", "RalreRix web server Id", false, null);

    private TaskParameterMetadata templatenameTaskParam = addParameterMetadata("templatename", "Template name", false, "");

    private TaskParameterMetadata templatetypeTaskParam = addParameterMetadata("templatetype", "Template type", false, "");

    public UpdateServerPropertiesTask() {
        super(TASK_DESC);
    }

    /**
     * Process the user's request.
     * 
     * @param taskRequestContext Task request context.
     * @param taskOutput Contains the result of the task.
     * @throws TaskException Thrown whenever an error occurs.
     */
    public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY");
        }
        RequestKeys requestKeys = taskRequestContext.getRequestKeys();
        // Runs before any value is read, so a request the base class finds incomplete fails before
        // any parsing or saving.
        checkForRequiredParameters(requestKeys);

        String strHasError = null;

        String xmlproperties = this.xmlpropertiesTaskParam.getValue(requestKeys);
        String xmlWebServer = this.xmlwebserversTaskParam.getValue(requestKeys);
        String xmliServer = this.xmlserversTaskParam.getValue(requestKeys);
        String webserverId = this.webServerIdTaskParam.getValue(requestKeys);
        String templateName = this.templatenameTaskParam.getValue(requestKeys);
        String templateType = this.templatetypeTaskParam.getValue(requestKeys);
        AppTaskRequestContext appTaskRequestContext = (AppTaskRequestContext) taskRequestContext;
        AppContext context = appTaskRequestContext.getAppContext();

        Map tmpOut = new HashMap();
        Map IServerId2IServerInfoMap = new HashMap();
        String xmlErr = "<results/>";

        Map webServerMap = null;
        try {
            // Both lists go through the same ServersParser, and a parse error becomes a
            // TaskException before any properties are touched.
            webServerMap = new ServersParser(xmlWebServer).getIdToServerMap();
        } catch (WebException e2) {
            throw new TaskException(e2);
        }
        Map iServerMap = null;
        try {
            iServerMap = new ServersParser(xmliServer).getIdToServerMap();
        } catch (WebException e1) {
            throw new TaskException(e1);
        }

        // The cast assumes the parser maps ids to IPAServer objects. An id that is not in the map
        // gives null here, and that null is passed on to updateProperties.
        IPAServer webServer = (IPAServer) webServerMap.get(webserverId);

        Map fullproperties;
        try {
            fullproperties = IPAAdminPropertiesMgr.getInstance().getProperties(xmlproperties);
        } catch (WebException e) {
            throw new TaskException(e);
        }

        // Saving runs before the update below, so the template keeps the new properties even when
        // the update throws.
        try {
            IPAAdminPropertiesMgr.getInstance().saveProperties(fullproperties, templateName, templateType, context);
        } catch (WebException e) {
            throw new TaskException(e);
        }

        try {
            // Any exception from the update, checked or runtime, becomes a TaskException whose
            // message is descriptor 8820 looked up for this context.
            strHasError = IPAAdminPropertiesMgr.getInstance().updateProperties(webServer, iServerMap, context);
        } catch (Exception e) {
            String xmlString = IPAUtilsII.getDescriptor(8820, context);
            throw new TaskException(xmlString);
        }

        // A null or empty result is replaced by "<results/>", so the response always carries an
        // XML element.
        if (StringUtils.isEmpty(strHasError)) {
            strHasError = xmlErr;
        }

        taskOutput.getPrimaryContent(true).append(strHasError);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN");
        }
    }
}
