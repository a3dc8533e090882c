/*
 * Turns a JSON list of MDX cube definitions into an XML report manipulation and applies it to an
 * existing report instance, returning the new message ID to the client. processRequest reads the
 * four request parameters, looks up the instance by message ID through the session's report
 * source, sets its execution flags and hands the XML built by AddCubesManipulation to applyChanges
 * with the request timeout. The XML carries one cui element per cube, nested inside xcb, which is
 * tagged with the DBRole ID and sits under an idc element tagged with the table ID. Report errors
 * and malformed cube JSON are rethrown as TaskException.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This Task adds mdx cubes to an existing EMMA table
 *
 */
public class AddMDXCubesTask extends QBAbstractAppTask {

	public static final String PARAM_CUBES = "cubes";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_TABLE_ID = "tbid";
	public static final String PARAM_DBROLE_ID = "dbrid";

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata cubesTaskParam;
	protected TaskParameterMetadata tableIDTaskParam;
	protected TaskParameterMetadata dbroleIDTaskParam;

	public AddMDXCubesTask() {
		this("This task adds one or more MDX cubes into the EMMA table");
	}

	protected AddMDXCubesTask(String strTaskName) {
		super(strTaskName);

		this.addSessionStateParam(false, null);
		this.messageIDTaskParam = this.addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		this.cubesTaskParam = this.addParameterMetadata(PARAM_CUBES, "JSON stringified MDX cubes' definition", true, null);
		this.tableIDTaskParam = this.addParameterMetadata(PARAM_TABLE_ID, "EMMA Table ID", true, null);
		this.dbroleIDTaskParam = this.addParameterMetadata(PARAM_DBROLE_ID, "DBRole ID", true, null);
	}

	/**
	 * Processes client's request. 
	 * 
	 * @param ctx RequestContext for this Task which contains all the 
	 *            passed in URL paramaters and WebIServerSession
	 * @param out TaskOutput for this Task, which contains the appropriate 
	 *            HTTP response body bean
	 */
	public void processRequest(TaskRequestContext ctx, TaskOutput out) throws TaskException {

		final RequestKeys keys = ctx.getRequestKeys();

		checkForRequiredParameters(keys);

		WebReportSource repSrc = ctx.getWebIServerSession("sessionState", null).getFactory().getReportSource();

		WebReportInstance repInstance = null;

		WebReportManipulation repMan = null;

		String messageID = messageIDTaskParam.getValue(keys);
		String cubes = cubesTaskParam.getValue(keys);
		String tableid  = tableIDTaskParam.getValue(keys);
		String dbroleid = dbroleIDTaskParam.getValue(keys);

		try {

			repInstance = repSrc.getInstance(messageID);
			repMan = repInstance.getReportManipulator();
			repMan.setExecutionFlags(524288);
			// applyChanges returns a result whose message ID overwrites the incoming one, so the
			// client receives the ID of the manipulated instance rather than the one it sent.
			messageID = repMan.applyChanges(AddCubesManipulation(cubes,tableid,dbroleid),getRequestTimeout()).getMessageID();

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		// A response block is written only when a message ID came back; if it is null, nothing is
		// appended to the primary content.
		if (messageID != null) {
			Block rootBlock = BlockFactory.getInstance().newBlock();
			rootBlock.setName("MSG_ID");
			rootBlock.setOrCreateProperty("msgid", "String", messageID);
			ctx.setRootBlock(rootBlock, out.getPrimaryContent(true));
		}
	}

	//Constructs the xml manipulation that adds the given cubes to the table.
	protected String AddCubesManipulation(String cubes,String tableid,String dbroleid) throws TaskException {
		// Each addChild opens an element nested inside the currently open one, and each
		// closeElement closes the most recently opened one, so the call order alone decides the
		// tree: vss, vpr, report_manipulations, report_manipulation, idc, xcb.
		XMLBuilder mdxXMLDefinition = new XMLBuilder();
		mdxXMLDefinition.addChild("vss");
		mdxXMLDefinition.addChild("vpr");
		mdxXMLDefinition.addAttribute("vdx", "");
		mdxXMLDefinition.addChild("report_manipulations");
		mdxXMLDefinition.addChild("report_manipulation");
		mdxXMLDefinition.addValueTag("report_manipulation_method", 118);
		mdxXMLDefinition.addChild("idc");
		mdxXMLDefinition.addAttribute("tbid", tableid);
		mdxXMLDefinition.addChild("xcb");
		mdxXMLDefinition.addAttribute("dbiid", dbroleid);

		try {
			// The cubes parameter must be a JSON array of objects, each with string keys ctn, tn,
			// n, tp and des. A missing key raises JSONException, which is wrapped as
			// TaskException. An empty array yields an xcb element with no cui children.
			JSONArray jcubes = new JSONArray(cubes);
			int len = jcubes.length();
			for(int i=0; i < len;i++) {
				JSONObject jcube = (JSONObject)jcubes.get(i); 
				mdxXMLDefinition.addChild("cui");
				mdxXMLDefinition.addAttribute("ctn", jcube.getString("ctn"));
				mdxXMLDefinition.addAttribute("tn", jcube.getString("tn"));
				mdxXMLDefinition.addAttribute("n", jcube.getString("n"));
				mdxXMLDefinition.addAttribute("tp", jcube.getString("tp"));
				mdxXMLDefinition.addAttribute("des", jcube.getString("des"));
				// Closing each cui here keeps the next cube a sibling inside xcb instead of
				// nesting it in the previous one.
				mdxXMLDefinition.closeElement();	
			}
		}  catch(JSONException je) {
			throw new TaskException(je);
		}  
		mdxXMLDefinition.closeElement(); //xcb
		mdxXMLDefinition.closeElement(); //idc
		mdxXMLDefinition.closeElement(); //report_manipulation
		// After report_manipulation is closed, these two flags become its siblings inside
		// report_manipulations; closeAll then closes accept_partial_result and every ancestor
		// still open.
		mdxXMLDefinition.addChild("accept_sql_manipulation");
		mdxXMLDefinition.addRawText("1");
		mdxXMLDefinition.closeElement();
		mdxXMLDefinition.addChild("accept_partial_result");
		mdxXMLDefinition.addRawText("1");
		mdxXMLDefinition.closeAll();
		return mdxXMLDefinition.toString();
	}

	/**
	 * Returns the field's value as a string, or null when get throws JSONException, for example
	 * when the field is absent.
	 */
	protected String GetJSonObjectValue(String fieldName, JSONObject jobject) throws TaskException {
		String value = null;
		try {
			value = jobject.get(fieldName).toString();
		}catch(JSONException je) {
		}  
		return value;
	}

}
