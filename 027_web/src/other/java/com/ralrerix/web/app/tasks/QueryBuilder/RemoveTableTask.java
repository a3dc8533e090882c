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
 * Removes a DBTable from the report instance.
 *
 * Parameters:
 *
 *          PARAM_QUERY_INDEX: The index of the SQLQuery in the report instance.
 *          PARAM_TABLE_INDEX: The index of the SQL table to remove.
 *          PARAM_MESSAGE_ID: The Message ID of the report instance.
 *
 * Upon successful execution, this task outputs the Message ID of the modified
 * report instance to the primary content block.
 **/
public class RemoveTableTask extends AbstractAppTask {

    /**
     * Parameter name: <code>String</code> The query index of the report
     *    instance to remove a table from.
     **/
    public static final String PARAM_QUERY_INDEX = "qindex";

    /**
     * Parameter name: <code>String</code> The table index of the report
     *    instance to remove from a query.
     **/
    public static final String PARAM_TABLE_INDEX = "tindex";

    /**
     * Parameter name: <code>String</code> The message ID of the report instance
     *    to use to remove tables from.
     **/
    public static final String PARAM_MESSAGE_ID = "msgid";

    /**
     * Xml index constant: <code>String</code> The xml index for query's index.
     **/
    public static final String XML_INDEX = "qi";

    // Cached value of parameter.
    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata tableIndexTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;


    /**
     * Default constructor; subclasses supply their own description through the protected
     * constructor.
     */
    public RemoveTableTask() {
        this("This task removes a DBTable from the report instance");
    }

    protected RemoveTableTask(final String description) {
        super(description);

        // Registers the required session state parameter that processRequest reads under the name
        // "sessionState".
        addSessionStateParam(true, null);

        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance message ID", true, null);

        queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX,
                "SQL query index", false, null);

        // Table index and message ID are required; the query index is optional and only adds a qi
        // element when present.
        tableIndexTaskParam = addParameterMetadata(PARAM_TABLE_INDEX,
                "SQL Table Index", true, null);
    }

    /*
     * As the implementation of Task, the derived class must define this method.
     * We get the Web SDK session, then collect up and parse the parameters,
     * and use them to manipulate the report instance.
     */
    public void processRequest(TaskRequestContext taskRequestContext,
            TaskOutput taskOutput) throws TaskException {

        // Retrieves request keys from request.
        RequestKeys k = taskRequestContext.getRequestKeys();

        // Check all the request parameter values.
        checkForRequiredParameters(k);

        WebIServerSession webSession = taskRequestContext
                .getWebIServerSession("sessionState", null);
        WebObjectsFactory factory = webSession.getFactory();
        WebReportSource source = factory.getReportSource();
        String queryIndex = queryIndexTaskParam.getValue(k);
        String tableIndex = tableIndexTaskParam.getValue(k);
        String messageID = messageIDTaskParam.getValue(k);
        // Remains null unless applyChanges succeeds; no output block is written otherwise.
        String newMessageID = null;
        String xmlRequest = null;

        WebReportInstance ri = null;

        try {
            // A stale or unknown message ID fails here as a TaskException.
            ri = source.getInstance(messageID);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }

        WebReportManipulation manipulator = null;

        try {
            manipulator = ri.getReportManipulator();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // Set Execution flag to KEEP the MESSAGE_ID.
        manipulator.setExecutionFlags(65536);
        // Set Instance flag to let the API know we are going to alter the SQL.
        manipulator.setResultFlags(131072);

        // Always true at this point because a failed lookup has already thrown, so the XML is
        // always built.
        if (ri != null) {
            // Grab the XML for the table removal manipulation.
            xmlRequest = RemoveTableTaskManipulation(queryIndex, tableIndex);
        }

        WebReportInstance newInstance = null;
        try {
            // Removing the table produces a new instance with a new message ID that replaces the
            // incoming one for the caller.
            newInstance = manipulator.applyChanges(xmlRequest);
            newMessageID = newInstance.getMessageID();
            // Polls status only, so the old message is removed after the new instance is known to
            // exist.
            newInstance.pollStatusOnly();
            // Removes the superseded message from the inbox; an error here fails the task after
            // the change has been applied.
            factory.getInboxSource().removeInboxMessage(messageID);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }

        // Response blocks and output
        if(newMessageID != null){
            // Writes one MSG_ID block with the new message ID as its "msgid" property.
            Block msgID = BlockFactory.getInstance().newBlock();
            msgID.setName("MSG_ID");
            msgID.setOrCreateProperty("msgid", "String", newMessageID);
            taskRequestContext.setRootBlock(msgID, taskOutput
                    .getPrimaryContent(true));
        }

    }


    /**
     * Creates the XML string for the RemoveTableTask.
     *
     */
    protected String RemoveTableTaskManipulation(final String queryIndex,
            final String tableIndex) throws TaskException {

        // Same request shape as the join removal, but with method 102 and an sqlti element
        // carrying the table index.
        XMLBuilder response = new XMLBuilder();

        response.addChild("vss");
        response.addChild("vpr");
        response.addAttribute("vdx", "");
        response.addChild("report_manipulations");
        response.addChild("report_manipulation");
        response.addChild("report_manipulation_method");
        response.addRawText("102");
        response.closeElement();

        if (queryIndex != null) {
            response.addChild(XML_INDEX);
            response.addAttribute(PARAM_QUERY_INDEX, queryIndex);
            response.closeElement();

        }
        // The attribute name reuses PARAM_TABLE_INDEX, so the XML attribute is "tindex".
        response.addChild("sqlti");
        response.addAttribute(PARAM_TABLE_INDEX, tableIndex);
        response.closeElement();

        // Closes report_manipulation so the accept flags sit beside it inside
        // report_manipulations.
        response.closeElement();

        response.addChild("accept_sql_manipulation");
        response.addRawText("1");
        response.closeElement();

        // Left open on purpose; closeAll closes this element and all its ancestors.
        response.addChild("accept_partial_result");
        response.addRawText("1");

        response.closeAll();

        return response.toString();
    }

}
