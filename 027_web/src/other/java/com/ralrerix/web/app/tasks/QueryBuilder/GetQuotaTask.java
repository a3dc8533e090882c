package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * Sends the cube usage quota request over the caller's server session and hands the XML reply to
 * the JSON converter for output.
 */
public class GetQuotaTask extends AbstractAppTask {
	protected TaskParameterMetadata messageIDTaskParam;
	
	// constructor
	public GetQuotaTask() {
		this("This task gets the quota for the cube usage.");
	}

	protected GetQuotaTask(String description) {
		super(description);
		// Only the session state parameter is declared, so the session is the sole input this task
		// reads.
		addSessionStateParam(true, null);
	}

	public void processRequest(TaskRequestContext inContext, TaskOutput inOutput) throws TaskException {
		// Check for required parameters
		RequestKeys keys = inContext.getRequestKeys();
		checkForRequiredParameters(keys);
		WebIServerSession sessionState = inContext.getWebIServerSession("sessionState", null);
		String XMLData = null;

		try {
			// A null reply leaves the output empty rather than failing.
			XMLData = GetQuotaCommand(sessionState.getSessionID(false));
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		if (XMLData != null) XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(inContext, inOutput, XMLData);
	} // processRequest
	
	// helper routine to build and send the quota request.
	protected String GetQuotaCommand(String strSessionID) throws TaskException {
		
		// Build the necessary CLR XML document.  Note that the basicXMLBbuilder supplies
		// the standard elements that are necessary for almost all CLRs
		XMLBuilder xBuilder = basicXMLBbuilder();
		xBuilder.addChild("gudici");
		// Keeps only the first 32 characters of the session ID as the command's sid, while the
		// full ID still goes to sendXMLCommand; an ID shorter than 32 characters throws
		// StringIndexOutOfBoundsException.
		xBuilder.addAttribute("sid", strSessionID.substring(0,32)); // don't include the version info
		xBuilder.addAttribute("fg", 1);
		xBuilder.closeAll();
		
		// Send the CLR request to the server. (the object wrappers are not used, but they are
		// needed to call the routine)
		try {
			// The IntWrapper and StringWrapper outputs are created only to satisfy the signature
			// and are discarded.
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xBuilder.toString(), strSessionID,
					null, 0, new IntWrapper(), new StringWrapper());
		} catch (MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	} // GetQuotaCommand
	
	// Retrieve the basic building blocks for a CLR request.  Basically, this is the
	// <st><sst><st><cmd> objects.
	private XMLBuilder basicXMLBbuilder() {
    	// Each addChild nests inside the previous one, so the command element built later sits
    	// four levels deep.
    	XMLBuilder build = new XMLBuilder();
    	build.addChild("st");
    	build.addChild("sst");
    	build.addChild("st");
    	build.addChild("cmd");
    	return build;
	}  // basicXMLbuilder
	
}
