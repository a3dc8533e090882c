package com.ralrerix.sdk.externalsecurity;

import com.ralrerix.web.app.AbstractExternalSecurity;
import com.ralrerix.web.app.LoginForm;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;

public class SampleExternalSecurity extends AbstractExternalSecurity {

  public static final String PARAM_VALUE_ERR_TYPE_AUTHORIZE = "authorize";
  public static final String PARAM_VALUE_ERR_TYPE_AUTHENTICATE = "authenticate";

  public static final String PARAM_NAME_ERR_TYPE = "errType";
  
  // Path to error page is relative to context root:
  private static final String URL_PATH_TO_ERROR = 
	"/plugins/ESM/jsp/CustomError.jsp";
	
  /**
   * Decides how the request is authenticated, depending on whether
   * authentication is enabled and on the authentication mode
   * (1: MegaCorp user mode, 2: portal admin mode).
   */
  @Override
  public int handlesAuthenticationRequest(RequestKeys reqKeys,
      ContainerServices cntrSvcs, int actionReq) {
    
    Logger log = new Logger(getClass(), "handlesAuthenticationRequest");
    int authenticationResult = -1;
    try {
      log.enter(new String[] { "reqKeys", "cntSvcs", "reason" }, new Object[] {
          reqKeys, cntrSvcs, log.getReasonAsString(actionReq) });
      
      if (DemoManager.isAuthenticationEnabled()) {
        if (DemoManager.getAuthenticationMode() == 1) {
          
          PortalUser portalUser = PortalUsers.getCurrentPortalUser(cntrSvcs);
          if (portalUser != null && portalUser.hasMSTRSession()) {
            authenticationResult = 2;
          } else {
            authenticationResult = 3;
          }
          
        } else if (DemoManager.getAuthenticationMode() == 2) {
          authenticationResult = 1;
        }
      } else {
        authenticationResult = 1;
      }
    } finally {
      log.exit(new Integer(authenticationResult), log.getAuthenticationRequestMode(authenticationResult));
    }
    return authenticationResult;
  }
  
  public WebIServerSession getWebIServerSession(RequestKeys reqKeys,
      ContainerServices cntrSvcs) {
    
    Logger log = new Logger(getClass(), "getWebIServerSession");
    
    WebIServerSession mstrSession = null;
    
    try {
      log.enter(new String[] { "reqKeys", "cntSvcs" }, new Object[] { reqKeys,
          cntrSvcs });

      PortalUser portalUser = PortalUsers.getCurrentPortalUser(cntrSvcs);
      mstrSession = portalUser.getMSTRSession();

      // Allow for the passing of a project name to connect to:
      String projectName = reqKeys.getValue("Project");
      if (!((projectName == null) || projectName.equals("")) ) {
        mstrSession.setProjectName(projectName);
      }
      
      return mstrSession;
      
    } finally {
      log.exit(mstrSession);
    }
  }
  
  public String getCustomLoginURL(String origReqURL, String serverName,
      int port, String pubKey) {

    Logger log = new Logger(getClass(), "getCustomLoginURL");
    String customLoginURL = null;
    try {
      log.enter(new String[] { "originalURL", "desiredServer", 
      "desiredPort", "desiredProject" }, 
          new Object[] { origReqURL, serverName, new Integer(port), pubKey });
      
      //constructs a URL supported by CustomLoginForm
      customLoginURL = CustomLoginForm.buildLoginURL(
          origReqURL, serverName, port, pubKey);
    } finally {
      log.exit(customLoginURL);
    }
    return customLoginURL;
  }

  public boolean isRequestAuthorized(RequestKeys reqKeys,
      ContainerServices cntrSvcs, WebIServerSession user) {

    Logger log = new Logger(getClass(), "isRequestAuthorized");

    boolean authorized = false;

    try {
      log.enter(new String[] { "reqKeys", "cntSvcs", "user" }, new Object[] {
          reqKeys, cntrSvcs, user });

      // If authorization process disabled, honor the request
      if (!DemoManager.isAuthorizationEnabled())
      {
        authorized = true;
        return authorized;
      }
      
      // If logout request, then let it proceed to clean up external security
      // session objects, I-Server session, and appropriate session cookies:
      if (isLogoutRequest(reqKeys)) {
        
        if (!DemoManager.isAuthenticationEnabled())
        {
          PortalUsers.releaseCurrentPortalUser(cntrSvcs);
        }
        
        authorized = true;
        return authorized;
      }

      // So far There is only one authorization decision to be made, and that is
      // to limit requests for any given RalreRix Web Session:
      PortalUser currentPortalUser = PortalUsers
          .getCurrentPortalUser(cntrSvcs);

      if (currentPortalUser == null) 
      {
        // No portal user to limit, so allow the request:
        authorized = true;
        return true;
      }

      //If the current portal user has not reached maximum allowable HTTP requests
      //then let the user submit the current request:      
      if (currentPortalUser.getHttpRequestCount() < DemoManager.getHttpRequestMaximum()) 
      {
        // Maintain the record of which request is being submitted:
        if (cntrSvcs.getQueryString() != null) 
        {
          currentPortalUser.addHttpRequest(cntrSvcs.getQueryString());
        }
        else
        {
          currentPortalUser.addHttpRequest("[posted data form]");
        }
        
        authorized = true;
      } 
      else 
      {
        // Exceeded HTTP Request limit, so deny the request.
        authorized = false;
      }

    } finally {
      log.exit(new Boolean(authorized));
    }
    return authorized;
  }

  @Override
  public boolean processMSTRLoginForm(RequestKeys reqKeys,
      ContainerServices cntrSvcs, LoginForm loginForm, int actionReq) {

    Logger log = new Logger(getClass(), "processMSTRLoginForm");
    boolean result = false;

    try {
      log.enter(new String[] { "reqKeys", "cntSvcs", "loginForm", "reason" },
          new Object[] { reqKeys, cntrSvcs, loginForm,
              log.getReasonAsString(actionReq) });

      if (DemoManager.isAuthenticationEnabled()) {
        
        PortalUser user = PortalUsers.getNamedPortalUser(loginForm
            .getLoginName());
        if (user != null
            && user.getPortalUserPwd().equals(loginForm.getPassword())) {
          // The credentials match the portal user, so clone the existing
          // user's session and log in to RalreRix Web:
          PortalUser loggingInUser = (PortalUser) user.clone();
          if (loggingInUser.hasMSTRSession()) {
            loginForm.setWebIServerSession(loggingInUser.getMSTRSession());
            loginForm.setFormStatus(true);


            PortalUsers.setCurrentPortalUser(loggingInUser, cntrSvcs, false);

            result = true;
            return true;

          } else {
            loginForm
                .setFormErrorMessage("Your MegaCorp User account is not configured to grant you access to the RalreRix Web application.  Please contact your MegaCorp Portal Administrator.");
            loginForm.setFormStatus(false);
            result = false;
            return false;
          }

        } else {
          loginForm
              .setFormErrorMessage("Invalid MegaCorp Portal User Credentials. Please contact your MegaCorp Portal Administrator.");
          loginForm.setFormStatus(false);
          result = false;
          return false;
        }

      } 
      
      else {
        // Clear out load on session (for portal proxy):
        PortalUsers.setCurrentPortalUser(new PortalUser(null, null), cntrSvcs, false);
        return (result = super.processMSTRLoginForm(reqKeys, cntrSvcs,
            loginForm, actionReq));
      }
    } finally {
      log.exit(new Boolean(result));
    }
  }

  public String getFailureURL(int failType, ContainerServices cntrSvcs) {
    Logger log = new Logger(getClass(), "getFailureURL");
    String failURL = null;
    try {
      log.enter(new String[] { "reqType", "cntrSvcs" }, new Object[] {
          log.getAuthenticationRequestMode(failType), cntrSvcs });

      failURL = URL_PATH_TO_ERROR + "?" + PARAM_NAME_ERR_TYPE 
                + "=" + ((failType == 1) ? PARAM_VALUE_ERR_TYPE_AUTHENTICATE : PARAM_VALUE_ERR_TYPE_AUTHORIZE);

    } finally {
      log.exit(failURL);
    }
    return failURL;
  }
  
////////////////////////////////////////////////////////
// Private utility methods
////////////////////////////////////////////////////////
  /**
   * Checks the event name parameter in the request header.  If it is of the logout 
   * type, returns true. 
   */
  private boolean isLogoutRequest(RequestKeys reqKeys) {
    String eventName = reqKeys.getValue(GenericWebEvent.URL_EVENT_NAME);
    if(eventName==null || eventName.equals("")){
       return false;
    } else {
      int eventId = -1;
      try {
        eventId = Integer.parseInt(eventName);
      } catch (NumberFormatException nfe){
        return false;
      }
      // 3008 is the logout event
      if (eventId == 3008){
        return true;
      } else {
        return false;
      }
    }
  }
}
