/*
 * Applies a single join manipulation to a report instance identified by its message ID.
 * processRequest reads the required message ID and the optional position index, table index, join
 * flags and table ID, then passes them with the session's object factory to process. process looks
 * up the instance, gets its manipulator, chooses flags by whether a table ID was given, builds the
 * XML in GenerateJoinsTaskManipulation, applies it, and polls the instance. Unlike EditTableTask,
 * it writes no task output and process always returns null.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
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

public class GenerateJoinsTask extends AbstractAppTask {

	/**
	 * Request parameter names. Only msgid is required, and the others may be absent.
	 */
	public static final String PARAM_INDEX = "qindex";
	public static final String PARAM_TABLE_INDEX = "tindex";
	public static final String PARAM_JOIN_FLAGS = "jflag";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";

	/**
	 * Holds the same element name that GenerateJoinsTaskManipulation writes as a literal.
	 */
	public static final String XML_INDEX = "qi";

	protected TaskParameterMetadata indexIDTaskParam;
	protected TaskParameterMetadata defTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata joinFlagsTaskParam;
	protected TaskParameterMetadata tableIndexTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;

	public GenerateJoinsTask() {
		this("This task manipulates a report instance");
	}

	protected GenerateJoinsTask(String desc) {
		super(desc);
		// Add project param so we can fetch objects from a specific
		// project.
		addSessionStateParam(false, null);

		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
		joinFlagsTaskParam = addParameterMetadata(PARAM_JOIN_FLAGS, "Join flags ", false, null);
		tableIndexTaskParam = addParameterMetadata(PARAM_TABLE_INDEX, "Table index", false, null);
		indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Position index", false, null);
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}

	public void processRequest(TaskRequestContext ctx, TaskOutput to) throws TaskException {
		RequestKeys reqKeys = ctx.getRequestKeys();
		checkForRequiredParameters(reqKeys);

		// Get the parameter values.
		String indexID = indexIDTaskParam.getValue(reqKeys);
		String messageID = messageIDTaskParam.getValue(reqKeys);
		String joinFlags = joinFlagsTaskParam.getValue(reqKeys);
		String tableIndex = tableIndexTaskParam.getValue(reqKeys);
		String emmaTableID = emmaTableIDTaskParam.getValue(reqKeys);

		WebIServerSession iserverSession = ctx.getWebIServerSession("sessionState", null);
		WebObjectsFactory woFactory = iserverSession.getFactory();

		// The returned value is ignored, and nothing is written to the task output.
		process(woFactory, indexID, messageID, tableIndex, joinFlags, emmaTableID);
	}

	public String process(WebObjectsFactory woFactory, String indexID, String messageID, String tableIndex, String joinFlags, String emmaTableID) throws TaskException {
		WebReportSource repSource = woFactory.getReportSource();
		WebReportInstance ri = null;
		WebReportManipulation rm = null;
		String manipulation = null;

		// Get the report instance from message ID
		try {
			ri = repSource.getInstance(messageID);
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
		if (ri != null) {
			// The XML is a single bare report_manipulation element, with none of the header or
			// footer wrapper that EditTableTask builds.
			manipulation = GenerateJoinsTaskManipulation(ri, indexID, tableIndex, joinFlags, emmaTableID);
		}

		try {
			// The instance returned by applyChanges is not kept. Polling is done on the instance
			// looked up earlier, and no inbox message is removed.
			rm.applyChanges(manipulation);
			ri.pollStatusOnly();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		return null;

	}

	/**
	 * The qi element follows the same rule as in EditTableTask: it is written only when the
	 * position index or the table ID is non-empty. The joi element is always written, with tindex
	 * and ajf passed as they are even when those optional parameters were absent.
	 */
	protected String GenerateJoinsTaskManipulation(WebReportInstance ri, String indexID, String tableIndex, String joinFlags, String emmaTableID) throws TaskException {
		XMLBuilder xb = new XMLBuilder();

		// Build the join manipulation
		xb.addChild("report_manipulation");
		xb.addChild("report_manipulation_method");
		xb.addRawText("101");
		xb.closeElement();
		if ((!StringUtils.isEmpty(indexID)) || (!StringUtils.isEmpty(emmaTableID))) {
			xb.addChild("qi");
			if (!StringUtils.isEmpty(indexID))
				xb.addAttribute("qindex", indexID);
			if (!StringUtils.isEmpty(emmaTableID))
				xb.addAttribute("tbid", emmaTableID);
			xb.closeElement();
		}
		xb.addChild("joi");
		xb.addAttribute("tindex", tableIndex);
		xb.addAttribute("ajf", joinFlags);
		xb.closeElement();
		// Closes report_manipulation, the only element still open at this point.
		xb.closeAll();

		return xb.toString();
	}

}
