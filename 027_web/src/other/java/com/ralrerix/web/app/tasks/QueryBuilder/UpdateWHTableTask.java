/*
 * Rewrites the warehouse table and column definitions of a report instance from the JSON array in
 * the tables parameter. processRequest parses the array, loads the instance named by msgid, and
 * builds one XML manipulation. The header opens the wrapper and a tis list, each table adds a ti
 * with a nested clis, each column adds a closed cli, and the footer closes the list and appends
 * the accept flags. The helpers leave elements open for one another, so their call order and the
 * closes between them must be kept. The applied result replaces the old instance, and its message
 * ID is returned in a MSG_ID block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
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

public class UpdateWHTableTask extends AbstractAppTask {
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_ARRAY = "tables";
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata tableArrayTaskParam;

	public UpdateWHTableTask() {
		this("This task manipulates a report instance");
	}

	protected UpdateWHTableTask(String objectToSet) {
		super(objectToSet);

		// Add the parameters
		addSessionStateParam(true, null);

		// Add the parameters
		this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"Report Instance message ID", true, null);
		this.tableArrayTaskParam = addParameterMetadata(PARAM_ARRAY, "Array of table definitions", true, null);
	}

	public void processRequest(TaskRequestContext tContext, TaskOutput tOutput)
			throws TaskException {
		RequestKeys keys = tContext.getRequestKeys();
		checkForRequiredParameters(keys);

		WebIServerSession mySession = tContext.getWebIServerSession(
				"sessionState", null);
		WebObjectsFactory woFactory = mySession.getFactory();
		WebReportSource wrs = woFactory.getReportSource();
		WebReportInstance reportToManipulate = null;
		WebReportManipulation manipulations = null;

		String sourceMessageID = this.messageIDTaskParam.getValue(keys);
		String messageID = null;
		JSONArray jArray = null;
		String arr = tableArrayTaskParam.getValue(keys);

		// The whole tables value must parse as a JSON array; a parse error ends the task before
		// the report instance is fetched.
		try {
			jArray = new JSONArray(arr);
		} catch (JSONException e2) {
			throw new TaskException(e2);
		}

		String rptReq = null;
		try {
			reportToManipulate = wrs.getInstance(sourceMessageID);
		} catch (WebObjectsException e1) {
			throw new TaskException(e1);
		}

		try {
			manipulations = reportToManipulate.getReportManipulator();
		} catch (WebObjectsException e1) {
			throw new TaskException(e1);
		}

		// Literal products set before applyChanges: 32784*4096 is 134283264 and 32*4096 is 131072.
		manipulations.setExecutionFlags(32784*4096);
		manipulations.setResultFlags(32*4096);

		XMLBuilder xmlDoc = new XMLBuilder();

		if (reportToManipulate != null)
		{
			AddManipulationHeader(xmlDoc);

			JSONObject jo = null;
			String namespace = null;
			String tableName = null;
			String phyTableID = null;
			String state = null;
			String columnName = null;
			String columnMetaID = null;
			String precision = null;
			String scale = null;
			String type = null;
			int tlen = jArray.length();
			for (int i = 0; i < tlen; i++) {
				jo = null;
				try {
					jo = (JSONObject) jArray.get(i);
				} catch (JSONException e) {
					throw new TaskException(e);
				}

				namespace = GetObjectValue("ns", jo);
				tableName = GetObjectValue("tbn", jo);
				phyTableID = GetObjectValue("tbid", jo);
				// state is reused below for each column's sta. The table's value has already been
				// written into the ti attribute by the time it is overwritten.
				state = GetObjectValue("sta", jo);

				AddTableInfoManipulation(xmlDoc, namespace, tableName, phyTableID, state);

				JSONObject jco = null;
				// The column list is a nested JSON array: it is read back in its string form and
				// parsed again, and a parse error ends the task.
				String colArr = GetObjectValue("clis", jo);
				JSONArray jColArray = null;

				try {
					jColArray = new JSONArray(colArr);
				} catch (JSONException e) {
					throw new TaskException(e);
				}

				int clen = jColArray.length();
				for (int k = 0; k < clen; k++) {
					jco = null;
					try {
						jco = (JSONObject) jColArray.get(k);
					} catch (JSONException e) {
						throw new TaskException(e);
					}

					// The column fields map one-to-one onto the cli attributes (cln, sta, cmid)
					// and the dt child (prec, scl, tp). A missing key gives null.
					columnName = GetObjectValue("cln", jco);
					state = GetObjectValue("sta", jco);
					columnMetaID = GetObjectValue("cmid", jco);
					precision = GetObjectValue("prec", jco);
					scale = GetObjectValue("scl", jco);
					type = GetObjectValue("tp", jco);

					AddColumnInfoManipulation(xmlDoc, columnName, state, columnMetaID, precision, scale, type);
				}
				// close "clis" and "ti"
				xmlDoc.closeElement();
				// Together with the close above, this ends the clis and ti elements that
				// AddTableInfoManipulation left open. Dropping either one would nest the next
				// table inside this one.
				xmlDoc.closeElement();

            }
			AddManipulationFooter(xmlDoc);
		}
		rptReq = xmlDoc.toString();

		// pollStatusOnly runs before the old inbox message is removed, so a failure there keeps
		// the source instance and surfaces as a TaskException.
		try
		{
			// Applying the result changes back to the report
			WebReportInstance resultInstance = manipulations
					.applyChanges(rptReq);

			// Get the message ID to be returned back
			messageID = resultInstance.getMessageID();

			// Ensure that no error is generated.
			resultInstance.pollStatusOnly();

			// Remove the old report instance
			woFactory.getInboxSource().removeInboxMessage(sourceMessageID);
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		} catch (WebReportValidationException wve) {
			throw new TaskException(wve);
		}

		// check the result of the manipulation
		if (messageID != null) {
			// Return the new message id so that other tasks can use it.
			Block messageIDRootBlock = BlockFactory.getInstance().newBlock();

			messageIDRootBlock.setName("MSG_ID");
			messageIDRootBlock.setOrCreateProperty("msgid", "String", messageID);
			tContext.setRootBlock(messageIDRootBlock, tOutput.getPrimaryContent(true));
		}
	}

	/**
	 * Returns the value's string form, so a number such as 12 comes back as "12". When get throws
	 * a JSONException it is swallowed and null is returned.
	 */
	protected String GetObjectValue(String key, JSONObject obj)
			throws TaskException {
		String val = null;
		try {
			val = obj.get(key).toString();
		} catch (JSONException localJSONException) {
		}
		return val;
	}

	/**
	 * Leaves clis as the current element, so the columns added next nest inside it. The caller
	 * must close both clis and ti after the last column.
	 */
	protected void AddTableInfoManipulation(XMLBuilder baseDoc, String namespace, String tableName, String phyTableID, String state) throws TaskException {
		baseDoc.addChild("ti");
		baseDoc.addAttribute("ns", namespace);
		baseDoc.addAttribute("tbn", tableName);
		baseDoc.addAttribute("tbid", phyTableID);
		baseDoc.addAttribute("sta", state);
		baseDoc.addChild("clis");
	}

	/**
	 * Writes one cli with a nested dt and closes both, so the builder is back inside clis for the
	 * next column.
	 */
	protected void AddColumnInfoManipulation(XMLBuilder baseDoc, String colName, String state, String colMetaID, String prec, String scale, String type) throws TaskException {

		baseDoc.addChild("cli");
		baseDoc.addAttribute("cln", colName);
		baseDoc.addAttribute("sta", state);
		baseDoc.addAttribute("cmid", colMetaID);
		baseDoc.addChild("dt");
		baseDoc.addAttribute("prec", prec);
		baseDoc.addAttribute("scl", scale);
		baseDoc.addAttribute("tp", type);
		baseDoc.closeElement();
		baseDoc.closeElement();
	}

	/**
	 * Opens vss, vpr with an empty vdx, report_manipulations and report_manipulation. It writes
	 * method 114 as a closed child and leaves tis open for the table entries.
	 */
	protected void AddManipulationHeader(XMLBuilder xmlDoc) throws TaskException {
		xmlDoc.addChild("vss");

		xmlDoc.addChild("vpr");
		xmlDoc.addAttribute("vdx", "");

		xmlDoc.addChild("report_manipulations");

		xmlDoc.addChild("report_manipulation");

		xmlDoc.addChild("report_manipulation_method");
		xmlDoc.addRawText(String.valueOf(114));
		xmlDoc.closeElement();

		xmlDoc.addChild("tis");
	}

	/**
	 * The first two closes end tis and report_manipulation, so the accept flags become siblings
	 * inside report_manipulations. closeAll then ends every element still open.
	 */
	protected void AddManipulationFooter(XMLBuilder xmlDoc) throws TaskException {
		xmlDoc.closeElement();
		xmlDoc.closeElement();

		xmlDoc.addChild("accept_sql_manipulation");
		xmlDoc.addRawText("1");
		xmlDoc.closeElement();

		xmlDoc.addChild("accept_partial_result");
		xmlDoc.addRawText("1");
		xmlDoc.closeElement();
		xmlDoc.closeAll();
	}
}
