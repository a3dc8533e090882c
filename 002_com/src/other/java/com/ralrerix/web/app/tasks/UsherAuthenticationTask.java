package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.usher.AuthUtils;
import com.ralrerix.web.app.utils.usher.EnumUsherRequest;
import com.ralrerix.web.app.utils.usher.UsherGetScanStatusRequest;
import com.ralrerix.web.app.utils.usher.UsherLogoutRequest;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Create a session against the Identity Mgr using Mobile App Mode.
 * Request Parameters:
 * <ol>
 * <li>pollOnly--Indicates whether the login request should be interpreted as a login action or as a 
 * scan status poll action. Valid values are true or false. If true, this method will only return Usher session state information; it will not
 * attempt to associate a user session with this Usher session. A pollOnly value of false will cause the method to
 * attempt to associate a user session with this Usher session once the status is success.
 * <li>u--"1" if the Usher app is installed on the device; an access token must then be provided.
 * <li>at--If app is not installed, an access token may be submitted instead of requesting it from the Usher Service.
 * If the token is valid, successful login will result. This access token is only utilized when pollOnly=false.
 * </ol> 
 * 
 * Output
 * Output is JSON based on the status of the session
 * {
 * “status”: “waitingForScan”, “success”, or "taskFailed".
 * “userDisplayName”: “displayName”, (if success)
 * “userGuid”: “userGuid” (if success)
 * "message": "whatever the service returns to us as an error"
 * } 
 */
public class UsherAuthenticationTask extends MobileAppLoginTask
								implements EnumUsherRequest
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.UsherAuthenticationTask";

	// Parameter Names
	private static final String PARAM_NAME_POLL_ONLY = "pollOnly";
	private static final String PARAM_NAME_USHER_APP_INSTALLATION_STATUS = "u";
	private static final String PARAM_NAME_ACCESS_TOKEN = "at";

	private static final String APP_IS_INSTALLED = "1";
	private static final String APP_IS_NOT_INSTALLED = "0";

	protected TaskParameterMetadata pollActionParam;
	protected TaskParameterMetadata usherInstallStatusParam;
	protected TaskParameterMetadata accessTokenParam;

	private String checkTheLogsMsg;	
	
	public UsherAuthenticationTask ()
	{
		super ();
		
		boolean required = true;
		pollActionParam = addParameterMetadata (PARAM_NAME_POLL_ONLY, 
				"if set to true, will only poll - won't attempt to make a session ", 
				!required, "false"); 
		usherInstallStatusParam = addParameterMetadata (PARAM_NAME_USHER_APP_INSTALLATION_STATUS, 
				"specifies whether or not usher app is installed on device ", 
				!required, APP_IS_NOT_INSTALLED); 
		accessTokenParam = addParameterMetadata (PARAM_NAME_ACCESS_TOKEN, 
				"Usher access token", 
				!required, ""); 
	}
	
	@Override
	public void processRequest (TaskRequestContext requestContext, 
								TaskOutput output) throws TaskException
	{
		RequestKeys reqKeys = requestContext.getRequestKeys();
		String isPollOnlyString = pollActionParam.getValue (reqKeys);
		if (StringUtils.isEmpty(isPollOnlyString))
			isPollOnlyString = "false";
		boolean isPollOnly = Boolean.valueOf(isPollOnlyString);
		String u = usherInstallStatusParam.getValue (reqKeys);
		boolean isAppInstalled = StringUtils.isEqual(u, APP_IS_INSTALLED);
		
		AppTaskRequestContext appTRC = (AppTaskRequestContext) requestContext;
		Messages messages = appTRC.getAppContext().getMessages();
		checkTheLogsMsg = getDescriptor(messages, 640)+" " + getDescriptor(messages, 751);
		boolean hasToken = false;
		String message = "";

		Block outData = requestContext.getRootBlock("LoginTaskData", output.getPrimaryContent(true));
		String status = "";
		
        WebObjectsFactory wof = WebObjectsFactory.getInstance();		
		WebIServerSession mobileSession = wof.getIServerSession();

		try
		{
			String liFromRequest = this.accessTokenParam.getValue(reqKeys);
			if(StringUtils.isEmpty(liFromRequest))
			{
				if (isAppInstalled)
				{
					Log.logger.logp(Level.SEVERE, CLASS_NAME, "processRequest", 
							"Usher App installed on device and token was not provided. Must provide token.");
					throw new TaskInternalException(-2000005, checkTheLogsMsg);
				}
	
				// this will ask the identity mgr for the scan status of the current, stored session
				String s =  (String) requestContext.getContainerServices().getSessionAttribute("usherSession");
				mobileSession.getUsherSessionHelper().populate(s);
				if(StringUtils.isEmpty(mobileSession.getUsherSessionHelper().getUsherSession()))
				{
					TaskException e = new TaskException("Unable to authenticate - Usher session has not been established. Please obtain QR code first.");
					e.setStatusCode(401);
					e.setTaskErrorCode(-2000005);
					throw e;
				}
				
				UsherGetScanStatusRequest userRequest = new UsherGetScanStatusRequest(mobileSession.getUsherSessionHelper());
				userRequest.executeStringContentType();
				status = userRequest.getStatus();
				message = userRequest.getMessage();
				liFromRequest = userRequest.getAccessToken();
				if (StringUtils.isEmpty(status))
					status = taskFailed;
				
				if (StringUtils.isNotEmpty (liFromRequest))
					requestContext.getContainerServices().setSessionAttribute("usherLogin", liFromRequest);
			}
			else
			{
				if(!AuthUtils.isValidSimpleString(liFromRequest))
				{
					TaskException e = new TaskException("Unable to authenticate - invalid access token.");
					e.setStatusCode(401);
					e.setTaskErrorCode(-2000005);
					throw e;
				}

				status = success;
				hasToken = true;
			}
			
			
			outData.setOrCreateProperty("status", "String", status);
	
			if (StringUtils.isNotEmpty(message))
				outData.setOrCreateProperty("message", "String", message);
	
			if (!isPollOnly && StringUtils.isEqualIgnoreCase(status, success))
			{
				String oid = "";
				String login = "";
				int authMode = 1;
				checkForRequiredParameters(reqKeys);
										
				String serverName = serverTaskParam.getValue(reqKeys);
				String projectName = projectTaskParam.getValue(reqKeys);
	
				serverName = fixNulls(serverName);
				projectName = fixNulls(projectName);
	    		try 
				{
					projectName = com.ralrerix.utils.WebURLDecoder.decode(projectName, "UTF-8");
				} 
				catch (UnsupportedEncodingException x1)
				{
					// Ignore, use original value instead
				}
				int portInt = portTaskParam.getIntValue(reqKeys);
	
				checkAuthParameters(serverName, portInt, projectName, login, oid, authMode);
	
				configureWebIServerSession(requestContext, mobileSession, serverName, portInt, projectName, login, oid, authMode, "", liFromRequest);
	
		        boolean hasEnabledMode = isAuthModeEnabled(requestContext, mobileSession);
	
		        if (!hasEnabledMode) 
		    	{
		    		Locale locale = null;
		    		if (WebObjectsFactory.getInstance() != null && WebObjectsFactory.getInstance().getIServerSession() != null)
		    			locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
		    		throw new TaskException (ErrorMsgLib.getAndFormatString(locale, -2147216965));
		    	}
	
		        checkSession(requestContext, mobileSession, true);
		        buildSessionResponseOutput(output, requestContext, mobileSession, liFromRequest);
		        
		        if (!hasToken)
		        {
			        // call identity mgr to clean up since we will never look for it again
					try
					{
			        	UsherLogoutRequest delSession = new UsherLogoutRequest (mobileSession.getUsherSessionHelper(), liFromRequest);
						delSession.executeStringContentType();
					}
					catch (TaskException e)
					{
						// failures are ignored; this is fire and forget
					}
		        }
			}
		}
		catch (WebObjectsException e)
		{
			throw new TaskException(e);
		}
	}

    private String fixNulls (String str)
    {
		if (str == null)
			str = "";
    	return str;
    }

	private void buildSessionResponseOutput (TaskOutput output, 
											TaskRequestContext requestContext, 
											WebIServerSession wis,
											String liToken) throws TaskException
    {
        boolean publicSwitch = true;
		
		Block lockBlock = requestContext.getRootBlock("LoginTaskData", output.getPrimaryContent(true));
		
		try
		{
			WebObjectInfo user = wis.getUserInfo(publicSwitch);
			String userGUID = user.getID();
			String userDisplayName = user.getDisplayName();
			lockBlock.setOrCreateProperty("userGuid", "String", userGUID);
			lockBlock.setOrCreateProperty("userDisplayName", "String", userDisplayName);
			lockBlock.setOrCreateProperty("status", "String", success);
		} catch (WebObjectsException e)
		{
			throw new TaskInternalException(e);
		}

        configure(lockBlock, requestContext, wis);
   }
    
    static private final String success = "success";
    static private final String taskFailed = "taskFailed";
    
	/**
	 * calls the super implementation with auth mode 1, then switches the session to the Usher auth mode,
	 * sets the application type if the requested one is 34 and makes sure the session is created
	 */
	@Override
	protected void configureWebIServerSession (TaskRequestContext requestContext,
	                                           WebIServerSession wis,
	                                           String server,
	                                           int port,
	                                           String projectName,
	                                           String login,
	                                           String password,
	                                           int authMode,
	                                           String credentials,
	                                           String usherToken) throws TaskException
	{
		super.configureWebIServerSession(requestContext, wis, server, port, projectName, login, password, 1, credentials, usherToken);
		
		// this is specific to mobile
    	wis.setAuthMode(64);

		RequestKeys reqKeys = requestContext.getRequestKeys();
		int appType = applicationTypeTaskParam.getIntValue(reqKeys);
    	if (34 == appType)
    	{
    		wis.setApplicationType(appType);
    	}

    	try
		{
			wis.getSessionID();
		} catch (WebObjectsException e)
		{
			throw new TaskInternalException(e);
		}
	}
    
	private String getDescriptor(Messages messages, int msgID)
	{
		return messages.getString ("mstrWeb."+ msgID);
	}

}
