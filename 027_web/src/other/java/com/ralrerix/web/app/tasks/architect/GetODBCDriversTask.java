/*
 * Lists the ODBC drivers available on the server. processRequest passes the session id to getDSNs,
 * which sends a fixed godn command with sendBinaryXMLCommand and decodes the byte reply into a
 * string. The converter from XMLJSONFactory then maps that XML into the task output. Only the
 * required session state is read from the request.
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

public class GetODBCDriversTask extends AbstractBaseTask{
	
	public GetODBCDriversTask() {
		this("This task gets all the ODBC Drivers from the IServer");
	}
	protected GetODBCDriversTask(String desc)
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
		// Same st/sst/st/cmd envelope as the DSN listing, with godn as the command element.
		String cmdxml = "<st><sst><st>" +  "<cmd>" + "<godn/>" + "</cmd></st></sst></st>";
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
 	    
    	// The bytes are decoded with the platform default charset before processRequest converts
    	// the XML.
    	return new String(resp);	
	}
}
