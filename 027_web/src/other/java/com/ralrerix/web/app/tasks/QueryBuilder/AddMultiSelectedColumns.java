/*
 * Parses a JSON array of column definitions and builds one XML manipulation script that adds each
 * column to a report instance through a single applyChanges call. processRequest parses colArray,
 * looks up the instance by message ID and then writes into one shared XMLBuilder.
 * AddManipulationHeader writes the opening elements, AddSelectedColumnManipulation writes one
 * report_manipulation per array entry, and AddManipulationFooter writes the closing flags. The
 * header must come first and the footer last, because the footer's closeAll closes every element
 * the header opened. After the old inbox message is removed, the new instance's message ID is
 * returned as the msgid property of an MSG_ID block.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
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
 * Task that adds several selected columns, given as a JSON array, to a query builder report instance.
 */
public class AddMultiSelectedColumns extends AbstractAppTask
{
    /**
     * colArray holds JSON array text; each entry is an object whose keys, such as alias, qindex,
     * cmid or exp, are read per column in the loop below.
     */
    public static final String PARAM_COLUMNARRAY = "colArray";
    public static final String PARAM_MESSAGE_ID = "msgid";
    /**
     * Name of the element that carries a column's qindex and cmid attributes.
     */
    public static final String XML_INDEX = "qi";

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata columnArrayTaskParam;

    public AddMultiSelectedColumns()
    {
        this("This task adds a selected column in the report instance");
    }

    protected AddMultiSelectedColumns(String taskDescription)
    {
        super(taskDescription);
        addSessionStateParam(true,null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true, null);
        columnArrayTaskParam = addParameterMetadata(PARAM_COLUMNARRAY, "Array the of columns JSON stringified column definitions", true, null);
    }

    /**
     * Applies one column manipulation per entry of the column array and returns the new message ID.
     */
    public void processRequest(TaskRequestContext trc, TaskOutput taskOut) throws TaskException
    {
        RequestKeys rk = trc.getRequestKeys();
        checkForRequiredParameters(rk);
        WebIServerSession iss = trc.getWebIServerSession("sessionState",null);
        WebObjectsFactory iFactory = iss.getFactory();
        WebReportSource rs = iFactory.getReportSource();

        WebReportInstance ri = null;
        WebReportManipulation repman = null;
        // One builder is shared by the header, every column entry and the footer, so the calls
        // that write into it must keep that order.
        XMLBuilder script = new XMLBuilder();
        // Per-column values are reassigned for every array entry, each from its own key. A key
        // missing from one entry therefore yields null rather than keeping the previous entry's
        // value.
        String queryIndex = null;
        String queryColumnId = null;
        String alias = null;
        String groupBy = null;
        String orderByAscending = null;
        String orderByPosition = null;
        String precision = null;
        String scale = null;
        String dataType = null;
        String cleix = null;
        String findex = null;
        String cxformula = null;
        String tblIdx = null;

        String msgid = this.messageIDTaskParam.getValue(rk);
        String columnArray = this.columnArrayTaskParam.getValue(rk);
        JSONArray jsColumnArray = null;
        // The array is parsed before the instance lookup, so malformed JSON ends the task with a
        // TaskException before the report source is touched.
        try {
            jsColumnArray = new JSONArray(columnArray);
        } catch (JSONException e) {
            throw new TaskException(e);
        }

        try
        {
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
        repman.setExecutionFlags(65536);
        repman.setResultFlags(131072);

        // An empty array still writes the header and footer, so a script with no
        // report_manipulation element is applied.
        if(ri != null) {
            AddManipulationHeader(script);
            int iLen = jsColumnArray.length();
            for (int i = 0; i < iLen; i++) {

                JSONObject jsColumn = null;
                try {
                    // Each entry must be a JSON object; any other value fails this cast with a
                    // ClassCastException rather than a TaskException.
                    jsColumn = (JSONObject)jsColumnArray.get(i);
                } catch (JSONException e) {
                    throw new TaskException(e);
                }
                // JSON keys map to script values in these pairs, for example clix to cleix and exp
                // to cxformula; an absent key gives null, and its attribute or element is skipped.
                alias = GetJSonObjectValue("alias", jsColumn);
                cleix = GetJSonObjectValue("clix", jsColumn);
                queryIndex = GetJSonObjectValue("qindex", jsColumn);
                queryColumnId = GetJSonObjectValue("cmid", jsColumn);
                groupBy = GetJSonObjectValue("groupby", jsColumn);
                orderByAscending = GetJSonObjectValue("orderbyascending", jsColumn);
                orderByPosition = GetJSonObjectValue("orderbypostion", jsColumn);
                precision = GetJSonObjectValue("ps", jsColumn);
                scale = GetJSonObjectValue("sc", jsColumn);
                dataType = GetJSonObjectValue("dt", jsColumn);
                findex = GetJSonObjectValue("findex", jsColumn);
                cxformula = GetJSonObjectValue("exp", jsColumn);
                tblIdx = GetJSonObjectValue("tblIdx", jsColumn);

                // Appends this entry's report_manipulation to the shared builder and closes
                // nothing beyond it, so report_manipulations stays open for the next entry.
                this.AddSelectedColumnManipulation(ri,script,queryIndex,queryColumnId,alias,groupBy,orderByAscending,orderByPosition,precision,scale,dataType,cleix,findex,cxformula,tblIdx);
            }
            AddManipulationFooter(script);
        }

        WebReportInstance newWri = null;
        String newKey = null;
        try
        {
            // All columns are sent in one applyChanges call; if it or any later step throws,
            // removeInboxMessage is not reached and the original inbox message stays.
            newWri = repman.applyChanges(script.toString());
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

        if (newKey != null)
        {
            Block results = BlockFactory.getInstance().newBlock();
            results.setName("MSG_ID");
            results.setOrCreateProperty("msgid", "String", newKey);
            trc.setRootBlock(results, taskOut.getPrimaryContent(true));
        }
    }

    /**
     * Writes one report_manipulation with method code 97 for a single column. For qindex "3", a
     * null cmid and alias "Total", qi gets only qindex 3 and cli gets alias Total, followed by
     * datp and, when cxformula is set, exp.
     */
    protected void AddSelectedColumnManipulation(WebReportInstance iReport,
                                                 XMLBuilder script,
                                                 String queryIndex,
                                                 String queryColumnId,
                                                 String alias,
                                                 String groupBy,
                                                 String orderByAscending,
                                                 String orderByPosition,
                                                 String precision,
                                                 String scale,
                                                 String dataType,
                                                 String cleix,
                                                 String findex,
                                                 String cxformula,
                                                 String tblIdx) throws TaskException {


        script.addChild("report_manipulation");
        script.addChild("report_manipulation_method");
        script.addRawText("97");
        script.closeElement(); // report_manipulation_method
        // qi is added when either value is present, and it carries only the attributes that are
        // non-null.
        if (queryIndex != null || queryColumnId != null) {
            script.addChild(XML_INDEX);
            if (queryIndex != null)
                script.addAttribute("qindex", queryIndex);
            if (queryColumnId != null)
                script.addAttribute("cmid", queryColumnId);
            script.closeElement();// XML_INDEX
        }
        script.addChild("cli");
        if (alias != null)
            script.addAttribute("alias", alias);
        if (groupBy != null)
            script.addAttribute("gb", groupBy);
        if (orderByAscending != null)
            script.addAttribute("order_by_asc", orderByAscending);
        if (orderByPosition != null)
            script.addAttribute("order_by_pos", orderByPosition);
        // clix, tindex and findex are written only when the entry supplied them.
        if (cleix != null) {
            script.addAttribute("clix", cleix);
        }
        if (tblIdx != null) {
            script.addAttribute("tindex", tblIdx);
        }
        if (findex != null) {
            script.addAttribute("findex", findex);
        }
        // datp is always written inside cli, even with no attributes. It is closed before exp is
        // added, so exp stays a direct child of cli.
        script.addChild("datp");
        if (precision != null)
            script.addAttribute("prec", precision);
        if (scale != null)
            script.addAttribute("scl", scale);
        if (dataType != null)
            script.addAttribute("tp", dataType);
        script.closeElement(); // datp
        if (cxformula != null) {
            script.addChild("exp");
            script.addText(cxformula);
            script.closeElement();// exp
        }
        script.closeElement(); // cli
        script.closeElement(); // report_manipulation
    }

    /**
     * A present value of any JSON type is turned into a string with toString, for example the
     * number 2 into "2".
     */
    protected String GetJSonObjectValue(String name, JSONObject jsColumn) throws TaskException {
        String ret = null;

        try {
            Object val =  jsColumn.get(name);
            ret = val.toString();
        } catch (JSONException e) {
            // missing key: leave the value null
            ret = null;
        }

        return ret;
    }

    /**
     * Opens vss, then vpr with an empty vdx attribute, then report_manipulations, and leaves all
     * of them open for the column entries that follow.
     */
    protected void AddManipulationHeader(XMLBuilder script) throws TaskException {

        script.addChild("vss");
        script.addChild("vpr");
        script.addAttribute("vdx","");
        script.addChild("report_manipulations");
    }

    /**
     * Adds both accept flags inside the still-open report_manipulations; closeAll then closes
     * report_manipulations, vpr and vss.
     */
    protected void AddManipulationFooter(XMLBuilder script) throws TaskException {

        script.addChild("accept_sql_manipulation");
        script.addRawText("1");
        script.closeElement(); // accept_sql_manipulation
        script.addChild("accept_partial_result");
        script.addRawText("1");
        script.closeElement(); // accept_partial_result
        script.closeAll();
    }
}
