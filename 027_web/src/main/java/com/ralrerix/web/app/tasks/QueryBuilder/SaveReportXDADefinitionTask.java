package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * Saves the Report XDA Definition in the report instance.
 *
 * PARAM_MESSAGE_ID: The Message ID of the report instance to save.
 * PARAM_NAME: The Report Name to save the report as.
 * PARAM_DESC: The Report's Description.
 * PARAM_FOLDER_ID: The Folder To Save The Report Under.
 * PARAM_REPORT_ID: The id of the existing Report or Cube Report.
 * PARAM_CUBEREPORT: Indicates if we are saving a Cube Report as a Cube Report or
 *      saving a Cube Report as a regular Report.
 * PARAM_REFRESH_OPTION: The cube refresh option.
 * PARAM_OVERWRITE: Whether to overwrite if existing report already exists.
 *      Default to 1.
 * PARAM_AUTONAME: only applicable if parameter 'overwrite' is set to 0.
 *      Automatically save with a new name if the given one already exists. By
 *      default, task will return a fail message.
 *
 * Upon successful execution, this task outputs the ID and the folder path of
 * the saved report to the primary content block.
 **/
public class SaveReportXDADefinitionTask extends AbstractAppTask {

    /**
     * Parameter name: <code>String</code> The message ID of the report instance
     *    to save.
     **/
    public static final String PARAM_MESSAGE_ID = "msgid";

    /**
     * Parameter name: <code>String</code> The name to use for the new report.
     *    <code>null</code> is allowed, in which case the name of the
     *    existing report will be used.
     **/
    public static final String PARAM_NAME = "name";

    /**
     * Parameter name: <code>String</code> The description to use for the new
     *    report. <code>null</code> is allowed, in which case the description
     *    of the existing report will be used.
     **/
    public static final String PARAM_DESC = "desc";

    /**
     * Parameter name: <code>String</code> The ID of the original report, used
     *    for its folder, name and description when those are not given.
     **/
    public static final String PARAM_REPORT_ID = "reportid";

    /**
     * Parameter name: <code>String</code> The folder ID where the serialized
     *    result will be saved.
     **/
    public static final String PARAM_FOLDER_ID = "folderID";

    /**
     * Xml index constant: <code>String</code> The xml index for query's index.
     **/
    public static final String XML_INDEX = "qi";

    /**
     * Parameter name: <code>String</code> The flag to indicate if we are saving
     *    the report as an Intelligent Cube.
     **/
    public static final String PARAM_CUBEREPORT = "isCube";

    /**
     * Parameter name: <code>String</code> The refresh option of the cube.
     **/
    public static final String PARAM_REFRESH_OPTION = "crb";

    /**
     * Parameter name: <code>String</code> The flag to indicate if you want to
     *    overwrite the existing report. Default to true.
     **/
    public static final String PARAM_OVERWRITE = "overwrite";

    /**
     * Parameter name: <code>String</code> Only applicable if PARAM_OVERWRITE
     * is set to false. If set to true, task will automatically save with a
     * new name if the given one already exists. By default, this will not be
     * set so task will return a failure message.
     **/
    public static final String PARAM_AUTONAME = "autoName";

    /**
     * ReportID for the QBO
     **/
    private static final String QB_REPORT_ID = "A61B85F4485D3B953003B195E58B5138";

    // Cached values for parameter metadata.
    protected TaskParameterMetadata nameTaskParam;
    protected TaskParameterMetadata descTaskParam;
    protected TaskParameterMetadata messageIDTaskParam;
    protected TaskParameterMetadata reportIDTaskParam;
    protected TaskParameterMetadata folderIDTaskParam;
    protected TaskParameterMetadata cubeReportTaskParam;
    protected TaskParameterMetadata refreshOptionTaskParam;
    protected TaskParameterMetadata overwriteTaskParam;
    protected TaskParameterMetadata autoNameTaskParam;


    /**
     * Default constructor; subclasses pass their own description through the protected
     * constructor.
     */
    public SaveReportXDADefinitionTask() {
        this("This task manipulates a report instance");
    }

    protected SaveReportXDADefinitionTask(final String description) {
        super(description);

        addSessionStateParam(true, null);

        messageIDTaskParam = addParameterMetadata(PARAM_MESSAGE_ID,
                                "Report Instance message ID", true, null);
        // The folder is declared required, yet the lookup below still handles an empty value by
        // taking the original report's folder.
        folderIDTaskParam = addParameterMetadata(PARAM_FOLDER_ID, "Folder ID", true, null);
        reportIDTaskParam = addParameterMetadata(PARAM_REPORT_ID, "Report ID", false, null);
        nameTaskParam = addParameterMetadata(PARAM_NAME, "Report Instance name", false, null);
        descTaskParam = addParameterMetadata(PARAM_DESC, "Report Instance description", false, null);

        // isCube is required, so every caller must say whether the result is saved as a cube.
        cubeReportTaskParam = addParameterMetadata(PARAM_CUBEREPORT, "Is Cube report", true, null);
        refreshOptionTaskParam = addParameterMetadata(PARAM_REFRESH_OPTION,
                "Cube Refresh Option", false, null);
        // Overwrite defaults to true and auto-name to false, so a plain request replaces any
        // report of the same name.
        overwriteTaskParam = addParameterMetadata(PARAM_OVERWRITE,
            "Overwrite existing report", false, true);
        autoNameTaskParam = addParameterMetadata(PARAM_AUTONAME,
            "Whether to automatically save with a new name if the given one " +
            "already exists", false, false);
    }

    /*
     * When implementing Task,this method must be defined in the derived
     * class. The Web SDK session is retrieved, then parameters are collected and
     * parsed. Object data is used to create results.
     */
    public void processRequest(TaskRequestContext taskRequestContext,
            TaskOutput taskOutput) throws TaskException {

        // Retrieve request keys from request.
        RequestKeys k = taskRequestContext.getRequestKeys();

        // Check all the request parameter values.
        checkForRequiredParameters(k);

        WebIServerSession webSession = taskRequestContext
                .getWebIServerSession("sessionState", null);
        WebObjectsFactory factory = webSession.getFactory();
        WebReportSource source = factory.getReportSource();
        WebObjectSource objSource = factory.getObjectSource();
        WebObjectInfo objInfo = null;
        String name = nameTaskParam.getValue(k);
        String desc = descTaskParam.getValue(k);
        String rsName = null;
        String messageID = messageIDTaskParam.getValue(k);
        String folderId = folderIDTaskParam.getValue(k);
        String reportID = reportIDTaskParam.getValue(k);
        boolean isCube = cubeReportTaskParam.getBooleanValue(k);
        String refreshOption = refreshOptionTaskParam.getValue(k);
        boolean overwriteExisting = overwriteTaskParam.getBooleanValue(k);
        boolean useAutoName = autoNameTaskParam.getBooleanValue(k);
        String destinationID = null;

        // When reportID equals QB_REPORT_ID, every lookup of the original report is skipped, so
        // name and folder must then come from the request.
        boolean isQBO = false;
        // The query builder uses a fixed report ID, which is not looked up
        // as an existing report.
        if(QB_REPORT_ID.equals(reportID)){
            isQBO = true;
        }

        // Grab existing report.
        if (!isQBO && StringUtils.isEmpty(folderId)) {
            // With no folder given, the folder, name and description of the original report
            // replace the request values, including any name the request gave.
            try {
                objInfo = objSource.getObject(reportID, 3, true);
                folderId = objInfo.getParent().getID();
                name = objInfo.getName();
                desc = objInfo.getDescription();
            } catch (WebObjectsException woe) {
                throw new TaskException(woe);
            } catch (IllegalArgumentException iae) {
                throw new TaskException(iae);
            }

        }

        WebReportInstance ri = null;

        try {
            ri = source.getInstance(messageID);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        }

        // Stays -1 and is passed as-is to SaveAs; refreshOption only travels inside the cube
        // manipulation XML.
        int refreshBehavior = -1;

        //if we are saving a Report that should be in-memory only
        if (isCube) {
            // Cube saving first converts the instance, replacing ri with the instance that
            // applyChanges returns.
            WebReportManipulation manipulator = null;

            // Request a manipulator for the report.
            try {
                manipulator = ri.getReportManipulator();
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }

            // Set Execution flag to KEEP THE MESSAGE_ID.
            manipulator.setExecutionFlags(65536);
            // Set Instance flag to let API know we are going to alter the SQL.
            manipulator.setResultFlags(131072); // let us know we are going to alter the SQL

            String xmlRequest = null;

            // Always true because a failed lookup already threw.
            if (ri != null) {
                xmlRequest = convertReportTaskManipulation(refreshOption);
            }

            try {
                ri = manipulator.applyChanges(xmlRequest);
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }catch (WebReportValidationException e){
                throw new TaskException(e);
            }

            // Check if the result is ready and explicitly instruct the Web API
            // to avoid rendering the result.
            try {
                // Waits for the converted instance before display mode 9 is set on it.
                ri.pollStatusOnly();
            } catch (WebObjectsException e) {
                throw new TaskException(e);
            }

            // Save in the Intelligent Cube display mode.
            ri.setSaveAsDisplayMode(9);
        }

        // Check if the result is ready and explicitly instruct the Web API to
        // avoid rendering the result.
        try {
            // Runs on both paths so the instance is ready before its view media settings are read.
            ri.pollStatusOnly();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // Need to set the available modes.
        WebViewMediaSettings mediaSettings = null;
        try {
            mediaSettings = ri.getViewMediaSettings();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // Sets a fixed set of available view modes on the instance before saving.
        mediaSettings.setAvailableModes(5632);

        // Re-read because the cube conversion may have replaced the instance; SaveAs must use the
        // current message ID.
        messageID = ri.getMessageID();

        // A missing name is filled from the original report; this also replaces the description,
        // even one given in the request.
        if (name == null && !isQBO) {
            try {
                objInfo = objSource.getObject(reportID, 3, true);
                name = objInfo.getName();
                desc = objInfo.getDescription();
            } catch (WebObjectsException woe) {
                throw new TaskException(woe);
            } catch (IllegalArgumentException iae) {
                throw new TaskException(iae);
            }
        }

            // Still no name is only possible for the query builder report ID or when a lookup
            // returned no name; the message differs by whether a report ID was sent.
            if (null == name){
                if (null == reportID){
                    throw new TaskException("You must provide the report ID for existing reports or a name for new reports");
                }
                else{
                    throw new TaskException("Please provide the new report's name");
                }
            }
        try {
            ri.pollStatusOnly();
        } catch (WebObjectsException e) {
            throw new TaskException(e);
        }

        // Create a WebAPI object.
        IDSSXMLReportServer reportServer = null;

        try {
            // The save goes through the server session's report server rather than the Web objects
            // API.
            reportServer = DSSXMLClassFactory.getServerSessionInstance().getReportServer();

            int saveDisplayMode = -1;

            // If in cube mode.
            if (isCube) {
                // 9 is used for saving an Intelligent Cube.
                saveDisplayMode = 9;
            } else {
                // Display mode 1 is used for every non-cube save.
                saveDisplayMode = 1;
            }

            // Save flags used for all report types.
            int newDisplayInfo = 4128;
            // For reports that are not cubes an extra bit is added; for example 4128 | 0x40000
            // gives 266272.
            if (!isCube) {
                // Extra save flag for reports that are not cubes.
                newDisplayInfo = newDisplayInfo | 0x40000;
            }

            if (overwriteExisting) {
                destinationID = reportServer.SaveAs(webSession.getSessionID(),
                    messageID, folderId, name, desc, 0,
                    newDisplayInfo, saveDisplayMode, refreshBehavior);
            }
            else {
                // The counter starts at 1, so auto-naming tries "name1", "name2" and so on; the
                // unsuffixed name is never tried.
                int saveIteration = 1;
                boolean isSaved = false;
                // With auto-naming this loops until a save succeeds; every failure, of any cause,
                // just moves on to the next suffix, so a lasting server error never ends the loop.
                while (isSaved == false){
                
                try{
                    // When auto-naming, append an increasing counter to the name.
                    String autoNewName = useAutoName ? name + (saveIteration++) : name;
                    destinationID = reportServer.SaveAs(webSession.getSessionID(),
                        messageID, folderId, autoNewName, desc, 0,
                        newDisplayInfo, saveDisplayMode, refreshBehavior);
                    isSaved = true; 
                }
                catch(MSTRWebAPIException mwapie){
                    // if we want to auto-name, we will catch the exception
                    // and reiterate until it gets through. otherwise, we
                    // just go the exception
                    if (!useAutoName){
                        mwapie.printStackTrace();
                        throw new TaskException(mwapie);
                    }
                    
                }catch (WebObjectsException woe){
                    throw new TaskException(woe);
                }
                }
            }
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        } catch (MSTRWebAPIException webapie) {
            webapie.printStackTrace();
            throw new TaskException(webapie);
        }

        // Retrieve WebObjectInfo for the newly saved report.
        try {
            // Reads back the saved object to get the name it was stored under, which may carry the
            // auto-name suffix.
            objInfo = objSource.getObject(destinationID, 3, true);
            rsName = objInfo.getName();
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        } catch (IllegalArgumentException iae) {
            throw new TaskException(iae);
        }

        // Generate the paths for the report in the newly saved report.
        // Initialize the string to hold the path.
        boolean pathError = false;
        // Builds a display path from the ancestor folders, joined with backslashes and ending with
        // the report name.
        StringBuffer folderPath = new StringBuffer(256);

        // Gather the ancestors (folders) of the newly saved report.
        SimpleList ancestors = objInfo.getAncestors();

        String sFolderID = null;
        String sDispName = null;
        String sMine = null;
        String sPublic = null;

        try {
            // The two root folders at which the displayed path may begin; they are shown under
            // localized names instead of their own.
            sMine = objSource.getFolderID(20);
            sPublic = objSource.getFolderID(7);
        } catch (WebObjectsException woe) {
            throw new TaskException(woe);
        } catch (IllegalArgumentException iae) {
            throw new TaskException(iae);
        }

        boolean begin = false;

        AppContext appContext = ((AppTaskRequestContext) taskRequestContext).getAppContext();
        Messages m = appContext.getMessages();
        String messagesMine = m.getString("mstrWeb.3");
        String messagesPublic = m.getString("mstrWeb.2");

        // Starts at index 1, so the first ancestor is never part of the path.
        for (int i = 1; i < ancestors.size(); i++) {

            WebObjectInfo tmpObjInfo = (WebObjectInfo) ancestors.item(i);
            sFolderID = tmpObjInfo.getID();
            sDispName = tmpObjInfo.getDisplayName();

            // The path starts at the first of these two root folders.
            if (sMine.equals(sFolderID)) {
                begin = true;
                sDispName = messagesMine;
            } else if (sPublic.equals(sFolderID)) {
                begin = true;
                sDispName = messagesPublic;
            }

            if (begin) {

                // If the display name is empty, skip the report
                // path.
                if (sDispName == null) {
                    // An empty or missing folder name aborts the loop; the path is then cleared so
                    // only the report name is returned.
                    pathError = true;
                    break;
                } else if (sDispName.length() <= 0) {
                    pathError = true;
                    break;
                }

                // Use a backslash as the delimiter when
                // building path.
                if (folderPath.length() <= 0) {
                    folderPath = folderPath.insert(0, sDispName);
                } else {
                    folderPath = folderPath.append("\\")
                                    .append(sDispName);
                }
            }
        }

        // If an error occurs, dismiss the path of the report.
        if (pathError) {
            folderPath.setLength(0);
        }

        // With no usable folder path the output is just the report name; for example
        // "Public\Sales\Report" or just "Report".
        if (folderPath.length() <= 0) {
            folderPath = folderPath.insert(0, rsName);
        } else {
            folderPath = folderPath.append("\\").append(rsName);

        }

        // Only written when SaveAs returned an ID; the block carries that ID as "did" and the path
        // as "path".
        if (destinationID != null) {
            Block msgID = BlockFactory.getInstance().newBlock();
            msgID.setName("MSG_ID");
            msgID.setOrCreateProperty("did", "String", destinationID);
            msgID.setOrCreateProperty("path", "String", folderPath.toString());
            taskRequestContext.setRootBlock(msgID,
                            taskOutput.getPrimaryContent(true));
        }
    }

    /*
     * Creates the XML string for the cube manipulation, with the given
     * refresh option if there is one.
     */
    protected String convertReportTaskManipulation(String refreshOption)
                    throws TaskException {

        // Builds a manipulation with method 110, an optional cube element carrying the refresh
        // option as "crb", and the accept flags.
        XMLBuilder response = new XMLBuilder();

        response.addChild("vss");
        response.addChild("vpr");
        response.addAttribute("vdx", "");
        response.addChild("report_manipulations");
        response.addChild("report_manipulation");
        response.addChild("report_manipulation_method");
        response.addRawText("110");
        response.closeElement();

        //set the refresh option
        if(refreshOption != null){
            response.addChild("cube");
            response.addAttribute(PARAM_REFRESH_OPTION, refreshOption);
            response.closeElement();
        }

        // Closes report_manipulation so the accept flags sit beside it inside
        // report_manipulations.
        response.closeElement();

        response.addChild("accept_sql_manipulation");
        response.addRawText("1");
        response.closeElement();
        // Left open; closeAll closes it along with all enclosing elements.
        response.addChild("accept_partial_result");
        response.addRawText("1");

        response.closeAll();

        return response.toString();
    }

}
