/*
 * Applies a join edit to an existing report instance named by its message ID, and returns the
 * message ID of the instance that results. processRequest checks the parameters, then loads the
 * instance and its manipulator. EditJoinTaskManipulation builds the manipulation XML from the join
 * index, the optional join type, the join expression and the query index. The change is applied,
 * the result is polled, the original inbox message is removed, and the new ID goes into a MSG_ID
 * block as the root of the primary output. The apply, poll and inbox steps share one try block, so
 * a failure in any of them stops the rest.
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

public class EditJoinTask extends AbstractAppTask {

	public static final String PARAM_QUERY_INDEX = "qindex";
	public static final String PARAM_JOIN_TYPE = "jtype";
	public static final String PARAM_JOIN_EXPRESSION = "exp";
	public static final String PARAM_JOIN_INDEX = "jindex";
	public static final String PARAM_MESSAGE_ID = "msgid";

	/**
	 * Same name as the element EditJoinTaskManipulation writes for the query index.
	 */
	public static final String XML_INDEX = "qi";

	protected TaskParameterMetadata queryIndexTaskParam;
	protected TaskParameterMetadata joinTypeTaskParam;
	protected TaskParameterMetadata joinExpressionTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata joinIndexTaskParam;

	public EditJoinTask() {
		this("This task manipulates a report instance");
	}

	protected EditJoinTask(String desc) {
		super(desc);

		// store the session object name param
		addSessionStateParam(true, null);

		// jindex, msgid and jtype are registered with true, and qindex and exp with false; the XML
		// builder skips qindex, jtype and exp whenever their value is null.
		joinIndexTaskParam = addParameterMetadata(PARAM_JOIN_INDEX,
				"Join Index", true, null);
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"Report Instance Message ID", true, null);
		queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX,
				"SQL Query Index", false, null);
		joinTypeTaskParam = addParameterMetadata(PARAM_JOIN_TYPE,
				"Join type", true, null);
		joinExpressionTaskParam = addParameterMetadata(PARAM_JOIN_EXPRESSION,
				"Join expression", false, null);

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

		String queryIndex = queryIndexTaskParam.getValue(rk);
		String joinType = joinTypeTaskParam.getValue(rk);
		String joinExpression = joinExpressionTaskParam.getValue(rk);
		// The ID of the instance to edit. It is replaced by the new instance's ID after
		// applyChanges.
		String messageID = messageIDTaskParam.getValue(rk);
		String joinIndex = joinIndexTaskParam.getValue(rk);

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

		// These flags must be set before applyChanges for the apply to use them.
		reportManip.setExecutionFlags(65536);
		reportManip.setResultFlags(131072);

		if (reportInstance != null) {
			xmlrpt = EditJoinTaskManipulation(reportInstance, queryIndex,
					joinType, joinIndex, joinExpression);
		}

		try {

			// The returned instance is the edited one; from here on, messageID and polling refer
			// to it.
			reportInstance = reportManip.applyChanges(xmlrpt);
			messageID = reportInstance.getMessageID();
			reportInstance.pollStatusOnly();
			WebInboxSource isrc = woFactory.getInboxSource();
			// Uses the msgid parameter and not messageID, which now holds the new ID, so the
			// pre-edit message is the one removed.
			isrc.removeInboxMessage(messageIDTaskParam.getValue(rk));

		} catch (WebObjectsException e) {
			throw new TaskException(e);

		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		// A null ID from the new instance leaves the output without a MSG_ID block.
		if (messageID != null) {
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			block.setOrCreateProperty("msgid", "String",
					messageID);
			context.setRootBlock(block, output.getPrimaryContent(true));
		}
	}

	/**
	 * Builds nested XML: vss, vpr with an empty vdx, report_manipulations, then
	 * report_manipulation. That element holds the method code, an optional qi carrying the query
	 * index, and a joi element with the jindex attribute, an optional jt attribute and an optional
	 * exp child. The two closes after joi end joi and report_manipulation, so the accept flags
	 * become children of report_manipulations.
	 */
	protected String EditJoinTaskManipulation(WebReportInstance instance,
			String queryIndex, String joinType, String joinIndex,
			String joinExpression) throws TaskException {
		XMLBuilder xmlBuilder = new XMLBuilder();

		xmlBuilder.addChild("vss");

		xmlBuilder.addChild("vpr");
		xmlBuilder.addAttribute("vdx", "");

		xmlBuilder.addChild("report_manipulations");

		xmlBuilder.addChild("report_manipulation");

		xmlBuilder.addChild("report_manipulation_method");
		xmlBuilder.addRawText("100");
		xmlBuilder.closeElement();

		if (queryIndex != null) {
			xmlBuilder.addChild("qi");
			xmlBuilder.addAttribute("qindex", queryIndex);
			xmlBuilder.closeElement();
		}

		xmlBuilder.addChild("joi");
		xmlBuilder.addAttribute("jindex", joinIndex);

		// Attributes go onto the element opened last, so jt has to be added before the exp child
		// is opened; otherwise it would land on exp.
		if (joinType != null) {
			xmlBuilder.addAttribute("jt", joinType);
		}

		if (joinExpression != null) {
			xmlBuilder.addChild("exp");
			xmlBuilder.addText(joinExpression);

			xmlBuilder.closeElement();
		}

		xmlBuilder.closeElement();

		xmlBuilder.closeElement();

		xmlBuilder.addChild("accept_sql_manipulation");
		xmlBuilder.addRawText("1");
		xmlBuilder.closeElement();

		xmlBuilder.addChild("accept_partial_result");
		// Left open on purpose; closeAll ends it and every ancestor back to vss.
		xmlBuilder.addRawText("1");

		xmlBuilder.closeAll();

		return xmlBuilder.toString();
	}
}
