package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.audit.InsufficientPrivilegeAuditEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.actions.ImportFileHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used for uploading a file to the Intelligence Server and creating the corresponding cube instance,
 * or for uploading a wallet file.
 */
public class ImportFileTask extends AbstractBaseTask {

    /** This parameter contains task envelope. */
    private static final String PARAM_NAME_TASK_ENV = "taskEnv";

    /** This parameter contains jsonp value. */
    private static final String PARAM_NAME_JSONP = "jsonp";

    /** This parameter contains name of the HTTPRequest parameter containing file name. */
    private static final String PARAM_NAME_FILE_FIELD = "fileFieldName";

    private static final String PARAM_NAME_FILE_TYPE = "fileType";

    private static final String PARAM_FILE_SIZE = "fileSize";

    private static final String PARAM_NAME_URL = "url";
    
    /** ID of the report that needs to be edited */
    private static final String PARAM_REPORT_ID = "reportID";
    
    /** ID of the document that needs to be edited */
    private static final String PARAM_DOCUMENT_ID = "documentID";
    
    /**
     * Table id for multi-page emma.
     */
    private static final String PARAM_TABLE_ID = "tableID";

    /**
     * Chunk index for multi-page mode.
     */
    private static final String PARAM_CHUNK_INDEX = "index";

    private static final String PARAM_CHUNK_SIZE = "chunkSize";

    private static final String PARAM_NUMBER_CHUNKS = "numberOfChunks";

    /** Name of uploaded file */
    private static final String PARAM_NAME_FILENAME = "filename";
    
    /** Data to be imported. */
    private static final String PARAM_NAME_DATA = "data";
    
    /** dbrole id used when importing a wallet file. */
    private static final String PARAM_NAME_ID = "did";
    
    private static final String FILE_TYPE_WALLET_FILE = "walletFile";

    private TaskParameterMetadata taskEnvParam;

    private TaskParameterMetadata jsonpParam;

    private TaskParameterMetadata fileFieldParam;

    private TaskParameterMetadata fileTypeParam;

    private TaskParameterMetadata fileNameParam;

    private TaskParameterMetadata urlParam;
    
    private TaskParameterMetadata reportIDParam;
    
    private TaskParameterMetadata documentIDParam;
    
    /**
     * Behavior Flags param.
     */
    protected TaskParameterMetadata behaviorFlagsParam;
    
    /**
     * TableID param.
     */
    protected TaskParameterMetadata tableIDParam;
    
    /**
     * Data to be imported param.
     */
    protected TaskParameterMetadata dataParam;
    
    /**
     * Number of chunks in multi-page mode.
     */
    protected TaskParameterMetadata numOfChunksParam;
    
    /**
     * Chunk Size param.
     */
    protected TaskParameterMetadata chunkSizeParam;
    
    /**
     * Chunk Index param in multi-page mode.
     */
    protected TaskParameterMetadata indexParam;
    
    /**
     * Original file size param in multi-page mode.
     */
    protected TaskParameterMetadata fileSizeParam;
    
    /**
     * DbRole id used when importing a wallet file
     */
    protected TaskParameterMetadata didParam;

    private String messageID = "";
    
    private String wallInfo = "";

    public ImportFileTask() {
        super("This task uploads file to IServer and creates corresponding cube instance.");
        addSessionStateParam(false, null);
        addMessageIDParam(true, null);
        addResultFlagsParam(false, null);
        addMaxWaitParam(false);
        addPollingFrequencyParam(false);
        
        taskEnvParam = addParameterMetadata(PARAM_NAME_TASK_ENV, "The task envelope parameter", false, null);
        jsonpParam = addParameterMetadata(PARAM_NAME_JSONP, "The jsonp parameter", false, null);
        fileFieldParam = addParameterMetadata(PARAM_NAME_FILE_FIELD, "The name of the HTTPRequest parameter containing file name.", true, "Filedata", "string", null);
        fileTypeParam = addParameterMetadata(PARAM_NAME_FILE_TYPE, "The MIME type of the uploaded file.", false, null, "string", null);
        fileNameParam = addParameterMetadata(PARAM_NAME_FILENAME, "The filename parameter", false, null);
        reportIDParam = addParameterMetadata(PARAM_REPORT_ID, "The ID of the cube if exists.", false, null, "guid", null);
        urlParam = addParameterMetadata(PARAM_NAME_URL, "The url where the file can be retrieved from", false, "", "string", null);
        documentIDParam = addParameterMetadata(PARAM_DOCUMENT_ID, "The ID of the document (used for mapping).", false, null, "guid", null);
        
        behaviorFlagsParam =  addParameterMetadata("behaviorFlags", "behaviorFlags", false, "0", "string", null);
        tableIDParam = addParameterMetadata(PARAM_TABLE_ID, "table id for EMMA cube", false, null, "guid",null);
        dataParam =  addParameterMetadata(PARAM_NAME_DATA, "data to be imported ", false, "", "string", null);
        numOfChunksParam = addParameterMetadata(PARAM_NUMBER_CHUNKS, "the number of chunks we are imported", false, null, "int", null);
        chunkSizeParam = addParameterMetadata(PARAM_CHUNK_SIZE, "the size of each chunks", false, 0, "int", null);
        indexParam = addParameterMetadata(PARAM_CHUNK_INDEX, "the index of each chunk", false, "", "string", null);
        fileSizeParam = addParameterMetadata(PARAM_FILE_SIZE, "the total size of the file", false, null, "float", null);
        
        didParam = addParameterMetadata(PARAM_NAME_ID, "the dbrole id", false, "", "string", null);
    }

    /**
     * @see com.ralrerix.web.tasks.ITask#processRequest(TaskRequestContext, TaskOutput)
     */
    public void processRequest(TaskRequestContext requestContext, TaskOutput output) throws TaskException {

        WebIServerSession session = requestContext.getWebIServerSession("sessionState", "mstrSessionID");
        try {
            // do project security policy control through AuditEvent.
            if (!session.checkUserPrivilege(223)) {
                throw new TaskInternalException(-2147205002,
                        ErrorMsgLib.getAndFormatString(session.getLocale(), -2147205002),
                        new InsufficientPrivilegeAuditEvent());
            }
        } catch (WebObjectsException e) {
            throw new TaskInternalException(e);
        }

        RequestKeys requestKeys = requestContext.getRequestKeys();

        PostedFile file = null;

        checkForRequiredParameters(requestKeys);
        
        String url = urlParam.getValue(requestKeys);
        String data = dataParam.getValue(requestKeys);
        String msgID = msgIDParam.getValue(requestKeys);
        String strTableID = tableIDParam.getValue(requestKeys);
        String numOfChunks = numOfChunksParam.getValue(requestKeys);
        String strIndex = indexParam.getValue(requestKeys);
        String strReportID = reportIDParam.getValue(requestKeys);
        String strDocumentID = documentIDParam.getValue(requestKeys);
        String behaviorFlags = behaviorFlagsParam.getValue(requestKeys);
        String chunkSize = chunkSizeParam.getValue(requestKeys);
        String originalFileSize = fileSizeParam.getValue(requestKeys);
        String fileName = fileNameParam.getValue(requestKeys);
        String fileType = fileTypeParam.getValue(requestKeys);
        String dbRole = didParam.getValue(requestKeys);
        
        //get the file for upload, unless a url or the data itself is given
        if (!(StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(data))) {
            //in chunked mode, the file is retrieved for every chunk except index 0
            if (StringUtils.isNotEmpty(numOfChunks)) {
                if (!strIndex.equals("0")) {
                    file = retrieveUploadedFile(requestContext, requestKeys);
                }
            } else {
                file = retrieveUploadedFile(requestContext, requestKeys);
            }
        }
        
        //upload a wallet file, or import the data into a cube instance
        WebObjectsFactory facts = session.getFactory();
        WebReportSource reportSource = facts.getReportSource();
 
        if (StringUtils.isNotEmpty(fileType) && fileType.equals(FILE_TYPE_WALLET_FILE)) {
            try {
                wallInfo = reportSource.uploadWallet(file, msgID, strTableID, strReportID, strDocumentID, Integer.parseInt(behaviorFlags), dbRole);
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }
        } else {
            messageID = ImportFileHandler.process(facts, file, url, data, msgID, strTableID, numOfChunks, strIndex, strReportID, strDocumentID, behaviorFlags, chunkSize, originalFileSize, fileName, fileType);
        }
        
        constructTaskOutput(requestContext, output);
    }

    /**
     * Retrieves the posted file named by the fileFieldName parameter and wraps it so that it carries the name given
     * by the filename parameter. This method assumes the fileFieldParam parameter has been added using the constructor.
     * 
     * @param taskRequestContext
     * @param requestKeys
     * @return PostedFile
     * @throws TaskException
     */
    protected PostedFile retrieveUploadedFile(TaskRequestContext taskRequestContext, RequestKeys requestKeys) throws TaskException {
        String parameterName = fileFieldParam.getValue(requestKeys);

        PostedFile postedFile = taskRequestContext.getContainerServices().getPostedFile(parameterName);

        if (postedFile == null) {
            throw new TaskRequestMalformedException("There was no file uploaded for this Task invocation.");
        }
        return new RenamedPostedFile(postedFile, fileNameParam.getValue(requestKeys));
    }

    protected void constructTaskOutput(TaskRequestContext requestContext, TaskOutput output) throws TaskException {
        Block outputBlock = BlockFactory.getInstance().newBlock();
        outputBlock.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("task_results");
        
        outputBlock.getOrCreateProperty("status", "Integer").setValue(1);
        outputBlock.getOrCreateProperty("msg_id", "String").setValue(messageID);
        outputBlock.getOrCreateProperty("wa", "String").setValue(wallInfo);

        // Finally, setup the block to be serialized by the bean
        requestContext.setRootBlock(outputBlock, output.getPrimaryContent(true));
    }

    /**
     * Rejects jsonp requests whose callback does not match the upload callback pattern, then checks the required
     * parameters.
     * 
     * @param requestKeys The request keys object
     * @throws TaskRequestMalformedException Thrown if the callback is invalid or a required parameter is missing
     */
    protected void checkForRequiredParameters(RequestKeys requestKeys) throws TaskRequestMalformedException {

        String taskEnvParamStr = taskEnvParam.getValue(requestKeys);

        boolean isJsonpEnv = ("jsonp".equals(taskEnvParamStr) || "jsonp2".equals(taskEnvParamStr));

        String tmp = jsonpParam.getValue(requestKeys);

        if (isJsonpEnv && StringUtils.isNotEmpty(tmp) && !tmp.matches("parent\\.mstrmojo\\.all\\.[\\w]+\\.uploadCallback\\(@R@\\)")) {
            TaskRequestMalformedException taskRequestMalformedException = new TaskRequestMalformedException("Invalid Request");
            taskRequestMalformedException.setTaskErrorCode(4096);

            throw taskRequestMalformedException;
        }

        super.checkForRequiredParameters(requestKeys);
    }

    /**
     * Helper class for renaming a file.
     */
    private static class RenamedPostedFile extends PostedFile {

        PostedFile origFile;

        String fileName;

        public RenamedPostedFile(PostedFile file, String name) {
            super(name, file.getType(), null);
            origFile = file;
            fileName = name;
        }

        /**
         * @see com.ralrerix.web.platform.PostedFile#getInputStream()
         */
        public InputStream getInputStream() throws IOException {
            return origFile.getInputStream();
        }

        /**
         * @see com.ralrerix.web.platform.PostedFile#getLength()
         */
        public long getLength() {
            return origFile.getLength();
        }

        /**
         * @see com.ralrerix.web.platform.PostedFile#getName()
         */
        public String getName() {
            return fileName;
        }

        /**
         * @see com.ralrerix.web.platform.PostedFile#getType()
         */
        public String getType() {
            return origFile.getType();
        }

        /**
         * @see com.ralrerix.web.platform.PostedFile#release()
         */
        public void release() throws IOException {
            origFile.release();
        }
    }
}
