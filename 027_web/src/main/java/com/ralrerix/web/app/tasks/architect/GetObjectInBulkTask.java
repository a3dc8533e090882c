/*
 * Loads several metadata objects in one server call. processRequest reads the schema id and an
 * objects list from the request. applyGetObjectInBulk builds a command XML document and sends it
 * over the session, and a non-null reply is converted from XML into the task output. The objects
 * list is a semicolon-separated string of id,type pairs, which SplitAndAddObjectInPairs turns into
 * one oi element per pair under idtypes. Server API failures and object-layer failures both
 * surface as TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class GetObjectInBulkTask extends AbstractBaseTask{
	public static final String PARAM_SCHEMAID = "schemaid";
	private static final String PARAM_OBJ = "objects";
	
	protected TaskParameterMetadata schemaIDTaskParam;
	protected TaskParameterMetadata objsTaskParam;

	public GetObjectInBulkTask() {
		this("This task load objects in bulk");

	}
	
	protected GetObjectInBulkTask(String desc)
	{
		super(desc);
		addSessionStateParam(true, null);
		schemaIDTaskParam = addParameterMetadata(GetObjectInBulkTask.PARAM_SCHEMAID, "The schema id to be worked on, empty if creating a new instance", false, "");
		objsTaskParam = addParameterMetadata(GetObjectInBulkTask.PARAM_OBJ, "Array of objects", false, "");
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		String sid, objs;
		RequestKeys rkeys = context.getRequestKeys();
    	checkForRequiredParameters(rkeys);
    	WebIServerSession wss = context.getWebIServerSession("sessionState", null);
    	sid = schemaIDTaskParam.getValue(rkeys);
    	objs = objsTaskParam.getValue(rkeys);
    	try {
    	    String out = null;
    	    out = applyGetObjectInBulk(wss.getSessionID(false), sid, objs);
    	    if (out != null)
    	    {
    	    	XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, out);
    	    }
    	} catch (WebObjectsException exp) {
    		throw new TaskException(exp);
    	}    	
		
	}
	
	protected String applyGetObjectInBulk(String sid, String synid, String objs) throws TaskException
	{
		XMLBuilder xml = basicXMLBbuilder();
	    String cmdxml = null;
	    xml.addChild("gob");
	    // The sid attribute keeps only the first 32 characters of the session id, so the id must
	    // be at least that long; the full id is still the session argument of sendXMLCommand.
	    xml.addAttribute("sid", sid.substring(0, 32));
	    xml.addAttribute("xfg", 1);
	    xml.addAttribute("os", 1);
	    xml.addAttribute("siid", synid); //schema id
	    
	    xml.addChild("idtypes");
	    SplitAndAddObjectInPairs(xml, objs);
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
	
	private XMLBuilder basicXMLBbuilder()
	{
	    XMLBuilder xml = new XMLBuilder();
	    xml.addChild("st");
	    xml.addChild("sst");
	    xml.addChild("st");
	    xml.addChild("cmd");
	    return xml;
	}
	/**
	 * Example: "A1,3; B2,4" splits on ';' into "A1,3" and " B2,4". Each is trimmed and split on
	 * ',', giving oi elements with oid A1, ot 3 and oid B2, ot 4. Every entry needs a comma, or
	 * tmp[1] throws ArrayIndexOutOfBoundsException. This includes the empty default, which splits
	 * into a single empty entry.
	 */
	private void SplitAndAddObjectInPairs(XMLBuilder xml, String objs)
	{
		String[] dups = objs.split("[;]");
		for(int i=0; i < dups.length; i++)
		{
			String oid = dups[i].trim();
			String[] tmp = oid.split("[,]");
			xml.addChild("oi");
			xml.addAttribute("oid", tmp[0].trim());
			xml.addAttribute("ot", tmp[1].trim());
			xml.closeElement();
		}
		
	}

}
