/*
 * Pushes each listed web server's template properties to that server through a remote task, and
 * reports what each server replied. processRequest first parses the xmlwebservers XML into two
 * maps keyed by server id: server details and login credentials. callUpdateIPAPropertiesTask then
 * visits each id in turn. For each one it reads the template, finds the matching stored server in
 * the environment, builds that template's properties XML and invokes the remote task with those
 * credentials. Connection failures are stored in that server's entry and the loop moves on, but
 * lookup failures abort the whole request. The collected response becomes the root block, and only
 * after that is the environment file written.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.ipa.IPAAdminCfgWrapper;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.ipa.IPATaskResponse;
import com.ralrerix.web.ipa.IPAURLConnections;
import com.ralrerix.web.ipa.ServersParser;
import com.ralrerix.web.ipa.UpdateIPAPropertiesTaskResponseContent;
import com.ralrerix.web.ipa.WebTaskResponse;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateIPAPropertiesTask extends AbstractAppTask {
	private static final String TASK_DESC = "This will update the properties of servers";

	/**
	 * Incoming request parameter names; the URL_TASK_PARA_* constants below carry the same texts
	 * and name the parameters forwarded to each remote server.
	 */
	public static final String PARAM_NAME_XMLPROPERTIES = "xmlproperties";

	public static final String PARAM_NAME_XMLWEBSERVERS = "xmlwebservers";

	public static final String PARAM_NAME_XMLISERVERS = "xmliservers";


	private static final String PARAM_WEB_SERVER_ID = "webserverId";

	public static final String PARAM_NAME_TEMPLATENAME = "templatename";

	public static final String PARAM_NAME_TEMPLATETYPE = "templatetype";

	private static final String CLASS_NAME = " com.ralrerix.web.ipa.tasks.UpdateIPAPropertiesTask";

	public static final String PRO_TASK_RESPONSE_WEBSERVER_ID = "serverId";

	/**
	 * Task id invoked on every remote server by IPAURLConnections.callTask.
	 */
	public static final String URL_TASK_ID = "updateServerProperties";

	public static final String URL_TASK_PARA_XMLPROPS = "xmlproperties";

	public static final String URL_TASK_PARA_XMLWEB = "xmlwebservers";

	public static final String URL_TASK_PARA_XMLIS = "xmliservers";

	public static final String URL_TASK_PARA_WEB_SERVER_ID = "webserverId";

	public static final String URL_TASK_PARA_TEMPLATENAME = "templatename";

	public static final String URL_TASK_PARA_TEMPLATETYPE = "templatetype";

	/**
	 * Declared as a required xml parameter with an empty default; processRequest reads its value
	 * from the request keys after the required-parameter check.
	 */
	private TaskParameterMetadata xmlwebserversTaskParam = addParameterMetadata(
			PARAM_NAME_XMLWEBSERVERS,
			"A set of web MicorStrategy web or mobile servers.", true, "",
			"xml", null);

	/**
	 * Never parsed here; its raw XML text is forwarded unchanged to every remote call.
	 */
	private TaskParameterMetadata xmlserversTaskParam = addParameterMetadata(
			PARAM_NAME_XMLISERVERS, "A set of RalreRix Intelligence server.", true,
			"", "xml", null);

	public UpdateIPAPropertiesTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext reqContext,
			TaskOutput taskOutput) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE)) {
			String methodName = "processRequest";
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "ENTRY");
		}
		RequestKeys keys = reqContext.getRequestKeys();
		// Runs before any value is read, so a request lacking a required parameter fails before
		// parsing or any remote call.
		checkForRequiredParameters(keys);
		String xmlwebservers = (String) xmlwebserversTaskParam.getValue(keys);
		String xmliservers = (String) xmlserversTaskParam.getValue(keys);
		AppContext appContext = null;

		appContext = ((AppTaskRequestContext) reqContext).getAppContext();

		// Start empty and are replaced by the parser's maps; both maps are keyed by the same
		// server ids.
		Map<String, IPAServer> idToServerMap = new HashMap();

		Map<String, ServersParser.WebServerCredentials> idToCredentialsMap = new HashMap();
		try {
			// A parse failure is wrapped in TaskException before any server is contacted.
			ServersParser serversParser = new ServersParser(xmlwebservers);
			idToServerMap = serversParser.getIdToServerMap();
			idToCredentialsMap = serversParser.getIdToServerCredentialsMap();
		} catch (WebException we) {
			throw new TaskException(we);
		}

		IPATaskResponse response = null;
		try {
			response = callUpdateIPAPropertiesTask(appContext, idToServerMap,
					idToCredentialsMap, xmlwebservers, xmliservers);
		} catch (WebException we) {
			throw new TaskException(we);
		}
		try {
			// Any failure while rendering or attaching the block is rethrown as a TaskException
			// carrying only the localized message.
			Block root = response.asBlock();
			reqContext.setRootBlock(root, taskOutput.getPrimaryContent(true));
		} catch (Exception e) {
			throw new TaskException(e.getLocalizedMessage());
		}
		// Reached even when some servers reported errors, because those errors are stored in the
		// response rather than thrown.
		IPAEnvironmentWrapper.getInstance().createIPAEnvFile();
		if (Log.logger.isLoggable(Level.FINE)) {
			String methodName = "processRequest";
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "RETURN");
		}
	}

	/**
	 * Builds one WebTaskResponse per parsed server id and adds each to a single IPATaskResponse.
	 * Missing environment nodes and property-building failures throw WebException and end the
	 * whole call. Connection errors from callTask are recorded per server instead.
	 */
	private IPATaskResponse callUpdateIPAPropertiesTask(AppContext context,
			Map<String, IPAServer> idToServerMap,
			Map<String, ServersParser.WebServerCredentials> idToCredentialsMap,
			String xmlwebservers, String xmliservers) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			String methodName = "callUpdateIPAPropertiesTask";
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "ENTRY");
		}

		IPATaskResponse response = new IPATaskResponse();
		Set<String> serverIds = idToServerMap.keySet();
		// Iterates a HashMap key set, so the order of servers, and of entries in the response, is
		// not defined.
		for (String id : serverIds) {
			IPAServer server = (IPAServer) idToServerMap.get(id);
			String templateName = server.getTemplateName();
			// The template type is looked up from the admin configuration by the template name the
			// parsed server carries.
			String templateType = IPAAdminCfgWrapper.getInstance()
					.getTemplate(templateName).getType();
			IPAServer currentServer = null;
			// The id must already exist in the environment; a missing node aborts the call, and
			// responses built for earlier servers are discarded.
			try {
				currentServer = IPAEnvironmentWrapper.getInstance()
						.getServerById(id);
			} catch (NodeDoesNotExistException nde) {
				throw new WebException(nde);
			}
			String propertiesXML = null;
			try {
				propertiesXML = IPAAdminPropertiesMgr.getInstance().getXMLProps(
						templateName, context);
			} catch (Exception e) {
				throw new WebException(e);
			}
			WebTaskResponse taskResponse = new WebTaskResponse();
			try {
				// The remote task receives the properties XML, both raw server lists, the stored
				// server's id, and the template name and type.
				Map<String, String> parameters = new HashMap();
				parameters.put(URL_TASK_PARA_XMLPROPS, propertiesXML);
				parameters.put(URL_TASK_PARA_XMLWEB, xmlwebservers);
				parameters.put(URL_TASK_PARA_XMLIS, xmliservers);
				parameters
						.put(URL_TASK_PARA_WEB_SERVER_ID, currentServer.getId());
				parameters.put(URL_TASK_PARA_TEMPLATENAME, templateName);
				parameters.put(URL_TASK_PARA_TEMPLATETYPE, templateType);
				// Credentials come from the same parse and are fetched with the same id as the
				// server.
				ServersParser.WebServerCredentials sc = (ServersParser.WebServerCredentials) idToCredentialsMap
						.get(id);
				Document doc = IPAURLConnections.callTask(currentServer,
						sc.getUserName(), sc.getPassword(), URL_TASK_ID,
						parameters);
				// Only the first taskResponse element is read; with none, the entry keeps no
				// status and carries just the server name.
				NodeList list = doc.getElementsByTagName("taskResponse");
				if (list.getLength() > 0) {
					String codeString = list.item(0).getAttributes()
							.getNamedItem("statusCode").getNodeValue();
					taskResponse.setStatusCode(codeString);
					// The status is compared as text, so only the exact string "200" counts as
					// success; any other code copies the errorMsg attribute.
					if (!codeString.equals("200")) {
						taskResponse.setErrorMsg(list.item(0).getAttributes()
								.getNamedItem("errorMsg").getNodeValue());
					} else {
						// Each result element supplies its value and type attributes as one
						// UpdateIPAPropertiesTaskResponseContent.
						NodeList resultList = doc.getElementsByTagName("result");
						for (int i = 0; i < resultList.getLength(); i++) {
							String requestedProp = resultList.item(i)
									.getAttributes().getNamedItem("value")
									.getNodeValue();
							String result = resultList.item(i).getAttributes()
									.getNamedItem("type").getNodeValue();
							taskResponse.setContents(
									new UpdateIPAPropertiesTaskResponseContent(
											requestedProp, result));
						}
						// The stored server takes the new template name only after a "200" reply.
						currentServer.setTemplateName(templateName);
					}
				}
			} catch (WebException we) {
				// A WebException from the connection or call is kept as the entry's connection
				// error, and the loop continues with the next server.
				taskResponse.setHttpConnError(we.getLocalizedMessage());
			}
			// Each entry is labeled with the server's name, not its id, despite the setter's name.
			taskResponse.setWebServerId(currentServer.getName());
			response.add(taskResponse);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			String methodName = "callUpdateIPAPropertiesTask";
			Log.logger.logp(Level.FINE, CLASS_NAME, methodName, "RETURN");
		}
		return response;
	}
}
