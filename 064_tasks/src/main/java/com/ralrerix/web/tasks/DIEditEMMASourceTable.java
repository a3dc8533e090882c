/*
 * Edits a source table on a message by forwarding request parameters to
 * DIEditEMMASourceTableHandler. The constructor registers a required message id and a set of
 * optional parameters. processRequest checks them, reads every value from the request, and takes
 * the objects factory from the session named by sessionState. The isBatched flag chooses between
 * two handler overloads. The batched one gets only a commands string; the single edit gets the
 * table id, name, four format values, an execution flag, a refreshed-data flag and a refresh type.
 * The block is published as root only when it carries msgid.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.actions.DIEditEMMASourceTableHandler;

public class DIEditEMMASourceTable extends AbstractBaseTask {

    private static final String TASK_DESC = "task to edit emma source table";

    private static final String PARAM_MESSAGE_ID = "msgid";
    private static final String PARAM_SOURCE_TABLE_ID = "did";
    private static final String PARAM_SOURCE_TABLE_NAME = "n";
    private static final String PARAM_SOURCE_TABLE_REFRESH_TYPE = "tp";
    private static final String PARAM_SOURCE_TABLE_REFRESHED_DATA = "bin";
    private static final String PARAM_SOUCE_TABLE_EXECUTION_ACTION = "exef";
    private static final String PARAM_SOURCE_TABLE_FORMAT_LEFT = "fl";
    private static final String PARAM_SOURCE_TABLE_FORMAT_TOP = "ft";
    private static final String PARAM_SOURCE_TABLE_FORMAT_WIDTH = "fw";
    private static final String PARAM_SOURCE_TABLE_FORMAT_HEIGHT = "fh";
    /**
     * Unlike the other keys, these two are public, so code outside the class can refer to the
     * batching parameter names.
     */
    public static final String PARAM_MESSAGE_ISBATCHED = "isBatched";
    public static final String PARAM_MESSAGE_COMMANDS = "commands";

    protected TaskParameterMetadata msgIdTaskParam;

    protected TaskParameterMetadata srcTblTaskParam;

    protected TaskParameterMetadata tableNameTaskParam;

    protected TaskParameterMetadata tableRefreshTypeTaskParam;

    protected TaskParameterMetadata tableRefreshedDataParam;

    protected TaskParameterMetadata tableExecutionActionTaskParam;

    protected TaskParameterMetadata tableFormatTopParam;

    protected TaskParameterMetadata tableFormatLeftParam;

    protected TaskParameterMetadata tableFormatWidthParam;

    protected TaskParameterMetadata tableFormatHeightParam;

    protected TaskParameterMetadata isBatchedTaskParam;

    protected TaskParameterMetadata commandsTaskParam;

    public DIEditEMMASourceTable(String description) {
        super(description);
        addSessionStateParam(false, null);
        // Only msgid is marked required (true); the rest pass false. Their defaults are null
        // except for name and commands, which default to an empty string, and isBatched, which
        // defaults to Boolean false.
        msgIdTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "msgid", true, null, "guid", null);
        srcTblTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_ID, "source table id", false,
                null, "guid", null);
        tableNameTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_NAME,
                "parameter to change table name", false, "", "string", null);
        // Declared with type int, but processRequest reads it with getValue as a String and passes
        // it to the handler unparsed.
        tableRefreshTypeTaskParam = addParameterMetadata(PARAM_SOURCE_TABLE_REFRESH_TYPE,
                "parameter to change refresh type", false, null, "int", null);
        tableRefreshedDataParam = addParameterMetadata(PARAM_SOURCE_TABLE_REFRESHED_DATA,
                "do we refreshed the data?", false, null, "string", null);
        tableExecutionActionTaskParam = addParameterMetadata(PARAM_SOUCE_TABLE_EXECUTION_ACTION,
                "table level execution action flag", false, null, "string", null);
        // Registered here in the order top, left, width, height. The handler receives them as
        // left, top, width, height, so any change must keep the call below in line with the
        // handler's signature.
        tableFormatTopParam = addParameterMetadata(PARAM_SOURCE_TABLE_FORMAT_TOP,
                "source table format top", false, null, "string", null);
        tableFormatLeftParam = addParameterMetadata(PARAM_SOURCE_TABLE_FORMAT_LEFT,
                "source table format left", false, null, "string", null);
        tableFormatWidthParam = addParameterMetadata(PARAM_SOURCE_TABLE_FORMAT_WIDTH,
                "source table format width", false, null, "string", null);
        tableFormatHeightParam = addParameterMetadata(PARAM_SOURCE_TABLE_FORMAT_HEIGHT,
                "source table format height", false, null, "string", null);
        // The default is a Boolean object rather than a string, matching the boolean type, and
        // processRequest reads it with getBooleanValue.
        isBatchedTaskParam = addParameterMetadata(PARAM_MESSAGE_ISBATCHED,
                "If batched multiple manipulations in one task", false, Boolean.valueOf(false),
                "boolean", null);
        commandsTaskParam = addParameterMetadata(PARAM_MESSAGE_COMMANDS,
                "Batched manipulation commands", false, "", "string", null);
    }

    public DIEditEMMASourceTable() {
        this(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requests = context.getRequestKeys();
        checkForRequiredParameters(requests);

        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);

        // Every value is read up front, even those the chosen branch will not use, because the
        // anonymous HandlerCall below can only capture these final locals.
        final String messageID = msgIdTaskParam.getValue(requests);

        final String sourceTableID = srcTblTaskParam.getValue(requests);

        final String tableName = tableNameTaskParam.getValue(requests);

        final String tableFormatLeft = tableFormatLeftParam.getValue(requests);

        final String tableFormatTop = tableFormatTopParam.getValue(requests);

        final String tableFormatWidth = tableFormatWidthParam.getValue(requests);

        final String tableFormatHeight = tableFormatHeightParam.getValue(requests);

        final String executionFlag = tableExecutionActionTaskParam.getValue(requests);

        // The bin parameter is held as isImportBinary and, like the other flags, passed on as a
        // raw string.
        final String isImportBinary = tableRefreshedDataParam.getValue(requests);

        final String refreshType = tableRefreshTypeTaskParam.getValue(requests);

        final Boolean isBatched = isBatchedTaskParam.getBooleanValue(requests);

        final String commands = commandsTaskParam.getValue(requests);

        final WebObjectsFactory factory = webIServerSession.getFactory();

        Block rootBlock = HandlerTaskUtils.execute(new HandlerCall<Block>() {
            @Override
            public com.ralrerix.web.blocks.Block execute() throws HandlerException {
                // In batched mode, only the message id and commands reach the handler. For
                // example, with isBatched true, any name, format or refresh values sent in the
                // request are read but ignored.
                if (isBatched) {
                    // in case it is batched manipulation
                    return DIEditEMMASourceTableHandler.process(factory, messageID, commands);
                } else {
                    // The argument order here is id, name, left, top, width, height, execution
                    // flag, refreshed-data flag, refresh type. It differs from the registration
                    // order above, so it must match the handler's parameters exactly.
                    return DIEditEMMASourceTableHandler.process(factory, messageID, sourceTableID,
                            tableName, tableFormatLeft, tableFormatTop, tableFormatWidth,
                            tableFormatHeight, executionFlag, isImportBinary, refreshType);
                }
            }
        });

        // A block without msgid leaves the output untouched.
        if (rootBlock.getProperty(PARAM_MESSAGE_ID) != null) {
            // Only set the root block if the result carries a message id
            context.setRootBlock(rootBlock, output.getPrimaryContent(true));
        }
    }
}
