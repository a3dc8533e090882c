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

/*
 * The task uses the following xml command to validate or set an expression for a defined definition (column/join/where clause)
 * 
    
    ve:                         <!-- xml -->
        tbs:                    <!-- dependent table ids -->
            oi:
                did: .          <!-- table id -->
        attributes:
            sid:                <!-- session id -->
            siid:               <!-- schema instance id -->
            exp: ..             <!-- expression string -->
            vo:                 <!-- validate only: if not set, expression will be set, otherwise only issues reported -->
 */
public class ParseTask extends AbstractAppTask
{
	private static final String PARAM_SCHEMAID = "schemaid";
	public static final String PARAM_EXP = "exp";
	public static final String PARAM_TBLS = "tbls";
	public static final String PARAM_VALIDATE_ONLY = "vo";
	
	protected TaskParameterMetadata schemaIDTaskParam;
	protected TaskParameterMetadata expTaskParam;
	protected TaskParameterMetadata tblsIDTaskParam;
	protected TaskParameterMetadata validateOnlyTaskParam;
	
	public ParseTask ()
	{
		this("This task validate or set an expression for selected column/join/where clause");
	}
	
	protected ParseTask (String description)
	{
		super(description);
		
		this.addSessionStateParam(true, null);
		
		this.schemaIDTaskParam = this.addParameterMetadata(ParseTask.PARAM_SCHEMAID, "The schema id to be worked on", true, "");
		this.expTaskParam = this.addParameterMetadata(ParseTask.PARAM_EXP, "Expression", false, null);
		this.tblsIDTaskParam = this.addParameterMetadata(ParseTask.PARAM_TBLS, "The list of table ids", true, "");
		this.validateOnlyTaskParam = this.addParameterMetadata(ParseTask.PARAM_VALIDATE_ONLY, "Validate expression only, do not set expression", false, null);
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
		String expression = this.expTaskParam.getValue(requestKeys);
		String tableIDs = this.tblsIDTaskParam.getValue(requestKeys);
		String validateOnly = this.validateOnlyTaskParam.getValue(requestKeys);
		
		//run the parse
		final String xml;
		try {
			// The full session ID is passed on because the send call needs it, while the command
			// attribute uses only its first 32 characters.
			xml = this.applyParse(iServerSession.getSessionID(false), schemaInstanceID, expression, tableIDs, validateOnly);
		} catch (final WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// A null response leaves the output unpopulated and raises no error.
		if (xml != null)
			XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, xml);
	}
	
	protected String applyParse (final String sessionID, 
								 final String schemaInstanceID,
								 final String expression,
								 final String tableIDs,
								 final String validateOnly)
				throws TaskException
	{
		final XMLBuilder cmd = this.basicXMLBbuilder();
		cmd.addChild("ve");
		// Only the first 32 characters of the session ID go into the command; a session ID shorter
		// than 32 characters throws StringIndexOutOfBoundsException here.
		cmd.addAttribute("sid", sessionID.substring(0, 32));
		cmd.addAttribute("siid", schemaInstanceID);
		// 'exp' and 'vo' are optional, so their attributes are written only when the request
		// supplied them.
		if (expression != null)
			cmd.addAttribute("exp", expression);
		if (validateOnly != null)
			cmd.addAttribute("vo", validateOnly);
		// The table list is written inside 've', before it is closed, so the 'tbs' element nests
		// under 've'.
		this.SplitAndAddTblsID(cmd, tableIDs);
		cmd.closeElement();	// 've'

		// closeAll closes the four wrapper elements opened by basicXMLBbuilder.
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
	 * Opens the st/sst/st/cmd wrapper that every command here is placed inside; callers add one
	 * child under 'cmd'.
	 */
	private XMLBuilder basicXMLBbuilder() {
			final XMLBuilder cmd = new XMLBuilder();
			cmd.addChild("st");
			cmd.addChild("sst");
			cmd.addChild("st");
			cmd.addChild("cmd");
			return cmd;
	}
	/**
	 * Each comma-separated ID becomes one 'oi' element with a 'did' attribute, e.g. "A, B" gives
	 * two 'oi' elements with did 'A' and 'B'. Duplicates are kept and empty pieces add an empty
	 * 'did'.
	 */
	private void SplitAndAddTblsID(XMLBuilder cmd, String tblIDs) 
	{
		// An empty list writes no 'tbs' element at all.
		if(tblIDs.equals("")) return;
		String[] words=tblIDs.split("[,]");
		cmd.addChild("tbs");
    	for(int i=0;i<words.length;i++)
    	{
    		cmd.addChild("oi");
    		cmd.addAttribute("did", words[i].trim());
    		cmd.closeElement(); //oi
    	}
    	cmd.closeElement(); //tbs
	}
}
