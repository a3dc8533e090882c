/*
 * Turns a JSON array of table definitions into one XML manipulation document, applies it to an
 * existing report instance, and returns a block holding the resulting message ID and the ID of
 * each table handled. processRequest reads the request parameters and hands them to process.
 * process opens the instance by message ID, writes the header, emits each table's
 * report_manipulation elements through either the SAP HANA path or the general path, writes the
 * footer and submits the XML in one call. All Add methods write into one shared XMLBuilder, so
 * each must close every element it opens, the header must come first and the footer last. A table
 * without a "tid" gets a fresh GUID and a creation manipulation, and later manipulations and the
 * result use that GUID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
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

import java.util.ArrayList;

public class CreateEmmaTablesTask extends QBAbstractAppTask {
	/**
	 * Request key names; PARAM_MESSAGE_ID is also the property name that processRequest checks on
	 * the returned block.
	 */
	public static final String PARAM_TABLES = "tables";
	public static final String PARAM_MESSAGE_ID = "msgid";
	public static final String PARAM_SKIP = "skip";
	public static final String PARAM_FLAG = "flag";
	public static final String PARAM_ACCOUNT_ID = "said";
	public static final String PARAM_XDATA_TYPE = "xt";
	public static final String PARAM_SAP_HANA = "sap";
	public static final String PARAM_CONNECTOR_TYPE = "dict";

	/**
	 * Set once in the constructor and read in processRequest to pull typed values from the request
	 * keys.
	 */
	protected TaskParameterMetadata messageIDTaskParam;
	protected TaskParameterMetadata tablesTaskParam;
	protected TaskParameterMetadata skipTaskParam;
	protected TaskParameterMetadata flagTaskParam;
	protected TaskParameterMetadata xtTaskParam;
	protected TaskParameterMetadata accountIDTaskParam;
	protected TaskParameterMetadata isSapHanaTaskParam;
	protected TaskParameterMetadata connectorTypeTaskParam;

	public CreateEmmaTablesTask() {
		this("This task creates one or more Emma single source tables in the Emma cube");
	}

	/**
	 * Registers the session state and all eight parameters: msgid, tables and xt are required,
	 * skip defaults to false, said to "", sap to false and dict to 0, so the optional ones yield
	 * those defaults when absent.
	 */
	protected CreateEmmaTablesTask(String taskDescription) {
		super(taskDescription);
		addSessionStateParam(false, null);
		this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
		this.tablesTaskParam = addParameterMetadata(PARAM_TABLES, "JSON stringified Emma tables' definition", true, null);
		this.skipTaskParam = addParameterMetadata(PARAM_SKIP, "Whether only to create empty emma table shells", false,
				Boolean.valueOf(false));
		this.flagTaskParam = addParameterMetadata(PARAM_FLAG, "Flag indicating the refresh behavior", false, null);
		this.accountIDTaskParam = addParameterMetadata(PARAM_ACCOUNT_ID, "oAuth account ID", false, "");
		this.xtTaskParam = addParameterMetadata(PARAM_XDATA_TYPE, "xdata type", true, "");
		this.isSapHanaTaskParam = this.addParameterMetadata(PARAM_SAP_HANA, "Whether this is for SAP Hana", false, false);
		this.connectorTypeTaskParam = this.addParameterMetadata(PARAM_CONNECTOR_TYPE,
				"The connector type used for this emma table", false, 0);

	}

	public void processRequest(TaskRequestContext context, TaskOutput taskoutput) throws TaskException {
		RequestKeys keys = context.getRequestKeys();
		// Runs before any value is read, so a request lacking a required parameter stops here.
		checkForRequiredParameters(keys);
		WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);
		WebObjectsFactory webObjectSource = sessionState.getFactory();

		// obtain parameters
		String accountID = accountIDTaskParam.getValue(keys);
		int xdataType = xtTaskParam.getIntValue(keys);
		boolean isSapHana = this.isSapHanaTaskParam.getBooleanValue(keys);
		int connectorType = this.connectorTypeTaskParam.getIntValue(keys);
		String messageID = messageIDTaskParam.getValue(keys);
		String tablesString = tablesTaskParam.getValue(keys);
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text or
		// null gives false.
		boolean skip = Boolean.parseBoolean(skipTaskParam.getValue(keys));
		String flag = flagTaskParam.getValue(keys);

		Block rootBlock = process(webObjectSource, accountID, xdataType, isSapHana, connectorType, messageID, tablesString, skip, flag);
		// process returns a block without the msgid property when applyChanges produced no message
		// ID, and then no output block is set.
		if (rootBlock.getProperty(PARAM_MESSAGE_ID) != null) {
			context.setRootBlock(rootBlock, taskoutput.getPrimaryContent(true));
		}
	}

	/**
	 * Example: tables [{"n":"T1","dbr":"R"}] with no tid, isSapHana false and skip false produces
	 * a new GUID, manipulations 115, 107, 118 and 124 for it, and a result block whose tables list
	 * holds that one GUID.
	 */
	public Block process(WebObjectsFactory webObjectSource, String accountID, int xdataType, boolean isSapHana, int connectorType,
			String reportInstanceID, String tablesString, boolean skip, String flagString) throws TaskException {
		WebReportSource reportSource = webObjectSource.getReportSource();
		WebReportManipulation manip = null;
		WebReportInstance rptInstance = null;
		XMLBuilder builder = new XMLBuilder();
		JSONObject tableObject = null;
		ArrayList<String> tables = new ArrayList<String>();
		String tableGuid = null;
		JSONArray tablesArray = null;

		int flag = 0;
		// A null or empty flag leaves 0, which AddEmmaTables treats as no fg attribute; text that
		// is not an integer makes Integer.parseInt throw NumberFormatException.
		if (StringUtils.isNotEmpty(flagString)) {
			flag = Integer.parseInt(flagString);
		}

		try {
			// The tables JSON is parsed before any server call, so malformed input fails as a
			// TaskException without touching the report instance.
			tablesArray = new JSONArray(tablesString);
		} catch (JSONException e) {
			throw (new TaskException(e));
		}

		try {
			rptInstance = reportSource.getInstance(reportInstanceID);
		} catch (WebObjectsException wobe) {
			throw (new TaskException(wobe));
		}

		try {
			manip = rptInstance.getReportManipulator();
		} catch (WebObjectsException wobe) {
			throw (new TaskException(wobe));
		}

		// Execution flags are set on the manipulator before applyChanges runs.
		manip.setExecutionFlags(524288);

		if (rptInstance != null) {
			AddManipulationHeader(builder);

			int tableCount = tablesArray.length();
			for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
				// Reset each pass so a failed read never leaves the previous table's object in
				// place.
				tableObject = null;
				try {
					// Each array element must be a JSON object; any other element makes the cast
					// throw ClassCastException.
					tableObject = (JSONObject) tablesArray.get(tableIndex);
				} catch (JSONException e) {
					throw (new TaskException(e));
				}

				if (isSapHana) {
					tableGuid = AddSapHanaTables(builder, tableObject, flag, xdataType, connectorType);
				} else {
					tableGuid = AddEmmaTables(builder, tableObject, accountID, skip, flag, xdataType, connectorType);
				}
				// One ID per input element, kept in input order, duplicates included.
				tables.add(tableGuid);
			}

			AddManipulationFooter(builder);
		}

		String XML = builder.toString();

		try {
			// The whole document is submitted in one call, using the request timeout from the base
			// task.
			String messageID = manip.applyChanges(XML, getRequestTimeout()).getMessageID();

			Block rootBlock = BlockFactory.getInstance().newBlock();
			// When no message ID comes back, the returned block has no name and no properties.
			if (messageID != null) {
				rootBlock.setName("MSG_ID");
				String messageID_str = PARAM_MESSAGE_ID;
				rootBlock.setOrCreateProperty(messageID_str, "String", messageID);

				// A failure while building the tables list is swallowed, so the message ID still
				// reaches the caller without the list.
				try {
					BlockList tablesList = BlockFactory.getInstance().newBlockList();

					for (int tableIndex = 0; tableIndex < tables.size(); tableIndex++) {
						Block innerBlock = BlockFactory.getInstance().newBlock("BaseBlock");
						innerBlock.setOrCreateProperty("id", "String", tables.get(tableIndex));
						tablesList.add(innerBlock);
					}

					rootBlock.setOrCreateProperty("tables", "List", tablesList);
				} catch (Exception e) {
					// ignore
				}
			}
			return rootBlock;
		} catch (WebObjectsException wobe) {
			throw (new TaskException(wobe));
		} catch (WebReportValidationException wrve) {
			throw (new TaskException(wrve));
		}
	}

	/**
	 * Writes one table's manipulations inside the open report_manipulations element and returns
	 * the table ID. A missing JSON key yields null through GetJSonObjectValue. The sequence is 115
	 * for a new table, then 159 alone when skip is true, or 107, 118 and 124 otherwise.
	 */
	protected String AddEmmaTables(XMLBuilder builder, JSONObject tableObject, String accountID, boolean skip, int flag,
			int xdataType, int connectorType) throws TaskException {
		// Get the stuff.
		String tableID = GetJSonObjectValue("tid", tableObject);
		String tableName = GetJSonObjectValue("n", tableObject);
		String nameSpace = GetJSonObjectValue("ns", tableObject);
		String dbRoleId = GetJSonObjectValue("dbr", tableObject);
		String gbqPoolId = GetJSonObjectValue("gbqpid", tableObject);

		// <report_manipulation>
		if (StringUtils.isEmpty(tableID)) {
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 115);

			// <stb/>
			tableID = GUID_Generator.getGUID();
			builder.addChild("stb");
			builder.addAttribute("did", tableID);
			builder.addAttribute("xt", xdataType);

			// dict is written only when positive; the default 0 leaves it out.
			if (connectorType > 0) {
				builder.addAttribute("dict", connectorType);
			}

			// </stb>
			builder.closeElement();
			// </report_manipulation>
			builder.closeElement();
		}

		// When skipping, only reference the table shell and stop here.
		if (skip) {
			// <report_manipulation>
			builder.addChild("report_manipulation");
			// On this path ns is added even when empty, unlike the full path below, which omits an
			// empty namespace.
			builder.addValueTag("report_manipulation_method", 159);
			// <idc/>
			builder.addChild("idc");
			builder.addAttribute("tbid", tableID);
			// <dtable/>
			builder.addChild("dtable");
			builder.addAttribute("n", tableName);
			builder.addAttribute("dbiid", dbRoleId);
			builder.addAttribute("ns", nameSpace);
			// </dtable>
			builder.closeElement();
			// </idc>
			builder.closeElement();
			// </report_manipulation>
			builder.closeElement();

			return tableID;
		}

		// <report_manipulation>
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 107);
		// <dbrole_id/>
		builder.addChild("dbrole_id");
		builder.addAttribute("tbid", tableID);
		// These values are inserted as raw text, so they are escaped first; escapeXmlText returns
		// null for a null input.
		builder.addRawText(escapeXmlText(dbRoleId));
		// </dbrole_id>
		builder.closeElement();

		// The said and gbqpid elements appear only for non-empty values, so an empty account ID
		// from the default "" writes nothing.
		if (!StringUtils.isEmpty(accountID)) {
			// <said/>
			builder.addChild("said");
			builder.addRawText(escapeXmlText(accountID));
			// </said>
			builder.closeElement();
		}

		if (!StringUtils.isEmpty(gbqPoolId)) {
			// <gbqpid/>
			builder.addChild("gbqpid");
			builder.addRawText(escapeXmlText(gbqPoolId));
			// </gbqpid>
			builder.closeElement();
		}

		// </report_manipulation>
		builder.closeElement();

		// <report_manipulation>
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 118);

		// <idc/>
		builder.addChild("idc");
		builder.addAttribute("tbid", tableID);

		// fg is written only for a positive flag, so the default 0 leaves it out.
		if (flag > 0) {
			builder.addAttribute("fg", flag);

		}

		// <dtable/>
		builder.addChild("dtable");
		builder.addAttribute("n", tableName);
		builder.addAttribute("dbiid", dbRoleId);

		if (!StringUtils.isEmpty(nameSpace)) {
			builder.addAttribute("ns", nameSpace);
		}

		// </dtable>
		builder.closeElement();

		// </idc>
		builder.closeElement();

		// </report_manipulation>
		builder.closeElement();

		// <report_manipulation>
		builder.addChild("report_manipulation");
		// Method 124 refers to the same table ID through a ts/stb pair, after the 107 and 118
		// manipulations.
		builder.addValueTag("report_manipulation_method", 124);
		// <ts/>
		builder.addChild("ts");
		// <stb/>
		builder.addChild("stb");
		builder.addAttribute("did", tableID);
		// </stb>
		builder.closeElement();
		// </ts>
		builder.closeElement();
		// </report_manipulation>
		builder.closeElement();

		return tableID;
	}

	/**
	 * Writes the SAP HANA form for one table and returns its ID. It adds the same creation step as
	 * AddEmmaTables, then always a 159 manipulation carrying extt, then a 118 manipulation whose
	 * ti block lists columns, variables, attribute filters and hierarchies. Nested arrays arrive
	 * as JSON text from GetJSonObjectValue and are parsed again here.
	 */
	protected String AddSapHanaTables(XMLBuilder builder, JSONObject tableObject, int flag, int xdataType, int connectorType)
			throws TaskException {
		JSONArray clisArray = null;
		JSONArray varisArray = null;
		JSONArray afisArray = null;
		JSONArray hierarchyArray = null;
		JSONArray levelArray = null;

		// Get the stuff.
		String tableID = GetJSonObjectValue("tid", tableObject);
		String tableName = GetJSonObjectValue("n", tableObject);
		String nameSpace = GetJSonObjectValue("ns", tableObject);
		String dbRoleId = GetJSonObjectValue("dbr", tableObject);
		String extType = GetJSonObjectValue("extt", tableObject);

		// <report_manipulation>
		if (StringUtils.isEmpty(tableID)) {
			builder.addChild("report_manipulation");
			builder.addValueTag("report_manipulation_method", 115);

			// <stb/>
			tableID = GUID_Generator.getGUID();
			builder.addChild("stb");
			builder.addAttribute("did", tableID);
			builder.addAttribute("xt", xdataType);

			if (connectorType > 0) {
				builder.addAttribute("dict", connectorType);
			}

			// </stb>
			builder.closeElement();
			// </report_manipulation>
			builder.closeElement();
		}

		// <report_manipulation>
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 159);
		// <idc/>
		builder.addChild("idc");
		builder.addAttribute("tbid", tableID);
		// <dtable/>
		builder.addChild("dtable");
		builder.addAttribute("n", tableName);
		builder.addAttribute("dbiid", dbRoleId);
		builder.addAttribute("ns", nameSpace);
		builder.addAttribute("extt", extType);
		// </dtable>
		builder.closeElement();
		// </idc>
		builder.closeElement();
		// </report_manipulation>
		builder.closeElement();

		// <report_manipulation>
		builder.addChild("report_manipulation");
		builder.addValueTag("report_manipulation_method", 118);

		// <idc/>
		builder.addChild("idc");
		builder.addAttribute("tbid", tableID);
		// Unlike AddEmmaTables, fg is written even when the flag is 0.
		builder.addAttribute("fg", flag);

		// <ti/>
		builder.addChild("ti");

		// Add columns.
		// <clis/>
		builder.addChild("clis");

		clisArray = null;
		try {
			// clis is parsed without the empty check that varis, afis and hieris get.
			clisArray = new JSONArray(GetJSonObjectValue("clis", tableObject));

			int columnCount = clisArray.length();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				JSONObject columnObject = (JSONObject) clisArray.get(columnIndex);

				// <cli/>
				builder.addChild("cli");
				builder.addAttribute("cln", GetJSonObjectValue("cln", columnObject));
				builder.addAttribute("sta", GetJSonObjectValue("sta", columnObject));

				// add metadata datype
				// <datp/>
				builder.addChild("datp");
				// Each column's dt value is itself an object; its tp, prec and scl become the datp
				// attributes dt, prec and scl.
				JSONObject datpObject = new JSONObject(GetJSonObjectValue("dt", columnObject));
				builder.addAttribute("dt", GetJSonObjectValue("tp", datpObject));
				builder.addAttribute("prec", GetJSonObjectValue("prec", datpObject));
				builder.addAttribute("scl", GetJSonObjectValue("scl", datpObject));
				// </datp>
				builder.closeElement();

				// </cli>
				builder.closeElement();
			}
		} catch (JSONException e) {
			// A JSON error in any section becomes a TaskException, which ends process before
			// anything is submitted.
			throw (new TaskException(e));
		}

		// </clis>
		builder.closeElement();

		// Add variables
		// <varis/>
		builder.addChild("varis");

		varisArray = null;

		try {
			String varisString = GetJSonObjectValue("varis", tableObject);
			// A missing or empty varis still writes an empty varis element, and the same holds for
			// afis and hieris below.
			if (!StringUtils.isEmpty(varisString)) {
				varisArray = new JSONArray(varisString);

				int variableCount = varisArray.length();
				for (int variableIndex = 0; variableIndex < variableCount; variableIndex++) {
					JSONObject variableObject = (JSONObject) varisArray.get(variableIndex);
					// <vari/>
					builder.addChild("vari");
					builder.addAttribute("vn", GetJSonObjectValue("vn", variableObject));
					builder.addAttribute("csqltp", GetJSonObjectValue("csqltp", variableObject));
					builder.addAttribute("vtp", GetJSonObjectValue("vtp", variableObject));
					builder.addAttribute("vc", GetJSonObjectValue("vc", variableObject));
					builder.addAttribute("sltp", GetJSonObjectValue("sltp", variableObject));
					builder.addAttribute("ismtl", GetJSonObjectValue("ismtl", variableObject));
					builder.addAttribute("ismdt", GetJSonObjectValue("ismdt", variableObject));
					builder.addAttribute("des", GetJSonObjectValue("des", variableObject));
					builder.addAttribute("men", GetJSonObjectValue("men", variableObject));
					builder.addAttribute("phn", GetJSonObjectValue("phn", variableObject));
					builder.addAttribute("dval", GetJSonObjectValue("dval", variableObject));

					// </vari>
					builder.closeElement();
				}
			}
		} catch (JSONException e) {
			throw (new TaskException(e));
		}

		// </varis>
		builder.closeElement();

		// Add attribute filter info.
		// <afis/>
		builder.addChild("afis");

		afisArray = null;

		try {
			String afisString = GetJSonObjectValue("afis", tableObject);
			if (!StringUtils.isEmpty(afisString)) {
				afisArray = new JSONArray(afisString);

				int afisCount = afisArray.length();
				for (int afiIndex = 0; afiIndex < afisCount; afiIndex++) {
					JSONObject afiObject = (JSONObject) afisArray.get(afiIndex);

					builder.addChild("afi");
					builder.addAttribute("idcln", GetJSonObjectValue("idcln", afiObject));
					builder.addAttribute("desccln", GetJSonObjectValue("desccln", afiObject));
					// </afi>
					builder.closeElement();
				}
			}
		} catch (JSONException e) {
			throw (new TaskException(e));
		}

		// </afis>
		builder.closeElement();

		// Add hierarchy info
		// <hieris/>
		builder.addChild("hieris");

		hierarchyArray = null;

		try {
			String hierarchiesString = GetJSonObjectValue("hieris", tableObject);
			if (!StringUtils.isEmpty(hierarchiesString)) {
				hierarchyArray = new JSONArray(hierarchiesString);

				int hierarchyCount = hierarchyArray.length();
				for (int hierarchyIndex = 0; hierarchyIndex < hierarchyCount; hierarchyIndex++) {
					JSONObject hierarchyObject = (JSONObject) hierarchyArray.get(hierarchyIndex);
					// <hieri/>
					builder.addChild("hieri");

					String levelString = GetJSonObjectValue("level", hierarchyObject);

					// Each hierarchy's level value is parsed without an empty check.
					levelArray = new JSONArray(levelString);

					for (int levelIndex = 0; levelIndex < levelArray.length(); levelIndex++) {
						JSONObject levelObject = (JSONObject) levelArray.get(levelIndex);
						// <level/>
						builder.addChild("level");
						// add level index
						builder.addAttribute("ix", GetJSonObjectValue("ix", levelObject));
						// add level column name
						builder.addAttribute("cln", GetJSonObjectValue("cln", levelObject));
						// </level>
						builder.closeElement();
					}
					// </hieri>
					builder.closeElement();
				}
			}
		} catch (JSONException e) {
			throw (new TaskException(e));
		}

		// </hieris>
		builder.closeElement();

		// </ti>
		builder.closeElement();

		// </idc>
		builder.closeElement();

		// </report_manipulation>
		builder.closeElement();

		return tableID;
	}

	/**
	 * Returns the value's toString, so numbers, booleans and nested arrays or objects come back as
	 * text that callers parse again; when get throws JSONException the result is null.
	 */
	protected String GetJSonObjectValue(String item, JSONObject jsonObject) throws TaskException {
		String value = null;
		try {
			value = jsonObject.get(item).toString();
		} catch (JSONException e) {
			// ignore
		}
		return value;
	}

	/**
	 * Replaces the five XML special characters with entities and leaves all others as they are;
	 * for example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXmlText(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Opens vss, vpr and report_manipulations and leaves them open, so the table manipulations
	 * that follow nest inside report_manipulations until the footer's closeAll.
	 */
	protected void AddManipulationHeader(XMLBuilder builder) throws TaskException {
		// <vss/>
		builder.addChild("vss");

		// <vpr/>
		builder.addChild("vpr");
		builder.addAttribute("vdx", "");
		// <report_manipulations/>
		builder.addChild("report_manipulations");
	}

	/**
	 * Appends the two acceptance elements with the text "1", then closeAll closes every element
	 * the header left open.
	 */
	protected void AddManipulationFooter(XMLBuilder builder) throws TaskException {
		// <accept_sql_manipulation/>
		builder.addChild("accept_sql_manipulation");
		builder.addRawText("1");
		// </accept_sql_manipulation>
		builder.closeElement();

		// <accept_partial_result/>
		builder.addChild("accept_partial_result");
		builder.addRawText("1");
		// </accept_partial_result>
		builder.closeElement();

		// closeAll remaining items.
		builder.closeAll();
	}
}
