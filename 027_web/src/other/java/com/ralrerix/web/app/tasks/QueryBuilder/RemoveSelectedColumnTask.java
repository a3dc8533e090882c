/*
 * Removes one selected column from a query builder report instance and returns the message ID of
 * the instance that results. processRequest opens the instance named by msgid, gets its report
 * manipulator and sets fixed execution and result flags. It then passes the manipulator the XML
 * from RemoveSelectedColumnTaskManipulation, which names the column by cindex and, optionally, the
 * query by qindex. Applying the changes yields a new instance; once that instance is polled, the
 * original inbox message is removed and the new ID goes back in a root block named MSG_ID.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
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

/**
 * The RemoveSelectedColumnTask remove selected column by column index
 * 
 * @see AbstractAppTask
 * 
 */
public class RemoveSelectedColumnTask extends AbstractAppTask {

    /**
     * Request parameter names; msgid and cindex are required, and qindex is optional.
     */
    public static final String PARAM_QUERY_INDEX = "qindex";
    public static final String PARAM_COLUMN_INDEX = "cindex";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String XML_INDEX = "qi";

    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata columnIndexTaskParam;
    // Message ID
    protected TaskParameterMetadata messageIDTaskParam;

    public RemoveSelectedColumnTask() {
        this("This task removes a selected column");
    }

    protected RemoveSelectedColumnTask(String description) {
        super(description);

        addSessionStateParam(true, null);
        // create 'Report Instance message ID' parameter
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance Message ID", true, null);
        columnIndexTaskParam = addParameterMetadata(PARAM_COLUMN_INDEX,
                "Selected column index", true, null);
        queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX,
                "Query index", false, null);
    }

    /**
     * process remove column by index with messageID
     * 
     * @see AbstractAppTask
     * @param context
     *            - {@code TaskRequestContext} current taskRequestContext.
     * @param output
     *            - {@code TaskOutput} the taskOutPut
     * @throws TaskException
     *             - if application cannot find required parameter or the
     *             manipulation isn't applied properly
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        RequestKeys keys = context.getRequestKeys();
        checkForRequiredParameters(keys);

        // Get the session
        WebIServerSession origSession = context
                .getWebIServerSession("sessionState", null);

        WebObjectsFactory factory = origSession.getFactory();
        // Get the report source
        WebReportSource rptsrc = factory.getReportSource();

        WebReportInstance resultInstance = null;
        String mid = null;
        WebReportManipulation wrm = null;

        // retrieve parameter values
        String queryIndex = queryIndexTaskParam.getValue(keys);
        String columnIndex = columnIndexTaskParam.getValue(keys);
        String messageID = messageIDTaskParam.getValue(keys);

        // create output manipulation string
        String rm = null;

        // Each object-layer step is wrapped separately, so a failed lookup stops the task before
        // the manipulator is touched.
        try {
            resultInstance = rptsrc.getInstance(messageID);
        } catch (WebObjectsException we) {
            throw new TaskException(we);
        }

        try {
            wrm = resultInstance.getReportManipulator();
        } catch (WebObjectsException we) {
            throw new TaskException(we);
        }

        // Both flags are fixed values set on the manipulator before applyChanges, so they apply to
        // the execution that produces the new instance.
        wrm.setExecutionFlags(65536);
        wrm.setResultFlags(131072);

        if (resultInstance != null) {
            // The manipulation XML depends only on the two index parameters.
            rm = RemoveSelectedColumnTaskManipulation(queryIndex, columnIndex);
        }

        // The original message is removed only after the new instance has been created and polled,
        // so a failed apply or poll leaves the original inbox message in place.
        try {
            // Apply the changes
            resultInstance = wrm.applyChanges(rm);
            // applyChanges returns a different instance, and mid is its message ID, not the one
            // the request sent.
            mid = resultInstance.getMessageID();

            // Polling
            resultInstance.pollStatusOnly();
            
            // remove original inbox message
            factory.getInboxSource().removeInboxMessage(messageID);
        } catch (WebObjectsException we) {
            throw new TaskException(we);
        } catch (WebReportValidationException wve) {
            // A validation rejection of the manipulation is wrapped like any other failure.
            throw new TaskException(wve);
        }

        // The old message has been removed by this point, so the new ID in the msgid property of
        // the MSG_ID block is the one later requests must use.
        if (mid != null) {
            com.ralrerix.web.blocks.Block top = BlockFactory
                    .getInstance().newBlock();
            top.setName("MSG_ID");

            top.setOrCreateProperty("msgid", "String",
                    mid);

            context.setRootBlock(top, output.getPrimaryContent(true));
        }
    }

    /**
     * For qindex "0" and cindex "2", the result nests vss, vpr (vdx="") and report_manipulations.
     * Inside, report_manipulation holds report_manipulation_method 103, qi qindex="0" and cli
     * cindex="2". It is followed by accept_sql_manipulation and accept_partial_result, each with
     * the text 1. When qindex is null, the qi element is left out.
     */
    protected String RemoveSelectedColumnTaskManipulation(String qindex,
            String cindex) throws TaskException {
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("vss");
        builder.addChild("vpr");
        builder.addAttribute("vdx", "");

        builder.addChild("report_manipulations");
        builder.addChild("report_manipulation");
        // <report_manipulation_method>103</report_manipulation_method>
        builder.addChild("report_manipulation_method");
        builder.addRawText("103");
        builder.closeElement();

        if (qindex != null) {
            // <qi qindex="?"/>
            builder.addChild("qi");
            builder.addAttribute("qindex", qindex);
            builder.closeElement(); // close qi tag
        }

        // <cli cindex="?" />
        builder.addChild("cli");
        // cindex is a required task parameter, and cli is written on every call.
        builder.addAttribute("cindex", cindex);
        builder.closeElement(); // close cli tag

        // Only report_manipulation is closed here, so the two accept elements become its siblings
        // inside report_manipulations.
        builder.closeElement();// close report_manipulation tag
        // <accept_sql_manipulation>1</accept_sql_manipulation>
        builder.addChild("accept_sql_manipulation");
        builder.addRawText("1");
        builder.closeElement();
        // <accept_partial_result>1</accept_partial_result>
        builder.addChild("accept_partial_result");
        builder.addRawText("1");

        // accept_partial_result is still open; closeAll closes it along with every enclosing
        // element.
        builder.closeAll();

        return builder.toString();

    }

}
