/*
 * Clears cached data for chosen tables of an existing report instance and returns the message ID
 * of the changed instance. The constructor registers the session state parameter and the msgid and
 * tables parameters. processRequest reads these, splits the comma-separated table list and builds
 * the change XML with getClearDataCacheXML. It applies that XML to the instance found by msgid and
 * writes a ROOT block holding the new message ID. Server and validation errors are rethrown as
 * TaskException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIClearDataCacheTask extends DIAbstractAppTask {

	private static final String TASK_DESC = "This task will clear the DI Data Preparation Cache";

	public static final String PARAM_MSG_ID = "msgid";
	public static final String PARAM_TABLES = "tables";

	// parameters metadata
	protected TaskParameterMetadata msgidTaskParam = null;
	protected TaskParameterMetadata tablesTaskParam = null;

	public DIClearDataCacheTask(String taskDescription) {
		super(taskDescription);
		
		// processRequest later resolves the server session from the sessionState parameter
		// registered here.
		addSessionStateParam(false, null);
		
		
		// The returned metadata objects are kept in fields so processRequest can read the request
		// values through them.
		msgidTaskParam = addParameterMetadata(PARAM_MSG_ID, "the messageid of the emma cube report instance",
				true, null, "guid", null);

		tablesTaskParam = addParameterMetadata(PARAM_TABLES, "the table ids in the emma cube report instance",
				true, null, "string", null);
	}

	public DIClearDataCacheTask() {
		this(TASK_DESC);
	}

	@Override
	public void processRequest(TaskRequestContext context,TaskOutput taskOutput) throws TaskException{
		RequestKeys requestKeys = context.getRequestKeys();
		// Checked before any value is read, so a request lacking msgid or tables is rejected
		// before the server is contacted.
		checkForRequiredParameters(requestKeys);
		
		String msgid = msgidTaskParam.getValue(requestKeys);
		String tableIDString = tablesTaskParam.getValue(requestKeys);
		// For example "T1,T2" gives two IDs, and each one becomes its own report_manipulation
		// element in the change XML.
		String[] tableIDs = StringUtils.split(tableIDString, ",");

		WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

		WebReportSource reportSource = webIServerSession.getFactory().getReportSource();
	
		// The block is made before the try but only filled and set as root when a new message ID
		// comes back; with a null ID the task writes no output.
		Block block = BlockFactory.getInstance().newBlock();
		
		try {

			WebReportManipulation reportManipulation = reportSource.getInstance(msgid).getReportManipulator();
			// data preparation execution flags and result flags
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);
			String clearDataCacheXML = getClearDataCacheXML(tableIDs);

			// The message ID comes from the object that applyChanges returns, not from msgid, so
			// the caller gets the ID of the changed instance.
			String newMsgid = reportManipulation.applyChanges(clearDataCacheXML).getMessageID();
			if (newMsgid != null)
			{
				block.setName("ROOT");
				block.setOrCreateProperty(PARAM_MSG_ID, "String", newMsgid);
								
				context.setRootBlock(block, taskOutput.getPrimaryContent(true));			

			}

		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Builds vss > vpr > report_manipulations with one report_manipulation per table ID, each
	 * holding method 186 and an stb child whose did attribute is the ID. accept_sql_manipulation
	 * is added after vpr closes, so it sits directly inside vss. Every closeElement pairs with the
	 * latest open addChild, so a change in nesting needs a matching change in closes. With no IDs
	 * the report_manipulations element stays empty.
	 */
	private String getClearDataCacheXML(String[] tableIDs) {
		
		XMLBuilder builder = new XMLBuilder();
		
		builder.addChild("vss");
		builder.addChild("vpr");//value prompt resolution
		builder.addChild("report_manipulations");
		
		
		for (int i = 0; i < tableIDs.length; i++) {
			
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 186);
			builder.addChild("stb");
			builder.addAttribute("did", tableIDs[i]);
			builder.closeElement();//stb
			builder.closeElement();//report_manipulation
		}
		
		builder.closeElement();//report_manipulations
		builder.closeElement();//vpr
		builder.addValueTag("accept_sql_manipulation", 1);
		builder.closeAll();//vss and document
		
		return builder.toString();
	
	}
}
