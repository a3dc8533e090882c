/*
 * Sends a move_object command carrying an object's id, type and name to the server session, then
 * turns the XML reply into task output. processRequest casts the context to AppTaskRequestContext,
 * validates the parameters and gets the session id. applyManipulation then reads the parameters
 * itself from the request keys, builds the command inside the st/sst/st/cmd wrapper and sends it.
 * Exceptions from the session or from the send are wrapped in TaskException.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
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

public class RenameObjectTask extends AbstractAppTask
{
	public static final String PARAM_OBJECTID = "objectid";
	public static final String PARAM_OBJECTTYPE = "objecttype";
	public static final String PARAM_OBJECTNAME = "objectname";
	
	protected TaskParameterMetadata objectIDTaskParam;
	protected TaskParameterMetadata objectTypeTaskParam;
	protected TaskParameterMetadata objectNameTaskParam;
	
	public RenameObjectTask ()
	{
		super("This task saves the object from the metadata");
		
		this.addSessionStateParam(true, null);
		
		// All three parameters are registered as required, so checkForRequiredParameters rejects a
		// request that lacks any of them.
		this.objectIDTaskParam = this.addParameterMetadata(RenameObjectTask.PARAM_OBJECTID, "The object id to be deleted", true, "");
		this.objectTypeTaskParam = this.addParameterMetadata(RenameObjectTask.PARAM_OBJECTTYPE, "The object type to be deleted", true, null);
		this.objectNameTaskParam = this.addParameterMetadata(RenameObjectTask.PARAM_OBJECTNAME, "The object name to be deleted", true, "");
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		// The cast throws ClassCastException if the task is run with any other context type.
		AppTaskRequestContext appContext = (AppTaskRequestContext) context;
		RequestKeys requestKeys = context.getRequestKeys();
		
		//check for invalid or missing parameters and returns an exception if any issue found
		this.checkForRequiredParameters(requestKeys);
		
		WebIServerSession iServerSession = appContext.getWebIServerSession("sessionState", null);
		
		final String xml;
		try {
			xml = this.applyManipulation(iServerSession.getSessionID(false), requestKeys);
		} catch (final WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// A null reply leaves the output untouched.
		if (xml != null)
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
	}
	
	protected String applyManipulation (final String sessionID, RequestKeys requestKeys) throws TaskException
	{
		String objectID = this.objectIDTaskParam.getValue(requestKeys);
		// The type is read as an int and passed to the int overload of addAttribute, while the id
		// and the name stay strings.
		int objectType = this.objectTypeTaskParam.getIntValue(requestKeys);
		String objectName = this.objectNameTaskParam.getValue(requestKeys);
		
		final XMLBuilder cmd = this.basicXMLBbuilder();
		cmd.addChild("move_object");
		// The session id must have at least 32 characters, or substring throws.
		cmd.addAttribute("sid", sessionID.substring(0, 32));
		cmd.addAttribute("oid", objectID);
		cmd.addAttribute("ot", objectType);
		cmd.addAttribute("n", objectName);

		// move_object is still open at this point; closeAll is called with it and the wrapper
		// elements open.
		cmd.closeAll();
		String reponseXML = null;
		try {
			reponseXML = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(cmd.toString(), sessionID, null, 0, new IntWrapper(), new StringWrapper());
		}
		catch (final MSTRWebAPIException e) {
			throw new TaskException(e);
		}
		
		return reponseXML;
	 }
	
	/**
	 * Opens st, sst, st and cmd in that order and leaves each one open, so the caller adds its
	 * command inside cmd.
	 */
	private XMLBuilder basicXMLBbuilder ()
	{
		 final XMLBuilder cmd = new XMLBuilder();
		 cmd.addChild("st");
		 cmd.addChild("sst");
		 cmd.addChild("st");
		 cmd.addChild("cmd");
		 return cmd;
	}
}
