/*
 * Deletes a project from metadata by sending an XML command over the session instead of going
 * through object-source calls. processRequest checks parameters, reads the required projectid and
 * calls deleteProject with the session id. deleteProject puts a delproj element inside the
 * st/sst/st/cmd envelope from basicXMLBbuilder and sends it with sendXMLCommand. A non-null reply
 * is converted from XML into the task output; a null reply leaves the output as it was.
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

public class DeleteProjectTask extends AbstractBaseTask{
    public static final String PARAM_PROJECTID = "projectid";
    
    /**
     * Sent as the fg attribute of the delproj element.
     */
    private static final int DssDeleteProject = 1;
    protected TaskParameterMetadata projectIDTaskParam;

	public DeleteProjectTask() {
		this("This task deletes a project from md");
	}

	protected DeleteProjectTask(String description) {
		super(description);
		addSessionStateParam(true, null);
		projectIDTaskParam = addParameterMetadata(DeleteProjectTask.PARAM_PROJECTID, "The project id to be deleted", true, null);
	}
	
	@Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		String pid, pname=null;
		RequestKeys rkeys = context.getRequestKeys();
    	checkForRequiredParameters(rkeys);
    	WebIServerSession wss = context.getWebIServerSession("sessionState", null);
    	pid = projectIDTaskParam.getValue(rkeys);
    	
    	try {
    	    String out = null;
    	    out = deleteProject(wss.getSessionID(false), pid);
    	    if (out != null)
    	    {
    	    	XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, out);
    	    }
    	} catch (WebObjectsException exp) {
    		throw new TaskException(exp);
    	}    	
	}
	
	protected String deleteProject(String hdl, String projid) throws TaskException
	{
	    XMLBuilder xml = basicXMLBbuilder();
	    String cmdxml = null;
	    xml.addChild("delproj");
	    // Only the first 32 characters of the handle go into the sid attribute, so the handle must
	    // have at least 32; the full handle is the session argument of sendXMLCommand.
	    xml.addAttribute("sid", hdl.substring(0, 32));
	    xml.addAttribute("fg", DeleteProjectTask.DssDeleteProject);
	    xml.addAttribute("did", projid);
	    xml.closeAll();
		cmdxml = xml.toString();
	    try
	    {
	        return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmdxml, hdl, null, 0, new IntWrapper(), new StringWrapper());
	    }
	    catch(MSTRWebAPIException ex)
	    {
	         throw new TaskException(ex);
	    }
	}

	/**
	 * Opens nested st, sst, st and cmd elements and leaves them open, so the caller adds its
	 * command element inside cmd and closeAll then closes the whole chain.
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
