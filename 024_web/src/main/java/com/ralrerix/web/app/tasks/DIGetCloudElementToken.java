/*
 * Sends a cloud element token request to the server over the caller's session and writes the raw
 * XML reply into the task output. processRequest takes the session ID from the factory, builds the
 * command with getCloudElementTokenXML and sends it through sendXMLCommand with the task's request
 * timeout. The reply text is appended unchanged, and API errors become TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DIGetCloudElementToken extends DIAbstractAppTask{
	private static final String TASK_DESC = "This task try to get cloud element token from iserver";

	public DIGetCloudElementToken(String taskDescription) {
		super(taskDescription);

		addSessionStateParam(false, null);
	}

	public DIGetCloudElementToken() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException {
		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
		WebObjectsFactory factory = webIServerSession.getFactory();
		String responseXML = "";
		try {
			
	         String sessionKey = factory.getIServerSession().getSessionID(false);
			// generate get cloudelement_token xml
	         String requestXML = this.getCloudElementTokenXML(sessionKey);
	         
	         // The session key is passed both inside the XML and as the call's session argument.
	         // The IntWrapper and StringWrapper are fresh holders that this method does not read
	         // afterward.
	         responseXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(requestXML, sessionKey, null,
	                        0L, getRequestTimeout(), new IntWrapper(),
	                        new StringWrapper());
	         
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// Reached only when sendXMLCommand returned, so the appended text is always the server
		// reply and not the empty default.
		taskOutput.getPrimaryContent(true).append(responseXML);
		
	}

	/**
	 * Nests st > sst > st > cmd > cloudelement_request, then lets XMLUtils append the session ID
	 * before cmd_id is set. closeAll closes every open element so the returned string is complete.
	 */
	private String getCloudElementTokenXML(String sessionID) {
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("st");
		builder.addChild("sst");
		builder.addChild("st");
		builder.addChild("cmd");
		builder.addChild("cloudelement_request"); //$NON-NLS-1$
		
		//append session id
		XMLUtils.appendResolvedSessionId(
		              sessionID, builder);
		builder.addAttribute("cmd_id", "1");
		builder.closeAll();
		return builder.toString();
	}
}
