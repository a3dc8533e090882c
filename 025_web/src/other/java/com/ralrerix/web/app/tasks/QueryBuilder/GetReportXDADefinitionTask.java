/*
 * Builds a report's XDA definition by delegating to GetReportXDADefinitionHandler, which receives
 * the request values and the session's object factory. processRequest reads twelve request
 * parameters and the request timeout, then runs the handler's process method inside
 * HandlerTaskUtils.execute. It appends the returned string unchanged to the primary content. The
 * handler is an anonymous subclass whose two command hooks call back into this task's protected
 * GetReportXDADefinitionCommand and GetReportXDADefinitionCommand2. A subclass can therefore
 * change how either command runs by overriding those methods. Both protected methods create a new
 * handler and call its own implementation.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.actions.GetReportXDADefinitionHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Each parameter-name constant below is the request key its matching metadata field is registered
 * under.
 */
public class GetReportXDADefinitionTask extends QBAbstractAppTask { 
    
    public static final String PARAM_BROWSE_TYPE = "browsetype";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_REPORT_ID = "reportid";
    public static final String PARAM_BINDINGTABLE_FLAG = "bindingflag";
    public static final String PARAM_PREVIEW_FLAG = "previewflag";
    public static final String PARAM_AUTOMAP_FLAG = "automap";
    public static final String PARAM_SHEET_INDEX = "sheetIndex";
    public static final String PARAM_POLL = "poll";
    public static final String PARAM_DOCUMENT_ID = "docid";
    
    public static final String XML_INDEX = "qi";
    public static final String PARAM_TABLE_ID = "tableID";

    /**
     * Metadata handles filled in the constructor. processRequest reads each request value through
     * its handle.
     */
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata reportIDTaskParam;
    protected TaskParameterMetadata bindingFlagTaskParam;
    protected TaskParameterMetadata browseTypeTaskParam;
    protected TaskParameterMetadata previewFlagTaskParam;
    protected TaskParameterMetadata automapFlagTaskParam;
    protected TaskParameterMetadata sheetIndexTaskParam;
    protected TaskParameterMetadata pollTaskParam;
    protected TaskParameterMetadata documentIDTaskParam;
    protected TaskParameterMetadata tableIDParam;
    protected TaskParameterMetadata attributeGroupInfoParam;
    protected TaskParameterMetadata selectedAttributeIdsParam;
     
    public GetReportXDADefinitionTask()
    {
        this("This task retrieves BindingTable/SQLPreview/DataPreview of a QBReport Instance");
    }
    
    protected GetReportXDADefinitionTask (String description) { 
        super(description);

        addSessionStateParam(false, null);
        // The third argument is true only for msgid and browsetype among these registrations.
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null, "guid", null);
        reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "Report ID", false, null); 
        browseTypeTaskParam = addParameterMetadata(PARAM_BROWSE_TYPE, "Report Components Embeded", true, null);
        // The last argument is the string default: "0" for bindingflag, "2" for previewflag, "0"
        // for automap, "" for sheetIndex and docid, and "true" for poll. The values travel as
        // strings and are not parsed here.
        bindingFlagTaskParam = addParameterMetadata(PARAM_BINDINGTABLE_FLAG, "Flag for object types to retrieve from the binding table", false, "0");
        previewFlagTaskParam = addParameterMetadata(PARAM_PREVIEW_FLAG, "Flag for data preview information", false, "2");
        automapFlagTaskParam = addParameterMetadata(PARAM_AUTOMAP_FLAG, "Flag whether to trigger automap", false, "0");
        sheetIndexTaskParam =  addParameterMetadata(PARAM_SHEET_INDEX, "Indicate the index of the sheet for excel file type data import", false, "");
        pollTaskParam = addParameterMetadata(PARAM_POLL, "Indicates whether the task should poll the backend to see if backend execution is done.", false, "true");
        documentIDTaskParam = addParameterMetadata(PARAM_DOCUMENT_ID, "Document Instance Message ID", false, "");
        // tableID has a null default, unlike the empty-string defaults of sheetIndex and docid.
        tableIDParam = addParameterMetadata(PARAM_TABLE_ID, "source table ID for EMMA cube", false, null);
        // These two parameters are registered under literal key names with no PARAM_ constant and
        // an empty description.
        attributeGroupInfoParam = addParameterMetadata("attributeGroupInfo", "", false, "0");
        selectedAttributeIdsParam = addParameterMetadata("selectedAttributeIds", "", false, "");
    }
    
    public void processRequest(TaskRequestContext context, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebIServerSession session = (WebIServerSession)context.getWebIServerSession("sessionState", null);
        // Every value is read once into a final local so the anonymous HandlerCall and handler
        // classes below can capture it.
        final String messageID  = messageIDTaskParam.getValue(requestKeys);
        final String reportID = reportIDTaskParam.getValue(requestKeys);
        final String docID = documentIDTaskParam.getValue(requestKeys);
        final String browseType = browseTypeTaskParam.getValue(requestKeys);
        final String bindFlag = bindingFlagTaskParam.getValue(requestKeys); 
        final String previewFlag = previewFlagTaskParam.getValue(requestKeys); 
        final String autoMap = automapFlagTaskParam.getValue(requestKeys); 
        final String sheetIndex = sheetIndexTaskParam.getValue(requestKeys); 
        final String poll = pollTaskParam.getValue(requestKeys);
        final String tableID = tableIDParam.getValue(requestKeys);
        final String attributeGroupInfo = attributeGroupInfoParam.getValue(requestKeys);
        final String selectedAttributeIds = selectedAttributeIdsParam.getValue(requestKeys);
        // The timeout is read once and handed to process, but the two hook overrides ignore the
        // timeout they receive.
        final int timeout = getRequestTimeout();
        WebObjectsFactory factory = session.getFactory(); 
        
        // HandlerTaskUtils.execute runs the call, and the result is cast to String. The
        // HandlerCall's execute declares both HandlerException and TaskException.
        String result = (String) HandlerTaskUtils.execute(new HandlerCall<String>(){
            @Override
            public String execute() throws HandlerException, TaskException {
                // The anonymous handler keeps its own process logic and only reroutes its two
                // command hooks to the enclosing task.
                return new GetReportXDADefinitionHandler()
                { 
                    @Override
                    public String GetReportXDADefinitionCommand(
                            String messageID, String reportID, String docID,
                            String browseType, String bindFlag,
                            String previewFlag, String autoMap, String sheetIndex,
                            String poll, WebReportInstance reportInstance , int timeout)
                            throws TaskException 
                    {
                        // Forwards to the outer task's method. The timeout argument is dropped,
                        // and the outer method supplies getRequestTimeout() itself.
                        return GetReportXDADefinitionTask.this.GetReportXDADefinitionCommand(
                                messageID, reportID, docID, browseType, bindFlag, previewFlag,
                                autoMap, sheetIndex, poll, reportInstance);
                    }
                    
                    @Override
                    public String GetReportXDADefinitionCommand2(
                            String messageID, String reportID, String docID,
                            String browseType, String bindFlag,
                            String previewFlag, String autoMap, String sheetIndex,
                            String poll, int timeout)
                            throws TaskException 
                    {
                        // Same rerouting for the variant that works without a report instance. Its
                        // timeout argument is likewise dropped.
                        return GetReportXDADefinitionTask.this.GetReportXDADefinitionCommand2(messageID, reportID, docID, browseType, bindFlag, previewFlag,
                                autoMap, sheetIndex, poll);
                    }
                }.process(factory, messageID, reportID, docID, browseType, bindFlag, previewFlag,
                        autoMap, sheetIndex, poll, tableID, attributeGroupInfo, selectedAttributeIds, timeout);
            }
        });

        // The handler's string is appended as is, without being wrapped in a block.
        taskOutput.getPrimaryContent(true).append(result);
    }
    
    /**
     * Default hook implementation. It uses a separate plain handler, so this call does not
     * re-enter the anonymous subclass.
     */
    protected String GetReportXDADefinitionCommand(String messageID, String reportID, String docID,
            String browseType, String bindFlag, String previewFlag, 
            String autoMap, String sheetIndex, String poll, WebReportInstance reportInstance) throws TaskException {
        GetReportXDADefinitionHandler getReportXDADefinitionHandler = new GetReportXDADefinitionHandler();
        
        // Passes getRequestTimeout() as the final argument.
        return getReportXDADefinitionHandler.GetReportXDADefinitionCommand(messageID, reportID, docID, browseType, bindFlag,
                previewFlag, autoMap, sheetIndex, poll, reportInstance, getRequestTimeout());
    }
    
    /**
     * Default for the instance-free variant, mirroring GetReportXDADefinitionCommand without the
     * WebReportInstance argument.
     */
    protected String GetReportXDADefinitionCommand2(String messageID, String reportID, String docID,
            String browseType, String bindFlag, String previewFlag, 
            String autoMap, String sheetIndex, String poll) throws TaskException {
        GetReportXDADefinitionHandler getReportXDADefinitionHandler = new GetReportXDADefinitionHandler();
        
        return getReportXDADefinitionHandler.GetReportXDADefinitionCommand2(messageID, reportID, docID, browseType, bindFlag,
                previewFlag, autoMap, sheetIndex, poll, getRequestTimeout());
    }
}
