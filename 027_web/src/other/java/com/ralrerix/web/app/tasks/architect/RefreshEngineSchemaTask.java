package com.ralrerix.web.app.tasks.architect;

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

/*
 * The task uses the following xml command to refresh the engine schema
 
    st:
        sst:
            st:
                cmd:
                    rses:            
                        <!-- Action flags, only sent when greater than 0 -->
                        @rsesaf: <n> 
                        <!-- Schema Instance ID, only sent when not empty -->
                        @rsesid: <id> 
                        <!-- Session ID  -->
                        @sid: <id> 
                       
 */
public class RefreshEngineSchemaTask extends AbstractBaseTask
{
	public static final String PARAM_SCHEMAID = "schemaid";
	public static final String PARAM_SCHEMAFLAG = "schemaflag";
	
	protected TaskParameterMetadata schemaIDTaskParam;		//The Schema ID of the schema to be worked on
	protected TaskParameterMetadata schemaFlagTaskParam;	//The option to be executed
	
	public RefreshEngineSchemaTask ()
	{
		this("This task lets you refresh the engine schema");
	}
	
	protected RefreshEngineSchemaTask (String description)
	{
		super(description);
		
		this.addSessionStateParam(true, null);
		
		this.schemaIDTaskParam = this.addParameterMetadata(RefreshEngineSchemaTask.PARAM_SCHEMAID, "The schema id to be worked on", false, "");
		this.schemaFlagTaskParam = this.addParameterMetadata(RefreshEngineSchemaTask.PARAM_SCHEMAFLAG, "The flag with the action to be performed", false, 0);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException
	{
		//get the request keys from the context
		RequestKeys requestKeys = context.getRequestKeys();
		
		//check for invalid or missing parameters and returns an exception if any issue found
		this.checkForRequiredParameters(requestKeys);
		
		//get the session from context and the parameters from the task object
		WebIServerSession iServerSession = context.getWebIServerSession("sessionState", null);
		String schemaInstanceID = this.schemaIDTaskParam.getValue(requestKeys);		//The Schema ID of the schema to be worked on
		int schemaFlag = this.schemaFlagTaskParam.getIntValue(requestKeys);					//The option to be executed
		
		//run the query
		try {
			// The server response is discarded, so this task writes nothing to the output.
			this.refreshSchema(iServerSession.getSessionID(false), schemaInstanceID, schemaFlag);
		} catch (final WebObjectsException e) {
			throw new TaskException(e);
		}
	}
	
	protected String refreshSchema (String sessionID, String schemaInstanceID, int schemaFlag) throws TaskException
	{
		//escape the schema id so it cannot break out of the attribute
		String escapedSchemaID = schemaInstanceID.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		StringBuilder sb = new StringBuilder();
		sb.append("<st>");
		sb.append("<sst>");
		sb.append("<st>");
		sb.append("<cmd>");
		sb.append("<rses");
		// The command is built by hand, so only the schema ID is escaped; the session ID is cut to
		// 32 characters and throws if shorter.
		sb.append(" sid='" + sessionID.substring(0, 32) + "'");
		// Flags of zero or below, including the default 0, leave the attribute out.
		sb.append(schemaFlag > 0 ? " rsesaf='" + schemaFlag + "'" : "");
		// The empty check uses the raw ID, and the default "" leaves the attribute out.
		sb.append(schemaInstanceID.equals("") ? "" : " rsesid='" + escapedSchemaID + "'");
		sb.append(" />");
		sb.append("</cmd>");
		sb.append("</st>");
		sb.append("</sst>");
		sb.append("</st>");
		
		try
		{
			return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(sb.toString(), sessionID, null, 0, new IntWrapper(), new StringWrapper());
		}
		catch (final MSTRWebAPIException e) {
			throw new TaskException(e);
		}
	}
}
