/*
 * Maps a list of tables, given as a JSON array, into a report instance and has the server detect
 * attribute relations, by sending manipulation XML in one request. processRequest passes the
 * message ID, the tables JSON and an optional flag to process, which parses the flag and the JSON,
 * loads the instance and sets a fixed execution flag. process then writes a header, two
 * report_manipulation elements for each table through AutoMapEmmaTables, and a footer, and applies
 * the result with the request timeout. It returns a block named MSG_ID holding the new message ID,
 * or null when no ID comes back.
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
 * This task automaps the emma source table and auto detect the attribute relations.
 * </p>
 */
public class AutoMapEmmaTablesTask extends QBAbstractAppTask
{
	/**
	 * Request keys for the message ID, the JSON table list and the optional numeric flag.
	 */
	public static final String PARAM_TABLES = "tables";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_FLAGS = "flag";

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata tablesTaskParam;
	protected TaskParameterMetadata flagTaskParam;

	public AutoMapEmmaTablesTask()
	{
		this("This task automaps the emma source table and auto detect the attribute relations");
	}

	/**
	 * Both msgid and tables are required, so checkForRequiredParameters rejects a request without
	 * either; flag is optional.
	 */
	protected AutoMapEmmaTablesTask(String description)
	{
		super(description);

		addSessionStateParam(false, null);

		// This parameter is required.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		tablesTaskParam = addParameterMetadata(PARAM_TABLES, "JSON stringified Emma tables' definition", true, null);
		flagTaskParam = addParameterMetadata(PARAM_FLAGS, "Flag indicating the refresh behavior", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext request, TaskOutput output) throws TaskException
	{
		RequestKeys requestKeys = request.getRequestKeys();

		// A convenience method to check for all required parameters.
		checkForRequiredParameters(requestKeys);

		// Unlike a method that returns only an ID, process builds the output block itself and
		// returns it.
		Block block = process(request.getWebIServerSession("sessionState", null).getFactory(),
				messageIDTaskParam.getValue(requestKeys),
				tablesTaskParam.getValue(requestKeys),
				flagTaskParam.getValue(requestKeys));

		// A null block means no message ID came back, and no root block is set.
		if(block != null)
		{
			// Set this block as the top level block and use output's default content type as the
			// content type.
			request.setRootBlock(block, output.getPrimaryContent(true));
		}
	}

	/**
	 * Returns a MSG_ID block carrying the new message ID, or null. The only order of work is parse
	 * the input, load the instance, build the XML and apply it.
	 */
	public Block process(WebObjectsFactory wObjFactory,
			String msgID,
			String tables,
			String flagsStr) throws TaskException
	{
		WebReportSource reportSource = wObjFactory.getReportSource();
		WebReportManipulation reportManipulator = null;
		WebReportInstance rInstance = null;
		WebReportInstance newInstance = null;
		XMLBuilder manipulationXMLb = new XMLBuilder();
		
		String pInstanceManipulationXML = null;		
        String messageID = null;
        
        // With no flag given the value stays 0, which later omits the fg attribute; "3" parses to
        // 3. A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
        // wrapped in TaskException.
        int newFlags = 0;
        if(StringUtils.isNotEmpty(flagsStr))
        {
        	newFlags = Integer.parseInt(flagsStr);
        }
        
        JSONArray tableArray = null;
		try
		{
			// The JSON is parsed before the instance is loaded, so malformed input fails before
			// any server call.
			tableArray = new JSONArray(tables);
		}
		catch (JSONException exp)
		{
			throw new TaskException(exp);
		}
        
		// get report instance
		try
		{
			rInstance = reportSource.getInstance(msgID);
		}
		catch (WebObjectsException exp)
		{
			throw new TaskException(exp);
		}

		// get the report manipulation object
		try
		{
			reportManipulator = rInstance.getReportManipulator();
		}
		catch (WebObjectsException exp)
		{
			throw new TaskException(exp);
		}

		// Unlike the column and table tasks, this always sets the same execution flag and never
		// sets result flags.
		reportManipulator.setExecutionFlags(524288);
		
		// assemble the manipulation xml based on the report instance source object
		if (rInstance != null)
		{
			// The header leaves report_manipulations open, so each table's manipulations are
			// nested inside it.
			AddManipulationHeader(manipulationXMLb);
			
			int size = tableArray.length();
			for (int i = 0; i < size; ++i) 
			{
				JSONObject table = null;
				try
				{
					// Each array element is cast to JSONObject; an element of another type throws
					// ClassCastException rather than TaskException.
					table = (JSONObject) tableArray.get(i);
				}
				catch(JSONException exp)
				{
					throw new TaskException(exp);
				}

				// The table ID, name, namespace and database ID are read from keys tid, n, ns and
				// dbr; a missing key yields null instead of failing.
				String emmaID = GetJSonObjectValue("tid", table);
				String tableName = GetJSonObjectValue("n", table);
				String namespace = GetJSonObjectValue("ns", table);
				String dbID = GetJSonObjectValue("dbr", table);

				// An empty array adds no manipulations, so only the header and footer are sent.
				AutoMapEmmaTables(manipulationXMLb, emmaID, tableName, namespace, dbID, newFlags);
			}

			AddManipulationFooter(manipulationXMLb);
		}
		pInstanceManipulationXML = manipulationXMLb.toString();

		// make change to the intance
		newInstance = null;
		try
		{
			// Unlike the column task, this passes the timeout from getRequestTimeout to
			// applyChanges.
			newInstance = reportManipulator.applyChanges(pInstanceManipulationXML, getRequestTimeout());
			messageID = newInstance.getMessageID();
		}
		catch (WebObjectsException exp)
		{
			throw new TaskException(exp);
		}
		catch (WebReportValidationException exp)
		{
			throw new TaskException(exp);
		}

		if(messageID != null){
			// Create a block and return it as the result of this task.
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			// Set the ID of the resulting inbox message into "msgid".
			block.setOrCreateProperty("msgid", "String", messageID);
			return block;
		}
		
		return null;
	}

	// append the manipulations for one table to the manipulation xml
	protected void AutoMapEmmaTables(XMLBuilder manipulationXMLb, String emmaID, String tableName, String namespace, String dbID, int newFlags) throws TaskException
	{
		// Writes two manipulations for one table. The first (method 118) carries an idc element
		// with tbid and a dtable child naming the table and its database; the second (method 124)
		// carries ts > stb with did set to the same table ID, which links both to one table.
		manipulationXMLb.addChild("report_manipulation");
		manipulationXMLb.addValueTag("report_manipulation_method", 118);
		manipulationXMLb.addChild("idc");
		manipulationXMLb.addAttribute("tbid", emmaID);
		// Only a positive flag writes fg, so the default 0 or a negative value leaves it out.
		if(newFlags > 0)
		{
			manipulationXMLb.addAttribute("fg", newFlags);
		}
		
		manipulationXMLb.addChild("dtable");
		manipulationXMLb.addAttribute("n", tableName);
		manipulationXMLb.addAttribute("dbiid", dbID);
		// A null or empty namespace omits ns, while n and dbiid are written whatever their value.
		if(!StringUtils.isEmpty(namespace))
		{
			manipulationXMLb.addAttribute("ns", namespace);
		}
		manipulationXMLb.closeElement();
		
		manipulationXMLb.closeElement(); // idc
		manipulationXMLb.closeElement(); // /report_manipulation

		manipulationXMLb.addChild("report_manipulation");
		manipulationXMLb.addValueTag("report_manipulation_method", 124);
		manipulationXMLb.addChild("ts");
		manipulationXMLb.addChild("stb");
			
		// add subtable node
		manipulationXMLb.addAttribute("did", emmaID);
		manipulationXMLb.closeElement(); // stb
		manipulationXMLb.closeElement(); // /ts
		manipulationXMLb.closeElement(); // /report_manipulation
	}

	/**
	 * Returns the value's toString form, so a number 5 becomes "5". When get throws JSONException
	 * the exception is swallowed and null is returned, so callers must accept null for absent
	 * keys.
	 */
	protected String GetJSonObjectValue(String key, JSONObject obj) throws TaskException
	{
		String val = null;
		try
		{
			val = obj.get(key).toString();
		}
		catch (JSONException exp)
		{
			// Only ignore the execption
		}
		return val;
	}
	
	/**
	 * Opens vss, vpr (with an empty vdx attribute) and report_manipulations and leaves all three
	 * open for the caller to fill.
	 */
	protected void AddManipulationHeader(XMLBuilder manipulationXMLb) throws TaskException
	{
		manipulationXMLb.addChild("vss");
		manipulationXMLb.addChild("vpr");
		manipulationXMLb.addAttribute("vdx","");

		manipulationXMLb.addChild("report_manipulations");
	}
	
	/**
	 * The two flag elements are written with raw text "1", and closeAll then closes every element
	 * still open, including those the header opened.
	 */
	protected void AddManipulationFooter(XMLBuilder manipulationXMLb) throws TaskException
	{
		// add the element: accept sql manipulation
		manipulationXMLb.addChild("accept_sql_manipulation");
		manipulationXMLb.addRawText("1");
		manipulationXMLb.closeElement();

		// add the element: accept partial result
		manipulationXMLb.addChild("accept_partial_result");
		manipulationXMLb.addRawText("1");
		manipulationXMLb.closeElement();

		// add the final closure
		manipulationXMLb.closeAll();
	}
}
