/*
 * Adds one source table to an existing report instance by applying a manipulation, then returns
 * the table's ID and the new message ID in a ROOT block. processRequest reads the required msgid,
 * xt and dict values and the optional table, source table, database role and cube IDs, and
 * generates a GUID when no table ID is given. getCreateSourceTableDeltaXML turns these into an stb
 * element, plus target_info when both role and cube IDs are present. The manipulator applies that
 * XML after fixed execution and result flags are set. Lookup and validation failures are rethrown
 * as TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * This task is used to create a new EMMA source table in an existing report instance
 * 
 * Sample XML fragment to create a source table
 * <stb did="" tbid="" xt="2" dict="0"/>
 * <target_info dbrid="" rid=""/>
 */
public class DICreateEMMASourceTable extends AbstractAppTask {
	
	private static final String TASK_DESC = "task to create new emma source table";
	
	/**
	 * Most parameter names match the attribute names written into the delta XML; msgid selects the
	 * instance, and dbrId and cubeId become the dbrid and rid attributes.
	 */
	private static final String PARAM_MESSAGE_ID	=	"msgid";
	private static final String PARAM_XDA_TYPE		=	"xt";
	private static final String PARAM_DICT			=	"dict";
	private static final String PARAM_TABLE_ID		=	"did";
	private static final String PARAM_SOURCE_TABLE_ID = "tbid";
	private static final String PARAM_DBROLE_ID		=	"dbrId";
	private static final String PARAM_CUBE_ID		=	"cubeId";
	protected TaskParameterMetadata msgIdTaskParam;
	protected TaskParameterMetadata xdaTypeTaskParam;
	protected TaskParameterMetadata dictTaskParam;
	protected TaskParameterMetadata tblTaskParam;
	protected TaskParameterMetadata srcTableTaskParam;
	protected TaskParameterMetadata dbrTaskParam;
	protected TaskParameterMetadata cubeTaskParam;

	public DICreateEMMASourceTable() {
		this(TASK_DESC);
	}

	/**
	 * Initiate the parameters
	 * @param taskName
	 */
	public DICreateEMMASourceTable(String taskName) {
		super(taskName);
		addSessionStateParam(false, null);
		
		msgIdTaskParam = addParameterMetadata(
				PARAM_MESSAGE_ID,
				"msgid",
				true, null, "guid", null );
		
		xdaTypeTaskParam = addParameterMetadata(
				PARAM_XDA_TYPE,
				"xda type of source table",
				true, null, "string", null );
		
		dictTaskParam = addParameterMetadata(
				PARAM_DICT,
				"xda type of source table",
				true, null, "string", null );
		
		tblTaskParam = addParameterMetadata(
				PARAM_TABLE_ID,
				"table id",
				false, null, "guid", null );
		
		srcTableTaskParam = addParameterMetadata(
				PARAM_SOURCE_TABLE_ID,
				"source table id",
				false, null, "guid", null );
		
		dbrTaskParam = addParameterMetadata(PARAM_DBROLE_ID,
				"projects db role id", false, null, "guid", null);

		cubeTaskParam = addParameterMetadata(PARAM_CUBE_ID, "cube id", false,
				null, "guid", null);
	}

	/**
	 * This method will exec this task and output the result.
	 */
	public void processRequest(TaskRequestContext requestContext,
			TaskOutput taskOutput) throws TaskException 
	{
		RequestKeys reqKeys = requestContext.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		
		String messageId;
		String newMsgId;
		WebIServerSession session = requestContext.getWebIServerSession(
				"sessionState", null);
		
		messageId = msgIdTaskParam.getValue(reqKeys);
		String strXDAType = xdaTypeTaskParam.getValue(reqKeys);
		String strDict = dictTaskParam.getValue(reqKeys);
		String tableId = tblTaskParam.getValue(reqKeys);
		String strSrcTblId = srcTableTaskParam.getValue(reqKeys);
		String dbrId = dbrTaskParam.getValue(reqKeys);
		String cubeId = cubeTaskParam.getValue(reqKeys);
		
		String deltaXML;
		// A supplied table ID is kept as is; otherwise a fresh GUID is made so the response can
		// report which ID the new table received.
		if( tableId == null )
		{
			tableId = getRandomGUID();
		}
		
		WebReportSource reportSource = session.getFactory().getReportSource();
		WebReportInstance reportInstance = null;
		WebReportManipulation reportManipulation = null;
		try 
		{
			reportInstance = reportSource.getInstance(messageId);
			reportManipulation = reportInstance.getReportManipulator();

			// Execution and result flags are set on the manipulator before applyChanges runs the
			// change.
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);
		
			deltaXML = getCreateSourceTableDeltaXML( tableId, strSrcTblId, strXDAType, strDict, dbrId, cubeId);
			// The response carries this new message ID, not the one passed in.
			newMsgId = reportManipulation.applyChanges(deltaXML).getMessageID();
		} catch (WebObjectsException e) 
		{
			throw new TaskException(e);
		} 
		catch (WebReportValidationException e) 
		{
			throw new TaskException(e);
		}
		
		if( tableId != null )
		{
			Block rootBlock = BlockFactory.getInstance().newBlock();
			rootBlock.setName("ROOT");
			// tbid in the response is the same value written as did in the delta XML, which is the
			// generated GUID when none was supplied.
			rootBlock.setOrCreateProperty("tbid", "String", tableId);
			rootBlock.setOrCreateProperty("msgid", "String", newMsgId);

			// Add message content
			requestContext.setRootBlock(rootBlock,
					taskOutput.getPrimaryContent(true));
		}

	}
	
	/**
	 * This method will generate a delta xml string from the inputed parameters.
	 * @param tableId
	 * @param sourceTableId
	 * @param xdaType
	 * @param dict
	 * @param dbrId
	 * @param cubeId
	 * @return String
	 */
private String getCreateSourceTableDeltaXML( String tableId, String sourceTableId, String xdaType, String dict, String dbrId, String cubeId)
	{
		XMLBuilder xmlBuilder = new XMLBuilder();
		// Open vss tag
		xmlBuilder.addChild("vss");
		xmlBuilder.addChild("vpr");
		xmlBuilder.addChild("report_manipulations");
		xmlBuilder.addChild("report_manipulation");
		// Unlike the partition task this uses manipulation method 115; the body is a single stb
		// element followed by an optional target_info.
		xmlBuilder.addValueTag("report_manipulation_method", 115);
		
		// source table element
		xmlBuilder.addChild("stb");
		if( tableId != null )
		{
			xmlBuilder.addAttribute("did", tableId);
		}
		// An empty source table ID is omitted rather than written as an empty tbid attribute.
		if( StringUtils.isNotEmpty(sourceTableId) )
		{
			xmlBuilder.addAttribute("tbid", sourceTableId);
		}
		// xt and dict are written without any check here; checkForRequiredParameters in
		// processRequest is what ensures they were supplied.
		xmlBuilder.addAttribute("xt", xdaType);
		xmlBuilder.addAttribute("dict", dict);
		xmlBuilder.closeElement();

		// target_info needs both IDs; if only one of dbrId and cubeId is non-empty, neither is
		// written.
		if(StringUtils.isNotEmpty(dbrId) && StringUtils.isNotEmpty(cubeId))
		{
			xmlBuilder.addChild("target_info");
			xmlBuilder.addAttribute("dbrid", dbrId);
			xmlBuilder.addAttribute("rid", cubeId);
			xmlBuilder.closeElement();
		}
		

		// Close report_manipulation tag
		xmlBuilder.closeElement();
		// accept_sql_manipulation follows the closed report_manipulation, inside
		// report_manipulations.
		xmlBuilder.addValueTag("accept_sql_manipulation", 1);
		xmlBuilder.closeAll(); // Close everything and eventually return string
								// representation of complete XML tree
		String deltaXML = xmlBuilder.toString();
		return deltaXML;
	}
	
	/**
	 * Called only when the request gives no table ID.
	 */
	private String getRandomGUID()
	{
		return GUID_Generator.getGUID();
	}

}
