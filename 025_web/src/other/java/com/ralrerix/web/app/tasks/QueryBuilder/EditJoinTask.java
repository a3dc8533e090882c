/*
 * Edits one join of a report instance and returns the ID of the resulting instance. processRequest
 * passes the join index, join type, optional join expression, query index and table ID, together
 * with the session's factory, to process. process loads the instance, sets flags on its
 * manipulator that depend on whether a table ID is present, and applies the XML built by
 * EditJoinTaskManipulation. The new message ID goes back in a MSG_ID block, and the old inbox
 * message is removed when the ID differs.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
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

public class EditJoinTask extends AbstractAppTask{
	/**
	 * The request keys "qindex" and "tbid" also serve as attribute names on the qi element, and
	 * XML_INDEX names that element.
	 */
	public static final String PARAM_JOIN_INDEX = "jindex";
	public static final String PARAM_JOIN_TYPE = "jtype";
	public static final String PARAM_JOIN_EXPRESSION = "exp";
	public static final String PARAM_QUERY_INDEX = "qindex";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";
	public static final String XML_INDEX = "qi";
	
	protected TaskParameterMetadata queryIndexTaskParam;
	protected TaskParameterMetadata joinTypeTaskParam;	
	protected TaskParameterMetadata joinExpressionTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata joinIndexTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;
	
	public EditJoinTask() {
		this("This task manipulates a report instance");
	}
	
	protected EditJoinTask(String des) {
		super(des);
		addSessionStateParam(false,null);
		// jindex, msgid and jtype are registered with true; qindex, exp and tbid are registered
		// with false, and all six have a null default.
		joinIndexTaskParam = addParameterMetadata(PARAM_JOIN_INDEX,"Join Index",true,null);
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX, "SQL Query Index", false, null);
		joinTypeTaskParam = addParameterMetadata(PARAM_JOIN_TYPE,"Join type",true,null);
		joinExpressionTaskParam = addParameterMetadata(PARAM_JOIN_EXPRESSION,"Join expression",false,null);
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		
		RequestKeys rks = context.getRequestKeys();
		checkForRequiredParameters(rks);
		
		// The six strings are positional and must follow process's parameter order, which differs
		// from the registration order in the constructor.
		String msgID = process(context.getWebIServerSession("sessionState", null).getFactory(), 
								queryIndexTaskParam.getValue(rks), 
								joinTypeTaskParam.getValue(rks), 
								joinExpressionTaskParam.getValue(rks), 
								messageIDTaskParam.getValue(rks),
								joinIndexTaskParam.getValue(rks),
								emmaTableIDTaskParam.getValue(rks));
		// The block is built only when process returns a non-null ID, and its one String property
		// msgid carries that ID.
		if (msgID != null) {
			Block blk = BlockFactory.getInstance().newBlock();
			blk.setName("MSG_ID");
			blk.setOrCreateProperty("msgid", "String", msgID);
			context.setRootBlock(blk, output.getPrimaryContent(true));
		}
	}

	/**
	 * Follows the same load, configure, apply and clean-up steps as the other manipulation tasks,
	 * and wraps each WebObjectsException or WebReportValidationException in a TaskException.
	 */
	public String process(WebObjectsFactory foFactory,String queryIndex, String joinType, String joinExpression, String msgID, String joinIndex, String tableID) throws TaskException {
		WebReportSource foReportSource = foFactory.getReportSource();
		WebReportInstance foInst = null;
		WebReportManipulation foReportManipulationService = null;
		String manipulation = null;
		
		try {
			foInst = foReportSource.getInstance(msgID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		try {
			foReportManipulationService = foInst.getReportManipulator();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// Execution and result flags depend on whether a table ID is given
		if(StringUtils.isEmpty(tableID)) {
			// An empty or null tableID sets execution flag 65536 and result flag 131072; a
			// non-empty one sets only execution flag 524288.
			foReportManipulationService.setExecutionFlags(65536);
			foReportManipulationService.setResultFlags(131072);
		} else {
			foReportManipulationService.setExecutionFlags(524288);
		}
		if (foInst != null) {
		  manipulation = EditJoinTaskManipulation(foInst,queryIndex, joinType, joinIndex, joinExpression, tableID);
		}
		
		WebReportInstance foNewInst = null;
		
		try {
			// The manipulator applies the XML string, and the returned instance may carry a new
			// message ID.
			foNewInst = foReportManipulationService.applyChanges(manipulation);
			String strNewMsgID = foNewInst.getMessageID();
			foNewInst.pollStatusOnly();
			
			// The IDs are compared without regard to case, so the old inbox message is removed
			// only when the two differ in more than letter case.
			if (msgID.compareToIgnoreCase(strNewMsgID) != 0)
					foFactory.getInboxSource().removeInboxMessage(msgID);
			return strNewMsgID;
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		} catch (WebReportValidationException ex) {
			throw new TaskException(ex);
		}
		
		
	}
	
	/**
	 * Builds the XML for method code 100: an optional qi element, then a joi element with its
	 * attributes and an optional exp child, followed by the accept_sql_manipulation and
	 * accept_partial_result elements, both set to 1. foInst is not read.
	 */
	protected String EditJoinTaskManipulation(WebReportInstance foInst , String queryIndex, String joinType , String joinIndex, String joinExpression,String tableID) throws TaskException {
		XMLBuilder builder = new XMLBuilder();
		
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addAttribute("vdx", "");
		builder.addChild("report_manipulations");
		builder.addChild("report_manipulation");
		builder.addChild("report_manipulation_method");
		builder.addRawText("100");
		builder.closeElement();
		// qi is written only when at least one of queryIndex and tableID is non-empty. For
		// example, qindex "2" with tbid "" gives a qi element with only qindex="2", and when both
		// are empty no qi element appears.
		if (!StringUtils.isEmpty(queryIndex) || !StringUtils.isEmpty(tableID)) {
			builder.addChild(XML_INDEX);
			if (!StringUtils.isEmpty(queryIndex)) {
				builder.addAttribute(PARAM_QUERY_INDEX, queryIndex);
			}
			if (!StringUtils.isEmpty(tableID)) {
				builder.addAttribute(PARAM_EMMA_TABLEID, tableID);
			}
			builder.closeElement();
		}
		
		builder.addChild("joi");
		// jindex is always written, even when joinIndex is null; only jt and exp are conditional.
		builder.addAttribute("jindex", joinIndex);
		
		
		if (joinType != null) {
			builder.addAttribute("jt", joinType);
		}
		
		// This is a null check, not an emptiness check, so an empty joinExpression still writes an
		// empty exp element.
		if (joinExpression != null) {
			builder.addChild("exp");
			builder.addText(joinExpression);
			builder.closeElement();
		}
		
		// The first close ends joi and the second ends report_manipulation, leaving
		// report_manipulations open for the accept elements.
		builder.closeElement();
		builder.closeElement();
		builder.addChild("accept_sql_manipulation");
		builder.addRawText("1");
		builder.closeElement();
		builder.addChild("accept_partial_result");
		builder.addRawText("1");
		builder.closeAll();
		
		return builder.toString();
	}
}
