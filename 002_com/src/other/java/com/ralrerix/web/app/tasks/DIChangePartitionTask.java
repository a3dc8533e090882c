/*
 * Applies one partition-change manipulation to an existing report instance, chosen by the integer
 * mode parameter, and returns the new instance's message ID in a ROOT block. processRequest looks
 * up the instance by message ID, sets fixed execution and result flags on its manipulator, and
 * passes the XML from getChangePartitionDeltaXML to applyChanges. That XML wraps a single
 * report_manipulation. Each mode adds ptabs elements describing a partition table and its ptab
 * entries, whose sources are stb source tables, URLs, named dtables or spreadsheet sheets. Which
 * optional parameters are read depends on the mode, and malformed lists fail with TaskException
 * before anything is applied.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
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
 * PartitionTask is used for multi table cube report partition. It applies a
 * partition change manipulation to an existing report instance, identified by
 * its message ID, and returns the message ID of the resulting instance.
 */
public class DIChangePartitionTask extends AbstractAppTask {

	private static final String TASK_DESC = "task to change partition of tables";
	
	//Mode for change partition 
	private static final int MODE_UPDATE_SINGLE_PARTITION = 0;
	private static final int MODE_ADD_MULTI_PARTITION = 1;
	
	private static final int MODE_SET_SINGLE_PARTITION = 2;
	private static final int MODE_SET_SINGLE_PARTITION_URL = 3;
	private static final int MODE_SET_SINGLE_PARTITION_EMMA = 4;
	private static final int MODE_SET_SINGLE_PARTITION_EXCEL_FILE = 5;

	// parameters name
	private static final String PARAM_MODE = "mode";
	private static final String PARAM_PARTITION_ID = "partitionId";
	private static final String PARAM_ADD_TABLES = "addTables";
	/**
	 * Sheet names and sheet indexes are parallel lists read only by the Excel mode: names as a
	 * JSON array, indexes comma-separated.
	 */
	private static final String PARAM_ADD_SHEETSNAME = "addSheetsName";
	private static final String PARAM_ADD_SHEETSINDEX = "addSheetsIndex";
	private static final String PARAM_DEL_TABLES = "delTables";
	private static final String PARAM_PARTITIONS = "partitions";
	
	// parameters
	protected TaskParameterMetadata modeTaskParam;
	protected TaskParameterMetadata partitionIdTaskParam;
	protected TaskParameterMetadata addTablesTaskParam;
	protected TaskParameterMetadata addSheetsNameTaskParam;
	protected TaskParameterMetadata addSheetsIndexTaskParam;
	protected TaskParameterMetadata delTablesTaskParam;
	protected TaskParameterMetadata partitionsTaskParam;
	
	
	public DIChangePartitionTask() {
		this(TASK_DESC);
	}

	/**
	 * Initialize the parameters.
	 * 
	 * @param taskName
	 */
	public DIChangePartitionTask(String taskName) {
		super(taskName);
		addSessionStateParam(false, null);
		// The message ID parameter registered here is read through the inherited msgIDParam field
		// in processRequest.
		addMessageIDParam(true, null);

		modeTaskParam = addParameterMetadata(PARAM_MODE, "change partition mode",
				true, null, "int", null);
		partitionIdTaskParam = addParameterMetadata(PARAM_PARTITION_ID,
				"partition table id", false, null, "string", null);
		addTablesTaskParam = addParameterMetadata(PARAM_ADD_TABLES,
				"Tables to add to the partition", false, null, "string", null);
		addSheetsNameTaskParam = addParameterMetadata(PARAM_ADD_SHEETSNAME,
				"Sheets' name to add to the partition", false, null, "string", null);
		addSheetsIndexTaskParam = addParameterMetadata(PARAM_ADD_SHEETSINDEX,
				"Sheets' index to add to the partition", false, null, "string", null);
		delTablesTaskParam = addParameterMetadata(PARAM_DEL_TABLES,
				"Tables to delete from the partition", false, null, "string", null);
		partitionsTaskParam = addParameterMetadata(PARAM_PARTITIONS,
				"A set of partitions and each partition consists of a set of tables", false, null, "string", null);
	}

	public void processRequest(TaskRequestContext requestContext,
			TaskOutput taskOutput) throws TaskException {
		RequestKeys reqKeys = requestContext.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		WebIServerSession session = requestContext.getWebIServerSession(
				"sessionState", null);

		String msgId = msgIDParam.getValue(reqKeys);
		String newMsgId = null;
		WebReportSource reportSource = session.getFactory().getReportSource();
		WebReportInstance reportInstance = null;
		WebReportManipulation reportManipulation = null;
		try {
			reportInstance = reportSource.getInstance(msgId);

			reportManipulation = reportInstance.getReportManipulator();

			// Both flags are set before applyChanges, the call that actually runs the
			// manipulation.
			reportManipulation.setExecutionFlags(17301504);
			reportManipulation.setResultFlags(1234833824);

			// TaskExceptions raised while building the XML pass straight out of this try block,
			// since only WebObjectsException and WebReportValidationException are caught.
			String deltaXML = getChangePartitionDeltaXML(reqKeys);
			newMsgId = reportManipulation.applyChanges(deltaXML).getMessageID();
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		} catch (WebReportValidationException e) {
			throw new TaskException(e);
		}

		// When applyChanges yields no message ID, no block is written and the primary content is
		// left as it was.
		if (newMsgId != null) {
			Block rootBlock = BlockFactory.getInstance().newBlock();
			rootBlock.setName("ROOT");
			rootBlock.setOrCreateProperty("msgid", "String", newMsgId);
			// Add message content
			requestContext.setRootBlock(rootBlock,
					taskOutput.getPrimaryContent(true));
		}

	};

	private String getChangePartitionDeltaXML(RequestKeys reqKeys)
			throws TaskException {
		XMLBuilder xmlBuilder = new XMLBuilder();
		// Open vss tag
		xmlBuilder.addChild("vss");
		xmlBuilder.addChild("vpr");
		xmlBuilder.addChild("report_manipulations");
		xmlBuilder.addChild("report_manipulation");
		// The method code is written once for all modes; each mode branch below only adds the
		// ptabs body.
		xmlBuilder.addValueTag(
				"report_manipulation_method",
				163);

		// A non-numeric mode makes Integer.parseInt throw NumberFormatException, which is
		// unchecked and escapes instead of becoming a TaskException; a numeric mode outside 0..5
		// reaches the default branch.
		int mode = Integer.parseInt(modeTaskParam.getValue(reqKeys));
		String[] tmpArray;
		String id;
		switch (mode) {
		// Update a single partition: delete tables by position and add source tables
		case MODE_UPDATE_SINGLE_PARTITION:
			id = partitionIdTaskParam.getValue(reqKeys);
			String[] addTables = StringUtils.split(addTablesTaskParam
					.getValue(reqKeys), ",");
			String[] delTables = StringUtils.split(delTablesTaskParam
					.getValue(reqKeys), ",");
			// At least one of the two lists must be non-empty; either may be empty on its own, so
			// a request may only delete or only add.
			if (addTables.length == 0 && delTables.length == 0) {
				throw new TaskException("Invalid parameters");
			}
			
			// Every mode opens ptabs with tp=2; op is 4 for the update and multi-add modes and 1
			// for the four set modes.
			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder
					.addAttribute(
							"tp",
							2);
			xmlBuilder.addAttribute("op",
					4);
			// Delete portion
			for (int i = 0; i < delTables.length; i++) {
				xmlBuilder.addChild("ptab");
				// Deleted entries are addressed by position (ix) with op=3, while added entries
				// below carry op=2 and wrap an stb naming the source table; deletes are written
				// before adds.
				xmlBuilder.addAttribute("ix", delTables[i]);
				xmlBuilder
						.addAttribute(
								"op",
								3);
				xmlBuilder.closeElement();
			}
			// Add portion
			for (int i = 0; i < addTables.length; i++) {
				xmlBuilder.addChild("ptab");
				xmlBuilder
						.addAttribute(
								"op",
								2);
				xmlBuilder.addChild("stb");
				xmlBuilder.addAttribute("did", addTables[i]);
				xmlBuilder.closeElement();
				// Two closes are needed: the first ends stb, the second ends its ptab.
				xmlBuilder.closeElement();
			}
			// Closes ptabs so the closeElement after the switch ends report_manipulation.
			xmlBuilder.closeElement();
			break;
		// Add multiple partitions; each entry is "partitionId,table1,...,tableN"
		// and entries are separated by "|"
		case MODE_ADD_MULTI_PARTITION:
			// Example: "p1,t1,t2|p2,t3" splits into two entries; the first yields ptabs tbid=p1
			// with ptab/stb entries for t1 and t2, the second ptabs tbid=p2 with t3.
			String[] parts = StringUtils.split(
					partitionsTaskParam.getValue(reqKeys), "|");
			int size = parts.length;
			if (size == 0) {
				throw new TaskException("Invalid parameters");
			}

			String[][] partitions = new String[size][];
			// All entries are checked before any ptabs is emitted; an entry with fewer than two
			// fields, such as "p3", rejects the whole request.
			for (int i = 0; i < size; i++) {
				partitions[i] = StringUtils.split(parts[i], ",");
				if (partitions[i].length <= 1) {
					throw new TaskException("Invalid parameters");
				}
			}

			for (int i = 0; i < size; i++) {
				xmlBuilder.addChild("ptabs");
				xmlBuilder
						.addAttribute(
								"tbid",
								partitions[i][0]);
				xmlBuilder
						.addAttribute(
								"tp",
								2);
				xmlBuilder.addAttribute("op",
						4);
				// Index 0 holds the partition ID, so the tables start at index 1.
				for (int j = 1; j < partitions[i].length; j++) {
					xmlBuilder.addChild("ptab");
					xmlBuilder
							.addAttribute(
									"op",
									2);
					xmlBuilder.addChild("stb");
					xmlBuilder.addAttribute("did", partitions[i][j]);
					xmlBuilder.closeElement();
					xmlBuilder.closeElement();
				}
				xmlBuilder.closeElement();
			}
			break;
		
		// Set single partitionTable with source tables
		case MODE_SET_SINGLE_PARTITION:
			id = partitionIdTaskParam.getValue(reqKeys);
			addTables = StringUtils.split(addTablesTaskParam
					.getValue(reqKeys), ",");
			if (addTables.length == 0) {
				throw new TaskException("Invalid parameters");
			}

			// Set modes use op=1 on ptabs, and their ptab children carry no op attribute, unlike
			// the update and multi-add modes.
			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder
					.addAttribute(
							"tp",
							2);
			xmlBuilder.addAttribute("op",
					1);
			// Add portion
			for (int i = 0; i < addTables.length; i++) {
				xmlBuilder.addChild("ptab");
				xmlBuilder.addChild("stb");
				xmlBuilder.addAttribute("did", addTables[i]);
				xmlBuilder.closeElement();
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElement();
			break;

		// Set single partitionTable with URLs
		case MODE_SET_SINGLE_PARTITION_URL:
			// The URLs are read from the addTables parameter, the same one that carries table IDs
			// in the other modes.
			id = partitionIdTaskParam.getValue(reqKeys);
			String[] addURLs = StringUtils.split(addTablesTaskParam
					.getValue(reqKeys), ",");
			if (addURLs.length == 0) {
				throw new TaskException("Invalid parameters");
			}

			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder
					.addAttribute(
							"tp",
							2);
			xmlBuilder.addAttribute("op",
					1);
			// Add portion
			for (int i = 0; i < addURLs.length; i++) {
				xmlBuilder.addChild("ptab");
				xmlBuilder.addChild("url");
				// Each URL becomes the text of an address value tag inside url rather than an
				// attribute.
				xmlBuilder.addValueTag("address", addURLs[i]);
				xmlBuilder.closeElement();
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElement();
			break;

		// Set single partitionTable with EMMA tables
		case MODE_SET_SINGLE_PARTITION_EMMA:
			id = partitionIdTaskParam.getValue(reqKeys);
			String[] addEMMATables = StringUtils.split(addTablesTaskParam
					.getValue(reqKeys), ",");
			if (addEMMATables.length == 0) {
				throw new TaskException("Invalid parameters");
			}

			xmlBuilder.addChild("ptabs");
			xmlBuilder.addAttribute("tbid", id);
			xmlBuilder
					.addAttribute(
							"tp",
							2);
			xmlBuilder.addAttribute("op",
					1);
			// Add portion
			for (int i = 0; i < addEMMATables.length; i++) {
				xmlBuilder.addChild("ptab");
				xmlBuilder.addChild("dtable");
				// Tables here are referenced by the n attribute of a dtable element instead of a
				// did on stb.
				xmlBuilder.addAttribute("n", addEMMATables[i]);
				xmlBuilder.closeElement();
				xmlBuilder.closeElement();
			}
			xmlBuilder.closeElement();
			break;

		// Set single partitionTable with Excel sheets (names as JSON array, indexes comma separated)
		case MODE_SET_SINGLE_PARTITION_EXCEL_FILE:
			id = partitionIdTaskParam.getValue(reqKeys);
			try {
				String strShNmArr = addSheetsNameTaskParam.getValue(reqKeys);
				// A malformed JSON array raises JSONException, which the catch below turns into a
				// TaskException.
				JSONArray jsonAddShNmsArr = new JSONArray(strShNmArr);
				String[] addTablesShNb = StringUtils.split(addSheetsIndexTaskParam
						.getValue(reqKeys), ",");
				// Only the name array is checked for emptiness; the i-th name is paired with the
				// i-th comma-separated index, so the index list needs at least as many entries as
				// there are names or the array access throws ArrayIndexOutOfBoundsException.
				if (jsonAddShNmsArr.length() == 0) {
					throw new TaskException("Invalid parameters");
				}
				xmlBuilder.addChild("ptabs");
				xmlBuilder.addAttribute("tbid", id);
				xmlBuilder
						.addAttribute(
								"tp",
								2);
				xmlBuilder
						.addAttribute(
								"op",
								1);
				// Add portion
				for (int i = 0; i < jsonAddShNmsArr.length(); i++) {
					xmlBuilder.addChild("ptab");
					xmlBuilder.addChild("fl");
					xmlBuilder
							.addAttribute("shn", (String) jsonAddShNmsArr.get(i));
					xmlBuilder.addAttribute("shnb", addTablesShNb[i]);
					xmlBuilder.closeElement();
					xmlBuilder.closeElement();
				}
				xmlBuilder.closeElement();
			} catch (JSONException e) {
				throw new TaskException(e);
			}
			break;

		default:
			throw new TaskException("Invalid parameters");
		}

		// Close report_manipulation tag
		xmlBuilder.closeElement();
		// accept_sql_manipulation is added as a sibling of report_manipulation inside
		// report_manipulations, after the mode body is closed.
		xmlBuilder.addValueTag("accept_sql_manipulation", 1);
		xmlBuilder.closeAll(); // Close everything and eventually return string
								// representation of complete XML tree
		String deltaXML = xmlBuilder.toString();
		return deltaXML;
	}
}
