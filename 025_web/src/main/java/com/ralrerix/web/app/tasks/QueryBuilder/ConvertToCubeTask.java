/*
 * Applies a fixed manipulation message, optionally carrying a refresh option on a cube element, to
 * an existing report instance and reports the message ID of the instance that results.
 * processRequest checks the required message ID, takes the factory from the session and hands both
 * request values to process. A non-null result is published as a block named MSG_ID. process
 * resolves the instance, sets flags on its manipulator before applying the XML from
 * convertReportTaskManipulation, and removes the old inbox message when the new ID differs.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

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

public class ConvertToCubeTask extends AbstractAppTask {
    // task parameters
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * Request key for the optional refresh option; its value is copied unchanged into the crb
     * attribute of the cube element.
     */
    public static final String PARAM_REFRESH_OPTION = "crb";
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata refreshOptionTaskParam;

    /**
     * Constructor
     */
    public ConvertToCubeTask() {
        this("This task converts a Report into a cube");
    }

    /**
     * Constructor
     * 
     * @param shortDescription
     *            task description
     */
    protected ConvertToCubeTask(String shortDescription) {
        super(shortDescription);
        // session state required
        addSessionStateParam(false, null);
        // input parameters
        this.messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance message ID", true, null);
        // Registered as not required, so a request without crb can give null here, and then the
        // cube element is left out of the XML.
        this.refreshOptionTaskParam = addParameterMetadata(PARAM_REFRESH_OPTION,
                "Cube Refresh Option", false, null);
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
                this.refreshOptionTaskParam.getValue(reqKeys));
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
     * @param refreshOption
     *            cube refresh option
     * @return new execute message ID
     * @throws TaskException
     *             throws TaskException
     */
    public String process(WebObjectsFactory factory, String messageID, String refreshOption)
            throws TaskException {
        // report source
        WebReportSource reportSource = factory.getReportSource();
        // Held as Object because it is filled from getMessageID; it is cast to String for the
        // comparison and the return.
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
        // The flags set below and the final applyChanges all go through this one manipulator
        // object.
        try {
            // getting report manipulator
            manipulation = rptInstance.getReportManipulator();
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }
        // set execution flags
        manipulation.setExecutionFlags(65536);
        // result
        manipulation.setResultFlags(131072);

        if (rptInstance != null) {
            xmlMessage = convertReportTaskManipulation(messageID, refreshOption);
        }

        // apply report manipulation
        WebReportInstance instance = null;
        // After applying, the new instance's status is polled, and the old inbox message is
        // removed only if the IDs differ ignoring case; for example "AB12" and "ab12" count as the
        // same, so nothing is removed.
        try {
            // applyChanges returns the instance produced by the manipulation; its message ID, not
            // the one passed in, is what this method returns.
            instance = manipulation.applyChanges(xmlMessage);
            executeMsgID = instance.getMessageID();
            // refresh the status of the resulting instance
            instance.pollStatusOnly();
            // check msg IDs
            if (messageID.compareToIgnoreCase((String) executeMsgID) != 0) {
                // delete old instance
                factory.getInboxSource().removeInboxMessage(messageID);
            }
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        } catch (WebReportValidationException wrve) {
            throw new TaskException(wrve);
        }
        return (String) executeMsgID;
    }

    /**
     * Task Manipulation
     * 
     * @param messageID
     *            message ID
     * @param refreshOption
     *            cube refresh option
     * @return manipulation XML
     * @throws TaskException
     *             throws TaskException
     */
    protected String convertReportTaskManipulation(String messageID, String refreshOption)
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
        xmlMessage.addChild("report_manipulation_method");
        xmlMessage.addRawText("110");
        xmlMessage.closeElement();
        // Only null is tested, so an empty refresh option still adds a cube element with an empty
        // crb attribute.
        if (refreshOption != null) {
            xmlMessage.addChild("cube");
            xmlMessage.addAttribute("crb", refreshOption);
            xmlMessage.closeElement();
        }
        // Closes report_manipulation, so the two accept elements that follow sit beside it under
        // report_manipulations.
        xmlMessage.closeElement();
        xmlMessage.addChild("accept_sql_manipulation");
        xmlMessage.addRawText("1");
        xmlMessage.closeElement();
        xmlMessage.addChild("accept_partial_result");
        xmlMessage.addRawText("1");
        // closeAll ends accept_partial_result and every element still open, so the outer wrappers
        // need no closeElement calls.
        xmlMessage.closeAll();

        return xmlMessage.toString();
    }
}
