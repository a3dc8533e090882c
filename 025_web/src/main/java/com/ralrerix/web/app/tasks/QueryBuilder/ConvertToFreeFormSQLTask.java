/*
 * Applies an expression-based manipulation message to an existing report instance and returns the
 * message ID of the instance that results. processRequest checks the required message ID and
 * expression, takes the factory from the session and passes both along with the optional table ID
 * to process. A non-null result is published as a block named MSG_ID. process chooses the
 * manipulator flags by whether a table ID was given, applies the XML from
 * ConvertToFreeFormSQLTaskManipulation, and removes the old inbox message when the new ID differs.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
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

public class ConvertToFreeFormSQLTask extends AbstractAppTask {
    // task parameters
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * The expression value is placed as the text body of the exp element.
     */
    public static final String PARAM_EXPRESSION = "exp";
    /**
     * When a value is given, it changes the manipulator flags and also becomes the tbid attribute
     * on exp.
     */
    public static final String PARAM_EMMA_TABLEID = "tbid";

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata expressionDefTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;

    /**
     * Constructor
     */
    public ConvertToFreeFormSQLTask() {
        this("This task manipulates a report instance");
    }

    /**
     * Constructor
     * 
     * @param shortDescription
     *            task description
     */
    protected ConvertToFreeFormSQLTask(String shortDescription) {
        super(shortDescription);
        // session state required
        addSessionStateParam(false, null);
        // input parameters
        this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance message ID", true, null);
        // Marked required, so checkForRequiredParameters in processRequest rejects a request that
        // lacks exp before any server call is made.
        this.expressionDefTaskParam = addParameterMetadata(PARAM_EXPRESSION,
                "Expression definition", true, null);
        // Not required; with an empty value process sets both flags and exp gets no tbid
        // attribute.
        this.emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID,
                "EMMA Table ID", false, null);
    }

    /**
     * Process request
     */
    @Override
    public void processRequest(TaskRequestContext reqContext, TaskOutput taskOutput) throws TaskException {
        // get task request keys
        RequestKeys reqKeys = reqContext.getRequestKeys();
        // check for required parameters and throw if not found
        checkForRequiredParameters(reqKeys);
        // get factory
        WebObjectsFactory factory = reqContext.getWebIServerSession("sessionState",
                null).getFactory();
        // call process
        String msgID = process(factory, this.messageIDTaskParam.getValue(reqKeys),
                this.expressionDefTaskParam.getValue(reqKeys),
                this.emmaTableIDTaskParam.getValue(reqKeys));
        // create block
        if (msgID != null) {
            // Reached only when process returned an ID; the block carries it as a String property
            // named msgid.
            Block retBlock = BlockFactory.getInstance().newBlock();
            retBlock.setName("MSG_ID");
            retBlock.setOrCreateProperty("msgid", "String", msgID);
            reqContext.setRootBlock(retBlock, taskOutput.getPrimaryContent(true));
        }
    }

    /**
     * Process report instance manipulation and returns
     * 
     * @param factory
     *            Factory
     * @param messageID
     *            message ID
     * @param expression
     *            expression definition
     * @param emmaTableID
     *            EMMA table ID
     * @return new execute message ID
     * @throws TaskException
     *             throws TaskException
     */
    public String process(WebObjectsFactory factory, String messageID,
            String expression, String emmaTableID) throws TaskException {
        // report source
        WebReportSource reportSource = factory.getReportSource();
        Object executeMsgID = null;
        WebReportInstance rptInstance = null;
        WebReportManipulation manipulation = null;
        String xmlMessage = null;
        // get report instance
        try {
            // A lookup failure from the report source is rethrown as a TaskException, so callers
            // see one exception type.
            rptInstance = reportSource.getInstance(messageID);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }
        try {
            // getting report manipulator
            manipulation = rptInstance.getReportManipulator();
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }
        // set execution/result flags
        if (StringUtils.isEmpty(emmaTableID)) {
            manipulation.setExecutionFlags(65536);
            manipulation.setResultFlags(131072);
        } else {
            manipulation.setExecutionFlags(524288);
        }

        // execute manipulation
        if (rptInstance != null) {
            // The expression and table ID drive the XML; the flag choice above must already be
            // made before applyChanges runs.
            xmlMessage = ConvertToFreeFormSQLTaskManipulation(expression, emmaTableID);
        }

        // The returned instance's message ID becomes the result; after its status is polled, the
        // old inbox message is removed only when the two IDs differ ignoring case, so "AB12"
        // against "ab12" removes nothing.
        try {
            // apply report manipulation
            WebReportInstance instance = manipulation.applyChanges(xmlMessage);
            executeMsgID = instance.getMessageID();
            // refresh the status of the resulting instance
            instance.pollStatusOnly();

            // check msg IDs
            if (messageID.compareToIgnoreCase((String) executeMsgID) != 0) {
                // delete old instance
                factory.getInboxSource().removeInboxMessage(messageID);
            }
        } catch (WebObjectsException woe) {
            // Failures from applying, polling or removing are all wrapped the same way as the
            // lookup failures above.
            throw new TaskException(woe);
        } catch (WebReportValidationException wrve) {
            throw new TaskException(wrve);
        }
        return (String) executeMsgID;
    }

    /**
     * Task Manipulation
     * 
     * @param expression
     *            expression definition
     * @param emmaTableID
     *            EMMA table ID
     * @return manipulation XML
     * @throws TaskException
     *             throws TaskException
     */
    protected String ConvertToFreeFormSQLTaskManipulation(String expression, String emmaTableID)
            throws TaskException {
        XMLBuilder xmlMessage = null;
        xmlMessage = new XMLBuilder();
        // Each addChild opens an element inside the one still open, giving vss, then vpr, then
        // report_manipulations, then report_manipulation.
        xmlMessage.addChild("vss");
        xmlMessage.addChild("vpr");
        xmlMessage.addAttribute("vdx", "");
        xmlMessage.addChild("report_manipulations");
        xmlMessage.addChild("report_manipulation");

        // update report_manipulation_method
        xmlMessage.addChild("report_manipulation_method");
        xmlMessage.addRawText("108");
        xmlMessage.closeElement();

        // add exp
        xmlMessage.addChild("exp");
        // Unlike the null test in the cube task, isEmpty here decides whether tbid is written.
        if (!StringUtils.isEmpty(emmaTableID)) {
            xmlMessage.addAttribute("tbid", emmaTableID);
        }
        // The expression goes in through addRawText as the whole body of exp, unchanged by this
        // method.
        xmlMessage.addRawText(expression);
        xmlMessage.closeElement();

        // close report_manipulation
        xmlMessage.closeElement();

        // add accept sql manipulation
        xmlMessage.addChild("accept_sql_manipulation");
        xmlMessage.addRawText("1");
        xmlMessage.closeElement();

        // add accept partial results
        xmlMessage.addChild("accept_partial_result");
        xmlMessage.addRawText("1");
        // closeAll ends accept_partial_result and every element still open, so the outer wrappers
        // need no closeElement calls.
        xmlMessage.closeAll();

        return xmlMessage.toString();
    }
}
