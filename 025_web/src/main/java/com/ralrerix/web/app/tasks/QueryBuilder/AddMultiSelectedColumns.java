/*
 * Adds several selected columns to a report instance in one request: a JSON array of column
 * objects becomes one report_manipulation per column, and all of them are applied together.
 * processRequest reads the message id, the column array and the optional table id. process parses
 * the array, fetches the instance and manipulator, and chooses manipulation flags by whether a
 * table id is present. It then builds the XML with AddManipulationHeader,
 * AddSelectedColumnManipulation for each column and AddManipulationFooter; these share one
 * XMLBuilder and must run in that order. After the changes are applied, the new instance's status
 * is polled, and the original inbox message is removed when the returned id differs.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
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

public class AddMultiSelectedColumns extends AbstractAppTask
{
    /**
     * Request keys for the message id, the JSON column array and the optional table id.
     */
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_COLUMNARRAY = "colArray";
    /**
     * Element name of the optional index block written before each column's cli element.
     */
    public static final String XML_INDEX = "qi";
    public static final String PARAM_EMMA_TABLEID = "tbid";

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata columnArrayTaskParam;
    protected TaskParameterMetadata emmaTableIDTaskParam;

    /**
     * Public constructor.
     */
    public AddMultiSelectedColumns()
    {
        this("This task adds a selected column in the report instance");
    }

    protected AddMultiSelectedColumns(String description)
    {
        super(description);
        addSessionStateParam(false, null);
        // The message id is registered through the six-argument overload with the value "guid";
        // only it and colArray are required.
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "msgid", true, null, "guid", null);
        columnArrayTaskParam = addParameterMetadata(PARAM_COLUMNARRAY, "Array the of columns JSON stringified column definitions", true, null);
        emmaTableIDTaskParam = addParameterMetadata(PARAM_EMMA_TABLEID, "EMMA Table ID", false, null);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput responseBuilder) throws TaskException
    {
        RequestKeys reqKeys = requestContext.getRequestKeys();
        // Runs first, so a request missing msgid or colArray never reaches process.
        checkForRequiredParameters(reqKeys);
        WebObjectsFactory factory = requestContext.getWebIServerSession("sessionState", null).getFactory();
        String messageID = null;
        String columnArray = null;
        String emmaTableID = null;

        messageID = messageIDTaskParam.getValue(reqKeys);
        columnArray = columnArrayTaskParam.getValue(reqKeys);
        emmaTableID = emmaTableIDTaskParam.getValue(reqKeys);

        // A null id leaves the response without a root block; otherwise the id goes into a MSG_ID
        // block under msgid.
        String msgID = process(factory, messageID, columnArray, emmaTableID);
        if (msgID != null)
        {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName("MSG_ID");
            block.setOrCreateProperty("msgid", "String", msgID);

            requestContext.setRootBlock(block, responseBuilder.getPrimaryContent(true));
        }
    }

    /**
     * Returns the id of the instance produced by applying the column manipulations; every checked
     * failure along the way is rethrown as a TaskException.
     */
    public String process(WebObjectsFactory factory, String messageID, String colArray, String emmaTableID)
            throws TaskException
    {
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance instance = null;
        WebReportManipulation reportManipulator = null;
        XMLBuilder multicolumnBuilder = new XMLBuilder();
        String xml = null;
        JSONArray colArrayJson = null;
        JSONObject obj = null;

        // de-serialize the columns into the array of JSONObjects
        try
        {
            // colArray must parse as a JSON array before the report instance is fetched.
            colArrayJson = new JSONArray(colArray);
        }
        catch (JSONException ex)
        {
            throw new TaskException(ex);
        }

        try
        {
            instance = reportSrc.getInstance(messageID);
        }
        catch (WebObjectsException ex)
        {
            throw new TaskException(ex);
        }

        try
        {
            reportManipulator = instance.getReportManipulator();
        }
        catch (WebObjectsException ex)
        {
            throw new TaskException(ex);
        }

        // set manipulation flags
        if (StringUtils.isEmpty(emmaTableID))
        {
            // Without a table id, these two flag values are set; with one, only a different
            // execution flag is set.
            reportManipulator.setExecutionFlags(65536);
            reportManipulator.setResultFlags(131072);
        }
        else
        {
            reportManipulator.setExecutionFlags(524288);
        }

        if (instance != null)
        {
            // build the report manipulations XML
            AddManipulationHeader(multicolumnBuilder);

            // Columns are emitted in array order, and each object is read key by key, with absent
            // keys becoming null.
            int len = colArrayJson.length();
            for (int ii = 0; ii < len; ++ii)
            {
                obj = null;
                try
                {
                    obj = (JSONObject) colArrayJson.get(ii);
                }
                catch (JSONException ex)
                {
                    throw new TaskException(ex);
                }

                // Keys are read with their exact JSON spelling, including orderbypostion, so a
                // client that spells a key differently gets null and that attribute is left out.
                String qIndex = GetJSonObjectValue("qindex", obj);
                String cmid = GetJSonObjectValue("cmid", obj);
                String alias = GetJSonObjectValue("alias", obj);
                String groupBy = GetJSonObjectValue("groupby", obj);
                String orderByAsc = GetJSonObjectValue("orderbyascending", obj);
                String orderByPos = GetJSonObjectValue("orderbypostion", obj);
                String precision = GetJSonObjectValue("ps", obj);
                String scale = GetJSonObjectValue("sc", obj);
                String dataType = GetJSonObjectValue("dt", obj);
                String clix = GetJSonObjectValue("clix", obj);
                String findex = GetJSonObjectValue("findex", obj);
                String exp = GetJSonObjectValue("exp", obj);
                String tblIdx = GetJSonObjectValue("tblIdx", obj);

                // The instance is passed along, and each call appends exactly one closed
                // report_manipulation to the shared builder.
                AddSelectedColumnManipulation(instance, multicolumnBuilder, qIndex, cmid, alias, groupBy,
                        orderByAsc, orderByPos, precision, scale, dataType, clix, findex, exp, tblIdx, emmaTableID);
            }

            AddManipulationFooter(multicolumnBuilder);
        }

        xml = multicolumnBuilder.toString();
        WebReportInstance rInst = null;
        try
        {
            rInst = reportManipulator.applyChanges(xml);

            // poll the status of the new instance before returning it
            String newMessageID = rInst.getMessageID();
            // The new instance's status is polled before its id is returned.
            rInst.pollStatusOnly();

            // delete the original report instance if a new one was created
            if (messageID.compareToIgnoreCase(newMessageID) != 0)
            {
                // Reached only when the new id differs from the original ignoring case, so an
                // unchanged instance is never removed.
                factory.getInboxSource().removeInboxMessage(messageID);
            }
            return newMessageID;
        }
        catch (WebObjectsException ex)
        {
            throw new TaskException(ex);
        }
        catch (WebReportValidationException ex)
        {
            throw new TaskException(ex);
        }
    }

    /**
     * Writes one report_manipulation with method 97 for a single column: an optional qi element,
     * then a cli element whose attributes and datp child are filled only from non-null values.
     */
    protected void AddSelectedColumnManipulation(WebReportInstance inst, XMLBuilder builder, String qIndex,
                                                 String cmid, String alias, String groupBy, String orderByAsc,
                                                 String orderByPos,
                                                 String precision, String scale, String dataType, String clix,
                                                 String findex, String exp, String tblIdx, String emmaTableID)
            throws TaskException
    {
        // <report_manipulation>
        //   <report_manipulation_method>97</report_manipulation_method>
        //   <cli tindex="1">
        //     <exp><Tokens>...</Tokens></exp>
        //   </cli>
        // </report_manipulation>

        builder.addChild("report_manipulation"); // <report_manipulation>
        builder.addChild("report_manipulation_method"); //  <report_manipulation_method>
        builder.addRawText("97");
        builder.closeElement();

        // qi is written when any of qIndex, cmid or emmaTableID is non-empty; for example, qindex
        // "2" with an empty cmid and a table id gives qi with qindex and tbid but no cmid.
        if (!StringUtils.isEmpty(qIndex) || !StringUtils.isEmpty(cmid) || !StringUtils.isEmpty(emmaTableID))
        {
            // <qi qindex="3" tbid="672A8FF44FE34B9881B0BD280DEEF5E1">
            builder.addChild(AddMultiSelectedColumns.XML_INDEX);
            if (!StringUtils.isEmpty(qIndex))
            {
                builder.addAttribute("qindex", qIndex);  //  qindex="2"
            }
            if (!StringUtils.isEmpty(emmaTableID))
            {
                builder.addAttribute("tbid", emmaTableID);
            }
            if (!StringUtils.isEmpty(cmid))
            {
                builder.addAttribute("cmid", cmid);
            }
            builder.closeElement();
        }

        // <cli tindex="" alias="AgeK" gb="true">
        builder.addChild("cli");

        // These are null checks, not emptiness checks: an empty string from the JSON still
        // produces the attribute with an empty value, while a missing key omits it.
        if (alias != null)
        {
            builder.addAttribute("alias", alias);
        }
        if (groupBy != null)
        {
            builder.addAttribute("gb", groupBy);
        }

        if (orderByAsc != null)
        {
            builder.addAttribute("order_by_asc", orderByAsc);
        }

        if (orderByPos != null)
        {
            builder.addAttribute("order_by_pos", orderByPos);
        }

        if (clix != null)
        {
            builder.addAttribute("clix", clix);
        }
        if (tblIdx != null)
        {
            // tblIdx goes into tindex on cli, separate from qindex on qi.
            builder.addAttribute("tindex", tblIdx);
        }

        if (findex != null)
        {
            builder.addAttribute("findex", findex);
        }

        // datp is written whether or not any values are present; with no precision, scale or type
        // it has no attributes.
        builder.addChild("datp");

        if (precision != null)
        {
            builder.addAttribute("prec", precision);
        }
        if (scale != null)
        {
            builder.addAttribute("scl", scale);
        }
        if (dataType != null)
        {
            builder.addAttribute("tp", dataType);
        }

        builder.closeElement();
        //</datp>

        // <exp>
        if (exp != null)
        {
            // The expression is added as element text, and exp is omitted when the column object
            // has no exp key.
            builder.addChild("exp");
            builder.addText(exp);
            builder.closeElement();
        }
        //</exp>

        builder.closeElement();   //  </cli>

        // Closes report_manipulation, leaving the builder at the level where the next column or
        // the footer continues.
        builder.closeElement();   //  </report_manipulation>
    }

    /**
     * Returns the named value as a string, or null when get throws JSONException; because the
     * exception is swallowed, every optional column field can simply be checked for null.
     */
    protected String GetJSonObjectValue(String elementName, JSONObject colObject) throws TaskException
    {
        String rt = null;

        try
        {
            rt = colObject.get(elementName).toString();
        }
        catch (JSONException ex)
        {
        }

        return rt;
    }

    /**
     * Opens vss, vpr with an empty vdx attribute, and report_manipulations, leaving them open for
     * the per-column manipulations.
     */
    protected void AddManipulationHeader(XMLBuilder builder)
            throws TaskException
    {
        builder.addChild("vss");             // <vss>
        builder.addChild("vpr");           // <vpr>
        builder.addAttribute("vdx", ""); // vdx=""
        builder.addChild("report_manipulations");        // <report_manipulations>
    }

    /**
     * Appends the two flag elements holding 1, then closeAll closes every remaining open element,
     * so this must be the last builder call before toString.
     */
    protected void AddManipulationFooter(XMLBuilder builder)
            throws TaskException
    {
        builder.addChild("accept_sql_manipulation");  // <accept_sql_manipulation>
        builder.addRawText("1");
        builder.closeElement();
        builder.addChild("accept_partial_result");   // <accept_partial_result>
        builder.addRawText("1");
        builder.closeElement();
        builder.closeAll();
    }

}
