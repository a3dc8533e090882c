/*
 * Lists the ODBC data source names known to the server. processRequest passes the session id to
 * getDSNs, which sends a fixed gdsns command with sendBinaryXMLCommand and turns the byte reply
 * into a string. The converter from XMLJSONFactory then maps that XML into the task output. No
 * request values besides the required session state are read.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetODBCDSNsTask extends AbstractBaseTask{
	
	public GetODBCDSNsTask() {
		this("This task gets all the ODBC DSNs from the IServer");
	}
	protected GetODBCDSNsTask(String desc)
	{
		super(desc);
		addSessionStateParam(true, null);		
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys rkeys = context.getRequestKeys();
    	checkForRequiredParameters(rkeys);
    	WebIServerSession wss = context.getWebIServerSession("sessionState", null);
    	
    	try {
    	    String out = getDSNs(wss.getSessionID(false));
    	    XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, out);
    	} catch (WebObjectsException exp) {
    		throw new TaskException(exp);
    	}    	
	}
	
	protected String getDSNs(String hdl) throws TaskException
	{
		// The command is a constant string, so no builder or request values are involved.
		String cmdxml = "<st><sst><st>" +  "<cmd>" + "<gdsns/>" + "</cmd></st></sst></st>";
		IntWrapper len = new IntWrapper();
		StringWrapper msg = new StringWrapper();
 	    byte[] resp = null;
	    try
 	    {
		    resp = DSSXMLClassFactory.getServerSessionInstance().sendBinaryXMLCommand(cmdxml, hdl, null, 0, len, msg);
 	    }
 	    catch(MSTRWebAPIException ex)
  	    {
 		      throw new TaskException(ex);
  	    }
 	    
    	// new String(byte[]) decodes the reply with the platform's default charset.
    	return new String(resp);	
	}
}
