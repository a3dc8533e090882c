/*
 * Sets the project's primary database role by sending one XML command to the server session.
 * processRequest checks the required parameters, reads the role id, the optional schema instance
 * id and the refresh flags from the request, and passes them with the session id to
 * SetProjectPrimaryDBRole. That method builds an spd element inside the st/sst/st/cmd wrapper and
 * sends it. A non-null XML reply is converted into the task output. Failures from the session
 * lookup or the send are rethrown as TaskException.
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

/**
 * This task sets the project primary DBRole
 * 
 * The task uses the following xml command
 * 
    
    spd:                          <!-- xml -->
        attributes:	
		   sid:                       <!-- session id  -->
		   rsesid:                    <!-- Schema Instance ID-->
		   rsesaf:					  <!-- action flags to refresh the SQL engine -->
		   prid                       <!-- object ID of the dbrole to be set as project primary -->
 *
 */


public class ProjectPrimaryDBRoleTask extends AbstractBaseTask 
{
	public static final String PARAM_DBROLEID = "dbroleID";
	public static final String PARAM_SCHEMAID = "schemaID";
	public static final String PARAM_FLAGS = "flgs";
		
	protected TaskParameterMetadata dbroleIDTaskParam;
	protected TaskParameterMetadata schemaIDTaskParam;
	protected TaskParameterMetadata flagsTaskParam;
	
	public ProjectPrimaryDBRoleTask() 
	{
		super("Set the project primary DBRole");
		
		this.addSessionStateParam(true, null);
		
		// Only the role id is required here; the schema id and the flags default to null and are
		// passed on exactly as read.
		this.dbroleIDTaskParam = this.addParameterMetadata(ProjectPrimaryDBRoleTask.PARAM_DBROLEID, "The dbrole ID to be set as project primary", true, null);
		this.schemaIDTaskParam = this.addParameterMetadata(ProjectPrimaryDBRoleTask.PARAM_SCHEMAID, "The schema ID", false, null);
		this.flagsTaskParam = this.addParameterMetadata(ProjectPrimaryDBRoleTask.PARAM_FLAGS, "Action flags to refresh SQL engine", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		RequestKeys requestKeys = context.getRequestKeys();
		this.checkForRequiredParameters(requestKeys);
		
		WebIServerSession iServerSession = context.getWebIServerSession("sessionState", null);
		
		String dbRoleID = this.dbroleIDTaskParam.getValue(requestKeys);
		String schemaID = this.schemaIDTaskParam.getValue(requestKeys);
		String flags = this.flagsTaskParam.getValue(requestKeys);

		//call to webAPI
		final String xml;
		try {
			// getSessionID can throw WebObjectsException, which is wrapped in a TaskException. The
			// full session id goes to sendXMLCommand, while the command attribute gets only its
			// first 32 characters.
			xml = this.SetProjectPrimaryDBRole(iServerSession.getSessionID(false), dbRoleID, flags, schemaID);
		} catch (final WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// When the server returns null, the output is left unchanged.
		if (xml != null)
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
	}

	private String SetProjectPrimaryDBRole(final String sessionID, 
								 final String primaryRole,
								 final String refreshFlags,
								 final String SchemaID)
				throws TaskException
	{
		final XMLBuilder cmd = this.basicXMLBbuilder();
		cmd.addChild("spd");
		// The session id must have at least 32 characters, or substring throws
		// StringIndexOutOfBoundsException.
		cmd.addAttribute("sid", sessionID.substring(0, 32));
		cmd.addAttribute("prid", primaryRole);
		cmd.addAttribute("rsesaf", refreshFlags);
		cmd.addAttribute("rsesid", SchemaID);
		
		// spd is never closed on its own, so closeAll is called with spd and the four wrapper
		// elements still open.
		cmd.closeAll();
		String reponseXML = null;
		try {
			// The wrappers are created for each call, and their values are not read afterwards.
			reponseXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmd.toString(), sessionID, null, 0, new IntWrapper(), new StringWrapper());
		}
		catch (final MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		return reponseXML;
	 }
	private XMLBuilder basicXMLBbuilder() {
			final XMLBuilder cmd = new XMLBuilder();
			cmd.addChild("st");
			cmd.addChild("sst");
			cmd.addChild("st");
			cmd.addChild("cmd");
			return cmd;
	}
}
