/*
 * Sets or adds a database role on the session's current project, and the isPrimary parameter picks
 * the path. When isPrimary is true, an "spd" XML command carrying the role ID, the action flags
 * and the schema ID goes to the server session, and the server's XML reply becomes the task
 * output. Otherwise the project instance is looked up by the session's project ID, its project
 * info is populated, and the role object is added through the object API. Both paths use the
 * session from the "sessionState" parameter and then call the same XML-to-JSON converter.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebProjectInstance;
import com.ralrerix.web.objects.WebProjectInstances;
import com.ralrerix.web.tasks.AbstractBaseTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class AddProjectDBRoleTask extends AbstractBaseTask {
    public static final String PARAM_SCHEMAID = "schemaID";
    public static final String PARAM_DBROLEID = "dbroleID";
    public static final String PARAM_FLAGS = "flgs";
    public static final String PARAM_ISPRIMARY = "isPrimary";
    /**
     * The four metadata handles are kept so that processRequest can read each value back from the
     * request keys.
     */
    protected TaskParameterMetadata dbroleIDTaskParam;
    protected TaskParameterMetadata schemaIDTaskParam;
    protected TaskParameterMetadata flagsTaskParam;
    protected TaskParameterMetadata isPrimaryTaskParam;

    public AddProjectDBRoleTask() {
        super("Set the project DBRole");
        this.addSessionStateParam(false, (String)null);
        // dbroleID is the only required parameter, and isPrimary defaults to false, so a request
        // without isPrimary takes the add path.
        this.dbroleIDTaskParam = this.addParameterMetadata("dbroleID", "The dbrole ID to be set as project primary", true, (String)null, "guid", (String)null);
        this.schemaIDTaskParam = this.addParameterMetadata("schemaID", "The schema ID", false, (String)null, "guid", (String)null);
        this.flagsTaskParam = this.addParameterMetadata("flgs", "Action flags to refresh SQL engine", false, (String)null, "simplestring", (String)null);
        this.isPrimaryTaskParam = this.addParameterMetadata("isPrimary", "indicate if the dbrole is the primary", false, false, "boolean", (String)null);
    }

    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException {
        RequestKeys keys = ctx.getRequestKeys();
        // The required-parameter check runs before any value is read or any server call is made.
        this.checkForRequiredParameters(keys);
        WebIServerSession sessionInfo = ctx.getWebIServerSession("sessionState", (String)null);
        String dbroleID = this.dbroleIDTaskParam.getValue(keys);
        String schemaID = this.schemaIDTaskParam.getValue(keys);
        String flgs = this.flagsTaskParam.getValue(keys);
        boolean isPrimary = this.isPrimaryTaskParam.getBooleanValue(keys);
        String resXML = "";

        try {
            if (isPrimary) {
                resXML = this.SetProjectPrimaryDBRole(sessionInfo.getSessionID(false), dbroleID, flgs, schemaID);
            } else {
                this.AddProjectDBRole(sessionInfo, dbroleID);
            }

            // On the add path, resXML is still "" when it reaches the converter, because
            // AddProjectDBRole returns nothing.
            XMLJSONConverter converter = XMLJSONFactory.getInstance().getXMLJSONConverter();
            converter.populateTaskOutputFromXML(ctx, output, resXML);
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }
    }

    /**
     * Builds the spd element and sends it on the given session ID, returning the raw XML reply. An
     * MSTRWebAPIException from the server call is rethrown wrapped in a TaskException.
     */
    private String SetProjectPrimaryDBRole(String sessionID, String dbroleID, String actionFlags, String schemaID) throws TaskException {
        XMLBuilder xmlAction = ParserUtils.basicXMLBbuilder();
        xmlAction.addChild("spd");
        XMLUtils.appendResolvedSessionId(sessionID, xmlAction);
        // The role, action-flag and schema values become attributes of the spd element opened
        // above, and closeAll then closes it before the string is sent.
        xmlAction.addAttribute("prid", dbroleID);
        xmlAction.addAttribute("rsesaf", actionFlags);
        xmlAction.addAttribute("rsesid", schemaID);
        xmlAction.closeAll();

        try {
            return DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(xmlAction.toString(), sessionID, (String)null, 0L, new IntWrapper(), new StringWrapper());
        } catch (MSTRWebAPIException e) {
            throw new TaskException(e);
        }
    }

    /**
     * Adds the role through the object model rather than by an XML command. It finds the session's
     * project by its DSS ID, populates the project info, fetches the role object as type 29 and
     * adds it. Exceptions from the object layer propagate to processRequest.
     */
    private void AddProjectDBRole(WebIServerSession sessionInfo, String dbroleID) throws TaskException, WebObjectsException, IllegalArgumentException {
        WebIServerSession sessionInfo1 = sessionInfo;
        String projectID = sessionInfo.getProjectID();
        WebProjectInstances projects = sessionInfo1.getFactory().getProjectSource().getProjects();
        WebProjectInstance project = projects.itemByDSSID(projectID);
        WebProject add_project = project.getProjectInfo();
        // The project is populated before addDBRole is called on it.
        add_project.populate();
        WebObjectSource os = sessionInfo1.getFactory().getObjectSource();
        // 29 is the DB role object type
        WebObjectInfo obj = os.getObject(dbroleID, 29);
        // The cast throws a ClassCastException if the object returned for this ID is not a
        // WebDBRole.
        WebDBRole dbrole = (WebDBRole)obj;
        add_project.addDBRole(dbrole);
    }
}
