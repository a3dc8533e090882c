/*
 * Reads the flags, DB role, optional scope, dynamic redirect URI and pre-config flag, then passes
 * them with the session's object factory to GetWebServiceURLHandler through HandlerTaskUtils. A
 * non-null response is appended to the primary content verbatim, without parsing or conversion.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.app.tasks.actions.GetWebServiceURLHandler;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.tasks.HandlerCall;
import com.ralrerix.web.tasks.HandlerTaskUtils;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Task that returns the response of GetWebServiceURLHandler for the given
 * DB role, flags, scope and OAuth configuration.
 */
public class GetWebServiceURLTask extends AbstractAppTask {

    // Required parameters: flags, dbRoleID
    protected TaskParameterMetadata flagsParam;
    protected TaskParameterMetadata dbRoleIDparam;
    protected TaskParameterMetadata scopeParam; 
    
    protected TaskParameterMetadata preConfigParam;
    protected TaskParameterMetadata dynamicRedirectURIParam;
    
    public GetWebServiceURLTask() {
        this("This task gets the list of reports and/or tokens from the userruntime regarding the oAuth source.");
    }
    
    protected GetWebServiceURLTask(String description) {
        super(description);
        // Registers the optional session state parameter read later through
        // getWebIServerSession("sessionState", ...).
        addSessionStateParam(false,null);        
        flagsParam = addParameterMetadata("flags", "flags", true, "", "int", null);
        // Unlike the catalog task, dbRoleID here has an empty-string default, but it is still
        // required.
        dbRoleIDparam = addParameterMetadata("dbRoleID", "dbRoleID", true, "", "guid", null);
        scopeParam = addParameterMetadata("scope", "scope", false, "", "string", null);
       
        // Scope and dynamicRedirectURI are optional and default to an empty string rather than
        // null.
        dynamicRedirectURIParam = addParameterMetadata("dynamicRedirectURI", "dynamicRedirectURI", false, "", "string", null);
        // Defaults to Boolean.FALSE, so an absent usePreConfig still yields a non-null value.
        preConfigParam = addParameterMetadata("usePreConfig", "a flag that distinguish from using pre-config oauth info", false, Boolean.FALSE, "boolean", null);
    }

    @Override
    public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {

        RequestKeys requestKeys = context.getRequestKeys();
        checkForRequiredParameters(requestKeys);

        WebIServerSession session = context.getWebIServerSession("sessionState", null);
        final String dbRoleID = dbRoleIDparam.getValue(requestKeys);      
        final String flags = flagsParam.getValue(requestKeys);
        final String scope = scopeParam.getValue(requestKeys);
        final String dynamicRedirectURI = dynamicRedirectURIParam.getValue(requestKeys);
        final Boolean isUsePreConfig = preConfigParam.getBooleanValue(requestKeys);

        String responseString = null;
		WebObjectsFactory factory = session.getFactory();
        
        responseString = 
				HandlerTaskUtils.execute(new HandlerCall<String>() {
             @Override
             public String execute() throws HandlerException, TaskException
             { 
         		// The argument order here is dbRoleID before flags, the reverse of the order the
         		// catalog task passes to its handler.
         		return GetWebServiceURLHandler.process(factory, dbRoleID, flags, scope, isUsePreConfig, dynamicRedirectURI);
             }
           });
        
        // A null response produces no output; any other string, even an empty one, is appended
        // unchanged.
        if(responseString != null) { 
        	output.getPrimaryContent(true).append(responseString);	
        }
       
    }


}
