/*
 * Applies a free-form SQL expression to a report instance and reports the ID of the resulting
 * instance. processRequest reads the message ID, expression and optional table ID from the request
 * and hands them, with the session's object factory, to process. process loads the instance by
 * message ID, sets its manipulator's flags, has EditFreeFormSQLTaskManipulation build the
 * manipulation XML, and passes that XML to applyChanges. The new message ID goes back in a block
 * named MSG_ID, and the old inbox message is removed when the ID has changed.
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

public class EditFreeFormSQLTask extends AbstractAppTask {
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EXPRESSION_DEF = "exp";
	public static final String SOURCE_TABLE_ID = "tbid";

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata expressionDefTaskParam;
	protected TaskParameterMetadata sourceTableIDTaskParam;

	public EditFreeFormSQLTask() {
		this("This task manipulates a report instance");
	}

	protected EditFreeFormSQLTask(String description) {
		super(description);
		addSessionStateParam(false, null);
		// msgid and exp are registered with true and no default, while tbid gets false and an
		// empty-string default; process treats that empty value as the case with no source table.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
		expressionDefTaskParam = addParameterMetadata(PARAM_EXPRESSION_DEF, "Expression definition", true, null);
		sourceTableIDTaskParam = addParameterMetadata(SOURCE_TABLE_ID, "EMMA source table ID", false, "");
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		RequestKeys requestKeys = context.getRequestKeys();
		// The parameter check runs before any value is read or the session is used.
		checkForRequiredParameters(requestKeys);
		// The session named by the sessionState key supplies the factory that process uses for
		// both the report source and the inbox source.
		String message = process(
				context.getWebIServerSession("sessionState", null).getFactory(),
				expressionDefTaskParam.getValue(requestKeys),
				messageIDTaskParam.getValue(requestKeys),
				sourceTableIDTaskParam.getValue(requestKeys));
		
		// The reply block holds one String property, msgid, carrying the new instance's message
		// ID, and becomes the root of the primary content.
		if (message != null) {
			Block blk = BlockFactory.getInstance().newBlock();
			blk.setName("MSG_ID");
			blk.setOrCreateProperty("msgid", "String", message);
			context.setRootBlock(blk, output.getPrimaryContent(true));
		}
	}

	/**
	 * Loads the instance for messageID, configures its manipulator, applies the generated XML and
	 * returns the message ID of the instance that applyChanges returns. Each WebObjectsException
	 * or WebReportValidationException is rethrown wrapped in a TaskException.
	 */
	public String process(WebObjectsFactory webFactory, String expressionDef, 
			String messageID, String sourceTableID) throws TaskException {
		
		WebReportSource reportSource = webFactory.getReportSource();
		WebReportInstance inst = null;
		WebReportManipulation manipulator = null; 
		String vssString = null;
		try {
			inst = reportSource.getInstance(messageID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		try {
			manipulator = inst.getReportManipulator();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// Execution and result flags depend on whether a source table is given
		if(StringUtils.isEmpty(sourceTableID)) {
			// With no table ID, for example tbid "", both flags are set: execution 65536 and
			// result 131072.
			manipulator.setExecutionFlags(65536);
			manipulator.setResultFlags(131072);
		} else {
			// With a table ID, for example tbid "7", only the execution flag is set, to 524288,
			// and the result flags are left as they were.
			manipulator.setExecutionFlags(524288);
		}
		if (inst != null) {
			vssString = EditFreeFormSQLTaskManipulation(inst, expressionDef, sourceTableID);
		}
		
		WebReportInstance newInst = null;
		try {
			newInst = manipulator.applyChanges(vssString);
			String newMessageId = newInst.getMessageID();
			
			// The new instance's status is polled before the old inbox message is dropped.
			newInst.pollStatusOnly();
			// The comparison ignores case, so "AB12" and "ab12" count as the same ID and nothing
			// is removed.
			if (messageID.compareToIgnoreCase(newMessageId) != 0) {
				webFactory.getInboxSource().removeInboxMessage(messageID);
			}
			return newMessageId;
		} catch (WebObjectsException ex) {
			throw new TaskException(ex);
		} catch (WebReportValidationException ex) {
			throw new TaskException(ex);
		}
	}

	/**
	 * Builds the manipulation XML from nested addChild and closeElement calls: vss, vpr,
	 * report_manipulations and report_manipulation, with method code 109 and one exp element
	 * holding the expression. After the manipulation come accept_sql_manipulation and
	 * accept_partial_result, each set to 1. reportInstanceObj is not read here.
	 */
	protected String EditFreeFormSQLTaskManipulation(WebReportInstance reportInstanceObj,String expressionDef, String sourceTableID) throws TaskException {
	
		XMLBuilder builder = new XMLBuilder();
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addAttribute("vdx", "");
		builder.addChild("report_manipulations");
		builder.addChild("report_manipulation");		
		builder.addChild("report_manipulation_method");
		builder.addRawText("109");
		builder.closeElement();
		builder.addChild("exp");
		
		// The tbid attribute goes on exp while exp is still open and before its text is added, so
		// an empty or null table ID produces a bare exp element.
		if (!StringUtils.isEmpty(sourceTableID)) {
			builder.addAttribute("tbid", sourceTableID);
		}
		
        builder.addText(expressionDef);
		builder.closeElement();
		// This closes report_manipulation, so both accept elements become siblings of it under
		// report_manipulations.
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
