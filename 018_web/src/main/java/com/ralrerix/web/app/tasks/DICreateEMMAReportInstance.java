/*
 * Creates an EMMA report instance for a web request and sends the resulting block back to the
 * caller. The constructor registers the session-state parameter and each optional request
 * parameter with its default and declared type. processRequest reads those values from the request
 * keys, turns the numeric and boolean ones into Java values, and passes them with the task's
 * request timeout to DICreateEMMAReportInstanceHandler.process through HandlerTaskUtils.execute.
 * When the returned block has a msgid property, it becomes the root block of the primary output,
 * and the message ID is also written to a cookie unless the extended parameters carry the mgo
 * flag.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.actions.DICreateEMMAReportInstanceHandler;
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

public class DICreateEMMAReportInstance extends DIAbstractAppTask {
	/**
	 * Used as the task name by the no-argument constructor.
	 */
	private static final String TASK_DESC = "Task to create a new EMMA report instance";
	// default to use EMMA report id
	private static final String EMMA_REPORT_ID = "4B43EC5548911FC01AF5D3ACE3F16256";
	
	/**
	 * Request key names; each is registered in the constructor and later read through the metadata
	 * object that registration returns.
	 */
	private static final String PARAM_REPORT_ID = "reportID";
	private static final String PARAM_EXT_PARAMS = "extParams";
    private static final String PARAM_RESPONSE_TYPE = "responseType";
    private static final String PARAM_SHOULD_FORCE_CONVERT = "shouldForceConvert";
    private static final String PARAM_MESSAGE_ID = "messageID";
    private static final String PARAM_MANAGED = "managed";

    /**
     * Parameter that holds the report ID for the cube instance.
     */
    protected TaskParameterMetadata reportIDTaskParam;
    
    /**
     * Parameter that holds the optional extended parameters for executing the report.
     */
    protected TaskParameterMetadata extParamsTaskParam;

    /**
     * Parameter that holds response type for the cube instance. App Schema Feature
     */
    protected TaskParameterMetadata responseTypeTaskParam;

    /**
     * Parameter that holds should force convert value. App Schema Feature
     */
    protected TaskParameterMetadata shouldForceConvertTaskParam;

    /**
     * Parameter that holds the message id from the request.
     */
    protected TaskParameterMetadata messageIDParam;
    
    /**
     * Parameter that holds whether a managed dataset is created.
     */
    protected TaskParameterMetadata managedTaskParam;
    
    /**
     * Every parameter here is registered as not required. Only reportID has a default, so omitting
     * it falls back to EMMA_REPORT_ID. The others default to null, which is what the null checks
     * in processRequest test for.
     */
    public DICreateEMMAReportInstance(String name) {
        super(name);
        
        // Registers the session-state parameter that processRequest later resolves with
        // getWebIServerSession("sessionState", null).
        addSessionStateParam(false, null);
        this.reportIDTaskParam = addParameterMetadata(
        		PARAM_REPORT_ID, 
        		"EMMA cube ID, if not provide, will use the predefined report ID to create one blank empty EMMA report instance", 
        		false, 
        		EMMA_REPORT_ID, 
        		"guid", 
        		null);
        this.extParamsTaskParam = addParameterMetadata(
        		PARAM_EXT_PARAMS, 
        		"optional extendable parameter when executing the report", 
        		false, 
        		null, 
        		"string", 
        		null);
        this.responseTypeTaskParam = addParameterMetadata(
                PARAM_RESPONSE_TYPE,
                "response type for app schema",
                false,
                null,
                "int",
                null);
        this.shouldForceConvertTaskParam = addParameterMetadata(
                PARAM_SHOULD_FORCE_CONVERT,
                "whether convert a normal cube to appschema cube",
                false,
                null,
                "boolean",
                null);
        this.messageIDParam = addParameterMetadata(PARAM_MESSAGE_ID, "message Id", false, null,
                "string", null);
        this.managedTaskParam = addParameterMetadata(
                PARAM_MANAGED,
                "whether creating managed dataset",
                false,
                null,
                "boolean",
                null);
    }

    /**
     * Uses TASK_DESC as the task name.
     */
    public DICreateEMMAReportInstance() {
        this(TASK_DESC);
    }
    
    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        
        // Runs before the session is resolved or any value is parsed, so a request that fails this
        // check never reaches the handler.
        checkForRequiredParameters(requestKeys);
        
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
        
        final WebObjectsFactory factory = webIServerSession.getFactory();
        
        final String reportID = this.reportIDTaskParam.getValue(requestKeys);
        
        final String extParam = this.extParamsTaskParam.getValue(requestKeys);

        final String responseTypeValue = this.responseTypeTaskParam.getValue(requestKeys);
        // An absent value maps to -1. For example, "3" gives 3, while a non-numeric value such as
        // "x" makes Integer.parseInt throw NumberFormatException.
        final int responseType = (responseTypeValue != null) ? Integer.parseInt(responseTypeValue) : -1;

        final String shouldForceConvertValue = this.shouldForceConvertTaskParam.getValue(requestKeys);
        // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true
        // and "yes" or "1" gives false. An absent value gives false.
        final boolean shouldForceConvert = (shouldForceConvertValue != null) ? Boolean
                .parseBoolean(shouldForceConvertValue) : false;
        // This local is never reassigned, so it is effectively final and the anonymous HandlerCall
        // below can capture it.
        int requestTimeout = getRequestTimeout();

        final String messageIdFromRequest = this.messageIDParam.getValue(requestKeys);
        final String managedValue = this.managedTaskParam.getValue(requestKeys);
        final boolean managed = (managedValue != null) ? Boolean
                .parseBoolean(managedValue) : false;
        
        // The handler receives only the factory and the parsed values, so all request reading and
        // conversion must finish before this call.
        Block block = HandlerTaskUtils.execute(new HandlerCall<Block>() {
            
            public Block execute() throws HandlerException {
                
                return DICreateEMMAReportInstanceHandler.process(factory, reportID, extParam, requestTimeout,
                        responseType, shouldForceConvert);
            }
        });

        // When the block has no msgid property, no root block is set and no cookie is written.
        if (block.getProperty("msgid") != null) {
            context.setRootBlock(block, output.getPrimaryContent(true));
            // messages flagged with <mgo>1</mgo> are not saved to the cookie
            if (!StringUtils.isEmpty(extParam) && extParam.indexOf("<mgo>1</mgo>") >= 0) {
                //not save id
            }
            else {
                // Reached when extParam is null, empty or lacks the mgo flag. For example,
                // extParam "<x/>" still saves the block's msgid value in its string form.
                saveLastMsgIDtoCookie(context, webIServerSession, block.getProperty("msgid").getValue().toString());
            }
                                            
        }
    }
}
