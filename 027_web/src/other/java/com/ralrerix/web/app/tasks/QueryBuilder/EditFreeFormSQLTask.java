/*
 * Sends one expression to an existing report instance named by its message ID, and returns the
 * message ID of the instance that results. processRequest requires both msgid and exp and loads
 * the instance and its manipulator. It has EditFreeFormSQLTaskManipulation wrap the expression in
 * manipulation XML, then applies it. The result is polled, the original inbox message is removed,
 * and the new ID goes into a MSG_ID block set as the root of the primary output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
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

public class EditFreeFormSQLTask extends AbstractAppTask {

	public static final String PARAM_EXPRESSION_DEF = "exp";

	public static final String PARAM_MESSAGE_ID = "msgid";

	protected TaskParameterMetadata expressionDefTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;

	public EditFreeFormSQLTask() {
		this("This task manipulates a report instance");
	}

	protected EditFreeFormSQLTask(String desc) {
		super(desc);

		// store the session object name param
		addSessionStateParam(true, null);

		// Both parameters are registered with true, so checkForRequiredParameters stops a request
		// that lacks either one.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"Report Instance message ID", true, null);
		expressionDefTaskParam = addParameterMetadata(PARAM_EXPRESSION_DEF,
				"Expression definition", true, null);

	}

	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys rk = context.getRequestKeys();

		checkForRequiredParameters(rk);

		WebIServerSession session = context.getWebIServerSession(
				"sessionState", null);
		WebObjectsFactory woFactory = session.getFactory();
		WebReportSource reportSource = woFactory.getReportSource();

		WebReportInstance reportInstance = null;
		WebReportManipulation reportManip = null;

		String expressionDef = expressionDefTaskParam.getValue(rk);
		// The pre-edit ID; it is overwritten with the new instance's ID after applyChanges.
		String messageID = messageIDTaskParam.getValue(rk);

		String xmlrpt = null;

		try {
			reportInstance = reportSource.getInstance(messageID);

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		try {
			reportManip = reportInstance.getReportManipulator();

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		// Set on the manipulator before applyChanges so the apply runs with these flags.
		reportManip.setExecutionFlags(65536);
		reportManip.setResultFlags(131072);

		if (reportInstance != null) {
			xmlrpt = EditFreeFormSQLTaskManipulation(reportInstance,
					expressionDef);
		}

		try {

			// A WebObjectsException or a validation failure in the apply, poll or inbox steps
			// becomes a TaskException, and no MSG_ID block is written.
			reportInstance = reportManip.applyChanges(xmlrpt);
			messageID = reportInstance.getMessageID();
			reportInstance.pollStatusOnly();
			WebInboxSource isrc = woFactory.getInboxSource();
			// Reads msgid from the request again because messageID now names the new instance;
			// this removes the old instance's inbox message.
			isrc.removeInboxMessage(messageIDTaskParam.getValue(rk));

		} catch (WebObjectsException e) {
			throw new TaskException(e);

		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		if (messageID != null) {
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			block.setOrCreateProperty("msgid", "String",
					messageID);
			context.setRootBlock(block, output.getPrimaryContent(true));
		}
	}

	/**
	 * Nests vss, vpr with an empty vdx, report_manipulations and report_manipulation. The last
	 * holds the method code and an exp element whose text is the expression. Unlike the other edit
	 * tasks, there is no qi element and no wrapping element around exp.
	 */
	protected String EditFreeFormSQLTaskManipulation(
			WebReportInstance instance, String expressionDef)
			throws TaskException {
		XMLBuilder xmlBuilder = new XMLBuilder();

		xmlBuilder.addChild("vss");

		xmlBuilder.addChild("vpr");
		xmlBuilder.addAttribute("vdx", "");

		xmlBuilder.addChild("report_manipulations");

		xmlBuilder.addChild("report_manipulation");

		xmlBuilder.addChild("report_manipulation_method");
		// The method code is fixed; only the exp text depends on the request.
		xmlBuilder.addRawText("109");
		xmlBuilder.closeElement();

		xmlBuilder.addChild("exp");
		xmlBuilder.addText(expressionDef);
		xmlBuilder.closeElement();

		// This close and the next end report_manipulation and then report_manipulations' child
		// scope, so the accept flags sit under report_manipulations.
		xmlBuilder.closeElement();

		xmlBuilder.closeElement();

		xmlBuilder.addChild("accept_sql_manipulation");
		xmlBuilder.addRawText("1");
		xmlBuilder.closeElement();

		xmlBuilder.addChild("accept_partial_result");
		// closeAll ends this open element and then report_manipulations, vpr and vss.
		xmlBuilder.addRawText("1");

		xmlBuilder.closeAll();

		return xmlBuilder.toString();
	}
}
