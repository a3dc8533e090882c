/*
 * Applies a batch of table edits to a report instance in one manipulation call. processRequest
 * parses the "tables" parameter as a JSON array, loads the instance and its manipulator, and sets
 * the execution and result flags. It then builds one XML document: AddManipulationHeader opens the
 * wrapper, EditTableManipulation appends one report_manipulation per array element, and
 * AddManipulationFooter adds the accept flags and closes everything. All three methods write to
 * one shared XMLBuilder and must run in that order, because each relies on the elements the
 * previous one left open.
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

public class EditTableTask extends AbstractAppTask {
    public EditTableTask(){
        this("This task manipulates a report instance");
    }

    public static final String PARAM_MESSAGE_ID = "msgid";

    public static final String PARAM_ARRAY = "tables";

    protected EditTableTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID, "Report Instance message ID", true, null);
        // Both the message ID and the JSON array of table definitions are required.
        tableArrayTaskParam = addParameterMetadata(PARAM_ARRAY, "Array of table definitions", true, null);
    }

    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata tableArrayTaskParam;

    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);
        WebObjectsFactory webFactory = context.getWebIServerSession("sessionState", null).getFactory();



        WebReportSource reportSource = webFactory.getReportSource();



        WebReportInstance instance;


        String messageID = messageIDTaskParam.getValue(requestKeys);

        // The JSON is parsed before the instance is fetched, so malformed input fails as a
        // TaskException before the server is contacted.
        String tableInfo=tableArrayTaskParam.getValue(requestKeys);

        JSONArray tableArray = null;
        try {
            tableArray=new JSONArray(tableInfo);
        } catch (JSONException e) {
            throw new TaskException(e);
        }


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
        // Flags are set before the manipulation is applied, as in the column edit.
        manipulator.setExecutionFlags(65536);
        manipulator.setResultFlags(131072);

        String manipulationStr = null;

        XMLBuilder xml = new XMLBuilder();
        if (instance != null) {
            this.AddManipulationHeader(xml);
            int i=0;
            // The array length is read once into j. Each element appends one report_manipulation,
            // in array order, so an array of two objects yields two. An empty array yields only
            // the header and footer.
            for (int j = tableArray.length(); i < j; i++) {
                JSONObject item = null;
                try {
                    // Each element must be a JSON object; any other value makes the cast throw
                    // ClassCastException, which is not wrapped in TaskException.
                    item = (JSONObject) tableArray.get(i);
                } catch (JSONException e) {
                    throw new TaskException(e);
                }

                // Values come back as strings through GetObjectValue. A property it cannot read
                // comes back as null and is then left out or skipped by EditTableManipulation.
                String positionIndex = GetObjectValue("qindex", item);
                String alias = GetObjectValue("alias", item);
                String tableIndex = GetObjectValue("tindex", item);
                String top = GetObjectValue("t", item);
                String left = GetObjectValue("l", item);
                String width = GetObjectValue("w", item);
                String height = GetObjectValue("h", item);

                this.EditTableManipulation(xml, positionIndex, alias, tableIndex, top, left, width, height);
            }
            this.AddManipulationFooter(xml);
        }

        manipulationStr = xml.toString();
        String newmsgid = null;
        try {
            // As in the column edit, the new message ID is captured first, and the old inbox
            // message is removed only after apply and poll succeed.
            instance = manipulator.applyChanges(manipulationStr);
            newmsgid = instance.getMessageID();
            instance.pollStatusOnly();
            webFactory.getInboxSource().removeInboxMessage(messageID);
        } catch (WebObjectsException e1) {
            throw new TaskException(e1);
        } catch (WebReportValidationException e) {
            throw new TaskException(e);
        }

        // The new ID is returned in a MSG_ID block; later requests must use it because the old
        // message has been removed.
        if (newmsgid != null) {
            Block idsBlock = BlockFactory.getInstance().newBlock();
            idsBlock.setName("MSG_ID");
            idsBlock.setOrCreateProperty("msgid", "String", newmsgid);

            context.setRootBlock(idsBlock, output.getPrimaryContent(true));
        }
    }

    /**
     * Returns the property's value as a string via toString, so a number 4 becomes "4". If get
     * throws JSONException, the exception is dropped and null is returned.
     */
    protected String GetObjectValue(String propName, JSONObject tonon) throws TaskException {
        String prop = null;
        try {
            prop = tonon.get(propName).toString();
        } catch (JSONException e) {
        }

        return prop;
    }

    /**
     * Appends one report_manipulation with method 96, an optional qi, and an sqlti element holding
     * tindex and an optional alias. A fmt child is added only when a width is given.
     */
    protected void EditTableManipulation(XMLBuilder xml, String positionIndex, String alias, String tableIndex, String top, String left, String width, String height) throws TaskException {
        xml.addChild("report_manipulation");
        xml.addChild("report_manipulation_method");
        xml.addRawText("96");
        xml.closeElement();


        if (positionIndex != null) {
            xml.addChild("qi");
            xml.addAttribute("qindex", positionIndex);
            xml.closeElement();
        }

        xml.addChild("sqlti");
        xml.addAttribute("tindex", tableIndex);

        if (alias != null)
        {
            xml.addAttribute("alias", alias);
        }

        // Width alone decides whether fmt is written; top, left and height are then added with
        // whatever they hold. Example: t 10, l 20, w 200, h 100 give fmt with t="10", l="20",
        // w="200" and h="100".
        if (width != null) {
            xml.addChild("fmt");
            xml.addAttribute("t", top);
            xml.addAttribute("l", left);
            xml.addAttribute("w", width);
            xml.addAttribute("h", height);
            xml.closeElement();
        }

        // Closes sqlti and then report_manipulation, leaving report_manipulations open for the
        // next item or for the footer.
        xml.closeElement();
        xml.closeElement();
    }

    /**
     * Opens vss, then vpr with an empty vdx, then report_manipulations, and leaves all three open
     * so each item nests under report_manipulations.
     */
    protected void AddManipulationHeader(XMLBuilder xml) throws TaskException {
        xml.addChild("vss");
        xml.addChild("vpr");
        xml.addAttribute("vdx", "");
        xml.addChild("report_manipulations");


    }

    /**
     * Adds both accept flags as children of report_manipulations, each closed explicitly. closeAll
     * then ends report_manipulations, vpr and vss.
     */
    protected void AddManipulationFooter(XMLBuilder xml) throws TaskException {
        xml.addChild("accept_sql_manipulation");
        xml.addRawText("1");
        xml.closeElement();

        xml.addChild("accept_partial_result");
        xml.addRawText("1");
        xml.closeElement();

        xml.closeAll();
    }
}
