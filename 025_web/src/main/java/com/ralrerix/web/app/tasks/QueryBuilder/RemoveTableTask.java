/*
 * Removes one database table from an existing report instance and returns the message ID of the
 * resulting instance. processRequest gathers the message ID, table index, query index and table ID
 * and calls process. process loads the instance, sets flags based on the table ID, applies the XML
 * produced by RemoveTableTaskManipulation, and polls the result's status. A changed message ID
 * causes the original inbox message to be removed, and the new ID is returned to the client in a
 * MSG_ID root block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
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

public class RemoveTableTask extends AbstractAppTask {
    public static final String PARAM_QUERY_INDEX = "qindex";
    public static final String PARAM_TABLE_INDEX = "tindex";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_EMMA_TABLEID  = "tbid";

    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata tableIndexTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;

    public static final String XML_INDEX = "qi";

    public RemoveTableTask() {
        this("This task removes a DBTable from the report instance");
    }

    /**
     * Protected, so only subclasses can supply their own description; the public constructor
     * passes the default text.
     */
    protected RemoveTableTask(String desc) {
        super(desc);
        addSessionStateParam(false, null);
        this.messageIDTaskParam =
                addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        this.queryIndexTaskParam =
                addParameterMetadata(PARAM_QUERY_INDEX, "SQL query index", false, null);
        this.tableIndexTaskParam =
                addParameterMetadata(PARAM_TABLE_INDEX, "SQL Table Index", true, null);
        this.emmaTableIDTaskParam =
               addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);              
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output)
                                                                             throws TaskException {

        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        WebIServerSession session =
                context.getWebIServerSession("sessionState", null);

        WebObjectsFactory factory = session.getFactory();

        String queryIndex = this.queryIndexTaskParam.getValue(requestKeys);
        String tableIndex = this.tableIndexTaskParam.getValue(requestKeys);
        String messageID = this.messageIDTaskParam.getValue(requestKeys);
        String emmaTableID = this.emmaTableIDTaskParam.getValue(requestKeys);

        String removeMessageID = process(factory, queryIndex,tableIndex, messageID,emmaTableID);
        // No block is set when process returns null, so the output then has no msgid.
        if (removeMessageID != null) {
            Block messageIDBlock = BlockFactory.getInstance().newBlock();
            messageIDBlock.setName("MSG_ID");
            messageIDBlock.setOrCreateProperty("msgid", "String", removeMessageID);
            context.setRootBlock(messageIDBlock, output.getPrimaryContent(true));
        }
    }

    /**
     * Follows the same sequence as the other removal tasks: fetch the instance, get its
     * manipulator, set flags, build the XML, apply it, poll, and drop the superseded inbox
     * message. All checked failures come back as TaskException.
     */
    public String process(WebObjectsFactory factory, String queryIndex, String tableIndex,
            String messageID,String emmaTableID) throws TaskException {
        WebReportSource webReportSource = factory.getReportSource();

        WebReportInstance instance = null;
        WebReportManipulation webReportManipulation = null;

        try {
            instance = webReportSource.getInstance(messageID);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
        try {
            webReportManipulation = instance.getReportManipulator();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // The table ID decides the flags: empty gives an execution flag and a result flag, while
        // non-empty gives only a different execution flag.
        if (StringUtils.isEmpty(emmaTableID)) {
        	webReportManipulation.setExecutionFlags(65536);
        	webReportManipulation.setResultFlags(131072);
        } else {
        	webReportManipulation.setExecutionFlags(524288);
        }

        String removeMessageID = null;
        // Despite its name, this holds the table-removal XML passed to applyChanges.
        String rmJoinsTask = null;

        if (null != instance) {
            rmJoinsTask = RemoveTableTaskManipulation(queryIndex, tableIndex, emmaTableID);
        }

        WebReportInstance resultInstance = null;
        String resultMessageID = null;
        try {
            // Returns the instance holding the applied change, and its message ID is read before
            // polling.
            resultInstance = webReportManipulation.applyChanges(rmJoinsTask);
            resultMessageID = resultInstance.getMessageID();

            resultInstance.pollStatusOnly();
            // Equal IDs, ignoring case, leave the inbox untouched. A different ID removes the
            // message named by the input ID.
            if (messageID.compareToIgnoreCase(resultMessageID) != 0) {
                factory.getInboxSource().removeInboxMessage(messageID);
            }
            // The messageID should be set from the resultMessageID.
            removeMessageID = resultMessageID;
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }

        return removeMessageID;
    }
    
    /**
     * Builds XML with one report_manipulation for the table removal, an optional qi element, and
     * an sqlti element naming the table by index.
     */
    protected String RemoveTableTaskManipulation(String queryIndex,
            String tableIndex, String emmaTableID) throws TaskException {
        XMLBuilder xmlBuilder = new XMLBuilder();
        xmlBuilder.addChild("vss");
        xmlBuilder.addChild("vpr");
        xmlBuilder.addAttribute("vdx", "");

        xmlBuilder.addChild("report_manipulations");
        xmlBuilder.addChild("report_manipulation");

        xmlBuilder.addChild("report_manipulation_method");
        xmlBuilder.addRawText(Integer.toString(102));//REMOVE_SQL_TABLE
        xmlBuilder.closeElement();

        // For example, tbid "T1" with no qindex writes qi carrying only tbid="T1"; with neither
        // value, qi is omitted entirely.
        if (!StringUtils.isEmpty(queryIndex) || !StringUtils.isEmpty(emmaTableID)) {
        	xmlBuilder.addChild(XML_INDEX);
        	
        	if (!StringUtils.isEmpty(queryIndex)) {
                xmlBuilder.addAttribute(PARAM_QUERY_INDEX, queryIndex);
        	}
        	if (!StringUtils.isEmpty(emmaTableID)) {
                xmlBuilder.addAttribute(PARAM_EMMA_TABLEID, emmaTableID);
        	}
            xmlBuilder.closeElement();
        }
        
        xmlBuilder.addChild("sqlti");
        // tableIndex goes into the attribute unchanged; it is not parsed or range-checked here.
        xmlBuilder.addAttribute("tindex", tableIndex);
        xmlBuilder.closeElement();

        // Closing report_manipulation here places the accept flags inside report_manipulations.
        xmlBuilder.closeElement();

        xmlBuilder.addChild("accept_sql_manipulation");
        xmlBuilder.addRawText("1");
        xmlBuilder.closeElement();

        xmlBuilder.addChild("accept_partial_result");
        xmlBuilder.addRawText("1");

        // closeAll finishes accept_partial_result, which has no closeElement of its own, and the
        // enclosing elements.
        xmlBuilder.closeAll();
        return xmlBuilder.toString();
    }

}
