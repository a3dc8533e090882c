/*
 * Edits one selected column of a report instance and returns the ID of the resulting instance.
 * processRequest collects twelve string parameters and passes them, with the session's factory, to
 * process. process loads the instance by message ID and has EditSelectedColumnManipulation build
 * XML that describes the column: its expression, alias, group-by, order-by and data-type settings.
 * It then sets the manipulator's flags and applies the XML. The new message ID goes back in a
 * MSG_ID block, and the old inbox message is removed when the ID has changed.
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

public class EditSelectedColumnTask extends AbstractAppTask{
	public static final String PARAM_QUERY_INDEX = "qindex";
	public static final String PARAM_COLUMNN_EXP = "exp";
	public static final String PARAM_ALIAS = "alias";
	public static final String PARAM_GROUPBY = "groupby";
	public static final String PARAM_ORDERBY_ASCENDING = "orderbyascending";
	/**
	 * The constant's value, not its name, is the request key that is looked up.
	 */
	public static final String PARAM_ORDERBY_POSITION = "orderbypostion";
	public static final String PARAM_ORDERBY_PRECISION = "ps";
	public static final String PARAM_ORDERBY_SCALE = "sc";
	public static final String PARAM_ORDERBY_DATATYPE = "datatype";
	public static final String PARAM_COLUMN_INDEX = "cindex";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_EMMA_TABLEID = "tbid";
	/**
	 * Element name for the optional query-index element; qindex and tbid are reused as its
	 * attribute names.
	 */
	public static final String XML_INDEX = "qi";

	protected TaskParameterMetadata queryIndexTaskParam;
	protected TaskParameterMetadata columnExpTaskParam;	
	protected TaskParameterMetadata aliasTaskParam;
	protected TaskParameterMetadata groupByTaskParam;
	protected TaskParameterMetadata orderByAscendingByTaskParam;
	protected TaskParameterMetadata orderByPositionByTaskParam;
	protected TaskParameterMetadata precisionTaskParam;
	protected TaskParameterMetadata scaleTaskParam;
	protected TaskParameterMetadata dataTypeByTaskParam;
	protected TaskParameterMetadata columnIndexTaskParam;
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata emmaTableIDTaskParam;
	
	public EditSelectedColumnTask() {
		this("This task edits a selected column in a report instance");
	}
	
	protected EditSelectedColumnTask(String des) {
		super(des);
		addSessionStateParam(false,null);
		// msgid, cindex and exp are registered with true; the other nine parameters are registered
		// with false, and all twelve have a null default.
		messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		columnIndexTaskParam = addParameterMetadata(PARAM_COLUMN_INDEX, "column index", true, null);
		queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX, "Position index", false, null);
		columnExpTaskParam = addParameterMetadata(PARAM_COLUMNN_EXP, "Column expression", true, null);
		aliasTaskParam = addParameterMetadata(PARAM_ALIAS, "Column alias", false, null);
		groupByTaskParam = addParameterMetadata(PARAM_GROUPBY, "Column group by", false, null);
		orderByAscendingByTaskParam = addParameterMetadata(PARAM_ORDERBY_ASCENDING, "Order by ascending", false, null);
		orderByPositionByTaskParam = addParameterMetadata(PARAM_ORDERBY_POSITION, "Order by position", false, null);
		precisionTaskParam = addParameterMetadata(PARAM_ORDERBY_PRECISION, "Precsion", false, null);
		scaleTaskParam = addParameterMetadata(PARAM_ORDERBY_SCALE, "Scale", false, null);
		dataTypeByTaskParam = addParameterMetadata(PARAM_ORDERBY_DATATYPE, "Data type", false, null);
		emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		
		RequestKeys rks = context.getRequestKeys();
		checkForRequiredParameters(rks);
		
		// Twelve strings are passed by position in process's order, which starts with queryIndex
		// and puts columnIndex, msgID and tableID last. Swapping two of them would compile and
		// silently mislabel the XML.
		String msgID = process(context.getWebIServerSession("sessionState", null).getFactory(), 
								queryIndexTaskParam.getValue(rks),
								columnExpTaskParam.getValue(rks),
								aliasTaskParam.getValue(rks),
								groupByTaskParam.getValue(rks),
								orderByAscendingByTaskParam.getValue(rks),									
								orderByPositionByTaskParam.getValue(rks),									
								precisionTaskParam.getValue(rks),
								scaleTaskParam.getValue(rks),
								dataTypeByTaskParam.getValue(rks),									
								columnIndexTaskParam.getValue(rks),	
								messageIDTaskParam.getValue(rks),
								emmaTableIDTaskParam.getValue(rks));
		// The block is built only for a non-null ID; msgid is its sole String property.
		if (msgID != null) {
			Block blk = BlockFactory.getInstance().newBlock();
			blk.setName("MSG_ID");
			blk.setOrCreateProperty("msgid", "String", msgID);
			context.setRootBlock(blk, output.getPrimaryContent(true));
		}
	}

	/**
	 * Loads the instance, builds the XML, sets the flags and applies the change. Each
	 * WebObjectsException or WebReportValidationException is rethrown wrapped in a TaskException.
	 */
	public String process(WebObjectsFactory foFactory,
			String queryIndex, String columnExp, String alias, String groupBy, String orderByAscending,
			String orderByPosition, String precision, String scale, String dataType, String columnIndex, String msgID,
			String tableID)
			throws TaskException {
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
		
		// Here the XML is built before the manipulator's flags are set; both steps finish before
		// applyChanges.
		if (foInst != null) {
		  manipulation = EditSelectedColumnManipulation(foInst,queryIndex, columnIndex, columnExp, alias, 
												  		groupBy, orderByAscending,	orderByPosition, 
												  		precision, scale, dataType, tableID);
		}
		
		// Execution and result flags depend on whether a table ID is given
		if (StringUtils.isEmpty(tableID)) {
			// With an empty or null tableID, execution flag 65536 and result flag 131072 are set;
			// with a non-empty one, for example "7", only execution flag 524288 is set.
			foReportManipulationService.setExecutionFlags(65536);
			foReportManipulationService.setResultFlags(131072);
		} else {
			foReportManipulationService.setExecutionFlags(524288);
		}
		
		WebReportInstance foNewInst = null;
		
		try {
			foNewInst = foReportManipulationService.applyChanges(manipulation);
			String strNewMsgID = foNewInst.getMessageID();
			foNewInst.pollStatusOnly();
			// The IDs are compared ignoring case; the old inbox message is removed only when the
			// new instance carries a different ID.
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
	 * Builds the XML for method code 98: an optional qi element and then a cli element for the
	 * column. cli always contains a datp element and may contain an exp element. Request names map
	 * to shorter attribute names: groupby becomes gb, ps becomes prec, sc becomes scl and datatype
	 * becomes tp. foInst is not read.
	 */
	protected String EditSelectedColumnManipulation(WebReportInstance foInst,
			String queryIndex, 
			String columnIndex, 
			String columnExp, 
			String alias, 
			String groupBy,
			String orderByAscending,									
			String orderByPosition,									
			String precision, String scale, String dataType,
			String tableID) throws TaskException {
		XMLBuilder builder = new XMLBuilder();
		
		builder.addChild("vss");
		builder.addChild("vpr");
		builder.addAttribute("vdx", "");
		builder.addChild("report_manipulations");
		builder.addChild("report_manipulation");
		builder.addChild("report_manipulation_method");
		builder.addRawText("98");
		builder.closeElement();
		
		// qi appears only when queryIndex or tableID is non-empty. For example, qindex "" with
		// tbid "5" gives a qi element carrying only tbid="5".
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
		
		builder.addChild("cli");
		// cindex is always written; the following optional attributes are added while cli is still
		// the open element, before datp is opened, so they land on cli.
		builder.addAttribute("cindex", columnIndex);
		
		// These are null checks, unlike the isEmpty checks above, so alias "" still writes
		// alias="" on cli.
		if (alias != null) {
			builder.addAttribute("alias", alias);	
		}
		
		if (groupBy != null) {
			builder.addAttribute("gb", groupBy);
		}
		
		if (orderByAscending != null) {
			builder.addAttribute("order_by_asc", orderByAscending);
		}
		
		if (orderByPosition != null) {
			builder.addAttribute("order_by_pos", orderByPosition);
		}
		
		// datp is written even when precision, scale and dataType are all null, so the result is
		// then an attribute-less datp element.
		builder.addChild("datp");
		if (precision != null) {
			builder.addAttribute("prec", precision);
		}
		if (scale != null) {
			builder.addAttribute("scl", scale);
		}
		if (dataType != null) {
			builder.addAttribute("tp", dataType);
		}
		builder.closeElement();
		
		// Because the check is for null only, an empty columnExp still produces an empty exp
		// element after datp.
		if (columnExp != null) {
			builder.addChild("exp");
			builder.addText(columnExp);
			builder.closeElement();
		}
		
		// The first close ends cli and the second ends report_manipulation, so the accept elements
		// sit directly under report_manipulations.
		builder.closeElement();
		builder.closeElement();
		builder.addChild("accept_sql_manipulation");
		builder.addRawText("1");
		builder.closeElement();
		builder.addChild("accept_partial_result");
		builder.addRawText("1");
		// closeAll closes accept_partial_result and every enclosing element up to vss.
		builder.closeAll();
		
		return builder.toString();
	}
}
