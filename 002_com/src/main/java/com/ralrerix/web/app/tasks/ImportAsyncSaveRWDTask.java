/*
 * Runs a dashboard import as a two-step asynchronous exchange with the RW source. The first
 * request uploads a file and gets back a message ID. Later requests pass that ID back to poll for
 * the result, or to resume after a name conflict. checkForRequiredParameters decides which
 * parameter combinations are accepted, and processRequest either starts the import or fetches its
 * result. The inner handler parses the result XML into four StringWrapper holders, which
 * processRequest then reads. An empty result or a conflict sends the message ID back to the
 * client; otherwise the dashboard ID, name and folder go into the "WebObjectInfo" block, or a
 * nonzero error code with a message becomes a task failure.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.platform.PostedFile;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.StringWrapper;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImportAsyncSaveRWDTask extends ImportSaveRWDTask {
    /**
     * Optional; its presence switches a request from starting a new import to following up on an
     * earlier one.
     */
    private TaskParameterMetadata messageIDParam = addParameterMetadata(
            PARAM_NAME_MESSAGE_ID, "The message id of this execution", false,
            null);
    private static final String PARAM_NAME_MESSAGE_ID = "messageID";
    
    /**
     * Read with Boolean.parseBoolean, so only "true" in any letter case means resume; any other
     * value means do not resume.
     */
    private TaskParameterMetadata resumeParam = addParameterMetadata(
            PARAM_NAME_RESUME,
            "Whether to resume the import after a name conflict", false,
            null);

    private static final String PARAM_NAME_RESUME = "resume";
    
    /**
     * Sent both when starting an import and when fetching its result; together with a message ID
     * it marks a resume request, which must then also carry a resume flag.
     */
    private TaskParameterMetadata dashboardNameParam = addParameterMetadata(
            PARAM_NAME_DASHBOARD_NAME,
            "The name of the imported dashboard.", false,
            null);

    private static final String PARAM_NAME_DASHBOARD_NAME = "dashboardName";
    
    /**
     * Read only when a new import is started; follow-up calls ignore it.
     */
    private TaskParameterMetadata dashboardDescriptionParam = addParameterMetadata(
            PARAM_NAME_DASHBOARD_DESCRIPTION,
            "The description of the imported dashboard.", false,
            null);

    private static final String PARAM_NAME_DASHBOARD_DESCRIPTION = "dashboardDescription";

    /**
     * Three cases are checked. No message ID with a resume flag is rejected. No message ID without
     * one falls to the parent's checks. A message ID with a dashboard name must carry a resume
     * flag. A message ID alone, e.g. messageID=abc, passes as a plain poll.
     */
    @Override
    protected void checkForRequiredParameters(RequestKeys reqKeys)
            throws TaskRequestMalformedException {
        String messageID = messageIDParam
                .getValue(reqKeys);
        if (StringUtils.isEmpty(messageID)) {
            // no message id: a resume flag is not allowed
            String resumeStatus = resumeParam.getValue(reqKeys);
            if (StringUtils.isNotEmpty(resumeStatus)) {
                throw new TaskRequestMalformedException(
                        "Invalid Request, Import task with resume flag should include the message ID");
            } else {
                // Only the new-import path defers to the inherited checks, so follow-up requests
                // are not held to them.
                super.checkForRequiredParameters(reqKeys);
            }
        } else {
            String dashboardName = dashboardNameParam
                    .getValue(reqKeys);
            if (StringUtils.isNotEmpty(dashboardName)) {
                //when message id and dashboard name are not empty 
                String resumeStatus = resumeParam.getValue(reqKeys);
                if (StringUtils.isEmpty(resumeStatus)) {
                    throw new TaskRequestMalformedException(
                            "Invalid Request, Import task with message ID and Name should have resume flag");
                }
            }
        }
    }
    
    public void processRequest(TaskRequestContext reqInfo, TaskOutput out)
            throws TaskException {
        RequestKeys reqKeys = reqInfo.getRequestKeys();
        boolean resume = false;
        PostedFile mdFile = null;
        String folderID = null;
        String messageID = messageIDParam
                .getValue(reqKeys);
        String resumeStatus = resumeParam
                .getValue(reqKeys);
        String dashboardName = dashboardNameParam
                .getValue(reqKeys);
        WebIServerSession session = reqInfo.getWebIServerSession(
                    "sessionState", null);
        Block requestContent = reqInfo.getRootBlock(
                "WebObjectInfo", out.getPrimaryContent(true));
        WebObjectsFactory woFactory = session.getFactory();
        RWSource rwSource = woFactory.getRWSource();
        // Runs after the session, factory and root block have been obtained, so those calls happen
        // even for a request that is then rejected.
        checkForRequiredParameters(reqKeys);
        if (StringUtils.isEmpty(messageID)) {
            // The uploaded file is needed only to start a new import; follow-up calls carry no
            // file.
            mdFile = retrieveUploadedFile(reqInfo, reqKeys);
        } else {
            // Without a resume flag, resume stays false.
            if (resumeStatus != null) {
                resume = Boolean.parseBoolean(resumeStatus);
            }
        }
        try {
            // The folder is resolved on every call because its ID is returned with a successful
            // result.
            folderID = getFolderID(reqKeys, woFactory);
            // A new import sends the file stream, its length, the folder, the name and the
            // description, and gets the message ID that the result fetch and later polls use.
            if (StringUtils.isEmpty(messageID)) {
                //new import
                messageID = rwSource.getImportAsyncDashboardMessageID(mdFile
                        .getInputStream(), mdFile.getLength(), folderID,
                        dashboardName, dashboardDescriptionParam.getValue(reqKeys));
            }
            //get the import result
            String result = rwSource.getImportAsyncDashboardResult(messageID, dashboardName, resume);
            // The holders start as null so the code after the parse can tell which attributes the
            // result XML actually carried.
            StringWrapper dashboardID = new StringWrapper(null);
            StringWrapper docName = new StringWrapper(null);
            StringWrapper errorCode = new StringWrapper(null);
            StringWrapper errorMessage = new StringWrapper(null);
            // The handler fills the holders from an "im" element on success or from an
            // "r_conflict" element on a name conflict; other elements leave them as they are.
            SAXSupport.getInstance().parse(result, new ImportAsyncDashboardResultHandler(
                dashboardID, docName, errorCode, errorMessage));
            // With no error code attribute the code stays 0, meaning no error; a non-numeric value
            // throws NumberFormatException, which none of the catch clauses below handle.
            int errorCodeInt = 0;
            if (errorCode.getString() != null) {
                errorCodeInt = Integer.parseInt(errorCode.getString());
            }
            // A conflict is recognised only by this one code value; any other nonzero code takes
            // the error path.
            boolean isConflict = errorCodeInt == -2147217373;
            //empty result or name conflict: return the message ID
            if ("".equals(result) || isConflict) {
                // The client gets the message ID back so it can call again, either to poll an
                // empty result or to resume after a conflict with a name and the resume flag.
                requestContent.setOrCreateProperty("messageID", "String",
                        messageID);
                if (isConflict) {
                    // For a conflict, the name read from the "r_conflict" element goes into "n" so
                    // the client sees the clashing name.
                    requestContent.setOrCreateProperty("isConflict",
                            "Boolean", true);
                    requestContent.getProperty(
                            "n").setValue(docName.getString());
                }
            } else {
                // Failure needs both a nonzero code and a message; the code is parsed again from
                // its holder to build the customised text.
                if (errorCodeInt != 0 && errorMessage.getString() != null) {
                    throw new TaskInternalException(
                            500,
                            getCustomizedErrorMessage((AppTaskRequestContext) reqInfo,
                                    errorMessage.getString(), Integer.parseInt(errorCode
                                            .getString())));
                }
                // On success the folder, dashboard ID, name and application path are returned so
                // the client can locate the new dashboard.
                requestContent.setOrCreateProperty(
                        "fdid", "String", folderID);
                requestContent.getProperty(
                        "did").setValue(dashboardID.getString());
                requestContent
                        .getProperty("n").setValue(
                                docName.getString());
                requestContent.setOrCreateProperty(
                        "servletPath", "String", reqInfo
                                .getContainerServices().getApplicationPath());
            }
        } catch (WebObjectsException e) {
            // Server errors default to 500 with customised text; one specific error code is
            // instead mapped to -52 with a fixed privilege message.
            int responseCode = 500;
            String errorMsg = getCustomizedErrorMessage((AppTaskRequestContext) reqInfo, e
                    .getMessage(), e.getErrorCode());
            if (e.getErrorCode() == -2147213784) {
                responseCode = -52;

                errorMsg = "Task failed as user does not have the required privilege";
            }

            throw new TaskInternalException(responseCode, errorMsg);
        } catch (IOException e) {
            // I/O, XML-support and SAX failures are all reported as 500, carrying only the
            // exception message.
            throw new TaskInternalException(
                    500, e
                            .getMessage());
        } catch (XMLSupportRuntimeException e) {
            throw new TaskInternalException(
                    500, e
                            .getMessage());
        } catch (SAXException e) {
            throw new TaskInternalException(
                    500, e
                            .getMessage());
        }
    }
    
    /**
     * Receives the caller's holders through its constructor and writes into the inherited fields
     * while parsing, so results reach processRequest without return values.
     */
    private class ImportAsyncDashboardResultHandler extends ImportDashboardResultHandler {
        public ImportAsyncDashboardResultHandler(StringWrapper dashboardID, 
                StringWrapper documentName, StringWrapper errorCode,
                StringWrapper errorMessage) {
            super();
            _dashboardID = dashboardID;
            _dashboardName = documentName;
            _errorCode = errorCode;
            _errorMessage = errorMessage;
        }
        
        /**
         * Elements are matched by local name. On "im" the error code comes from "len", and on
         * "r_conflict" from "errc". A missing attribute sets the holder to null, since SAX
         * getValue returns null for absent names.
         */
        protected void doStartElement(String namespaceURI, String localName,
                String qName, Attributes atts) throws Exception {
            if ("im".equals(localName)) {
                _dashboardID.setString(atts
                        .getValue("oid"));
                _dashboardName.setString(atts
                        .getValue("disp_n"));
                _errorCode.setString(atts.getValue("len"));
            } else if ("r_conflict".equals(localName)) {
                //name conflict
                _errorCode.setString(atts
                        .getValue("errc"));
                _errorMessage.setString(atts
                        .getValue("emsg"));
                _dashboardName.setString(atts
                        .getValue("n"));
            }
        }
        
        /**
         * All values come from start-element attributes, so end elements need no handling.
         */
        protected void doEndElement(String namespaceURI, String localName,
                String qName) throws Exception {
            //do nothing here
        }
    }
    
}
