/*
 * Adds one column to the query of an existing report instance by sending manipulation XML to the
 * instance's report manipulator. processRequest checks the required parameters, reads every
 * declared parameter and hands them to process. process loads the instance by message ID, picks
 * execution and result flags depending on whether a table ID was given, builds the XML through
 * AddSelectedColumnManipulation and applies it. If the change yields a different message ID, the
 * old inbox message is removed. The resulting message ID comes back to processRequest, which wraps
 * it in a block named MSG_ID as the task's root output.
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

/**
 * <p>
 * This task adds a selected column in the report instance. 
 * </p>
 */
public class AddSelectedColumn extends AbstractAppTask {

	/**
	 * Some of these request keys are also used as XML attribute names: qindex, tbid and cmid are
	 * copied unchanged onto the qi element and alias onto cli, while the other values are written
	 * under attribute names of their own, such as gb, prec or tp.
	 */
	public static final String PARAM_QUERY_INDEX = "qindex";
	public static final String PARAM_QUERY_COLUMN_ID = "cmid";
	public static final String PARAM_ALIAS = "alias";
	public static final String PARAM_GROUPBY = "groupby";
	public static final String PARAM_COLUMNN_EXP = "exp";
	public static final String PARAM_ORDERBY_ASCENDING = "orderbyascending";
	public static final String PARAM_ORDERBY_POSITION = "orderbypostion";
	public static final String PARAM_ORDERBY_PRECISION = "ps";
	public static final String PARAM_ORDERBY_SCALE = "sc";
	public static final String PARAM_ORDERBY_DATATYPE = "dt";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";
	
	/**
	 * Name of the element that carries the position attributes qindex, tbid and cmid in the
	 * manipulation XML.
	 */
	public static final String XML_INDEX = "qi";
	
	/**
	 * Each metadata field is registered once in the constructor and later read by processRequest
	 * through getValue on the request keys.
	 */
	protected TaskParameterMetadata queryIndexTaskParam;
	protected TaskParameterMetadata queryColumnIDTaskParam;
	protected TaskParameterMetadata columnExpTaskParam;
	protected TaskParameterMetadata aliasTaskParam;
	protected TaskParameterMetadata groupByTaskParam;
	protected TaskParameterMetadata orderByAscendingByTaskParam;
	protected TaskParameterMetadata orderByPositionByTaskParam;
	protected TaskParameterMetadata precisionTaskParam;
	protected TaskParameterMetadata scaleTaskParam;
	protected TaskParameterMetadata dataTypeByTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;
	
	
	public AddSelectedColumn()
	{
		this("This task adds a selected column in the report instance");
	}
	
	/**
	 * Protected so that a subclass can pass its own description and still get the same parameter
	 * set; only msgid is registered as required, so checkForRequiredParameters rejects a request
	 * only when that key is missing.
	 */
	protected AddSelectedColumn(String description)
	{
		super(description);
		
		// Registers the session-state parameter; processRequest later fetches the session under
		// the name "sessionState" to reach the objects factory.
		addSessionStateParam(false, null);
		
		// This parameter is required.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);

		queryIndexTaskParam = 	addParameterMetadata(PARAM_QUERY_INDEX, "Position index", false, null);
		queryColumnIDTaskParam = addParameterMetadata(PARAM_QUERY_COLUMN_ID, "Column ID to Add Back", false, null);
		columnExpTaskParam = addParameterMetadata(PARAM_COLUMNN_EXP, "Column expression", false, null);
		aliasTaskParam = addParameterMetadata(PARAM_ALIAS, "Column alias", false, null);
		groupByTaskParam = addParameterMetadata(PARAM_GROUPBY, "Column group by", false, null);
		orderByAscendingByTaskParam = addParameterMetadata(PARAM_ORDERBY_ASCENDING, "Order by ascending", false, null);
		orderByPositionByTaskParam = addParameterMetadata(PARAM_ORDERBY_POSITION, "Order by position", false, null);
		precisionTaskParam = addParameterMetadata(PARAM_ORDERBY_PRECISION, "Precsion", false, null);
		scaleTaskParam = addParameterMetadata(PARAM_ORDERBY_SCALE, "Scale", false, null);
		dataTypeByTaskParam = addParameterMetadata(PARAM_ORDERBY_DATATYPE, "Data type", false, null);
		
		// When tbid is non-empty it changes both the flags set in process and the attributes
		// written on the qi element.
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}

	@Override
	public void processRequest(TaskRequestContext request, TaskOutput output) throws TaskException
	{
		RequestKeys requestKeys = request.getRequestKeys();
		
		// A convenience method to check for all required parameters.
		checkForRequiredParameters(requestKeys);

		String msgID;
		
		// All arguments after the factory are plain strings matched by position, so their order
		// must follow process's parameter list exactly; a swap would send a value under the wrong
		// meaning without any error.
		msgID = process(
				request.getWebIServerSession("sessionState", null).getFactory(), 
				queryIndexTaskParam.getValue(requestKeys),
				queryColumnIDTaskParam.getValue(requestKeys),
				columnExpTaskParam.getValue(requestKeys),
				aliasTaskParam.getValue(requestKeys),
				groupByTaskParam.getValue(requestKeys),
				orderByAscendingByTaskParam.getValue(requestKeys),
				orderByPositionByTaskParam.getValue(requestKeys),
				precisionTaskParam.getValue(requestKeys),
				scaleTaskParam.getValue(requestKeys),
				dataTypeByTaskParam.getValue(requestKeys),
				messageIDTaskParam.getValue(requestKeys),
				emmaTableIDTaskParam.getValue(requestKeys));

		
		// Only a non-null message ID produces output; otherwise the task returns without setting a
		// root block.
		if(msgID != null){
			// Create a block and return it as the result of this task.
			Block block = BlockFactory.getInstance().newBlock();
			block.setName("MSG_ID");
			// Set the ID of the resulting inbox message into "msgid".
			block.setOrCreateProperty("msgid", "String", msgID);
			
			// Set this block as the top level block and use output's default content type as the
			// content type.
			request.setRootBlock(block, output.getPrimaryContent(true));
		}
	}

	/**
	 * Public entry point that needs no request context, only the factory and raw string values;
	 * returns the message ID of the instance after the change. Both the objects exception and the
	 * validation exception are rethrown wrapped in TaskException.
	 */
	public String process(WebObjectsFactory wObjFactory,
			String queryIndex,
			String queryColumnID,
			String columnExp,
			String alias,
			String groupBy,
			String orderByAscending,
			String orderByPosition,
			String precision,
			String scale,
			String dataType,
			String msgID,
			String emmaTableID) throws TaskException {

		WebReportSource reportSource = wObjFactory.getReportSource();
		WebReportManipulation reportManipulator = null;
		WebReportInstance rInstance = null;
		WebReportInstance newInstance = null;
		
		String pInstanceManipulationXML = null;		
        String messageID = null;

        //get report instance
		try {
			rInstance = reportSource.getInstance(msgID);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
        // get the report manipulation object
		try {
			reportManipulator = rInstance.getReportManipulator();
		} 
        catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		// An empty or null table ID selects the flag pair 65536 and 131072; a non-empty one sets
		// only execution flag 524288 and leaves the result flags untouched.
		if (StringUtils.isEmpty(emmaTableID))
		{
			reportManipulator.setExecutionFlags(65536);
			reportManipulator.setResultFlags(131072);
		}
		else
		{
			reportManipulator.setExecutionFlags(524288);
		}

		// assemble the manipulation xml based on the report instance source object 
		if (rInstance != null) {
			// The instance is passed through, but the builder reads only the string values to
			// produce the XML.
			pInstanceManipulationXML = AddSelectedColumnManipulation(rInstance,
																	queryIndex, 
																	queryColumnID,
																	columnExp,
																	alias,
																	groupBy,
																	orderByAscending,
																	orderByPosition,
																	precision,
																	scale,
																	dataType,
																	emmaTableID);
		}

		// make change to the intance
		newInstance = null;
		try {
			// The changed instance comes back as a new object; its message ID is read first and
			// pollStatusOnly is called before the inbox is touched.
			newInstance = reportManipulator.applyChanges(pInstanceManipulationXML);
			messageID = newInstance.getMessageID();
			newInstance.pollStatusOnly();
			
			// The IDs are compared ignoring case, so "AB12" and "ab12" count as the same message
			// and nothing is removed; only a truly different ID removes the previous inbox
			// message.
			if(msgID.compareToIgnoreCase(messageID) != 0)
			{
				// delete previous message so that it won't be left in the inbox
				wObjFactory.getInboxSource().removeInboxMessage(msgID);
			}
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		return messageID;
	}

	// build manipulation xml string
	protected String AddSelectedColumnManipulation(WebReportInstance pInstance, 
									String queryIndex, 
									String queryColumnID,
									String columnExp,
									String alias,
									String groupBy,
									String orderByAscending,
									String orderByPosition,
									String precision,
									String scale,
									String dataType,
									String emmaTableID) throws TaskException 
	{
		// init xml builder
		XMLBuilder manipulationXMLb = new XMLBuilder();

		// Builds the nesting vss > vpr (with an empty vdx attribute) > report_manipulations >
		// report_manipulation; each addChild opens an element inside the current one, and each
		// closeElement closes the innermost open element.
		manipulationXMLb.addChild("vss");
		manipulationXMLb.addChild("vpr");
		manipulationXMLb.addAttribute("vdx",""); 

		manipulationXMLb.addChild("report_manipulations");
		manipulationXMLb.addChild("report_manipulation"); 

		// add the manipulation method: add query column
		manipulationXMLb.addChild("report_manipulation_method");
		// The manipulation method code is written as raw text inside report_manipulation_method.
		manipulationXMLb.addRawText("97"); 
		manipulationXMLb.closeElement(); // report_manipulation_method

		// add the location index(es)
		if(!StringUtils.isEmpty(queryIndex) || !StringUtils.isEmpty(queryColumnID) || !StringUtils.isEmpty(emmaTableID))
		{
			// qi is written only when at least one of queryIndex, queryColumnID or emmaTableID is
			// non-empty, and each attribute appears only when its own value is non-empty; for
			// example, queryIndex "2" with the other two empty gives a qi element with just
			// qindex="2".
			manipulationXMLb.addChild(XML_INDEX);
			
			if (!StringUtils.isEmpty(queryIndex))
			{
				manipulationXMLb.addAttribute(PARAM_QUERY_INDEX, queryIndex);
			}
			
			if (!StringUtils.isEmpty(emmaTableID))
			{
				manipulationXMLb.addAttribute(PARAM_EMMA_TABLEID, emmaTableID);
			}
			
			if (!StringUtils.isEmpty(queryColumnID))
			{
				manipulationXMLb.addAttribute(PARAM_QUERY_COLUMN_ID, queryColumnID);
			}

			manipulationXMLb.closeElement(); // qi
		}
		
		// column section
		manipulationXMLb.addChild("cli");

		// These checks test only for null, unlike the emptiness checks on qi, so an empty string
		// is still written as an empty attribute.
		if(alias != null)
		{
			manipulationXMLb.addAttribute(PARAM_ALIAS, alias);
		}
		
		if(groupBy != null)
		{
			manipulationXMLb.addAttribute("gb", groupBy);
		}
		
		if(orderByAscending != null)
		{
			manipulationXMLb.addAttribute("order_by_asc", orderByAscending);
		}

		if(orderByPosition != null)
		{
			manipulationXMLb.addAttribute("order_by_pos", orderByPosition);
		}
		
		// add data type info
		manipulationXMLb.addChild("datp");
		// datp is always opened inside cli, even when precision, scale and data type are all null,
		// in which case it has no attributes.
		if(precision != null)
		{
			manipulationXMLb.addAttribute("prec", precision);
		}
		if(scale != null)
		{
			manipulationXMLb.addAttribute("scl", scale);
		}
		if(dataType != null)
		{
			manipulationXMLb.addAttribute("tp", dataType);
		}
		manipulationXMLb.closeElement();
		
		// add column expression
		if(columnExp != null)
		{
			// The column expression becomes the text content of an exp element inside cli, after
			// datp; a null expression omits the element.
			manipulationXMLb.addChild("exp");
			manipulationXMLb.addText(columnExp);
			manipulationXMLb.closeElement();
		}
		
		// add a closure for the element: cli
		manipulationXMLb.closeElement();
		
		// add a closure for report manipulation element 
		manipulationXMLb.closeElement(); 

		// add a closure for report_manipulations element 
		manipulationXMLb.closeElement(); 

		// add the element: accept sql manipulation
		manipulationXMLb.addChild("accept_sql_manipulation");
		// Written after report_manipulations is closed, so this flag sits directly under vpr.
		manipulationXMLb.addRawText("1");
		manipulationXMLb.closeElement();
		
		// add the element: accept partial result
		manipulationXMLb.addChild("accept_partial_result");
		// accept_partial_result is left open here; closeAll then closes it together with vpr and
		// vss.
		manipulationXMLb.addRawText("1");

		// add the final closure
		manipulationXMLb.closeAll();		

		// The serialized XML is what process hands to applyChanges.
		return manipulationXMLb.toString();
	}		
			
}
