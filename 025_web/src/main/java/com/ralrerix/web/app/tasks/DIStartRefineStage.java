/*
 * Starts a refine stage for a report instance. It reads a required message id, source table id
 * (key did) and refine flag, plus an optional delta XML. These are passed with the factory and the
 * task's request timeout to DIStartRefineStageHandler.process through HandlerTaskUtils.execute. A
 * non-null string result is stored as the msgid property of a block named ROOT and set as the root
 * block; a null result leaves the output untouched.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.DIStartRefineStageHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class DIStartRefineStage extends DIAbstractAppTask {

    private static final String TASK_DESC = "task to start refine stage";

    private static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * The request key is did, although the field and the label refer to a source table.
     */
    private static final String PARAM_SOURCE_TABLE_ID = "did";
    private static final String PARAM_REFINE_FLAG = "flag";
    private static final String PARAM_REFINE_XML = "xml";

    protected TaskParameterMetadata msgIdTaskParam;
    protected TaskParameterMetadata srcTblTaskParam;
    protected TaskParameterMetadata refineFlagTaskParam;
    protected TaskParameterMetadata refineXMLTaskParam;

    /**
     * Constructor
     */
    public DIStartRefineStage(String taskDesc) {
        super(taskDesc);
        addSessionStateParam(false, null);
        msgIdTaskParam = addParameterMetadata(
                PARAM_MESSAGE_ID,
                "msgid",
                true,
                null,
                "guid",
                null);
        srcTblTaskParam = addParameterMetadata(
                PARAM_SOURCE_TABLE_ID,
                "source table id",
                true,
                null,
                "guid",
                null);
        // The flag is declared as a plain string and forwarded to the handler without parsing.
        refineFlagTaskParam = addParameterMetadata(
                PARAM_REFINE_FLAG,
                "refine flag",
                true,
                null,
                "string",
                null);
        // The only optional parameter. It is typed xml, with an empty string as its fourth
        // argument.
        refineXMLTaskParam = addParameterMetadata(
                PARAM_REFINE_XML,
                "delta xml",
                false,
                "",
                "xml",
                null);
    }

    /**
     * Constructor
     */
    public DIStartRefineStage() {
        this(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput taskOutput) throws TaskException {
        RequestKeys requestKeys = requestContext.getRequestKeys();

        checkForRequiredParameters(requestKeys);

        final WebIServerSession webIServerSession =
                requestContext.getWebIServerSession("sessionState", null);
        final String messageID = msgIdTaskParam.getValue(requestKeys);
        final String srcTblID = srcTblTaskParam.getValue(requestKeys);
        final String refineXML = refineXMLTaskParam.getValue(requestKeys);
        final String refineFlag = refineFlagTaskParam.getValue(requestKeys);
        // The timeout is read outside the HandlerCall and captured as a final int along with the
        // request values.
        final int requestTimeout = getRequestTimeout();
        final WebObjectsFactory factory = webIServerSession.getFactory();

        String result = (String) HandlerTaskUtils.execute(new HandlerCall<String>() {

            @Override
            public String execute() throws HandlerException, TaskException {
                // The argument order differs from the declaration order: refineXML comes before
                // refineFlag here, so the two must not be swapped to match the fields.
                return DIStartRefineStageHandler.process(factory, messageID, srcTblID, refineXML, refineFlag, requestTimeout);
            }
        });

        if (result != null) {
            Block rootBlock = BlockFactory.getInstance().newBlock();
            // Named ROOT, while the cube security filter task names its msgid block MSG_ID;
            // callers that look up the block by name see different names.
            rootBlock.setName("ROOT");
            rootBlock.setOrCreateProperty("msgid", "String", result);
            requestContext.setRootBlock(rootBlock, taskOutput.getPrimaryContent(true));
        }
    }
}
