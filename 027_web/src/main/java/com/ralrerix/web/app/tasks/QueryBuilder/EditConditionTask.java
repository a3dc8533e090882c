/*
 * Sends a condition edit, made of a clause and an expression, to an existing report instance named
 * by its message ID, and returns the message ID of the instance that results. processRequest loads
 * the instance through the session's report source and gets its manipulator.
 * EditConditionTaskManipulation builds the manipulation XML from the optional query index, the
 * clause and the expression, and applyChanges applies it, which yields the resulting instance.
 * That instance is polled, the inbox message of the original ID is removed, and the new ID goes
 * into a MSG_ID block as the root of the primary output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebInboxSource;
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

public class EditConditionTask extends AbstractAppTask {

    public static final String PARAM_INDEX = "qindex";
    public static final String PARAM_EXPRESSION_DEF = "exp";
    public static final String PARAM_CLAUSE = "clause";
    public static final String PARAM_MESSAGE_ID = "msgid";

    protected TaskParameterMetadata indexIDTaskParam;
    protected TaskParameterMetadata expressionDefTaskParam;
    protected TaskParameterMetadata clauseDefTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;

    public EditConditionTask() {
        this("This task manipulates a report instance");
    }

    protected EditConditionTask(String desc) {
        super(desc);

        // store the session object name param
        addSessionStateParam(true, null);

        // msgid and clause are registered with true, while qindex and exp are registered with
        // false; checkForRequiredParameters in processRequest checks the request against this
        // list.
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        indexIDTaskParam = addParameterMetadata(PARAM_INDEX, "Query Index", false, null);
        expressionDefTaskParam = addParameterMetadata(PARAM_EXPRESSION_DEF, "Condition expression definition", false, null);
        clauseDefTaskParam = addParameterMetadata(PARAM_CLAUSE, "Clause", true, null);
    }

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys rk = context.getRequestKeys();

        checkForRequiredParameters(rk);

        WebIServerSession session = context.getWebIServerSession("sessionState", null);
        WebObjectsFactory woFactory = session.getFactory();
        WebReportSource reportSource = woFactory.getReportSource();

        WebReportInstance reportInstance = null;
        WebReportManipulation reportManip = null;

        String indexID = indexIDTaskParam.getValue(rk);

        String expressionDef = expressionDefTaskParam.getValue(rk);
        String clauseDef = clauseDefTaskParam.getValue(rk);

        // This holds the pre-edit ID only until applyChanges overwrites it, which is why the inbox
        // removal rereads the request parameter rather than using this variable.
        String messageID = messageIDTaskParam.getValue(rk);

        String xmlrpt = null;

        try {
            reportInstance = reportSource.getInstance(messageID);

        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        try {
            reportManip = reportInstance.getReportManipulator();

        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // The flags go on the manipulator before applyChanges so the apply runs with them.
        reportManip.setExecutionFlags(65536);
        reportManip.setResultFlags(131072);

        if (reportInstance != null) {
            // Building the XML sends nothing; the change only reaches the instance through
            // applyChanges below.
            xmlrpt = EditConditionTaskManipulation(reportInstance, indexID, expressionDef, clauseDef);
        }

        try {

            // The instance returned here replaces the loaded one for polling and for the ID sent
            // back; a validation failure is wrapped in TaskException like the other errors.
            reportInstance = reportManip.applyChanges(xmlrpt);

            messageID = reportInstance.getMessageID();
            int x = -1;

        } catch (WebObjectsException e) {
            throw new TaskException(e);

        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }
        try {

            reportInstance.pollStatusOnly();

            WebInboxSource isrc = woFactory.getInboxSource();
            // Removes the inbox message of the pre-edit instance, named by the request's msgid,
            // once the edited instance exists.
            isrc.removeInboxMessage(messageIDTaskParam.getValue(rk));

        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        if (messageID != null) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName("MSG_ID");
            block.setOrCreateProperty("msgid", "String", messageID);
            context.setRootBlock(block, output.getPrimaryContent(true));
        }
    }

    /**
     * Builds the request as nested XML: vss, then vpr with an empty vdx, then
     * report_manipulations, then report_manipulation. The last holds the method code, an optional
     * qi element carrying the query index, and a condi element with a clause attribute and an exp
     * child holding the expression text. Each closeElement ends the latest open element. After
     * exp, two closes end condi and report_manipulation, so both accept flags become children of
     * report_manipulations.
     */
    protected String EditConditionTaskManipulation(WebReportInstance instance, String indexID, String expressionDef, String clauseDef)
            throws TaskException {
        XMLBuilder xmlBuilder = new XMLBuilder();

        xmlBuilder.addChild("vss");

        xmlBuilder.addChild("vpr");
        xmlBuilder.addAttribute("vdx", "");

        xmlBuilder.addChild("report_manipulations");

        xmlBuilder.addChild("report_manipulation");

        xmlBuilder.addChild("report_manipulation_method");
        // The fixed method code goes in through addRawText, while the request-supplied expression
        // below goes through addText.
        xmlBuilder.addRawText("106");
        xmlBuilder.closeElement();

        // Without a query index no qi element is written at all.
        if (indexID != null) {
            xmlBuilder.addChild("qi");
            xmlBuilder.addAttribute("qindex", indexID);
            xmlBuilder.closeElement();
        }

        xmlBuilder.addChild("condi");
        xmlBuilder.addAttribute("clause", clauseDef);

        xmlBuilder.addChild("exp");
        xmlBuilder.addText(expressionDef);
        xmlBuilder.closeElement();

        xmlBuilder.closeElement();

        xmlBuilder.closeElement();

        xmlBuilder.addChild("accept_sql_manipulation");
        xmlBuilder.addRawText("1");
        xmlBuilder.closeElement();

        xmlBuilder.addChild("accept_partial_result");
        // This element is left open; closeAll ends it together with report_manipulations, vpr and
        // vss.
        xmlBuilder.addRawText("1");

        xmlBuilder.closeAll();

        return xmlBuilder.toString();
    }
}
