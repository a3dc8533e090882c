package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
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

public class CalculateGroupByTask extends AbstractAppTask {
	/**
	 * Manipulates a report instance. Accepts a message ID for the report
	 * instance, an optional position index and an optional EMMA table ID.
	 */

	// task parameters
	public static final String PARAM_INDEX = "param_index";
	public static final String PARAM_MESSAGE_ID = "param_messageid";
	public static final String PARAM_EMMA_TABLEID = "tbid";

	public static final String XML_INDEX = "qi";

	protected TaskParameterMetadata indexIDTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;

	/**
	 * Constructor
	 */
	public CalculateGroupByTask() {
		this("This task manipulates a report instance");
	}

	/**
	 * Constructor
	 * 
	 * @param shortDescription
	 *            task description
	 */
	protected CalculateGroupByTask(String shortDescription) {
		super(shortDescription);
		// session state required
		addSessionStateParam(false, null);
		// input parameters
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
				"Report Instance message ID", true, null);
		indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Position index",
				false, null);
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID,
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

		process(factory, indexIDTaskParam.getValue(reqKeys),
				messageIDTaskParam.getValue(reqKeys),
				emmaTableIDTaskParam.getValue(reqKeys));
	}

	/**
	 * Process report instance manipulation
	 * 
	 * @param factory
	 *            Factory
	 * @param index
	 *            position index
	 * @param messageID
	 *            message ID
	 * @param emmaTableID
	 *            EMMA table ID
	 * @return always null
	 * @throws TaskException
	 *             throws TaskException
	 */
	public String process(WebObjectsFactory factory, String index,
			String messageID, String emmaTableID) throws TaskException {
		WebReportSource reportSource = factory.getReportSource();
		WebReportInstance rptInstance = null;
		WebReportManipulation manipulation = null;
		String xmlMessage = null;

		try {
			rptInstance = reportSource.getInstance(messageID);
		} catch (WebObjectsException woe) {
			throw new TaskException(woe);
		}
		try {
			manipulation = rptInstance.getReportManipulator();
		} catch (WebObjectsException woe) {
			throw new TaskException(woe);
		}
		if (rptInstance != null) {
			xmlMessage = CalculateGroupByTaskManipulation(rptInstance, index,
					emmaTableID);
		}

		try {
			manipulation.applyChanges(xmlMessage);
		} catch (WebObjectsException woe) {
			throw new TaskException(woe);
		} catch (WebReportValidationException wrve) {
			throw new TaskException(wrve);
		}

		return null;
	}

	/**
	 * Task Manipulation
	 * 
	 * @param instance
	 *            Report Instance
	 * @param index
	 *            position index
	 * @param emmaTableID
	 *            EMMA table ID
	 * @return manipulation XML
	 * @throws TaskException
	 *             throws TaskException
	 */
	protected String CalculateGroupByTaskManipulation(
			WebReportInstance instance, String index, String emmaTableID)
			throws TaskException {
		XMLBuilder xmlMessage = null;
		xmlMessage = new XMLBuilder();
		xmlMessage.addChild("report_manipulation");

		// method
		xmlMessage.addChild("report_manipulation_method");
		xmlMessage.addRawText("105");
		xmlMessage.closeElement();

		if (!StringUtils.isEmpty(index) || !StringUtils.isEmpty(emmaTableID)) {
			xmlMessage.addChild(XML_INDEX);
			if (!StringUtils.isEmpty(index)) {
				xmlMessage.addAttribute("qindex", index);
			}
			if (!StringUtils.isEmpty(emmaTableID)) {
				xmlMessage.addAttribute("tbid", emmaTableID);
			}
			xmlMessage.closeElement();
		}

		xmlMessage.closeAll();

		return xmlMessage.toString();
	}
}
