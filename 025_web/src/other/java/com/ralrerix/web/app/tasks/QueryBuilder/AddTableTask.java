/*
 * Adds a table, and optionally its column list, to the query of an existing report instance by
 * sending manipulation XML. processRequest checks the required message ID and table name and
 * passes the values and the request timeout to process. process loads the instance, chooses flags
 * depending on whether a table ID was given, builds the XML through AddTableTaskManipulation and
 * applies it with the timeout. If the resulting message ID differs, the old inbox message is
 * removed. The new ID returns to processRequest, which wraps it in a block named MSG_ID. Columns
 * arrive as a JSON array string that is parsed only while the XML is built.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * <p>
 * This task manipulates a report instance. 
 * </p>
 */
public class AddTableTask extends QBAbstractAppTask {
	
	/**
	 * qindex, stbid and tbid are also the attribute names on the qi element, tbn and ns on ti, and
	 * alias on sqlti.
	 */
	public static final String PARAM_INDEX = "qindex";
	public static final String PARAM_TABLEID = "stbid";
	public static final String PARAM_TABLENAME = "tbn";
	public static final String PARAM_COLUMNS = "clns";
	public static final String PARAM_NAMESPACE = "ns";
	public static final String PARAM_ALIAS = "alias";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";
	
	public static final String XML_INDEX = "qi";
	
	protected TaskParameterMetadata indexIDTaskParam;
	protected TaskParameterMetadata tableIDTaskParam;
	protected TaskParameterMetadata tableNameTaskParam;
	protected TaskParameterMetadata namespaceTaskParam;
	protected TaskParameterMetadata columnsTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata aliasTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;
	
	public AddTableTask()
	{
		this("This task manipulates a report instance");
	}
	
	protected AddTableTask(String description)
	{
		super(description);
		
		addSessionStateParam(false, null);
		
		// This parameter is required.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "msgid", true, null, "guid", null);

		indexIDTaskParam = 		addParameterMetadata(PARAM_INDEX, "Position index", false, null);
		tableIDTaskParam = 		addParameterMetadata(PARAM_TABLEID, "The Table ID to add back", false, null);
		// The table name is required, so a request without tbn fails the required-parameter check
		// before any server call.
		tableNameTaskParam = 	addParameterMetadata(PARAM_TABLENAME, "Table name", true, null);
		namespaceTaskParam = 	addParameterMetadata(PARAM_NAMESPACE, "Table namespace", false, null);
		columnsTaskParam = 		addParameterMetadata(PARAM_COLUMNS, "Table columns", false, null);
		aliasTaskParam = 		addParameterMetadata(PARAM_ALIAS, "Table alias", false, null);
		
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}
	
	@Override
	public void processRequest(TaskRequestContext request, TaskOutput output) throws TaskException
	{
		RequestKeys requestKeys = request.getRequestKeys();
		
		// A convenience method to check for all required parameters.
		checkForRequiredParameters(requestKeys);
		
		String msgID;
		
		// The request timeout is passed in as the extra timeout that process gives to
		// applyChanges.
		msgID = process
		(
			request.getWebIServerSession("sessionState", null).getFactory(),
			getRequestTimeout(),
			indexIDTaskParam.getValue(requestKeys),
			tableIDTaskParam.getValue(requestKeys),
			columnsTaskParam.getValue(requestKeys),
			tableNameTaskParam.getValue(requestKeys),
			namespaceTaskParam.getValue(requestKeys),
			messageIDTaskParam.getValue(requestKeys),
			aliasTaskParam.getValue(requestKeys),
			emmaTableIDTaskParam.getValue(requestKeys)
		);

		if(msgID != null){
			// Create a block and return it as the result of this task.
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			// Set the ID of the resulting inbox message into "msgid".
			block.setOrCreateProperty("msgid", "String", msgID);			
			// Set this block as the top level block and use output's default content type as the
			// content type.
			request.setRootBlock(block, output.getPrimaryContent(true));
		}
	}
	
	/**
	 * Returns the message ID of the changed instance; server and validation errors are rethrown
	 * wrapped in TaskException.
	 */
	public String process(
		WebObjectsFactory wObjFactory,
		int additionalTimeout,
		String queryIndex,
		String tableID,
		String columns,
		String tableName,
		String namespace,
		String msgID,
		String alias,
		String emmaTableID
	) throws TaskException
	{

		WebReportSource reportSource = wObjFactory.getReportSource();
		WebReportManipulation reportManipulator = null;
		WebReportInstance rInstance = null;
		WebReportInstance newInstance = null;
		
		String pInstanceManipulationXML = null;		
        String messageID = null;

        //get report instance
		try {
			rInstance = reportSource.getInstance(msgID);
		} 
		catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
        // get the report manipulation object
		try {
			reportManipulator = rInstance.getReportManipulator();
		} 
        catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// An empty or null table ID selects the flag pair 65536 and 131072; a non-empty one sets
		// only execution flag 524288.
		if (StringUtils.isEmpty(emmaTableID))
		{
			reportManipulator.setExecutionFlags(65536);
			reportManipulator.setResultFlags(131072);
		}
		else
		{
			reportManipulator.setExecutionFlags(524288);
		}

		// assemble the manipulation xml based on the report instance source object 
		if (rInstance != null) {
			// The builder takes its values in a different order than process (columns come last
			// but one here), so positional arguments must be kept aligned with its signature.
			pInstanceManipulationXML = AddTableTaskManipulation(rInstance,
																queryIndex,
																tableID,
																tableName,
																namespace,
																alias,
																columns,
																emmaTableID);
		}

		// make change to the intance
		newInstance = null;
		try {
			// Applies the XML with the extra timeout, then reads the new message ID and polls its
			// status before the inbox is touched.
			newInstance = reportManipulator.applyChanges(pInstanceManipulationXML, additionalTimeout);
			messageID = newInstance.getMessageID();
			newInstance.pollStatusOnly();
			
			// The IDs are compared ignoring case; only a different ID removes the previous inbox
			// message.
			if(msgID.compareToIgnoreCase(messageID) != 0)
			{
				// delete previous message so that it won't be left in the inbox
				wObjFactory.getInboxSource().removeInboxMessage(msgID);
			}
		} 
		catch (WebObjectsException e) {
			throw new TaskException(e);
		} 
		catch (WebReportValidationException e) {
			throw new TaskException(e);
		}
		
		return messageID;
	}
	
	// build manipulation xml string
	protected String AddTableTaskManipulation(
		WebReportInstance pInstance,
		String queryIndex,
		String tableID,
		String tableName,
		String namespace,
		String alias,
		String columns,
		String emmaTableID
	) throws TaskException 
	{
		// init xml builder
		XMLBuilder manipulationXMLb = new XMLBuilder();

		// Builds the nesting vss > vpr (with an empty vdx attribute) > report_manipulations >
		// report_manipulation, each addChild opening an element inside the current one.
		manipulationXMLb.addChild("vss");
		manipulationXMLb.addChild("vpr");
		manipulationXMLb.addAttribute("vdx",""); 

		manipulationXMLb.addChild("report_manipulations");
		manipulationXMLb.addChild("report_manipulation"); 

		// add the manipulation method: add table
		manipulationXMLb.addChild("report_manipulation_method");
		// The manipulation method code is written as raw text inside report_manipulation_method.
		manipulationXMLb.addRawText("95"); 
		manipulationXMLb.closeElement(); // report_manipulation_method

		// add the location index
		if(!StringUtils.isEmpty(queryIndex) || !StringUtils.isEmpty(tableID) || !StringUtils.isEmpty(emmaTableID))
		{
			// qi appears only when at least one of queryIndex, tableID or emmaTableID is
			// non-empty, with an attribute for each non-empty value in the order qindex, tbid,
			// stbid.
			manipulationXMLb.addChild(XML_INDEX);
			
			if (!StringUtils.isEmpty(queryIndex))
			{
				manipulationXMLb.addAttribute(PARAM_INDEX, queryIndex);
			}
			
			if (!StringUtils.isEmpty(emmaTableID))
			{
				manipulationXMLb.addAttribute(PARAM_EMMA_TABLEID, emmaTableID);
			}
			
			if (!StringUtils.isEmpty(tableID))
			{
				manipulationXMLb.addAttribute(PARAM_TABLEID, tableID);
			}
			
			manipulationXMLb.closeElement(); // qi
		}
		
		// add alias section
		if (!StringUtils.isEmpty(alias))
		{
			// sqlti holds only the alias and is written only for a non-empty alias.
			manipulationXMLb.addChild("sqlti");
			manipulationXMLb.addAttribute(PARAM_ALIAS, alias);
			manipulationXMLb.closeElement();
		}

		// construct parameters object
		if (!StringUtils.isEmpty(tableName))
		{
			// ti carries the table name; the namespace is written with no emptiness check, and the
			// optional column list is nested inside ti.
			manipulationXMLb.addChild("ti");
			manipulationXMLb.addAttribute(PARAM_TABLENAME, tableName);
			manipulationXMLb.addAttribute(PARAM_NAMESPACE, namespace);

			if (!StringUtils.isEmpty(columns))
			{
				JSONArray columnArray = null;
				
				try
				{
					// Malformed column JSON throws TaskException before anything is applied, even
					// though part of the XML is already built.
					columnArray = new JSONArray(columns);
				}
				catch(JSONException jexp)
				{
                    throw new TaskException(jexp);
				}

				// column list section
				manipulationXMLb.addChild("clis");
				
				int size = columnArray.length();
				for (int i = 0; i < size; ++i)
				{
					JSONObject column = null;
					try
					{
						// Each element is cast to JSONObject; an element of another type throws
						// ClassCastException rather than TaskException.
						column = (JSONObject) columnArray.get(i);
					}
					catch(JSONException exp)
					{
						throw new TaskException(exp);
					}
					
					// Missing keys give null rather than failing, and the value is then written as
					// an attribute unchanged.
					String name = GetObjectValue("cln", column);
					String precision = GetObjectValue("dtps", column);
					String scale = GetObjectValue("dtsc", column);
					String type = GetObjectValue("dttp", column);

					// Each column becomes a cli with a nested dt; for example,
					// {"cln":"ID","dtps":10,"dtsc":0} gives cln="ID" with prec="10" and scl="0",
					// and tp from dttp.
					manipulationXMLb.addChild("cli");
					manipulationXMLb.addAttribute("cln", name);
					manipulationXMLb.addChild("dt");					
					manipulationXMLb.addAttribute("prec", precision);
					manipulationXMLb.addAttribute("scl", scale);
					manipulationXMLb.addAttribute("tp", type);
					manipulationXMLb.closeElement();
					manipulationXMLb.closeElement();
				}
				
				// This closes clis, and the next closeElement closes ti, so report_manipulation is
				// again the current element.
				manipulationXMLb.closeElement();
			}

			manipulationXMLb.closeElement();
		}
		
		// add a closure for report manipulation element 
		manipulationXMLb.closeElement(); 

		// add the element: accept sql manipulation
		manipulationXMLb.addChild("accept_sql_manipulation");
		// The flag elements follow after report_manipulation is closed.
		manipulationXMLb.addRawText("1");
		manipulationXMLb.closeElement();
		
		// add the element: accept partial result
		manipulationXMLb.addChild("accept_partial_result");
		// accept_partial_result is left open; closeAll then closes it and every element above it.
		manipulationXMLb.addRawText("1");

		// add the final closure
		manipulationXMLb.closeAll();		

		return manipulationXMLb.toString();
	}
	
	/**
	 * Returns the value's toString form, or null when get throws JSONException, which is
	 * swallowed.
	 */
	protected String GetObjectValue(String key, JSONObject obj) throws TaskException{
		String val = null;
		try {
			val = obj.get(key).toString();
		} 
		catch (JSONException exp) {
			// Only ignore the execption
		}
		return val;
	}
}
