/*
 * Imports an object definition from an outside source into a cube by passing the request's
 * connection, credential and report details to ImportSourceObjectHandler. processRequest first
 * checks the required parameters. It then reads every value it uses into final locals and resolves
 * the session ID. Next, it runs the handler inside a HandlerCall through HandlerTaskUtils. Any XML
 * the handler returns is converted into the task output.
 */
package com.ralrerix.web.app.tasks.QueryBuilder;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.actions.ImportSourceObjectHandler;
import com.ralrerix.web.app.tasks.architect.XMLJSONFactory;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

public class ImportSourceObjectTask extends AbstractAppTask
{
	
	/**
	 * Each field keeps the metadata registered in the constructor, and processRequest reads
	 * request values through it.
	 */
	protected TaskParameterMetadata accessTokenParam;
	protected TaskParameterMetadata behaviorFlagsParam;
	protected TaskParameterMetadata clientIDParam;
	protected TaskParameterMetadata clientSecretParam;
	protected TaskParameterMetadata cubeIdParam;
	protected TaskParameterMetadata documentIDParam;
	protected TaskParameterMetadata flagsParam;
	protected TaskParameterMetadata instanceURLParam;
	protected TaskParameterMetadata refreshTokenParam;
	protected TaskParameterMetadata reportAddressParam;
	protected TaskParameterMetadata reportDescParam;
	protected TaskParameterMetadata reportMimetypeParam;
	protected TaskParameterMetadata reportNameParam;
	protected TaskParameterMetadata userDisplayNameParam;
	protected TaskParameterMetadata dbRoleIDparam;
	protected TaskParameterMetadata sourceAccountIDparam;

    public ImportSourceObjectTask() 
	{
        this("This task gets the definition of an object from an external source, such as Salesforce.");
    }
    
    protected ImportSourceObjectTask(String description) 
    {
        super(description);
        // Registers the session-state parameter that processRequest resolves under "sessionState".
        addSessionStateParam(false, null);
        // Six parameters are required: flags, reportAddress, reportDesc, reportName,
        // userDisplayName and dbRoleID. The rest are optional and default to an empty string,
        // except behaviorFlags, which defaults to "0".
        this.accessTokenParam = addParameterMetadata("accessToken", "accessToken", false, "");
        this.behaviorFlagsParam = addParameterMetadata("behaviorFlags", "behaviorFlags", false, "0");
        this.clientIDParam = addParameterMetadata("clientID", "clientID", false, "");
        this.clientSecretParam = addParameterMetadata("clientSecret", "clientSecret", false, "");
        this.cubeIdParam = addParameterMetadata("cubeId", "cubeId", false, "");
        this.documentIDParam = addParameterMetadata("documentID", "documentID", false, "");
        this.flagsParam = addParameterMetadata("flags", "flags", true, "");
        this.instanceURLParam = addParameterMetadata("instanceURL", "instanceURL", false, "");
        this.refreshTokenParam = addParameterMetadata("refreshToken", "refreshToken", false, "");
        this.reportAddressParam = addParameterMetadata("reportAddress", "reportAddress", true, "");
        this.reportDescParam = addParameterMetadata("reportDesc", "reportDesc", true, "");
        this.reportMimetypeParam = addParameterMetadata("reportMimetype", "reportMimetype", false, "");
        this.reportNameParam = addParameterMetadata("reportName", "reportName", true, "");
        this.userDisplayNameParam = addParameterMetadata("userDisplayName", "userDisplayName", true, "");
        this.dbRoleIDparam= addParameterMetadata("dbRoleID", "dbRoleID", true, "");
        this.sourceAccountIDparam= addParameterMetadata("sourceAccountID", "sourceAccountID", false, "");
    }

    public void processRequest(TaskRequestContext context, TaskOutput output)
        throws TaskException
    {
    	RequestKeys req = context.getRequestKeys();
        // Fails the request before the session is touched if any required parameter is absent.
        checkForRequiredParameters(req);
        
        WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
        // The values are declared final because the anonymous HandlerCall below captures them.
        final String cubeID = this.cubeIdParam.getValue(req);
        final String behaviorFlags = this.behaviorFlagsParam.getValue(req);
        final String dbRoleID = this.dbRoleIDparam.getValue(req);
        final String sourceAccountID = this.sourceAccountIDparam.getValue(req);
        final String userDisplayName = this.userDisplayNameParam.getValue(req);
        final String accessToken = this.accessTokenParam.getValue(req);
        final String instanceURL = this.instanceURLParam.getValue(req);
        final String refreshToken = this.refreshTokenParam.getValue(req);
        final String clientID = this.clientIDParam.getValue(req);
        final String clientSecret = this.clientSecretParam.getValue(req);
        final String reportAddress = this.reportAddressParam.getValue(req);
        final String reportDesc = this.reportDescParam.getValue(req);
        final String reportMImetype = this.reportMimetypeParam.getValue(req);
        final String reportName = this.reportNameParam.getValue(req);
        final String documentID = this.documentIDParam.getValue(req);
        final String sessionID;
		try {
			// The session ID is resolved outside the handler call, so its WebObjectsException is
			// wrapped here as a TaskException.
			sessionID = webIServerSession.getSessionID(false);
		} catch (WebObjectsException e1) {
			throw new TaskException(e1);
		}
        // Every argument is a String, so the compiler cannot catch a swapped position. The order
        // here must match ImportSourceObjectHandler.process exactly.
        String result = HandlerTaskUtils.execute(new HandlerCall<String>() {
          public String execute()
            throws HandlerException, TaskException
          {
    				return ImportSourceObjectHandler.process(sessionID, cubeID, behaviorFlags, dbRoleID, sourceAccountID, userDisplayName, accessToken, instanceURL, refreshToken, clientID, clientSecret, reportAddress, reportDesc, reportMImetype, reportName, documentID);
          }
        });
        // A null result leaves the output untouched. Otherwise the XML is turned into task output
        // by the shared converter from XMLJSONFactory.
        if (result != null) {
          XMLJSONFactory.getInstance().getXMLJSONConverter().populateTaskOutputFromXML(context, output, result);
        }
    }

}
