/*
 * Changes one selected column of a report instance, where the instance is found by its message ID.
 * processRequest first reads the request values and loads the instance and its manipulator.
 * EditSelectedColumnManipulation then turns the column settings into one XML manipulation
 * document, and processRequest applies it with fixed execution and result flags. Applying yields a
 * new instance: the old message is removed from the inbox and the new message ID is written to the
 * output as a MSG_ID block. escapeText keeps the column expression from breaking the element text
 * it is placed in.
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

public class EditSelectedColumnTask extends AbstractAppTask {
    public EditSelectedColumnTask(){
        this("This task edits a selected column in a report instance");
    }

    /**
     * Request keys for this task. PARAM_ORDERBY_POSITION maps to the key "orderbypostion" exactly
     * as spelled, so clients must send that key.
     */
    public static final String PARAM_QUERY_INDEX = "qindex";
    public static final String PARAM_ALIAS = "alias";
    public static final String PARAM_GROUPBY = "groupby";
    public static final String PARAM_COLUMNN_EXP = "exp";
    public static final String PARAM_ORDERBY_ASCENDING = "orderbyascending";
    public static final String PARAM_ORDERBY_POSITION = "orderbypostion";
    public static final String PARAM_ORDERBY_PRECISION = "ps";
    public static final String PARAM_ORDERBY_SCALE = "sc";
    public static final String PARAM_ORDERBY_DATATYPE = "datatype";
    public static final String PARAM_COLUMN_INDEX = "cindex";
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String XML_INDEX = "qi";

    /**
     * Registers the session state parameter and one metadata entry per request key. Message ID,
     * column index and column expression are required, so checkForRequiredParameters rejects a
     * request without them. Every other entry is optional with a null default.
     */
    protected EditSelectedColumnTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
        columnIndexTaskParam = addParameterMetadata(PARAM_COLUMN_INDEX, "column index", true, null);
        queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX, "Position index", false, null);
        columnExpTaskParam = addParameterMetadata(PARAM_COLUMNN_EXP, "Column expression", true, null);
        aliasTaskParam = addParameterMetadata(PARAM_ALIAS, "Column alias", false, null);
        groupByTaskParam = addParameterMetadata(PARAM_GROUPBY, "Column group by", false, null);
        orderByAscendingByTaskParam = addParameterMetadata(PARAM_ORDERBY_ASCENDING, "Order by ascending", false, null);
        orderByPositionByTaskParam = addParameterMetadata(PARAM_ORDERBY_POSITION, "Order by position", false, null);
        precisionTaskParam = addParameterMetadata(PARAM_ORDERBY_PRECISION, "Precsion", false, null);
        scaleTaskParam = addParameterMetadata(PARAM_ORDERBY_SCALE, "Scale", false, null);
        dataTypeByTaskParam = addParameterMetadata(PARAM_ORDERBY_DATATYPE, "Data type", false, null);
    }

    /**
     * Set once by the constructor and only read afterwards. Each request reads its own values
     * through getValue(requestKeys), so these fields carry no per-request state.
     */
    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata columnExpTaskParam;
    protected TaskParameterMetadata aliasTaskParam;
    protected TaskParameterMetadata groupByTaskParam;
    protected TaskParameterMetadata orderByAscendingByTaskParam;
    protected TaskParameterMetadata orderByPositionByTaskParam;
    protected TaskParameterMetadata precisionTaskParam;
    protected TaskParameterMetadata scaleTaskParam;
    protected TaskParameterMetadata dataTypeByTaskParam;
    protected TaskParameterMetadata columnIndexTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        // Runs before any value is read, so a request missing a required key fails before the
        // server is contacted.
        checkForRequiredParameters(requestKeys);
        // The session comes from the "sessionState" parameter registered in the constructor. Its
        // factory supplies both the report source here and the inbox source used after the change
        // is applied.
        WebObjectsFactory webFactory = context.getWebIServerSession("sessionState", null).getFactory();
        WebReportSource reportSource = webFactory.getReportSource();

        String positionIndex = queryIndexTaskParam.getValue(requestKeys);
        String columnExp = columnExpTaskParam.getValue(requestKeys);
        String alias = aliasTaskParam.getValue(requestKeys);
        String groupBy = groupByTaskParam.getValue(requestKeys);
        String orderByAsc = orderByAscendingByTaskParam.getValue(requestKeys);
        String orderByPostion = orderByPositionByTaskParam.getValue(requestKeys);
        String precision = precisionTaskParam.getValue(requestKeys);
        String scale = scaleTaskParam.getValue(requestKeys);
        String dataType = dataTypeByTaskParam.getValue(requestKeys);

        String columnIndex = columnIndexTaskParam.getValue(requestKeys);
        String messageID = messageIDTaskParam.getValue(requestKeys);

        WebReportInstance instance;
        String manipulationStr = null;

        // Lookup failures are wrapped in TaskException, the only checked exception that
        // processRequest declares.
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
            manipulationStr = EditSelectedColumnManipulation(instance, positionIndex, columnIndex, columnExp, alias, groupBy, orderByAsc, orderByPostion, precision, scale, dataType);
        }

        // Both flags are set on the manipulator before applyChanges, so they apply to this
        // manipulation call.
        manipulator.setExecutionFlags(65536);
        manipulator.setResultFlags(131072);
        String newmsgid = null;
        // The order of steps matters. applyChanges returns a new instance, whose message ID is
        // captured before polling. The old message ID is removed from the inbox only after apply
        // and poll succeed, so a failure at any earlier step leaves the old inbox message in
        // place.
        try {
            instance = manipulator.applyChanges(manipulationStr);
            newmsgid = instance.getMessageID();
            instance.pollStatusOnly();
            webFactory.getInboxSource().removeInboxMessage(messageID);
        } catch (WebObjectsException e1) {
            throw new TaskException(e1);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }

        // The client gets the new ID in a block named MSG_ID under the property msgid. Later
        // requests must use this ID because the old message has been removed.
        if (newmsgid != null) {
            Block idsBlock = BlockFactory.getInstance().newBlock();
            idsBlock.setName("MSG_ID");
            idsBlock.setOrCreateProperty("msgid", "String", newmsgid);

            context.setRootBlock(idsBlock, output.getPrimaryContent(true));
        }
    }

    /**
     * Builds vss, vpr with an empty vdx, report_manipulations, then one report_manipulation with
     * method 98, an optional qi and a cli element, followed by the accept flags. Example:
     * columnIndex "2", alias "Total" and columnExp "a<b" give a cli with cindex="2" and
     * alias="Total", an empty datp child, and an exp child whose text is a&lt;b.
     */
    protected String EditSelectedColumnManipulation(WebReportInstance instance, String positionIndex, String columnIndex, String columnExp, String alias, String groupBy, String orderByAsc, String orderByPostion, String precision, String scale, String dataType) throws TaskException {
        XMLBuilder xml = new XMLBuilder();

        xml.addChild("vss");
        xml.addChild("vpr");
        xml.addAttribute("vdx", "");
        xml.addChild("report_manipulations");
        xml.addChild("report_manipulation");
        xml.addChild("report_manipulation_method");
        xml.addRawText("98");
        // Closing report_manipulation_method here makes qi and cli its siblings under
        // report_manipulation.
        xml.closeElement();


        // The query index is written only when the request supplied it; otherwise no qi element
        // appears.
        if (positionIndex != null) {
            xml.addChild("qi");
            xml.addAttribute("qindex", positionIndex);
            xml.closeElement();
        }

        // All cli attributes are added while cli is the open element, before datp is opened as its
        // child.
        xml.addChild("cli");

        // Written without a check because column index is a required parameter.
        xml.addAttribute("cindex", columnIndex);

        if (alias != null)
            xml.addAttribute("alias", alias);

        if (groupBy != null)
            xml.addAttribute("gb", groupBy);

        if (orderByAsc != null)
            xml.addAttribute("order_by_asc", orderByAsc);

        if (orderByPostion != null)
            xml.addAttribute("order_by_pos", orderByPostion);

        // datp is always written, even with no attributes when precision, scale and data type are
        // all absent.
        xml.addChild("datp");

        if (precision != null)
            xml.addAttribute("prec", precision);

        if (scale != null)
            xml.addAttribute("scl", scale);

        if (dataType != null)
            xml.addAttribute("tp", dataType);

        // Closes datp so that exp is added as a second child of cli rather than inside datp.
        xml.closeElement();

        // The expression is passed through escapeText before addRawText, so any <, > or & in it
        // cannot open or end markup.
        if (columnExp != null) {
            xml.addChild("exp");
            xml.addRawText(escapeText(columnExp));
            xml.closeElement();
        }

        // These two closes end cli and report_manipulation. report_manipulations stays open, so
        // the accept flags become its children.
        xml.closeElement();
        xml.closeElement();

        xml.addChild("accept_sql_manipulation");
        xml.addRawText("1");
        xml.closeElement();

        // accept_partial_result is left open; closeAll ends it together with report_manipulations,
        // vpr and vss.
        xml.addChild("accept_partial_result");
        xml.addRawText("1");

        xml.closeAll();

        return xml.toString();
    }

    /**
     * Escapes only &, < and >, which is enough for element text; quotes are passed through
     * unchanged. For example "a<b & c" becomes "a&lt;b &amp; c". A null text throws
     * NullPointerException.
     */
    private static String escapeText(String text) {
        // The input length is only a starting capacity; each escaped character adds extra
        // characters beyond it.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
