/*
 * Applies a join-generation manipulation to a report instance found by its message ID.
 * processRequest reads the required message ID and the optional table index, join flags and
 * position index. It loads the instance and its manipulator, then passes the XML built by
 * GenerateJoinsTaskManipulation to applyChanges. Unlike the edit tasks alongside it, it sets no
 * execution or result flags, does not keep the instance that applyChanges returns, and writes
 * nothing to the output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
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

public class GenerateJoinsTask extends AbstractAppTask {
    public GenerateJoinsTask(){
        this("This task manipulates a report instance");
    }

    public static final String PARAM_INDEX = "qindex";
    public static final String PARAM_TABLE_INDEX = "tindex";
    public static final String PARAM_JOIN_FLAGS = "jflag";

    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String XML_INDEX = "qi";

    protected TaskParameterMetadata indexIDTaskParam;
    protected TaskParameterMetadata defTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata joinFlagsTaskParam;
    protected TaskParameterMetadata tableIndexTaskParam;

    /**
     * Only the message ID is required; the table index, join flags and position index default to
     * null.
     */
    protected GenerateJoinsTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        joinFlagsTaskParam = addParameterMetadata(PARAM_JOIN_FLAGS, "Join flags ", false, null);
        tableIndexTaskParam = addParameterMetadata(PARAM_TABLE_INDEX, "Table index", false, null);
        indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Position index", false, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        // Required keys are checked before anything else, so a request without msgid fails before
        // the server is contacted.
        checkForRequiredParameters(requestKeys);
        WebObjectsFactory webFactory = context.getWebIServerSession("sessionState", null).getFactory();

        WebReportSource reportSource = webFactory.getReportSource();

        WebReportInstance instance;

        // The optional values may be null here and are passed on as they are.
        String positionIndex = indexIDTaskParam.getValue(requestKeys);
        String messageID = messageIDTaskParam.getValue(requestKeys);
        String tableIndex = tableIndexTaskParam.getValue(requestKeys);

        String joinFlags = joinFlagsTaskParam.getValue(requestKeys);

        String manipulationStr = null;
        try {
            instance = reportSource.getInstance(messageID);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }

        WebReportManipulation manipulator;

        try {
            manipulator = instance.getReportManipulator();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        if (instance != null) {
            manipulationStr = GenerateJoinsTaskManipulation(instance, positionIndex, tableIndex, joinFlags);
        }

        // Polling is done on the instance fetched by message ID before the change. No inbox
        // message is removed and no new message ID is reported, so the client keeps using the same
        // msgid.
        try {
            manipulator.applyChanges(manipulationStr);
            instance.pollStatusOnly();
        } catch (WebObjectsException e1) {
            throw new TaskException(e1);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }
    }

    /**
     * Builds a bare report_manipulation root with method 101, without the vss, vpr and accept-flag
     * wrapper used by the edit tasks. Example: tableIndex "3", joinFlags "1" and no position index
     * give a report_manipulation holding the method element and one joi element with tindex="3"
     * and ajf="1".
     */
    protected String GenerateJoinsTaskManipulation(WebReportInstance instance, String positionIndex, String tableIndex,String joinFlags) throws TaskException {
        XMLBuilder xml = new XMLBuilder();

        xml.addChild("report_manipulation");
        xml.addChild("report_manipulation_method");
        xml.addRawText("101");
        xml.closeElement();


        // The qi element is written only when a position index was supplied.
        if (positionIndex != null) {
            xml.addChild("qi");
            xml.addAttribute("qindex", positionIndex);
            xml.closeElement();
        }

        xml.addChild("joi");
        xml.addAttribute("tindex", tableIndex);

        xml.addAttribute("ajf", joinFlags);
        // Closes joi; closeAll then ends report_manipulation, so the document has a single root.
        xml.closeElement();
        xml.closeAll();

        return xml.toString();
    }
}
