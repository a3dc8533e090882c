/*
 * Builds an XML manipulation script that adds one selected column to a report instance from
 * request parameters, applies it, and returns the message ID of the resulting instance. The
 * constructor registers the parameters, with only the message ID marked as required.
 * processRequest reads all of them, looks up the instance by message ID and gets its manipulator.
 * AddSelectedColumnManipulation then turns the values into a complete script. After applyChanges
 * returns the new instance, its status is polled, the old inbox message is removed, and the new ID
 * goes out as the msgid property of an MSG_ID block.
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
 * Task that adds a selected column to a query builder report instance.
 */
public class AddSelectedColumn extends AbstractAppTask
{
    /**
     * Request key names. The values read under them map to script attributes: for example, groupby
     * goes to gb, and ps, sc and dt go to the prec, scl and tp attributes of datp.
     */
    public static final String PARAM_QUERY_INDEX = "qindex";
    public static final String PARAM_QUERY_COLUMN_ID = "cmid";
    public static final String PARAM_ALIAS = "alias";
    public static final String PARAM_GROUPBY = "groupby";
    public static final String PARAM_COLUMNN_EXP = "exp";
    public static final String PARAM_ORDERBY_ASCENDING = "orderbyascending";
    public static final String PARAM_ORDERBY_POSITION = "orderbypostion";
    public static final String PARAM_ORDERBY_PRECISION = "ps";
    public static final String PARAM_ORDERBY_SCALE = "sc";
    public static final String PARAM_ORDERBY_DATATYPE = "dt";
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * Name of the position element that carries qindex and cmid.
     */
    public static final String XML_INDEX = "qi";

    protected TaskParameterMetadata queryIndexTaskParam;
    protected TaskParameterMetadata queryColumnIDTaskParam;
    protected TaskParameterMetadata columnExpTaskParam;
    protected TaskParameterMetadata aliasTaskParam;
    protected TaskParameterMetadata groupByTaskParam;
    protected TaskParameterMetadata orderByAscendingByTaskParam;
    protected TaskParameterMetadata orderByPositionByTaskParam;
    protected TaskParameterMetadata precisionTaskParam;
    protected TaskParameterMetadata scaleTaskParam;
    protected TaskParameterMetadata dataTypeByTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;

    public AddSelectedColumn()
    {
        this("This task adds a selected column in the report instance");
    }

    /**
     * Every parameter except msgid is registered as optional; when one is left out, its attribute
     * or element is not written to the script.
     */
    protected AddSelectedColumn(String taskDescription)
    {
        super(taskDescription);
        // Registers the session-state parameter that processRequest reads back as the sessionState
        // session.
        addSessionStateParam(true,null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,"Report Instance Message ID",true,null);
        queryIndexTaskParam = addParameterMetadata(PARAM_QUERY_INDEX,"Position index",false,null);
        queryColumnIDTaskParam = addParameterMetadata(PARAM_QUERY_COLUMN_ID,"Column ID to Add Back",false,null);
        columnExpTaskParam = addParameterMetadata(PARAM_COLUMNN_EXP,"Column expression",false,null);
        aliasTaskParam = addParameterMetadata(PARAM_ALIAS,"Column alias",false,null);
        groupByTaskParam = addParameterMetadata(PARAM_GROUPBY,"Column group by",false,null);
        orderByAscendingByTaskParam = addParameterMetadata(PARAM_ORDERBY_ASCENDING,"Order by ascending",false,null);
        orderByPositionByTaskParam = addParameterMetadata(PARAM_ORDERBY_POSITION,"Order by position",false,null);
        precisionTaskParam = addParameterMetadata(PARAM_ORDERBY_PRECISION,"Precsion",false,null);
        scaleTaskParam = addParameterMetadata(PARAM_ORDERBY_SCALE,"Scale",false,null);
        dataTypeByTaskParam = addParameterMetadata(PARAM_ORDERBY_DATATYPE,"Data type",false,null);
    }

    /**
     * Applies the selected column manipulation to the report instance and returns the new message ID.
     */
    public void processRequest(TaskRequestContext trc, TaskOutput taskOut) throws TaskException
    {
        RequestKeys rk = trc.getRequestKeys();
        checkForRequiredParameters(rk);
        WebIServerSession iss = trc.getWebIServerSession("sessionState",null);
        WebObjectsFactory iFactory = iss.getFactory();
        WebReportSource rs = iFactory.getReportSource();

        String script = null;
        WebReportInstance ri = null;
        WebReportManipulation repman = null;
        // Each optional value goes straight to the script builder, where null means the matching
        // attribute or element is skipped.
        String index = this.queryIndexTaskParam.getValue(rk);
        String queryColumnId = this.queryColumnIDTaskParam.getValue(rk);
        String columnExp = this.columnExpTaskParam.getValue(rk);
        String alias = this.aliasTaskParam.getValue(rk);
        String groupBy = this.groupByTaskParam.getValue(rk);
        String orderByAscending = this.orderByAscendingByTaskParam.getValue(rk);
        String orderByPosition = this.orderByPositionByTaskParam.getValue(rk);
        String precision = this.precisionTaskParam.getValue(rk);
        String scale = this.scaleTaskParam.getValue(rk);
        String dataType = this.dataTypeByTaskParam.getValue(rk);
        String msgid = this.messageIDTaskParam.getValue(rk);

        try
        {
            // Finds the report instance by the message ID the client sent; a lookup failure is
            // rethrown wrapped in TaskException.
            ri = rs.getInstance(msgid);
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }

        try
        {
            repman = ri.getReportManipulator();
        }
        catch (WebObjectsException e)
        {
            throw new TaskException(e);
        }
        // The flags are set on the manipulator before applyChanges, so they take part in the run
        // that produces the new instance.
        repman.setExecutionFlags(65536);
        repman.setResultFlags(131072);

        if(ri != null) {
            script =  this.AddSelectedColumnManipulation(ri,index,queryColumnId,columnExp,alias,groupBy,orderByAscending,orderByPosition,precision,scale,dataType);
        }

        WebReportInstance newWri = null;
        String newKey = null;
        try
        {
            // removeInboxMessage runs last, so an exception from applyChanges, getMessageID or
            // pollStatusOnly leaves the original inbox message in place.
            newWri = repman.applyChanges(script);
            newKey = newWri.getMessageID();
            newWri.pollStatusOnly();
            iFactory.getInboxSource().removeInboxMessage(msgid);
        }
        catch (WebObjectsException wex)
        {
            throw new TaskException(wex);
        }
        catch (WebReportValidationException vex)
        {
            throw new TaskException(vex);
        }

        // The result block is set only when a message ID came back; otherwise the primary content
        // is left as it was.
        if (newKey != null)
        {
            Block results = BlockFactory.getInstance().newBlock();
            results.setName("MSG_ID");
            results.setOrCreateProperty("msgid", "String", newKey);
            trc.setRootBlock(results, taskOut.getPrimaryContent(true));
        }
    }

    /**
     * Builds a full script with one report_manipulation of method code 97. With index "1", cmid
     * "C5", alias "Amount" and all else null, the script holds qi with qindex 1 and cmid C5, then
     * cli with alias Amount and an empty datp, and no exp element.
     */
    protected String AddSelectedColumnManipulation(WebReportInstance iReport,
                                                     String index,
                                                     String queryColumnId,
                                                     String columnExp,
                                                     String alias,
                                                     String groupBy,
                                                     String orderByAscending,
                                                     String orderByPosition,
                                                     String precision,
                                                     String scale,
                                                     String dataType) throws TaskException
    {
        XMLBuilder script = new XMLBuilder();

        script.addChild("vss");
        script.addChild("vpr");
        script.addAttribute("vdx","");
        script.addChild("report_manipulations");
        script.addChild("report_manipulation");
        script.addChild("report_manipulation_method");
        script.addRawText("97");
        script.closeElement(); // report_manipulation_method
        // qi is written when either the position index or the column ID is present, and it carries
        // only the non-null attributes.
        if (index != null || queryColumnId != null)
        {
            script.addChild(XML_INDEX);
            if (index != null)
                script.addAttribute("qindex", index);
            if (queryColumnId != null)
                script.addAttribute("cmid", queryColumnId);
            script.closeElement();// XML_INDEX
        }
        // All cli attributes are added right after cli is opened and before datp, since each
        // addAttribute here follows the addChild of the element it belongs to.
        script.addChild("cli");
        if (alias != null)
            script.addAttribute("alias", alias);
        if (groupBy != null)
            script.addAttribute("gb", groupBy);
        if (orderByAscending != null)
            script.addAttribute("order_by_asc", orderByAscending);
        if (orderByPosition != null)
            script.addAttribute("order_by_pos", orderByPosition);
        // datp is always written, even when precision, scale and data type are all null.
        script.addChild("datp");
        if (precision != null)
            script.addAttribute("prec", precision);
        if (scale != null)
            script.addAttribute("scl", scale);
        if (dataType != null)
            script.addAttribute("tp", dataType);
        script.closeElement(); // datp
        // The column expression becomes the text of an exp child of cli, added after datp has been
        // closed.
        if (columnExp != null)
        {
            script.addChild("exp");
            script.addText(columnExp);
            script.closeElement();// exp
        }
        script.closeElement(); // cli
        script.closeElement(); // report_manipulation

        // report_manipulations is still open here, so both accept flags nest inside it; closeAll
        // then closes them together with vpr and vss.
        script.addChild("accept_sql_manipulation");
        script.addRawText("1");
        script.closeElement(); // accept_sql_manipulation
        script.addChild("accept_partial_result");
        script.addRawText("1");
        script.closeAll();

        return script.toString();
    }
}
