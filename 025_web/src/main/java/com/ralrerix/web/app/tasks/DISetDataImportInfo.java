/*
 * Gathers the parameters that describe a data import for a report instance and passes them to
 * DISetDataImportInfoHandler.process, along with the session's objects factory. The required
 * message id (msgid) is sent together with eleven optional values: source table id, URL, sheet
 * index, database role, source account, report address, description, mimetype, name, user display
 * name and file type. The handler runs inside a HandlerCall given to HandlerTaskUtils.execute. The
 * Block it returns becomes the task's root block only when that block has a msgid property.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DISetDataImportInfoHandler;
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

/**
 * 
 *  Task to set the data import info for EMMA RI
 *
 */
public class DISetDataImportInfo extends AbstractAppTask
{
	/**
	 * Used only by the no-argument constructor, so the framework-created instance gets this
	 * description.
	 */
	private static final String TASK_DESC = "task to trigger set data import info RM for EMMA RI";	
	
    /**
     * Request key names. PARAM_MESSAGE_ID is also the property name that processRequest looks for
     * on the handler's result block, so renaming it changes both the input key and the output
     * check.
     */
    private static final String PARAM_MESSAGE_ID = "msgid";
	private static final String PARAM_SOURCE_TABLE_ID = "tbid";
	private static final String PARAM_SOURCE_URL = "url";
	private static final String PARAM_SHEET_INDEX = "shtIx";
	private static final String PARAM_DBROLE_ID = "dbRoleID";
	private static final String PARAM_SAID = "sourceAccountID";
	private static final String PARAM_REPORT_ADDRESS = "reportAddress";
	private static final String PARAM_REPORT_DESC = "reportDesc";
	private static final String PARAM_REPORT_MIME_TYPE = "reportMimetype";
	private static final String PARAM_REPORT_NAME = "reportName";
	private static final String PARAM_USER_DISPLAY_NAME = "userDisplayName";
	private static final String PARAM_FILE_TYPE = "fileType";
	
	/**
	 * Handles returned by addParameterMetadata. Each one is assigned in the constructor and read
	 * back in processRequest through getValue, so a parameter added here needs both a registration
	 * and a read.
	 */
	protected TaskParameterMetadata msgIdTaskParam;
	protected TaskParameterMetadata tbIdTaskParam;
	protected TaskParameterMetadata urlTaskParam;
	protected TaskParameterMetadata shtIxTaskParam;
	protected TaskParameterMetadata dbRoleIDTaskParam;
	protected TaskParameterMetadata sourceAccountIDTaskParam;
	protected TaskParameterMetadata reportAddressTaskParam;
	protected TaskParameterMetadata reportDescTaskParam;
	protected TaskParameterMetadata reportMimetypeTaskParam;
	protected TaskParameterMetadata reportNameTaskParam;
	protected TaskParameterMetadata userDisplayNameTaskParam;
	protected TaskParameterMetadata fileTypeTaskParam;
	
	/**
	 * Constructor
	 */
	public DISetDataImportInfo(String taskDesc){
		super(taskDesc);
		// Registers the sessionState parameter that processRequest later resolves through
		// getWebIServerSession("sessionState", null).
		addSessionStateParam(false, null);
		// msgid is the only parameter marked required, so it is the only one
		// checkForRequiredParameters can enforce; every parameter after it is passed as optional.
		msgIdTaskParam =addParameterMetadata(
	             PARAM_MESSAGE_ID,
	             "msgid",
	             true,
	             null,
	             "guid",
	             null);
		tbIdTaskParam =addParameterMetadata(
	             PARAM_SOURCE_TABLE_ID,
	             "source table id",
	             false,
	             null,
	             "guid",
	             null);
		urlTaskParam =addParameterMetadata(
	             PARAM_SOURCE_URL,
	             "the source url",
	             false,
	             null,
	             "string",
	             null);
		shtIxTaskParam =addParameterMetadata(
	             PARAM_SHEET_INDEX,
	             "sheet index to change",
	             false,
	             null,
	             "string",
	             null);
		// dbRoleID, sourceAccountID and fileType pass an empty string as the fourth argument where
		// the other optional parameters pass null.
		dbRoleIDTaskParam=addParameterMetadata(
	             PARAM_DBROLE_ID,
	             "dbRoleID",
	             false,
	             "",
	             "guid",
	             null);
		sourceAccountIDTaskParam=addParameterMetadata(
	             PARAM_SAID,
	             "sourceAccountID",
	             false,
	             "",
	             "string",
	             null);
		reportAddressTaskParam=addParameterMetadata(
	             PARAM_REPORT_ADDRESS,
	             "report address",
	             false,
	             null,
	             "string",
	             null);
		reportDescTaskParam=addParameterMetadata(
	             PARAM_REPORT_DESC,
	             "OAuth source report descripition",
	             false,
	             null,
	             "string",
	             null);
		reportMimetypeTaskParam=addParameterMetadata(
	             PARAM_REPORT_MIME_TYPE,
	             "OAuth source report mimetype",
	             false,
	             null,
	             "string",
	             null);
		reportNameTaskParam=addParameterMetadata(
	             PARAM_REPORT_NAME,
	             "OAuth source report name",
	             false,
	             null,
	             "string",
	             null);
		userDisplayNameTaskParam=addParameterMetadata(
	             PARAM_USER_DISPLAY_NAME,
	             "userDisplayName",
	             false,
	             null,
	             "string",
	             null);
		fileTypeTaskParam=addParameterMetadata(
	             PARAM_FILE_TYPE,
	             "file type",
	             false,
	             "",
	             "string",
	             null);
	}
	
	/**
	 * Constructor
	 */
	public DISetDataImportInfo(){
		// Both constructors register the same twelve parameters; this one only supplies the fixed
		// description.
		this(TASK_DESC);
	}
	
	@Override	
	public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException{	
		// Runs the base class's request processing before this task reads or checks any of its own
		// parameters.
		super.processRequest(requestContext, taskOutput);
		RequestKeys requestKeys = requestContext.getRequestKeys();
      
        // Required parameters are checked before the session lookup and before the handler call.
        checkForRequiredParameters(requestKeys);
        
        // Parse Request Keys
        final String tbID = tbIdTaskParam.getValue(requestKeys);
        // Each value is held in a final local because the anonymous HandlerCall below captures it.
        final String dbRoleID = dbRoleIDTaskParam.getValue(requestKeys);
        final String sourceAccountID = sourceAccountIDTaskParam.getValue(requestKeys);
        final String url = urlTaskParam.getValue(requestKeys);
        final String userDisplayName = userDisplayNameTaskParam.getValue(requestKeys);
        final String reportAddress = reportAddressTaskParam.getValue(requestKeys);
        final String reportDesc = reportDescTaskParam.getValue(requestKeys);
        final String reportMimetype = reportMimetypeTaskParam.getValue(requestKeys);
        final String reportName = reportNameTaskParam.getValue(requestKeys);
        final String shtIx = shtIxTaskParam.getValue(requestKeys);
        final String messageID = msgIdTaskParam.getValue(requestKeys);
        final String fileType = fileTypeTaskParam.getValue(requestKeys);

        
        // Use 'sessionState' to get a valid instance of a WebObjectsFactory
        final WebIServerSession webIServerSession = requestContext.getWebIServerSession("sessionState", null);
        // Only the factory is handed to the handler; the session itself is not passed on.
        final WebObjectsFactory factory = webIServerSession.getFactory();
      
        // Get the return message ID from execution 
        Block rootBlock = (Block) HandlerTaskUtils.execute(new HandlerCall<Block>() { 
            @Override 
            public Block execute() throws HandlerException { 
                // All twelve arguments are Strings, so the order must match the handler's
                // signature exactly. Swapping two, for example tbID and dbRoleID, which are both
                // guid strings, would still compile but send the wrong values.
                return DISetDataImportInfoHandler.process(factory, 
                				tbID, dbRoleID, sourceAccountID,
                				url, userDisplayName, reportAddress,
                				reportDesc, reportMimetype, reportName,
                				shtIx, messageID, fileType); 
            } 
        });  
        
        //Only output the block when it carries a message ID
        if(rootBlock.getProperty(PARAM_MESSAGE_ID) != null) {
        	// Reached only when the block carries msgid; otherwise nothing is written to the
        	// primary content.
        	requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
        }
	    
	}
};
