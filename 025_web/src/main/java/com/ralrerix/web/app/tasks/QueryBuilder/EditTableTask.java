/*
 * Reworks table definitions in a report instance. The task reads a message ID and a JSON array of
 * table entries, turns each entry into one XML manipulation, applies the whole batch to the
 * instance, and answers with the message ID of the resulting instance. processRequest only gathers
 * the parameters and the session's object factory and hands them to process, which does the work
 * and can also be called directly. Inside process the order is fixed: parse the JSON, look up the
 * instance, get its manipulator, set flags, write the header, one manipulation per entry, the
 * footer, and only then apply.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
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

public class EditTableTask extends AbstractAppTask {

	/**
	 * Request parameter names. msgid and tables are required. tbid is optional, but when present
	 * it switches the execution flags and is added to every manipulation.
	 */
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_ARRAY = "tables";
	public static final String PARAM_EMMA_TABLEID = "tbid";

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata tableArrayTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;

	public EditTableTask() {
		this("This task manipulates a report instance");

	}

	/**
	 * Subclasses can supply their own description and still get the same three parameters plus the
	 * session-state parameter.
	 */
	protected EditTableTask(String desc) {
		super(desc);
		// Add project param so we can fetch objects from a specific
		// project.
		addSessionStateParam(false, null);

		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
		tableArrayTaskParam = addParameterMetadata(PARAM_ARRAY, "Array of table definitions", true, null);
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput to) throws TaskException {
		RequestKeys reqKeys = ctx.getRequestKeys();
		checkForRequiredParameters(reqKeys);

		// Get the parameter values.

		String instanceMessageID = messageIDTaskParam.getValue(reqKeys);
		String emmaTableID = emmaTableIDTaskParam.getValue(reqKeys);
		String tables = tableArrayTaskParam.getValue(reqKeys);

		// Every task in this package looks the session up under this same "sessionState" key.
		WebIServerSession iserverSession = ctx.getWebIServerSession("sessionState", null);
		WebObjectsFactory woFactory = iserverSession.getFactory();

		String newMessageID;

		newMessageID = process(woFactory, instanceMessageID, emmaTableID, tables);

		// When process returns null, no root block is set and the primary content is left
		// untouched.
		if (newMessageID != null) {
			// Create xml response to be sent back to the client.
			Block rootBlock = BlockFactory.getInstance().newBlock();
			// The reply is a block named MSG_ID with a single String property msgid. For example,
			// a request for instance "A" that produces instance "B" returns msgid "B".
			rootBlock.setName("MSG_ID");
			rootBlock.setOrCreateProperty("msgid", "String", newMessageID);
			// Set the content as the root block.
			ctx.setRootBlock(rootBlock, to.getPrimaryContent(true));
		}
	}

	/**
	 * Returns the message ID of the instance produced by applying the changes. JSON, lookup,
	 * object and validation errors are all rethrown wrapped in TaskException.
	 */
	public String process(WebObjectsFactory woFactory, String instanceMessageID, String emmaTableID, String tables) throws TaskException {
		String newMessageID = null; // The message ID returned from report manipulation
		WebReportSource repSource = woFactory.getReportSource();
		WebReportInstance ri = null;
		WebReportManipulation rm = null;
		XMLBuilder xb = null;
		JSONArray json = null;

		// Convert the table string from array to Object
		try {
			// The whole tables value must parse as a JSON array. Malformed text fails here, before
			// the instance is looked up.
			json = new JSONArray(tables);
		} catch (JSONException e1) {
			throw new TaskException(e1);
		}

		// Get the report instance from message ID
		try {
			ri = repSource.getInstance(instanceMessageID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// Apply manipulations to report instance
		try {
			rm = ri.getReportManipulator();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		// Set the flags
		if (!StringUtils.isEmpty(emmaTableID)) {
			rm.setExecutionFlags(524288);
		} else {
			rm.setExecutionFlags(65536);
			rm.setResultFlags(131072);
		}

		// Build the xml string with all the manipulations
		xb = new XMLBuilder();
		if (ri != null) {
			// The header leaves four elements open. Each entry's manipulation is nested inside
			// them, and the footer closes them all.
			AddManipulationHeader(xb);

			// Loop through Json Object and add the manipulation
			String index;
			String alias = null;
			String tableIndex;
			String t;
			String l;
			String w;
			String h;
			JSONObject t_json;
			// Every element must be a JSON object. Any other value makes the cast throw
			// ClassCastException, which is not wrapped in TaskException.
			for (int i = 0, length = json.length(); i < length; i++) {
				t_json = null;
				try {
					t_json = (JSONObject) json.get(i);
				} catch (JSONException e) {
					throw new TaskException(e);
				}
				// Each field goes through GetObjectValue, so a missing key yields null. A null
				// alias leaves out the alias attribute, and a null w leaves out the whole fmt
				// element.
				index = GetObjectValue("qindex", t_json);
				alias = GetObjectValue("alias", t_json);
				tableIndex = GetObjectValue("tindex", t_json);
				t = GetObjectValue("t", t_json);
				l = GetObjectValue("l", t_json);
				w = GetObjectValue("w", t_json);
				h = GetObjectValue("h", t_json);

				EditTableManipulation(xb, index, alias, tableIndex, t, l, w, h, emmaTableID);
			}

			// Finish XML String
			AddManipulationFooter(xb);
		}

		// Update the report instance with new definition
		String sxml = xb.toString();
		// Cleared so that, from here on, ri only ever refers to the instance returned by
		// applyChanges.
		ri = null;

		try {
			ri = rm.applyChanges(sxml);
			// Get Message ID
			newMessageID = ri.getMessageID();

			// Run the report
			ri.pollStatusOnly();

			// Delete the old instance
			if (instanceMessageID.compareToIgnoreCase(newMessageID) != 0) {
				woFactory.getInboxSource().removeInboxMessage(instanceMessageID);
			}
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e1) {
			throw new TaskException(e1);
		}

		return newMessageID;
	}

	/**
	 * Get value for the specified key of the json object
	 */
	protected String GetObjectValue(String key, JSONObject t_json) throws TaskException {
		String rtn = null;
		try {
			rtn = t_json.get(key).toString();
		} catch (JSONException e) {
			// Do not throw too many execption
		}
		return rtn;
	}

	/**
	 * Appends one report_manipulation element. The qi element is written only when the index or
	 * the table ID is non-empty. The sqlti element is always written with tindex, even when it is
	 * null. Inside it, fmt is written only when w is non-null, and then t, l and h are passed as
	 * they are.
	 */
	protected void EditTableManipulation(XMLBuilder xb, String index, String alias, String tableIndex, String t, String l, String w, String h, String emmaTableID)
			throws TaskException {
		xb.addChild("report_manipulation");
		xb.addChild("report_manipulation_method");
		xb.addRawText("96");
		xb.closeElement();
		if ((!StringUtils.isEmpty(index)) || (!StringUtils.isEmpty(emmaTableID))) {
			xb.addChild("qi");
			if (!StringUtils.isEmpty(index))
				xb.addAttribute("qindex", index);
			if (!StringUtils.isEmpty(emmaTableID))
				xb.addAttribute("tbid", emmaTableID);
			xb.closeElement();
		}
		xb.addChild("sqlti");
		xb.addAttribute("tindex", tableIndex);
		if (alias != null)
			xb.addAttribute("alias", alias);

		// Skip the format tag if no width is given
		if (!(w == null)) {
			xb.addChild("fmt");
			xb.addAttribute("t", t);
			xb.addAttribute("l", l);
			xb.addAttribute("w", w);
			xb.addAttribute("h", h);
			xb.closeElement();
		}

		// The first close ends sqlti and the second ends report_manipulation. Both are needed so
		// the next entry starts as a sibling and is not nested.
		xb.closeElement();

		xb.closeElement();
	}

	/**
	 * Opens vss, vpr and report_manipulations and leaves them open. The caller must finish them
	 * with AddManipulationFooter, whose closeAll closes them.
	 */
	protected void AddManipulationHeader(XMLBuilder xb) throws TaskException {
		xb.addChild("vss");
		xb.addChild("vpr");
		xb.addAttribute("vdx", "");
		xb.addChild("report_manipulations");
	}

	/**
	 * Both flag elements are written inside the still-open report_manipulations, after every
	 * entry. closeAll then closes everything the header opened.
	 */
	protected void AddManipulationFooter(XMLBuilder xb) throws TaskException {
		xb.addChild("accept_sql_manipulation");
		xb.addRawText("1");
		xb.closeElement();

		xb.addChild("accept_partial_result");
		xb.addRawText("1");
		xb.closeElement();

		xb.closeAll();
	}

}
