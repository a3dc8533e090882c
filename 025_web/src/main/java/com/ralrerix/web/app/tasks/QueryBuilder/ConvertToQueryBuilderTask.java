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

public class ConvertToQueryBuilderTask extends AbstractAppTask {
	/**
	 * Manipulates an existing report instance and returns the new message ID.
	 */

	// task parameters
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";

	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;

	/**
	 * Constructor
	 */
	public ConvertToQueryBuilderTask() {
		this("This task manipulates a report instance");
	}

	/**
	 * Constructor
	 * 
	 * @param shortDescription
	 *            task description
	 */
	protected ConvertToQueryBuilderTask(String shortDescription) {
		super(shortDescription);
		// session state required
		addSessionStateParam(false, null);
		// input parameters
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"Report Instance message ID", true, null);
		this.emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID,
				"EMMA Table ID", false, null);
	}

	/**
	 * Process request
	 */
	@Override
	public void processRequest(TaskRequestContext reqContext,
			TaskOutput taskOutput) throws TaskException {
		// get task request keys
		RequestKeys reqKeys = reqContext.getRequestKeys();
		// check for required parameters and throw if not found
		checkForRequiredParameters(reqKeys);
		// get factory
		WebObjectsFactory factory = reqContext.getWebIServerSession(
				"sessionState", null).getFactory();
		// call process
		String msgID = process(factory, messageIDTaskParam.getValue(reqKeys),
				emmaTableIDTaskParam.getValue(reqKeys));
		// create block
		if (msgID != null) {
			Block retBlock = BlockFactory.getInstance().newBlock();
			retBlock.setName("MSG_ID");
			retBlock.setOrCreateProperty("msgid", "String", msgID);
			reqContext.setRootBlock(retBlock, taskOutput.getPrimaryContent(true));
		}
	}

	/**
	 * Process report instance manipulation
	 * 
	 * @param factory
	 *            Factory
	 * @param messageID
	 *            message ID
	 * @param emmaTableID
	 *            EMMA table ID
	 * @return new execute message ID
	 * @throws TaskException
	 *             throws TaskException
	 */
	public String process(WebObjectsFactory factory, String messageID,
			String emmaTableID) throws TaskException {

		Object executeMsgID = null;
		WebReportSource reportSource = factory.getReportSource();
		WebReportInstance rptInstance = null;
		WebReportManipulation manipulation = null;
		String xmlMessage = null;

		// get Report instance
		try {
			rptInstance = reportSource.getInstance(messageID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}

		try {
			// getting report manipulator
			manipulation = rptInstance.getReportManipulator();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		// set execution & result flags
		if (StringUtils.isEmpty(emmaTableID)) {
			manipulation.setExecutionFlags(65536);
			manipulation.setResultFlags(131072);
		} else {
			manipulation.setExecutionFlags(524288);
		}

		// execute manipulation
		if (rptInstance != null) {
			xmlMessage = ConvertToQueryBuilderTaskManipulation(rptInstance,
					emmaTableID);
		}

		try {
			// apply report manipulation
			WebReportInstance instance = manipulation.applyChanges(xmlMessage);
			executeMsgID = instance.getMessageID();
			// refresh the status of the resulting instance
			instance.pollStatusOnly();

			// check msg IDs
			if (messageID.compareToIgnoreCase((String) executeMsgID) != 0) {
				// delete old instance
				factory.getInboxSource().removeInboxMessage(messageID);
			}

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException wrve) {
			throw new TaskException(wrve);
		}
		return (String) executeMsgID;
	}

	/**
	 * Task Manipulation
	 * 
	 * @param instance
	 *            Report Instance
	 * @param emmaTableID
	 *            EMMA table ID
	 * @return manipulation XML
	 * @throws TaskException
	 *             throws TaskException
	 */
	protected String ConvertToQueryBuilderTaskManipulation(
			WebReportInstance instance, String emmaTableID)
			throws TaskException {
		XMLBuilder xmlMessage = null;
		xmlMessage = new XMLBuilder();
		xmlMessage.addChild("vss");
		xmlMessage.addChild("vpr");
		xmlMessage.addAttribute("vdx", "");
		xmlMessage.addChild("report_manipulations");
		xmlMessage.addChild("report_manipulation");

		// method
		xmlMessage.addChild("report_manipulation_method");
		xmlMessage.addRawText("111");
		xmlMessage.closeElement();

		/*
		 * EMMA Table ID
		 */
		if (!StringUtils.isEmpty(emmaTableID)) {
			xmlMessage.addChild("source_table_id");
			xmlMessage.addRawText(emmaTableID);
			xmlMessage.closeElement();
		}

		xmlMessage.closeElement();

		// add accept sql manipulation
		xmlMessage.addChild("accept_sql_manipulation");
		xmlMessage.addRawText("1");
		xmlMessage.closeElement();

		// add accept partial results
		xmlMessage.addChild("accept_partial_result");
		xmlMessage.addRawText("1");
		xmlMessage.closeAll();

		return xmlMessage.toString();
	}
}
