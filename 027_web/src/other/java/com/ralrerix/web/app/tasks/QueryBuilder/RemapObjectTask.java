/*
 * Updates how objects of an existing report instance are mapped, taking a JSON array of mapping
 * changes from the request and sending it to the server as one remap command. processRequest
 * parses the array first, then reopens and polls the instance by message ID and calls
 * RemapObjectCommand. That method builds the st/sst/st/cmd envelope around remap, turns each JSON
 * object into an mpc element, and optionally adds the utm attribute and a document ID space. The
 * raw reply is appended to the output without conversion.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

/**
 * The RemapObjectTask remap objects with new information include alias id,
 * objectnode guid, baseformid, driver type
 * 
 * @see AbstractAppTask
 * 
 */
public class RemapObjectTask extends AbstractAppTask {

    /**
     * Request parameter names; mpcs carries the JSON array and msgid names the report instance.
     */
    public static final String PARAM_MAPPINGS = "mpcs";
    public static final String PARAM_DOCUMENT_ID = "docid";
    // Message ID
    public static final String PARAM_MESSAGE_ID = "msgid";
    public static final String PARAM_LAST_UPDATE = "utm";
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata documentIDTaskParam;
    protected TaskParameterMetadata mappingsDeltaTaskParam;
    protected TaskParameterMetadata lastUpdateTaskParam;

    public RemapObjectTask() {
        this("This task remaps objects by updating their alias,baseformtype,object type etc");
    }

    protected RemapObjectTask(String description) {
        super(description);
        addSessionStateParam(true, null);
        // create 'mapping' parameter

        mappingsDeltaTaskParam = addParameterMetadata(PARAM_MAPPINGS,
                "New mappings delta", true, null);
        // create 'Report Instance message ID' parameter
        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                "Report Instance Message ID", true, null);

        // Document Instance message ID
        documentIDTaskParam = addParameterMetadata(PARAM_DOCUMENT_ID,
                "Document Instance Message ID", false, "");
        // docid and utm default to an empty string when not sent. RemapObjectCommand adds their
        // XML only when StringUtils.isEmpty reports a non-empty value.
        lastUpdateTaskParam = addParameterMetadata(PARAM_LAST_UPDATE,
                "Whether this is the last update", false, "");
    }

    /**
     * process remap object with the information in 'mpcs' parameter
     * <p/>
     * 
     * @see AbstractAppTask
     * @param context
     *            - {@code TaskRequestContext} current taskRequestContext.
     * @param output
     *            - {@code TaskOutput} the taskOutPut
     * @throws TaskException
     *             - if application cannot find required parameter, the
     *             mappings cannot be parsed or the request to the server fails
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException {
        RequestKeys keys = context.getRequestKeys();
        // Throws before any parsing when mpcs, msgid or the session state is missing.
        checkForRequiredParameters(keys);

        // Get the session
        WebIServerSession origSession = context
                .getWebIServerSession("sessionState", null);

        String messageID = messageIDTaskParam.getValue(keys);
        String docid = documentIDTaskParam.getValue(keys);
        String mappingsDelta = mappingsDeltaTaskParam.getValue(keys);
        String lastupdate = lastUpdateTaskParam.getValue(keys);
        JSONArray jsonarray = null;

        // convert string to jsonArray
        try {
            // The array is parsed before the server is contacted, so malformed JSON ends the task
            // without touching the report instance. The expected input is a list of objects such
            // as [{"did":"D1","alias":"Revenue"}].
            jsonarray = new JSONArray(mappingsDelta);
        } catch (JSONException e) {
            throw new TaskException(e);
        }

        try {
            WebReportSource rptsrc = origSession.getFactory().getReportSource();
            // Looking up and polling the instance first means a failure there surfaces as a
            // WebObjectsException before any command is built.
            WebReportInstance resultInstance = rptsrc
                    .getInstance(messageID);

            // Polling
            resultInstance.pollStatusOnly();

            // check for Remap command

            String resultStr = RemapObjectCommand(
                    origSession.getSessionID(false), messageID, docid,
                    lastupdate, jsonarray);

            // The server reply is appended verbatim as the primary content, not converted into
            // blocks or JSON.
            output.getPrimaryContent(true).append(resultStr);

        } catch (WebObjectsException we) {
            throw new TaskException(we);
        }
    }

    protected String RemapObjectCommand(String sessionID, String messageID,
            JSONArray map) throws TaskException {
        // call overloaded method with last update and docid null
        return RemapObjectCommand(sessionID, messageID, null, null, map);
    }

    protected String RemapObjectCommand(String sessionID, String messageID,
            String docid, String lastupdate, JSONArray map)
            throws TaskException {

        // This envelope is the same st/sst/st/cmd nesting that ParseTask builds in
        // basicXMLBbuilder.
        XMLBuilder builder = new XMLBuilder();
        // <remap sid="?" mid="..." utm="...">
        builder.addChild("st");
        builder.addChild("sst");
        builder.addChild("st");
        builder.addChild("cmd");
        builder.addChild("remap");
        // Precondition: the session ID has at least 32 characters. sid receives only those, while
        // the full ID is used to send the command.
        builder.addAttribute("sid", sessionID.substring(0, 32));
        builder.addAttribute("mid", messageID);

        if (!StringUtils.isEmpty(lastupdate)) {
            builder.addAttribute("utm", lastupdate);
        }

        // map and mpcs stay open through the loop, so each mpc lands inside mpcs. An empty array
        // leaves mpcs with no children.
        builder.addChild("map");
        builder.addChild("mpcs");

        // These ten are declared once outside the loop, but all of them are reassigned at the
        // start of every pass, so no value carries over from an earlier mapping.
        String did = null, alias = null, bft = null, ot = null, cmf = null, aid = null, fid = null, drvflgs = null, georole = null, shapekey = null;
        int size = map.length();
        for (int i = 0; i < size; i++) {
            JSONObject mPC = null;

            try {
                // Each array element must be a JSON object for this cast. A JSONException from get
                // is wrapped as a TaskException.
                mPC = (JSONObject) map.get(i);
            } catch (JSONException e) {
                throw new TaskException(e);
            }

            builder.addChild("mpc");
            // A key missing from the object yields null and its attribute is skipped. A value of
            // any JSON type is sent as its toString text.
            did = GetJSONObjectValue("did", mPC);
            alias = GetJSONObjectValue("alias", mPC);
            bft = GetJSONObjectValue("bft", mPC);
            ot = GetJSONObjectValue("ot", mPC);
            cmf = GetJSONObjectValue("cmf", mPC);
            aid = GetJSONObjectValue("aid", mPC);
            fid = GetJSONObjectValue("fid", mPC);
            drvflgs = GetJSONObjectValue("drvflgs", mPC);
            georole = GetJSONObjectValue("georole", mPC);
            shapekey = GetJSONObjectValue("shapekey", mPC);

            if (did != null) {
                builder.addAttribute("did", did);
            }
            if (alias != null) {
                builder.addAttribute("alias", alias);
            }
            if (bft != null) {
                builder.addAttribute("bft", bft);
            }
            if (ot != null) {
                builder.addAttribute("ot", ot);
            }
            if (cmf != null) {
                builder.addAttribute("cmf", cmf);
            }
            // Two keys are renamed on the way to XML: aid becomes oid and fid becomes frmid. For
            // example, {"did":"D1","aid":"A9","fid":3} produces an mpc with did="D1", oid="A9" and
            // frmid="3".
            if (aid != null) {
                builder.addAttribute("oid", aid);
            }
            if (fid != null) {
                builder.addAttribute("frmid", fid);
            }
            if (drvflgs != null) {
                builder.addAttribute("drvflgs", drvflgs);
            }
            if (georole != null) {
                builder.addAttribute("georole", georole);
            }
            if (shapekey != null) {
                builder.addAttribute("shapekey", shapekey);
            }

            builder.closeElement(); // close mpc
        }

        // mpcs and map are closed before idspaces is added, so idspaces becomes a sibling of map
        // inside remap.
        builder.closeElement(); // close mpcs
        builder.closeElement(); // close map

        // document message ID
        if (!StringUtils.isEmpty(docid)) {
            // <idspaces> <idspace...>
            builder.addChild("idspaces");
            builder.addChild("idspace");
            // The idspace carries the fixed type 1 and the document message ID as its value.
            builder.addAttribute("tp", 1);
            builder.addAttribute("v", docid);
            builder.closeElement();// close idspace
            builder.closeElement();// close idspaces
        }

        // Closes remap and the four envelope elements.
        builder.closeAll();

        try {
            // The reply is returned exactly as the server sent it; API errors become
            // TaskException.
            return DSSXMLClassFactory.getServerSessionInstance()
                    .sendXMLCommand(builder.toString(), sessionID, null, 0L,
                            new IntWrapper(), new StringWrapper());
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }
    }

    /**
     * Returns the value stored under name as a string, or null when the lookup throws
     * JSONException, which is how a missing key is handled.
     */
    protected String GetJSONObjectValue(String name, JSONObject obj)
            throws TaskException {
        String result = null;
        try {
            Object tmp = obj.get(name);
            result = tmp.toString();
        } catch (JSONException e) {
        }
        return result;
    }

}
