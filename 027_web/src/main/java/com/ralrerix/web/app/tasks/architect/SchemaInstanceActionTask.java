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

/*
 * The task uses the following xml command to execute an option over the schema instance
 
    st:
        sst:
            st:
                cmd:
                    <!-- Action:
                            1 Create and Store a new Schema Instance
                            2 Refresh Current Schema Instance
                            3 Discard Current Instance
                            4 Discard any Changes Current Instance
                            5 Commit Changes made to Current Instance
                    -->
                    @<action>:	
                    <!-- SchemaInstance ID -->
                    @siid: <id> 
*/
public class SchemaInstanceActionTask extends AbstractBaseTask
{
	public static final String PARAM_SCHEMAID = "schemaid";
	public static final String PARAM_SCHEMAACTION = "schemaaction";
	
	//Schema Instance Action Constants
	private static final int SICreateInstance = 1;
	private static final int SIRefreshInstance = 2;
	private static final int SIDiscardInstance = 3;
	private static final int SIDiscardChanges = 4;
	private static final int SICommitChanges = 5;
	
	protected TaskParameterMetadata schemaIDTaskParam;			//The Schema ID of the schema to be worked on, empty if creating a new instance
	protected TaskParameterMetadata schemaActionTaskParam;		//The option to be executed
	
	public SchemaInstanceActionTask ()
	{
		this("This task executes an schema instance action");
	}
	
	protected SchemaInstanceActionTask (String description)
	{
		super(description);
		
		this.addSessionStateParam(true, null);
		
		this.schemaActionTaskParam = this.addParameterMetadata(SchemaInstanceActionTask.PARAM_SCHEMAACTION, "The action to be performed", true, null);
		this.schemaIDTaskParam = this.addParameterMetadata(SchemaInstanceActionTask.PARAM_SCHEMAID, "The schema id to be worked on, empty if creating a new instance", false, "");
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
		String schemaInstanceID = this.schemaIDTaskParam.getValue(requestKeys);		//The Schema ID of the schema to be worked on, empty if creating a new instance
		int action = this.schemaActionTaskParam.getIntValue(requestKeys);					//The option to be executed
		
		//run the execution
		String xml = null;
		try {
			xml = this.applyActionOnSchemaInstance(iServerSession.getSessionID(false), schemaInstanceID, action);
		} catch (final WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// A null response leaves the output unpopulated.
		if (xml != null)
		{
			// On create, the response is wrapped in a 'siid' element before conversion, so the new
			// instance ID shows up under that name.
			if(action == SchemaInstanceActionTask.SICreateInstance) xml = "<siid>" + xml + "</" + "siid" + ">";
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
		}
	}
	
	protected String applyActionOnSchemaInstance (final String sessionID, 
												  final String schemaInstanceID,
												  final int action)
				throws TaskException
	{
		final XMLBuilder cmd = this.basicXMLBbuilder();
		// Actions 1 to 5 match the constants above; any other value throws before anything is
		// sent.
		switch(action)
		{
			case 1: cmd.addChild("csi"); break;		//SICreateInstance
			case 2: cmd.addChild("rshc"); break;		//SIRefreshInstance
			case 3: cmd.addChild("dsin"); break;		//SIDiscardInstance
			case 4: cmd.addChild("dsc"); break;		//SIDiscardChanges
			case 5: cmd.addChild("csc"); break;		//SICommitChanges
			default: throw new TaskException("invalid action option");
		}
		// An empty ID, the default when creating, leaves out the 'siid' attribute; a null ID would
		// throw here.
		if(!schemaInstanceID.equals("")) 
			cmd.addAttribute("siid", schemaInstanceID);

		// closeAll closes the action element and the four wrapper elements.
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
	 * Builds the st/sst/st/cmd wrapper; the caller adds the action element under 'cmd'.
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
