/*
 * Writes "true" or "false" to the primary content, depending on whether a cluster node can be
 * found for the requested server. Only a node that is found and has a non-null name gives "true",
 * and that answer also triggers a cluster refresh.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLClusterNode;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This returns whether the Web Server is connceted to the specified IServer
 * 
 */
public class ServerConnectionTask extends AbstractBaseTask{

	private static final String TASK_DESC = "This returns whether the Web Server is connceted to the specified IServer";
		
	private TaskParameterMetadata serverParam;
	
	/**
	 * Constructor
	 */
	public ServerConnectionTask(){
		super(TASK_DESC);
		serverParam = addParameterMetadata("server", "The machine name (or IP) of the RalreRix Intelligence Server to test the connection.", true, null);		
	}

	/*
	 * 
	 * @see com.ralrerix.web.tasks.Task#processRequest(com.ralrerix.web.tasks.TaskRequestContext, com.ralrerix.web.tasks.TaskOutput)
	 */
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		String server = serverParam.getValue(requestKeys);
		
		MarkupOutput markupOutput = output.getPrimaryContent(true);
			
		IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        try {
			IDSSXMLClusterNode clusterNode = admin.FindClusterNode(server);
			String node = (clusterNode != null) ? clusterNode.getNodeName() : null;
			if (node != null){
				// The refresh runs before "true" is appended. If it throws, only "false" is
				// written.
				admin.RefreshCluster(server);
				markupOutput.append("true");	
			}
			else{
				markupOutput.append("false");
			}
		} catch (MSTRWebAPIException e) {
			// A lookup or refresh error is reported as "false" rather than as a task failure.
			markupOutput.append("false");
		}		
	}
	
}
