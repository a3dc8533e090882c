/*
 * Adds cube definitions, given as a JSON array, to a table of an existing report instance by
 * sending a single manipulation document, and answers with the message id of the resulting
 * instance. processRequest reads four required parameters and calls process. process fetches the
 * instance and its manipulator, sets an execution flag, asks AddCubesManipulation for the XML and
 * applies it with the timeout from getRequestTimeout. Unlike the join and column tasks, it does
 * not poll the new instance or remove the original message, and it builds the response block
 * itself.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.xml.XMLBuilder;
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

/**
 * This task accepts four input parameters msgid - the report instance message id - Message for the
 * manipulated report cubes - json array ot cubes cubesdef tbid - EMMA table id dbrid - DBRole id
 * <p>
 * sample join object msgid=400nn or 400N21F489AE5BC8AAEF9284902E5596
 * <p>
 * cubes = [{"ctn":"Substitues","tn":"Substitues","n":"Substitues","tp":3,"des":"Used to evaluate by
 * named objects or guids foralternate cubes replaced with main metadata
 * filters","rec":0},{"ctn":"Sales","tn":"Sales","n":"Sales","tp":1,"des":"The cube retrieves data
 * for sales from metadata tables and
 * filesSRS","rec":0},{"ctn":"Plan","tn":"Plan","n":"Plan","tp":2,"des":"The cube retrieves data for
 * yearly sales at region level from the server
 * EXCEL","rec":0},{"ctn":"ActualsAll","tn":"ActualsAll","n":"ActualsAll","tp":3,"des":"The cube
 * retrieves data for yearly sales at region level from the server
 * EXCEL","rec":1}]
 * <p>
 */
public class AddMDXCubesTask extends QBAbstractAppTask {
    /**
     * Request keys for the message id, the JSON cube array, the table id and the role id written
     * into the idc and xcb elements.
     */
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_CUBES = "cubes";
    public static final String PARAM_TABLE_ID = "tbid";
    public static final String PARAM_DBROLE_ID = "dbrid";

    /**
     * Metadata handles assigned in the constructor and read in processRequest.
     */
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata cubesTaskParam;
    protected TaskParameterMetadata tableIDTaskParam;
    protected TaskParameterMetadata dbroleIDTaskParam;

    /**
     * Public constructor.
     */
    public AddMDXCubesTask() {
        this("This task adds one or more MDX cubes into the EMMA table");
    }

    protected AddMDXCubesTask(String description) {
        super(description);
        addSessionStateParam(false, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance Message ID", true,
            null);
        cubesTaskParam = addParameterMetadata(PARAM_CUBES, "JSON stringified MDX cubes' definition",
            true, null);
        // All four parameters are marked required, so checkForRequiredParameters rejects a request
        // that lacks any one of them.
        tableIDTaskParam = addParameterMetadata(PARAM_TABLE_ID, "EMMA Table ID", true, null);
        dbroleIDTaskParam = addParameterMetadata(PARAM_DBROLE_ID, "DBRole ID", true, null);
    }

    @Override
    public void processRequest(TaskRequestContext requestContext, TaskOutput responseBuilder)
        throws TaskException {
        RequestKeys reqKeys = requestContext.getRequestKeys();
        // Checked before reading values, so process is only reached with every parameter present.
        checkForRequiredParameters(reqKeys);
        WebObjectsFactory factory = requestContext.
            getWebIServerSession("sessionState", null).getFactory();
        String messageID = null;
        String cubes = null;
        String tableID = null;
        String dbroleID = null;

        messageID = messageIDTaskParam.getValue(reqKeys);
        cubes = cubesTaskParam.getValue(reqKeys);
        tableID = tableIDTaskParam.getValue(reqKeys);
        dbroleID = dbroleIDTaskParam.getValue(reqKeys);

        // process returns null when no new message id was obtained, and then no root block is set.
        Block block = process(factory, messageID, cubes, tableID, dbroleID);
        if (block != null) {
            requestContext.setRootBlock(block, responseBuilder.getPrimaryContent(true));
        }
    }

    /**
     * Every WebObjectsException or validation failure inside the try, from instance lookup through
     * applying the XML, is wrapped in a TaskException; a JSON error from AddCubesManipulation
     * already arrives as one.
     */
    public Block process(WebObjectsFactory factory, String messageID, String cubes, String tableID,
        String dbroleID)
        throws TaskException {
        WebReportSource reportSrc = factory.getReportSource();
        WebReportInstance instance = null;
        WebReportManipulation reportManipulator = null;
        String xml = null;

        String newMessageID = null;

        try {
            instance = reportSrc.getInstance(messageID);
            reportManipulator = instance.getReportManipulator();

            // set manipulation flags
            reportManipulator.setExecutionFlags(524288);

            // The whole document is built before anything is sent, so a bad cube entry fails the
            // request without applying any cube.
            xml = AddCubesManipulation(cubes, tableID, dbroleID);

            WebReportInstance rInst = null;

            // The request timeout from the base class is passed along with the XML.
            rInst = reportManipulator.applyChanges(xml, getRequestTimeout());

            newMessageID = rInst.getMessageID();
        } catch (WebObjectsException ex) {
            throw new TaskException(ex);
        } catch (WebReportValidationException ex) {
            throw new TaskException(ex);
        }

        // The MSG_ID block with property msgid is created only for a non-null id, so the caller
        // can tell the two cases apart by null.
        if (newMessageID != null) {
            Block block = BlockFactory.getInstance().newBlock();
            block.setName("MSG_ID");
            block.setOrCreateProperty("msgid", "String", newMessageID);
            return block;
        } else {
            return null;
        }
    }

    /**
     * Builds the document in a single builder: the wrappers, a report_manipulation with method
     * 118, an idc element carrying the table id, an xcb element carrying the role id, then one cui
     * element per cube, as in the sample above.
     */
    protected String AddCubesManipulation(String cubes, String tableID, String dbroleID) throws TaskException {
        // <vss>
        // <vpr vdx="">
        // <report_manipulations>
        // <report_manipulation>
        // <report_manipulation_method>118</report_manipulation_method>
        // <idc tbid="669E27E54E4E126DB8D318B0FF3A8796">
        // <xcb dbiid="FB5C2D4F4E31C5FB448E06A5BE68EE62">
        // <cui ctn="Substitues" tn="Substitues" n="Substitues" tp="3" des="my
        // description" recurisve="0"/>
        // <cui ctn="Sales" tn="Sales" n="Sales" tp="3" des="my description"
        // recurisve="1"/>
        // </xcb>
        // </idc>
        // </report_manipulation>
        // </report_manipulations>
        // <accept_sql_manipulation>1</accept_sql_manipulation>
        // <accept_partial_result>1</accept_partial_result>
        // </vpr>
        // </vss>

        XMLBuilder cubesBuilder = new XMLBuilder();
        JSONArray cubesArray = null;
        JSONObject obj = null;
        cubesBuilder.addChild("vss");
        cubesBuilder.addChild("vpr");
        cubesBuilder.addAttribute("vdx", "");
        cubesBuilder.addChild("report_manipulations");
        cubesBuilder.addChild("report_manipulation");
        cubesBuilder.addValueTag("report_manipulation_method", 118);
        cubesBuilder.addChild("idc");
        cubesBuilder.addAttribute("tbid", tableID);
        cubesBuilder.addChild("xcb");
        cubesBuilder.addAttribute("dbiid", dbroleID);

        try {
            // Parsing happens after the wrappers are opened, but a failure throws before anything
            // is returned, so no partial XML leaves this method.
            cubesArray = new JSONArray(cubes);
        } catch (JSONException ex) {
            throw new TaskException(ex);
        }

        try {
            int len = cubesArray.length();
            for (int ii = 0; ii < len; ++ii) {
                // Any JSONException from the cast lookup or from getString on one of the six keys
                // aborts the whole document rather than skipping that cube.
                obj = (JSONObject) cubesArray.get(ii);

                cubesBuilder.addChild("cui");
                cubesBuilder.addAttribute("ctn", obj.getString("ctn"));
                cubesBuilder.addAttribute("tn", obj.getString("tn"));
                cubesBuilder.addAttribute("n", obj.getString("n"));
                cubesBuilder.addAttribute("tp", obj.getString("tp"));
                cubesBuilder.addAttribute("des", obj.getString("des"));
                // The JSON key rec is written to the attribute spelled recurisve; changing either
                // spelling changes what is read or sent.
                cubesBuilder.addAttribute("recurisve", obj.getString("rec"));
                cubesBuilder.closeElement();
            }
        } catch (JSONException ex) {
            throw new TaskException(ex);
        }

        // Three closes step back out of xcb, idc and report_manipulation, so the flag elements
        // follow the manipulation.
        cubesBuilder.closeElement(); // </xcb>
        cubesBuilder.closeElement(); // </idc>
        cubesBuilder.closeElement(); // </report_manipulation>
        cubesBuilder.addChild("accept_sql_manipulation");
        cubesBuilder.addRawText("1");
        cubesBuilder.closeElement();
        cubesBuilder.addChild("accept_partial_result");
        cubesBuilder.addRawText("1");
        // accept_partial_result is not closed explicitly; closeAll closes it together with every
        // wrapper still open.
        cubesBuilder.closeAll();
        return cubesBuilder.toString();
    }


    /**
     * Returns the named value as a string, or null when get throws JSONException.
     */
    protected String GetJSonObjectValue(String elementName, JSONObject joinObject)
    throws TaskException
    {
        String rt = null;
        try
        {
            rt = joinObject.get(elementName).toString();
        }
        catch (JSONException ex)
        {
        }
        return rt;
    }
}
