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
 * Removes a selected join from the report instance.
 *
 * Parameters:
 *
 *          PARAM_QUERY_INDEX: The index of the SQLQuery in the report instance.
 *          PARAM_MESSAGE_ID: The Message ID of the report instance.
 *          PARAM_JOIN_INDEX: The index of the SQL Join in the report instance.
 *
 * Upon successful execution, this task outputs the Message ID of the modified
 * report instance to the primary content block.
 **/
public class RemoveSelectedJoinTask extends AbstractAppTask {

    /**
     * Parameter name: <code>String</code> The query index of the report
     *    instance to remove join from.
     **/
    public static final String PARAM_QUERY_INDEX = "qindex";

    /**
     * Parameter name: <code>String</code> The message ID of the report instance
     *    to use to get the join(s).
     **/
    public static final String PARAM_MESSAGE_ID = "msgid";

    /**
     * Xml index constant: <code>String</code> The xml index for query's index.
     **/
    public static final String XML_INDEX = "qi";

    /**
     * Parameter name: <code>String</code> The join index of the table join to
     *    remove.
     **/
    public static final String PARAM_JOIN_INDEX = "jindex";

    // Cached values for parameter metadata.
    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata joinIndexTaskParam;


    /**
     * Default constructor; subclasses pass their own description through the protected
     * constructor.
     */
    public RemoveSelectedJoinTask() {
        this("This task removes a join from the report instance");
    }

    protected RemoveSelectedJoinTask(final String description) {
        super(description);

        // Registers the required session state parameter, which processRequest reads back under
        // the name "sessionState".
        addSessionStateParam(true, null);
        // Join index and message ID are required, so checkForRequiredParameters rejects a request
        // missing either; the query index is optional.
        joinIndexTaskParam = addParameterMetadata(PARAM_JOIN_INDEX,
                "Join Index", true, null);

        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance Message ID", true, null);
        queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX,
                "SQL query index", false, null);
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
        String messageID = messageIDTaskParam.getValue(k);
        String joinIndex = joinIndexTaskParam.getValue(k);
        // Stays null unless applyChanges returns an instance, and the output block is only written
        // when it was set.
        String newMessageID = null;
        String xmlRequest = null;

        WebReportInstance ri = null;

        try {
            // A message ID that no longer resolves surfaces as a TaskException wrapping the lookup
            // error.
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

        // Set Execution flag to KEEP The MESSAGE_ID.
        manipulator.setExecutionFlags(65536);
        // Set Instance flag to let API know we are going to alter the SQL.
        manipulator.setResultFlags(131072); // let us know we are going to alter the SQL

        // Always true here, since a failed lookup has already thrown, so the request XML is always
        // built.
        if (ri != null) {
            // grab the XML for the join manipulation.
            xmlRequest = RemoveSelectedJoinTaskManipulation(queryIndex, joinIndex);
        }

        WebReportInstance newInstance = null;
        try {
            // Applying the change yields a new instance with its own message ID; that ID, not the
            // incoming one, is what the caller must use afterwards.
            newInstance = manipulator.applyChanges(xmlRequest);
            newMessageID = newInstance.getMessageID();
            // Waits for the new instance's status without fetching results, so the old inbox
            // message is removed only after the change was accepted.
            newInstance.pollStatusOnly();
            // Drops the original message from the inbox; any failure here aborts the task even
            // though the change was already applied.
            factory.getInboxSource().removeInboxMessage(messageID);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }

        // response blocks and output
        if(newMessageID != null){
            // The primary content is a single MSG_ID block whose "msgid" property carries the new
            // message ID.
            Block msgID = BlockFactory.getInstance().newBlock();
            msgID.setName("MSG_ID");
            msgID.setOrCreateProperty("msgid", "String", newMessageID);
            taskRequestContext.setRootBlock(msgID, taskOutput
                    .getPrimaryContent(true));
        }

    }

    /**
     * Creates the XML string for the RemoveSelectedJoinTask.
     *
     */
    protected String RemoveSelectedJoinTaskManipulation(
            final String queryIndex, final String joinIndex) throws TaskException {

        // Builds vss/vpr/report_manipulations/report_manipulation with method 104, an optional qi
        // element, and a joi element naming the join, then the accept flags.
        XMLBuilder response = new XMLBuilder();

        response.addChild("vss");
        response.addChild("vpr");
        response.addAttribute("vdx", "");
        response.addChild("report_manipulations");
        response.addChild("report_manipulation");
        response.addChild("report_manipulation_method");
        response.addRawText("104");
        response.closeElement();

        // Without a query index the qi element is left out entirely rather than written with an
        // empty attribute.
        if (queryIndex != null) {
            response.addChild(XML_INDEX);
            response.addAttribute(PARAM_QUERY_INDEX, queryIndex);
            response.closeElement();
        }

        response.addChild("joi");
        response.addAttribute("jindex", joinIndex);
        response.closeElement();

        // Closes report_manipulation so the accept flags become siblings of it inside
        // report_manipulations.
        response.closeElement();

        response.addChild("accept_sql_manipulation");
        response.addRawText("1");
        response.closeElement();
        // accept_partial_result is left open; closeAll closes it and every enclosing element.
        response.addChild("accept_partial_result");
        response.addRawText("1");

        response.closeAll();

        return response.toString();
    }

}
