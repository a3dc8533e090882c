/*
 * Deletes one metadata object by sending a "dobj" XML command that carries the schema ID, the
 * object ID and the integer object type. The server's XML reply is then turned into task output.
 * processRequest sends nothing and writes no output when the object ID is empty.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DeleteObjectTask extends AbstractAppTask {
    public static final String PARAM_OBJECTID = "objectid";
    public static final String PARAM_OBJECTTYPE = "objecttype";
    public static final String PARAM_SCHEMAID = "schemaID";

    protected TaskParameterMetadata objectIDTaskParam;
    protected TaskParameterMetadata objectTypeTaskParam;
    protected TaskParameterMetadata schemaIDTaskParam;

    public DeleteObjectTask() {
        super("This task deletes the object from the metadata");

        addSessionStateParam(true,null);

        // All three parameters are registered as required, and objecttype is read back as an int
        // rather than a string.
        this.objectIDTaskParam = addParameterMetadata("objectid", "The object id to be deleted", true, null, "guid", null);

        this.objectTypeTaskParam = addParameterMetadata("objecttype", "The object type to be deleted", true, null, "int", null);

        this.schemaIDTaskParam = addParameterMetadata("schemaID", "The schema ID", true, null, "guid", null);

    }

    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException {
        RequestKeys keys = ctx.getRequestKeys();
        WebIServerSession sessionInfo = ctx.getWebIServerSession("sessionState", null);
        String objectID = this.objectIDTaskParam.getValue(keys);
        int objectType = this.objectTypeTaskParam.getIntValue(keys);
        String schemaID = this.schemaIDTaskParam.getValue(keys);
        String resXML="";

        // With an empty object ID no command is sent and the output is left untouched.
        if (!StringUtils.isEmpty(objectID)) {
            try {
                // Only the WebObjectsException from getSessionID is wrapped here, because
                // DeleteObject already throws TaskException itself.
                resXML = DeleteObject(sessionInfo.getSessionID(false),objectID,objectType,schemaID);
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }

            XMLJSONConverter converter = XMLJSONFactory.getInstance().getXMLJSONConverter();
            converter.populateTaskOutputFromXML(ctx, output, resXML);
        }

    }

    /**
     * Builds the dobj element with siid for the schema, oid for the object and ot for the integer
     * type, then sends it on the given session. It returns the raw XML reply and wraps any
     * MSTRWebAPIException in a TaskException.
     */
    public String DeleteObject(String sessionID, String objectID, int objectType, String schemaID) throws TaskException {
        String strptString;
        XMLBuilder xmlAction = ParserUtils.basicXMLBbuilder();
        xmlAction.addChild("dobj");
        XMLUtils.appendResolvedSessionId(sessionID,xmlAction);
        xmlAction.addAttribute("siid",schemaID);
        xmlAction.addAttribute("oid",objectID);
        xmlAction.addAttribute("ot",objectType);
        xmlAction.closeAll();
        try {
            strptString = DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlAction.toString(), sessionID,
                    null, 0L, new IntWrapper(), new StringWrapper());
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }

        return strptString;
    }
}
