/*
 * Starts auto-mapping for an EMMA source table from a web request and sends the handler's result
 * back as the output block. The constructor registers every request parameter with its
 * description, required flag, default and declared type, and only msgid is marked required.
 * processRequest first runs the base task's processing, checks required parameters and resolves
 * the session. It then reads each value, as a string or, for the three boolean flags, through
 * getBooleanValue. All of them go, with the request timeout, to
 * DIAutoMappingEMMASourceTableHandler.process in one fixed positional order. The handler's block
 * becomes the primary output only when it carries a msgid property.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIAutoMappingEMMASourceTableHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * Holds one metadata object per request parameter. Each is assigned once in the constructor and
 * read in processRequest.
 */
public class DIAutoMappingEMMASourceTable extends DIAbstractAppTask {
    private static final String TASK_DESC = "task to trigger Auto-Mapping RM for EMMA RI";
    /**
     * Request key names. The value "msgid" is also the property name that processRequest looks for
     * on the returned block.
     */
    private static final String PARAM_MESSAGE_ID = "msgid";
    private static final String PARAM_SOURCE_TABLE_ID = "tbid";
    private static final String PARAM_COPY_SOURCE_TABLE_ID = "srctbid";
    /**
     * The xt key has the string "256" as its default, while the other numeric defaults are passed
     * as Integer objects.
     */
    private static final String PARAM_XDA_TYPE = "xt";
    private static final String PARAM_SHEET_INDEX = "shtIx";
    private static final String PARAM_COL_HEADERS = "chs";
    private static final String PARAM_REPORT_ID = "reportID";
    private static final String PARAM_IS_URL = "isUrl";
    private static final String PARAM_IS_FROM_DB = "isDB";
    private static final String PARAM_DB_TABLE_NAME = "dbTableName";
    private static final String PARAM_DB_NAMESPACE = "dbNamespace";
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
    private static final String PARAM_EXTRA_DATA_OPTIONS = "extraDataOptions";
    
    /**
     * Parameter that holds the message id.
     */
    protected TaskParameterMetadata msgIdTaskParam;
    
    /**
     * Parameter that holds the source table id.
     */
    protected TaskParameterMetadata tbIdTaskParam;
    /**
     * used for multi sheets selection for shared binary
     * copySourceTableId is the source table ID we want to create one new XDA for multi sheets case
     */
    protected TaskParameterMetadata srcTbIdTaskParam;
    /**
     * used for multi sheets selection for shared binary 
     * xdaType means the XDA 's type for creating one new source table
     */
    protected TaskParameterMetadata xdaTypeTaskParam;

    /**
     * sheet index when multi sheet one cube
     */
    protected TaskParameterMetadata shtIxTaskParam;

    /**
     * column header of this source table
     */
    protected TaskParameterMetadata chnTaskParam;

    /**
     * cube id
     */
    protected TaskParameterMetadata reportIDTaskParam;
    
    /**
     * These two flags default to Boolean false and are read with getBooleanValue, so
     * processRequest gets primitive booleans.
     */
    protected TaskParameterMetadata isUrlTaskParam;
    protected TaskParameterMetadata isFromDBTaskParam;
    protected TaskParameterMetadata dbTableNameTaskParam;
    protected TaskParameterMetadata dbNamespaceTaskParam;
    
    /**
     * Each of these is registered in the constructor and read in processRequest. Apart from
     * hasMultiOAuthParam, their values reach the handler as unconverted strings.
     */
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
    protected TaskParameterMetadata extraDataOptionsParam;

    /**
     * Registration order does not affect reading, because every value is later fetched through its
     * own field. Descriptions here are only metadata text.
     */
    public DIAutoMappingEMMASourceTable(String name) {
        super(name);

        // Registers the session-state parameter that processRequest later resolves under the name
        // "sessionState".
        addSessionStateParam(false, null);
        
        // msgid is the only parameter registered as required, and its key string doubles as its
        // description.
        this.msgIdTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, PARAM_MESSAGE_ID, true, null,
                "guid", null);
        this.tbIdTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id", false, null,
                "guid", null);
        this.srcTbIdTaskParam = addParameterMetadata(PARAM_COPY_SOURCE_TABLE_ID,
                        "used for multi-sheets selection for shared binary: the source table ID when we want to create one new source table for extra sheets if they share the same binary",
                        false, null, "guid", null);
        // Declared as "int", but processRequest reads it with getValue and forwards the string
        // without parsing it.
        this.xdaTypeTaskParam = addParameterMetadata(PARAM_XDA_TYPE,
                        "source table type if we need to create one new source table", false, "256", "int", null);
        this.dictParam  = addParameterMetadata(PARAM_DICT, "Type of the table", false, null, "string", null);
        this.reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "The ID of the cube if exists.", false, null,
                "guid", null);
        // Both flag parameters are declared as "float", yet their raw strings go to the handler.
        // The flags description gives 4 as the value for several sheets imported from one file.
        this.behaviorFlagsTaskParam = addParameterMetadata(PARAM_BEHAVIORFLAGS, "behaviorFlags", false, null,
                        "float", null);
        this.flagsTaskParam = addParameterMetadata(PARAM_FLAGS,
                        "flags indicates if there are more than one sheets from one file selected to import. If yes, flag is 4",
                        false, null, "float", null);
        
        this.shtIxTaskParam = addParameterMetadata(PARAM_SHEET_INDEX, "sheet index to change", false, null, "int", null);
        // A null or empty value is described as meaning the column headers are unchanged.
        this.chnTaskParam = addParameterMetadata(PARAM_COL_HEADERS, "The coloumn header information. Null or Empty indicates no changes happen", false,
                        null, "xml", null);
        this.transTaskParam = addParameterMetadata(PARAM_TRANSFORMATIONS, "The transformations xml if it exists.", false, null,
                "xml", null);
        this.delimiterTaskParam = addParameterMetadata(PARAM_DELIMITER, "The delimiter for the file. Null or Empty means the delimiter is not indicated",
                        false, null, "string", null);
        this.quotesTaskParam = addParameterMetadata(PARAM_QUOTES,
                        "The quotes to indicate which kind of quotes is used in txt file. e.g. single quote, double quote", false,
                        null, "string", null);
        // Declared as "float" and forwarded as a string, so any numeric check is left to the
        // handler.
        this.skipRowsTaskParam = addParameterMetadata(PARAM_SKIP_N_ROWS,
                "The number of rows user want to ignore when importing data", false,
                null, "float", null);

        this.extraDataOptionsParam = addParameterMetadata(PARAM_EXTRA_DATA_OPTIONS,
                "The extended data options for Cloud Object Connector", false,
                null, "string", null);
        
        // Boolean defaults are given as Boolean objects. An absent key should therefore still
        // yield false from getBooleanValue.
        this.isUrlTaskParam        = addParameterMetadata(PARAM_IS_URL, "Is this URL based cube?", false,
                Boolean.valueOf(false), "boolean", null);
        this.isFromDBTaskParam     = addParameterMetadata(PARAM_IS_FROM_DB, "Is this FFSQL/QB cube?", false,
                Boolean.valueOf(false), "boolean", null);
        // These two parameters are registered with an empty-string default, unlike the null
        // default most other parameters use.
        this.dbRoleIDTaskParam     = addParameterMetadata(PARAM_DBROLE_ID, "dbRoleID", false, "", "guid", null);
        this.sourceAccountIDTaskParam = addParameterMetadata(PARAM_SAID, "sourceAccountID", false, "", "string", null);
        this.dbTableNameTaskParam  = addParameterMetadata(PARAM_DB_TABLE_NAME, "database table name", false, null, "string", null);
        this.dbNamespaceTaskParam  = addParameterMetadata(PARAM_DB_NAMESPACE, "database namespace", false, null, "string", null);
        this.fileNameTaskParam     = addParameterMetadata(PARAM_FILE_NAME, "file name for binary file source", false, null, "string", null);
        this.urlTaskParam          = addParameterMetadata(PARAM_URL, "URL for import url", false, null, "string", null);
        // The default is Integer 0, but the value is read as a string in processRequest.
        this.reportMaxParam        = addParameterMetadata(PARAM_REPORT_MAX, "max records to fetch", false, Integer.valueOf(0), "int", null);
        this.reportAddressTaskParam= addParameterMetadata(PARAM_REPORT_ADDRESS, "report address", false, null, "string", null);
        this.reportDescTaskParam   = addParameterMetadata(PARAM_REPORT_DESC, "OAuth source report descripition", false, null, "string", null);
        // Registered through the four-argument overload, so no type string or trailing argument is
        // given, unlike the other registrations.
        this.reportMimetypeTaskParam = addParameterMetadata(PARAM_REPORT_MIME_TYPE, "OAuth source report mimetype", false, null);
        this.reportNameTaskParam   = addParameterMetadata(PARAM_REPORT_NAME, "OAuth source report name", false, null, "string", null);
        this.userDisplayNameTaskParam = addParameterMetadata(PARAM_USER_DISPLAY_NAME, "userDisplayName", false, null, "string", null);
        // Defaults to Boolean false and is read with getBooleanValue, the third boolean passed to
        // the handler.
        this.hasMultiOAuthParam       = addParameterMetadata(PARAM_HAS_MULTI_OAUTH, "do we have multiple oauth reprots", false, Boolean.valueOf(false), "boolean", null);
        this.multiOAuthReportsParam   = addParameterMetadata(PARAM_MULTI_OAUTH_REPORTS, "multiple OAuth reports description JSON", false, null, "string", null);
    }

    /**
     * Uses TASK_DESC as the task name.
     */
    public DIAutoMappingEMMASourceTable() {
        this(TASK_DESC);
    }

    private void checkParameters(RequestKeys keys) throws TaskRequestMalformedException {
        boolean tbIdGiven = (keys.getValueCount(PARAM_SOURCE_TABLE_ID) == 1 ? true : false);
        boolean xdaTypeGiven = (keys.getValueCount(PARAM_XDA_TYPE) == 1 ? true :false);
        if ((tbIdGiven && xdaTypeGiven) || (!tbIdGiven && !xdaTypeGiven)) {
            throw new TaskRequestMalformedException("Only one of tbid and xt can exists.");
        }
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        // The base task's processing runs before any of this task's parameters are read or
        // validated.
        super.processRequest(context, output);
        
        RequestKeys requestKeys = context.getRequestKeys();
        
        // Runs before the session is resolved, so a request without msgid stops here.
        checkForRequiredParameters(requestKeys);
        
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
        
        // Required, so it is present once checkForRequiredParameters has passed. It is the first
        // identifier passed to the handler after the factory.
        final String messageID = this.msgIdTaskParam.getValue(requestKeys);
        
        final WebObjectsFactory factory = webIServerSession.getFactory();
        
        final String tbID = this.tbIdTaskParam.getValue(requestKeys);
        
        final String srcTblID = this.srcTbIdTaskParam.getValue(requestKeys);
        
        // Values read with getValue are forwarded as strings, whatever type each parameter
        // declares, so parsing happens in the handler.
        final String reportID = this.reportIDTaskParam.getValue(requestKeys); 
        
        final String dbRoleID = this.dbRoleIDTaskParam.getValue(requestKeys);
        final String dbTableName = this.dbTableNameTaskParam.getValue(requestKeys);
        final String dbNamespace = this.dbNamespaceTaskParam.getValue(requestKeys);
        final String sourceAccountID = this.sourceAccountIDTaskParam.getValue(requestKeys);
        
        // Booleans come from getBooleanValue, not from parsing strings as
        // DICreateEMMAReportInstance does.
        final boolean isUrl = this.isUrlTaskParam.getBooleanValue(requestKeys);
        final boolean isFromDB = this.isFromDBTaskParam.getBooleanValue(requestKeys);
        final String colHeaders = this.chnTaskParam.getValue(requestKeys);
        final String transformations = this.transTaskParam.getValue(requestKeys);
        final String delimiter = this.delimiterTaskParam.getValue(requestKeys);
        final String quotes = this.quotesTaskParam.getValue(requestKeys);
        
        final String extraDataOptions = this.extraDataOptionsParam.getValue(requestKeys);
        
        final String skipRows = this.skipRowsTaskParam.getValue(requestKeys);
        
        final String flags = this.flagsTaskParam.getValue(requestKeys);

        final String reportsStr = this.multiOAuthReportsParam.getValue(requestKeys);
        final String reportMax = this.reportMaxParam.getValue(requestKeys);
        final boolean hasMultiOAuth = this.hasMultiOAuthParam.getBooleanValue(requestKeys);

        final String xdaType = this.xdaTypeTaskParam.getValue(requestKeys);
        final String dict = this.dictParam.getValue(requestKeys);
        final String behaviorFlags = this.behaviorFlagsTaskParam.getValue(requestKeys);
        
        final String url = this.urlTaskParam.getValue(requestKeys);

        final String userDisplayName = this.userDisplayNameTaskParam.getValue(requestKeys);
        final String reportAddress = this.reportAddressTaskParam.getValue(requestKeys);
        final String reportDesc = this.reportDescTaskParam.getValue(requestKeys);
        final String reportMimetype = this.reportMimetypeTaskParam.getValue(requestKeys);
        final String shtIx = this.shtIxTaskParam.getValue(requestKeys);
        final String reportName = this.reportNameTaskParam.getValue(requestKeys);
        final String fileName = this.fileNameTaskParam.getValue(requestKeys);
        // Captured into a final local along with every other value, so the anonymous HandlerCall
        // below can use them.
        final int requestTimeout = getRequestTimeout();
        
        Block block = HandlerTaskUtils.execute(new HandlerCall<Block>() {

            public Block execute() throws HandlerException {
                // Arguments are positional and many adjacent ones are Strings, so reordering them
                // still compiles but sends values to the wrong handler parameters. Keep this order
                // in step with the handler's signature.
                return DIAutoMappingEMMASourceTableHandler.process(factory, messageID, tbID, srcTblID, reportID, dbRoleID,
                        dbTableName, dbNamespace, sourceAccountID, isUrl, isFromDB,
                        colHeaders, transformations, delimiter, quotes, skipRows,
                        flags, reportsStr, reportMax, hasMultiOAuth, xdaType, dict, behaviorFlags, url,
                        userDisplayName, reportAddress, reportDesc, reportMimetype, shtIx, reportName, fileName, requestTimeout, 
                        extraDataOptions);
            }
        });

        // The root block is set only when the result has a msgid property. Unlike the
        // report-creation task, no message ID is saved to a cookie here.
        if (block.getProperty(PARAM_MESSAGE_ID) != null) {
            context.setRootBlock(block, output.getPrimaryContent(true));                             
        }
    }
}
