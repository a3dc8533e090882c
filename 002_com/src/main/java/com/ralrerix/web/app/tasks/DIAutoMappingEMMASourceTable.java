/*
 * Turns one request into a report-manipulation XML delta and applies it to the report instance
 * named by msgid, so that the server auto-maps a source table. processRequest reads the parameters
 * registered in the constructor. It then builds the delta either from one set of request values or
 * from a JSON list of OAuth reports, and sends it through the instance's manipulator. When no
 * table ID is supplied, new table IDs are generated and created in the same delta. Those IDs are
 * returned to the caller with the new message ID in a ROOT block.
 */
package com.ralrerix.web.app.tasks;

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
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;

/**
 * Task whose parameter metadata fields are filled once in the constructor and then only read, so
 * one instance can serve many requests as long as registration is complete before processRequest
 * runs.
 */
public class DIAutoMappingEMMASourceTable
  extends DIAbstractAppTask
{
  /**
   * Description passed to the superclass by the no-argument constructor.
   */
  private static final String TASK_DESC = "task to trigger Auto-Mapping RM for EMMA RI";
  private static final String PARAM_MESSAGE_ID = "msgid";
  private static final String PARAM_SOURCE_TABLE_ID = "tbid";
  private static final String PARAM_COPY_SOURCE_TABLE_ID = "srctbid";
  private static final String PARAM_XDA_TYPE = "xt";
  private static final String PARAM_SHEET_INDEX = "shtIx";
  private static final String PARAM_COL_HEADERS = "chs";
  private static final String PARAM_REPORT_ID = "reportID";
  private static final String PARAM_IS_URL = "isUrl";
  private static final String PARAM_IS_FROM_DB = "isDB";
  private static final String PARAM_TRANSFORMATIONS = "trans";
  private static final String PARAM_DBROLE_ID = "dbRoleID";
  private static final String PARAM_SAID = "sourceAccountID";
  private static final String PARAM_BEHAVIORFLAGS = "behaviorFlags";
  private static final String PARAM_REPORT_ADDRESS = "reportAddress";
  private static final String PARAM_REPORT_DESC = "reportDesc";
  private static final String PARAM_REPORT_MIME_TYPE = "reportMimetype";
  private static final String PARAM_REPORT_NAME = "reportName";
  private static final String PARAM_USER_DISPLAY_NAME = "userDisplayName";
  private static final String PARAM_FILE_NAME = "fileName";
  private static final String PARAM_URL = "url";
  private static final String PARAM_DELIMITER = "dlmt";
  private static final String PARAM_QUOTES = "qt";
  private static final String PARAM_SKIP_N_ROWS = "sr";
  private static final String PARAM_FLAGS = "flags";
  private static final String PARAM_HAS_MULTI_OAUTH = "hasMultiOAuth";
  private static final String PARAM_MULTI_OAUTH_REPORTS = "multiOAuthReports";
  private static final String PARAM_DICT = "dict";
  private static final String PARAM_REPORT_MAX = "reportMax";
  /**
   * Metadata handles returned by addParameterMetadata; the builders call getValue, getIntValue or
   * getBooleanValue on them instead of reading request keys by name.
   */
  protected TaskParameterMetadata msgIdTaskParam;
  protected TaskParameterMetadata tbIdTaskParam;
  protected TaskParameterMetadata srcTbIdTaskParam;
  protected TaskParameterMetadata xdaTypeTaskParam;
  protected TaskParameterMetadata shtIxTaskParam;
  protected TaskParameterMetadata chnTaskParam;
  protected TaskParameterMetadata reportIDTaskParam;
  protected TaskParameterMetadata isUrlTaskParam;
  protected TaskParameterMetadata isFromDBTaskParam;
  protected TaskParameterMetadata transTaskParam;
  protected TaskParameterMetadata dbRoleIDTaskParam;
  protected TaskParameterMetadata sourceAccountIDTaskParam;
  protected TaskParameterMetadata behaviorFlagsTaskParam;
  protected TaskParameterMetadata reportAddressTaskParam;
  protected TaskParameterMetadata reportDescTaskParam;
  protected TaskParameterMetadata reportMimetypeTaskParam;
  protected TaskParameterMetadata reportNameTaskParam;
  protected TaskParameterMetadata userDisplayNameTaskParam;
  protected TaskParameterMetadata fileNameTaskParam;
  protected TaskParameterMetadata urlTaskParam;
  protected TaskParameterMetadata delimiterTaskParam;
  protected TaskParameterMetadata quotesTaskParam;
  protected TaskParameterMetadata skipRowsTaskParam;
  protected TaskParameterMetadata flagsTaskParam;
  protected TaskParameterMetadata hasMultiOAuthParam;
  protected TaskParameterMetadata multiOAuthReportsParam;
  protected TaskParameterMetadata dictParam;
  protected TaskParameterMetadata reportMaxParam;
  
  /**
   * Registers every accepted parameter. msgid is the only one marked required, so
   * checkForRequiredParameters in processRequest rejects only a missing msgid.
   */
  public DIAutoMappingEMMASourceTable(String description)
  {
    super(description);
    

    // Declares the session-state parameter that processRequest later resolves under the key
    // "sessionState" to get the server session.
    addSessionStateParam(false, null);
    




    this.msgIdTaskParam = addParameterMetadata("msgid", "msgid", true, null, "guid", null);
    this.tbIdTaskParam = addParameterMetadata("tbid", "source table id", false, null, "guid", null);
    this.srcTbIdTaskParam = addParameterMetadata("srctbid", "used for multi-sheets selection for shared binary: the source table ID when we want to create one new source table for extra sheets if they share the same binary", false, null, "guid", null);
    // xt defaults to "256"; the builders copy whatever value getValue returns into the stb
    // element's xt attribute when a table is created.
    this.xdaTypeTaskParam = addParameterMetadata("xt", "source table type if we need to create one new source table", false, "256", "int", null);
    this.dictParam = addParameterMetadata("dict", "Type of the table", false, null, "string", null);
    this.reportIDTaskParam = addParameterMetadata("reportID", "The ID of the cube if exists.", false, null, "guid", null);
    this.behaviorFlagsTaskParam = addParameterMetadata("behaviorFlags", "behaviorFlags", false, null, "float", null);
    this.flagsTaskParam = addParameterMetadata("flags", "flags indicates if there are more than one sheets from one file selected to import. If yes, flag is 4", false, null, "float", null);
    

    this.shtIxTaskParam = addParameterMetadata("shtIx", "sheet index to change", false, null, "int", null);
    this.chnTaskParam = 
      addParameterMetadata("chs", "The coloumn header information. Null or Empty indicates no changes happen", false, null, "xml", null);
    this.transTaskParam = addParameterMetadata("trans", "The transformations xml if it exists.", false, null, "xml", null);
    this.delimiterTaskParam = 
      addParameterMetadata("dlmt", "The delimiter for the file. Null or Empty means the delimiter is not indicated", false, null, "string", null);
    this.quotesTaskParam = 
      addParameterMetadata("qt", "The quotes to indicate which kind of quotes is used in txt file. e.g. single quote, double quote", false, null, "string", null);
    this.skipRowsTaskParam = addParameterMetadata("sr", "The number of rows user want to ignore when importing data", false, null, "float", null);
    


    // These flags default to false, so getBooleanValue yields false when the caller omits them and
    // the file branch of the single-report builder is taken.
    this.isUrlTaskParam = addParameterMetadata("isUrl", "Is this URL based cube?", false, Boolean.valueOf(false), "boolean", null);
    this.isFromDBTaskParam = addParameterMetadata("isDB", "Is this FFSQL/QB cube?", false, Boolean.valueOf(false), "boolean", null);
    this.dbRoleIDTaskParam = addParameterMetadata("dbRoleID", "dbRoleID", false, "", "guid", null);
    this.sourceAccountIDTaskParam = addParameterMetadata("sourceAccountID", "sourceAccountID", false, "", "string", null);
    

    this.fileNameTaskParam = addParameterMetadata("fileName", "file name for binary file source", false, null, "string", null);
    this.urlTaskParam = addParameterMetadata("url", "URL for import url", false, null, "string", null);
    // Defaults to 0. In both builders a max attribute is written only for values above 0, so the
    // default adds no limit.
    this.reportMaxParam = addParameterMetadata("reportMax", "max records to fetch", false, Integer.valueOf(0), "int", null);
    

    this.reportAddressTaskParam = addParameterMetadata("reportAddress", "report address", false, null, "string", null);
    this.reportDescTaskParam = addParameterMetadata("reportDesc", "OAuth source report descripition", false, null, "string", null);
    this.reportMimetypeTaskParam = addParameterMetadata("reportMimetype", "OAuth source report mimetype", false, null);
    this.reportNameTaskParam = addParameterMetadata("reportName", "OAuth source report name", false, null, "string", null);
    

    this.userDisplayNameTaskParam = addParameterMetadata("userDisplayName", "userDisplayName", false, null, "string", null);
    

    this.hasMultiOAuthParam = addParameterMetadata("hasMultiOAuth", "do we have multiple oauth reprots", false, Boolean.valueOf(false), "boolean", null);
    this.multiOAuthReportsParam = addParameterMetadata("multiOAuthReports", "multiple OAuth reports description JSON", false, null, "string", null);
  }
  
  /**
   * Uses the fixed task description.
   */
  public DIAutoMappingEMMASourceTable()
  {
    this("task to trigger Auto-Mapping RM for EMMA RI");
  }
  
  /**
   * Accepts a request only when exactly one of tbid and xt is present once. For example, tbid
   * alone passes, but both or neither throw; a key given twice has a count of 2 and is treated as
   * absent.
   */
  private void checkParameters(RequestKeys requestKeys)
    throws TaskRequestMalformedException
  {
    boolean hasTableID = requestKeys.getValueCount("tbid") == 1;
    boolean hasXDAType = requestKeys.getValueCount("xt") == 1;
    // The condition is true when both flags are equal, which covers both the "both present" and
    // "neither present" cases.
    if (((hasTableID) && (hasXDAType)) || ((!hasTableID) && (!hasXDAType))) {
      throw new TaskRequestMalformedException(
        "Only one of tbid and xt can exists.");
    }
  }
  
  /**
   * Applies the auto-mapping delta to the stored report instance and writes the resulting message
   * ID, plus any table IDs created, to a ROOT block. Parameter and object errors surface as
   * TaskException.
   */
  public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    // Lets the superclass handle its share of the request before this task reads its own keys.
    super.processRequest(context, output);
    
    RequestKeys requestKeys = context.getRequestKeys();
    // Runs before any parameter is read, so a request without msgid fails here rather than in
    // getInstance.
    checkForRequiredParameters(requestKeys);
    WebIServerSession serverSession = 
      (WebIServerSession)context.getWebIServerSession("sessionState", 
      null);
    String msgID = this.msgIdTaskParam.getValue(requestKeys);
    WebReportSource reportSrc = serverSession.getFactory().getReportSource();
    WebReportInstance reportInstance = null;
    WebReportManipulation reportManipulation = null;
    String cubeID = null;
    String copySourceTableID = null;
    ArrayList<String> tableIDList = new ArrayList();
    // With no tbid, a new table ID is generated here. It is both created by the delta and returned
    // to the caller, so the two sides see the same ID.
    if (StringUtils.isEmpty(this.tbIdTaskParam.getValue(requestKeys))) {
      cubeID = getRandomGUID();
    }
    String mid = null;
    try
    {
      WebReportInstance instance = reportSrc.getInstance(msgID);
      reportManipulation = instance.getReportManipulator();
      // Fixed flag masks are set on the manipulator before applyChanges, so they govern how the
      // delta is executed and what the result holds.
      reportManipulation.setExecutionFlags(17301504);
      reportManipulation.setResultFlags(1234833824);
      WebReportInstance dataSource2;
      // The multi-report builder fills tableIDList as a side effect, and the output code below
      // depends on that list. The single-report builder uses cubeID instead.
      if (this.hasMultiOAuthParam.getBooleanValue(requestKeys)) {
        dataSource2 = 
          reportManipulation.applyChanges(getMultiOAuthAutoMappingDeltaXML(requestKeys, tableIDList), 
          getRequestTimeout());
      } else {
        dataSource2 = reportManipulation.applyChanges(
          getAutoMappingDeltaXML(requestKeys, cubeID), getRequestTimeout());
      }
      // The message ID of the instance returned by applyChanges; it stays null only if that call
      // returns normally without one, and then no root block is set.
      mid = dataSource2.getMessageID();
    }
    catch (WebObjectsException e)
    {
      throw new TaskException(e);
    }
    catch (WebReportValidationException e)
    {
      throw new TaskException(e);
    }
    if (mid != null)
    {
      Block outputBlock = BlockFactory.getInstance().newBlock();
      outputBlock.setName("ROOT");
      outputBlock.setOrCreateProperty("msgid", "String", mid);
      // An empty list means the multi-report path created no tables or was not taken. In that case
      // a single tbid is reported, but only if cubeID was generated.
      if (tableIDList.isEmpty())
      {
        if (StringUtils.isNotEmpty(cubeID)) {
          outputBlock.setOrCreateProperty("tbid", "String", cubeID);
        }
      }
      else
      {
        // Each generated ID gets its own block with a tbid property, in the order the reports
        // appeared in the JSON, under the list property tbids.
        BlockList tableIdList = BlockFactory.getInstance().newBlockList();
        for (int i = 0; i < tableIDList.size(); i++)
        {
          String curTableID = (String)tableIDList.get(i);
          Block oauthCubeBlock = BlockFactory.getInstance().newBlock();
          oauthCubeBlock.setOrCreateProperty("tbid", "String", curTableID);
          tableIdList.add(oauthCubeBlock);
        }
        outputBlock.setOrCreateProperty("tbids", "List", tableIdList);
      }
      context.setRootBlock(outputBlock, output.getPrimaryContent(true));
    }
  }
  
  /**
   * Builds the single-source delta: an optional table-creation manipulation, then one import
   * manipulation whose source element is chosen by isUrl, dbRoleID/sourceAccountID, or the file
   * fallback.
   */
  private String getAutoMappingDeltaXML(RequestKeys requestKeys, String cubeID)
    throws TaskRequestMalformedException
  {
    XMLBuilder manipXML = new XMLBuilder();
    String tableID = this.tbIdTaskParam.getValue(requestKeys);
    String copySourceTableID = this.srcTbIdTaskParam.getValue(requestKeys);
    String reportID = this.reportIDTaskParam.getValue(requestKeys);
    String dbRoleID = this.dbRoleIDTaskParam.getValue(requestKeys);
    String sourceAccountID = this.sourceAccountIDTaskParam.getValue(requestKeys);
    boolean isUrl = this.isUrlTaskParam.getBooleanValue(requestKeys);
    boolean isFromDb = this.isFromDBTaskParam.getBooleanValue(requestKeys);
    String colHeadersXML = this.chnTaskParam.getValue(requestKeys);
    String transXML = this.transTaskParam.getValue(requestKeys);
    String delimiter = this.delimiterTaskParam.getValue(requestKeys);
    String quotes = this.quotesTaskParam.getValue(requestKeys);
    String rowSkipped = this.skipRowsTaskParam.getValue(requestKeys);
    String flag = this.flagsTaskParam.getValue(requestKeys);
    // The root path vss, vpr, report_manipulations stays open for the whole build and is ended by
    // closeAll at the end.
    manipXML.addChild("vss");
    manipXML.addChild("vpr");
    manipXML.addChild("report_manipulations");
    // A non-empty cubeID means a new table must be created first (method 115). The import
    // manipulation that follows refers to the same ID.
    if (StringUtils.isNotEmpty(cubeID))
    {
      manipXML.addChild("report_manipulation");
      manipXML.addValueTag("report_manipulation_method", 115);
      manipXML.addChild("stb");
      manipXML.addAttribute("did", cubeID);
      // srctbid is added only on creation, as the tbid of the new stb element, so a new table can
      // point at an existing table's source.
      if (StringUtils.isNotEmpty(copySourceTableID)) {
        manipXML.addAttribute("tbid", copySourceTableID);
      }
      manipXML.addAttribute("xt", this.xdaTypeTaskParam.getValue(requestKeys));
      manipXML.addAttribute("dict", this.dictParam.getValue(requestKeys));
      manipXML.closeElement();
      manipXML.closeElement();
    }
    // The import manipulation (method 118) is always emitted, even when no table is created.
    manipXML.addChild("report_manipulation");
    manipXML.addValueTag("report_manipulation_method", 118);
    manipXML.addChild("idc");
    // Targets the newly created table when one exists, otherwise the caller-supplied tbid.
    if (StringUtils.isNotEmpty(cubeID)) {
      manipXML.addAttribute("tbid", cubeID);
    } else {
      manipXML.addAttribute("tbid", tableID);
    }
    if (StringUtils.isNotEmpty(reportID)) {
      manipXML.addAttribute("rid", reportID);
    }
    if (StringUtils.isNotEmpty(this.behaviorFlagsTaskParam.getValue(requestKeys))) {
      manipXML.addAttribute("fg", this.behaviorFlagsTaskParam.getIntValue(requestKeys));
    }
    // The empty check runs before getIntValue, so an absent reportMax never reaches the integer
    // parse; a value of 0 or below adds no max attribute.
    if (StringUtils.isNotEmpty(this.reportMaxParam.getValue(requestKeys))) {
      int reportMax = this.reportMaxParam.getIntValue(requestKeys);
      if (reportMax > 0) {
        manipXML.addAttribute("max", reportMax);
      }
    }
    if (StringUtils.isNotEmpty(flag)) {
      manipXML.addAttribute("flags", flag);
    }
    // The source branches are exclusive and checked in order: URL first, then OAuth when either ID
    // is non-empty, then a file source unless the request is flagged as coming from a database.
    if (isUrl)
    {
      manipXML.addChild("url");
      if (StringUtils.isNotEmpty(this.urlTaskParam.getValue(requestKeys))) {
        manipXML.addValueTag("address", this.urlTaskParam.getValue(requestKeys));
      }
      if (StringUtils.isNotEmpty(dbRoleID)) {
        manipXML.addValueTag("dbrid", dbRoleID);
      }
    }
    else if ((StringUtils.isNotEmpty(dbRoleID)) || 
      (StringUtils.isNotEmpty(sourceAccountID)))
    {
      // dbrid is written even when empty, because this branch can be reached with only
      // sourceAccountID set.
      manipXML.addChild("oasrc");
      manipXML.addAttribute("dbrid", dbRoleID);
      if (StringUtils.isNotEmpty(sourceAccountID)) {
        manipXML.addAttribute("said", sourceAccountID);
      }
      if (StringUtils.isNotEmpty(this.userDisplayNameTaskParam.getValue(requestKeys)))
      {
        manipXML.addChild("sinf");
        manipXML.addAttribute("cn", 5);
        manipXML.addAttribute("un", this.userDisplayNameTaskParam.getValue(requestKeys));
        manipXML.closeElement();
      }
      if (StringUtils.isNotEmpty(this.reportAddressTaskParam.getValue(requestKeys)))
      {
        manipXML.addChild("fl");
        manipXML.addAttribute("address", 
          this.reportAddressTaskParam.getValue(requestKeys));
        manipXML.addAttribute("des", 
          this.reportDescTaskParam.getValue(requestKeys));
        manipXML.addAttribute("mimetype", 
          this.reportMimetypeTaskParam.getValue(requestKeys));
        manipXML.addAttribute("n", 
          this.reportNameTaskParam.getValue(requestKeys));
        manipXML.closeElement();
      }
    }
    else if (!isFromDb)
    {
      // File source; file_name is added only when fileName is non-empty, so the element may have
      // no children.
      manipXML.addChild("fl");
      if (StringUtils.isNotEmpty(this.fileNameTaskParam.getValue(requestKeys))) {
        manipXML.addValueTag("file_name", this.fileNameTaskParam.getValue(requestKeys));
      }
    }
    // From here on, the value tags and raw XML are written inside whichever source element was
    // opened above, since it is still open.
    if (StringUtils.isNotEmpty(this.shtIxTaskParam.getValue(requestKeys))) {
      manipXML.addValueTag("sheet_index", this.shtIxTaskParam.getIntValue(requestKeys));
    }
    // Column headers and transformations are spliced in unchanged as raw XML, so they must already
    // be well-formed fragments.
    if (StringUtils.isNotEmpty(colHeadersXML)) {
      manipXML.addRawXML(colHeadersXML);
    }
    if (StringUtils.isNotEmpty(transXML)) {
      manipXML.addRawXML(transXML);
    }
    // Maps word aliases to real delimiters: "tab" becomes a tab character, "space" a blank, and
    // "none" an empty string. Any other value, such as ",", is passed through as given.
    if (StringUtils.isNotEmpty(delimiter))
    {
      if (delimiter.equals("tab")) {
        delimiter = "\t";
      } else if (delimiter.equals("space")) {
        delimiter = " ";
      } else if (delimiter.equals("none")) {
        delimiter = "";
      }
      manipXML.addValueTag("rdtr", delimiter);
    }
    // "none" produces an empty qt tag; any other value loses its first character, so "x'" is sent
    // as "'".
    if (StringUtils.isNotEmpty(quotes))
    {
      if (quotes.equals("none")) {
        manipXML.addValueTag("qt", "");
      } else {
        manipXML.addValueTag("qt", quotes.substring(1, quotes.length()));
      }
    }
    if (StringUtils.isNotEmpty(rowSkipped)) {
      manipXML.addValueTag("chrn", rowSkipped);
    }
    // Closes the url, oasrc or fl element opened above. It is skipped when isFromDb is set, the
    // case in which the file branch opens no element.
    if (!isFromDb) {
      manipXML.closeElement();
    }
    // Closes idc and then the import report_manipulation, in that order.
    manipXML.closeElement();
    manipXML.closeElement();
    // Added after the manipulations are closed; closeAll then ends the remaining open elements so
    // toString yields complete XML.
    manipXML.addValueTag("accept_sql_manipulation", 1);
    manipXML.closeAll();
    return manipXML.toString();
  }
  
  /**
   * Builds one delta holding a create-and-import pair per JSON report, adding each generated table
   * ID to tableIDList. Malformed JSON is reported as a malformed request.
   */
  private String getMultiOAuthAutoMappingDeltaXML(RequestKeys requestKeys, ArrayList<String> tableIDList)
    throws TaskException
  {
    XMLBuilder manipXML = new XMLBuilder();
    String reportID = this.reportIDTaskParam.getValue(requestKeys);
    String flag = this.flagsTaskParam.getValue(requestKeys);
    String dbRoleID = this.dbRoleIDTaskParam.getValue(requestKeys);
    String sourceAccountID = this.sourceAccountIDTaskParam.getValue(requestKeys);
    String multiOAuthReports = this.multiOAuthReportsParam.getValue(requestKeys);
    // Read with getIntValue and no empty check, relying on the registered default of 0 when the
    // key is absent.
    int reportMax = this.reportMaxParam.getIntValue(requestKeys);
    try
    {
      // Expects an object with a "reports" array; a missing or non-array "reports" throws
      // JSONException, which is converted below.
      JSONObject multipleReports = new JSONObject(multiOAuthReports);
      JSONArray multipleReportArray = multipleReports.getJSONArray("reports");
      





      manipXML.addChild("vss");
      manipXML.addChild("vpr");
      manipXML.addChild("report_manipulations");
      // An empty reports array yields a delta containing only accept_sql_manipulation, with no
      // manipulations, and leaves tableIDList empty.
      for (int i = 0; i < multipleReportArray.length(); i++)
      {
        JSONObject curReport = multipleReportArray.getJSONObject(i);
        String cubeID = null;
        // A report with no tbid, or a JSON null tbid, gets a fresh ID and a method-115 creation
        // step. Only those IDs are recorded, so the returned list can be shorter than the array.
        if (curReport.isNull("tbid"))
        {
          cubeID = getRandomGUID();
          tableIDList.add(cubeID);
          manipXML.addChild("report_manipulation");
          manipXML.addValueTag("report_manipulation_method", 115);
          manipXML.addChild("stb");
          manipXML.addAttribute("did", cubeID);
          manipXML.addAttribute("xt", this.xdaTypeTaskParam.getValue(requestKeys));
          manipXML.closeElement();
          manipXML.closeElement();
        }
        else
        {
          // An existing table is reused as given and is not added to tableIDList.
          cubeID = curReport.getString("tbid");
        }
        // The import step repeats the request-level values (rid, max, fg, flags, OAuth IDs) for
        // every report; only the target table and the fl details vary per report.
        manipXML.addChild("report_manipulation");
        manipXML.addValueTag("report_manipulation_method", 118);
        manipXML.addChild("idc");
        manipXML.addAttribute("tbid", cubeID);
        if (StringUtils.isNotEmpty(reportID)) {
          manipXML.addAttribute("rid", reportID);
        }
        if (reportMax > 0) {
          manipXML.addAttribute("max", reportMax);
        }
        if (StringUtils.isNotEmpty(this.behaviorFlagsTaskParam.getValue(requestKeys))) {
          manipXML.addAttribute("fg", this.behaviorFlagsTaskParam.getIntValue(requestKeys));
        }
        if (StringUtils.isNotEmpty(flag)) {
          manipXML.addAttribute("flags", flag);
        }
        // Every report uses the OAuth source element, with dbrid written even when empty.
        manipXML.addChild("oasrc");
        manipXML.addAttribute("dbrid", dbRoleID);
        if (StringUtils.isNotEmpty(sourceAccountID)) {
          manipXML.addAttribute("said", sourceAccountID);
        }
        if (StringUtils.isNotEmpty(this.userDisplayNameTaskParam.getValue(requestKeys)))
        {
          manipXML.addChild("sinf");
          manipXML.addAttribute("cn", 5);
          manipXML.addAttribute("un", this.userDisplayNameTaskParam.getValue(requestKeys));
          manipXML.closeElement();
        }
        // The fl element is added only when reportAddress is present and non-null; its other
        // attributes fall back to "" when null.
        if (!curReport.isNull("reportAddress"))
        {
          manipXML.addChild("fl");
          manipXML.addAttribute("address", curReport.getString("reportAddress"));
          manipXML.addAttribute("des", 
            curReport.isNull("reportDesc") ? "" : curReport.getString("reportDesc"));
          manipXML.addAttribute("mimetype", 
            curReport.isNull("reportMimetype") ? "" : curReport.getString("reportMimetype"));
          manipXML.addAttribute("n", 
            curReport.isNull("reportName") ? "" : curReport.getString("reportName"));
          manipXML.closeElement();
        }
        // Sheet index comes from the request, not the report, so the same index applies to each
        // report.
        if (StringUtils.isNotEmpty(this.shtIxTaskParam.getValue(requestKeys))) {
          manipXML.addValueTag("sheet_index", this.shtIxTaskParam.getIntValue(requestKeys));
        }
        // Closes oasrc, idc and report_manipulation, so the next report starts again directly
        // under report_manipulations.
        manipXML.closeElement();
        manipXML.closeElement();
        manipXML.closeElement();
      }
      manipXML.addValueTag("accept_sql_manipulation", 1);
      manipXML.closeAll();
    }
    catch (JSONException e)
    {
      // Wraps JSON parse or lookup errors so callers see a malformed request rather than an
      // internal error.
      throw new TaskRequestMalformedException(e);
    }
    return manipXML.toString();
  }
  
  /**
   * Single source of new table IDs for both builders and processRequest.
   */
  private String getRandomGUID()
  {
    return GUID_Generator.getGUID();
  }
}
