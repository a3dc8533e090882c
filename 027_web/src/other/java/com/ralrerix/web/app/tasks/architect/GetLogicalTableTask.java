/*
 * Fetches the logical tables of a schema by sending an XML command over the session.
 * processRequest reads the optional schemaid, and GetLogicalTableCommand builds an rts element
 * inside the st/sst/st/cmd envelope and sends it. A non-null reply is converted from XML into the
 * task output. Server API errors and object-layer errors both become TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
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

public class GetLogicalTableTask extends AbstractAppTask{
	private static final String PARAM_SCHEMAID = "schemaid";
	protected TaskParameterMetadata schemaIDTaskParam;

	public GetLogicalTableTask() {
		super("This task loads all logical tables in the project");
		addSessionStateParam(true, null);	
		// Optional and defaulting to the empty string; the value goes into the siid attribute of
		// rts unchanged.
		schemaIDTaskParam = addParameterMetadata(GetLogicalTableTask.PARAM_SCHEMAID, "The schema id to be worked on", false, "");
	}
	
	protected GetLogicalTableTask(String desc)
	{
		super(desc);
		addSessionStateParam(true, null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		String sid;
		RequestKeys rkeys = context.getRequestKeys();
    	checkForRequiredParameters(rkeys);
    	WebIServerSession wss = context.getWebIServerSession("sessionState", null);
    	sid = schemaIDTaskParam.getValue(rkeys);
    	try {
    	    String out = null;
    	    out = GetLogicalTableCommand(wss.getSessionID(false), sid);
    	    if (out != null)
    	    {
    	    	XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, out);
    	    }
    	} catch (WebObjectsException exp) {
    		throw new TaskException(exp);
    	}    	
	}
	
	protected String GetLogicalTableCommand(String sid, String schemaid) throws TaskException
	{
		XMLBuilder xml = basicXMLBbuilder();
		String cmdxml = null;
	    xml.addChild("rts");
	    // Only the first 32 characters of the session id are used for the sid attribute, which
	    // requires an id at least that long; the full id is still passed as the session argument.
	    xml.addAttribute("sid", sid.substring(0, 32));
	    xml.addAttribute("siid", schemaid);
	    
	    xml.closeAll();
	    cmdxml = xml.toString();
	    try
 	    {
		    return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmdxml, sid, null, 0, new IntWrapper(), new StringWrapper());
 	    }
 	    catch(MSTRWebAPIException ex)
  	    {
 		      throw new TaskException(ex);
  	    }
	}
	
	/**
	 * Leaves st, sst, st and cmd open for the caller's command element; the closeAll after rts
	 * closes them all.
	 */
	private XMLBuilder basicXMLBbuilder()
	{
	    XMLBuilder xml = new XMLBuilder();
	    xml.addChild("st");
	    xml.addChild("sst");
	    xml.addChild("st");
	    xml.addChild("cmd");
	    return xml;
	}	
}
