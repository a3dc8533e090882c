/*
 * Opens an Intelligence Server session from request parameters and returns its saved state in the
 * LoginTaskData block. processRequest reads server, project, credentials, auth mode, port,
 * two-step code and application type, validates them, configures a new session through the
 * overloaded configureWebIServerSession, and checks it before buildResponse writes the state.
 * Protected hooks such as getAccessToken, checkAuthParameters and isAuthModeEnabled give fixed
 * results here and can be overridden by subclasses.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.util.Locale;

public class LoginTask extends AbstractBaseTask
{
  public static final String PARAM_NAME_SERVER = "server";
  public static final String PARAM_NAME_P = "password";
  public static final String PARAM_NAME_L = "userid";
  public static final String PARAM_NAME_PROJECT = "project";
  public static final String PARAM_NAME_AUTH_MODE = "authMode";
  public static final String PARAM_NAME_PORT = "port";
  public static final String PARAM_NAME_APPLICATION_TYPE = "appType";
  public static final String PARAM_NAME_TWO_STEP_VERIFICATION_CODE = "tsvCode";
  private static final String TASK_DESC = "This creates a new Intelligence Server session.";
  public static final String BLOCK_NAME_LOGINTASKDATA = "LoginTaskData";
  
  public static final String PROP_NAME_LOGINTASKDATA_SESSION_STATE = "sessionState";
  
  protected static final String PROP_NAME_LOGINTASKDATA_NAME = "name";
  
  /**
   * These field initializers run right after the superclass constructor and before the constructor
   * body, so the application type parameter is registered after all of them.
   */
  protected TaskParameterMetadata serverTaskParam = addParameterMetadata("server", "The machine name (or IP) of the RalreRix Intelligence Server to connect to.", true, null);
  protected TaskParameterMetadata projectTaskParam = addParameterMetadata("project", "The name of the RalreRix project to connect to.", false, null);
  protected TaskParameterMetadata loginTaskParam = addParameterMetadata("userid", "The User ID of the RalreRix User to use.", false, null);
  protected TaskParameterMetadata passwordTaskParam = addParameterMetadata("password", "The password for the specified RalreRix user.", false, null);
  protected TaskParameterMetadata authModeTaskParam = addParameterMetadata("authMode", "The authMode property which determines the type of credentials used upon creating a session to the Intelligence Server. See EnumDSSXMLAuthModes for details.", false, String.valueOf(1), "int", null);
  protected TaskParameterMetadata applicationTypeTaskParam;
  protected TaskParameterMetadata portTaskParam = addParameterMetadata("port", "The port property of the RalreRix Intelligence Server", false, "0", "int", null);
  
  protected TaskParameterMetadata tsvCodeTaskParam = addParameterMetadata("tsvCode", "The two-step verification code parameter", false, "", "simplestring", null);
  
  protected LoginTask(String taskDesc)
  {
    super(taskDesc);
    // Unlike the other parameters, the default here is passed as an Integer rather than a String.
    this.applicationTypeTaskParam = addParameterMetadata("appType", "The application type parameter. See EnumDSSXMLApplicationType for details.", false, Integer.valueOf(6), "int", null);
  }
  
  public LoginTask()
  {
    this("This creates a new Intelligence Server session.");
  }
  
  public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    try
    {
      RequestKeys rk = context.getRequestKeys();
      checkForRequiredParameters(rk);
      String serverName = this.serverTaskParam.getValue(rk);
      String projectName = this.projectTaskParam.getValue(rk);
      String login = this.loginTaskParam.getValue(rk);
      String password = this.passwordTaskParam.getValue(rk);
      // Absent credentials become empty strings, so the session setters never receive null login
      // or password.
      if (login == null) {
        login = "";
      }
      if (password == null) {
        password = "";
      }
      int authMode = this.authModeTaskParam.getIntValue(rk);
      int serverPort = this.portTaskParam.getIntValue(rk);
      String tsvCode = this.tsvCodeTaskParam.getValue(rk);
      
      int applicationType = this.applicationTypeTaskParam.getIntValue(rk);
      // Validation runs before any session object is obtained, so an empty server name fails
      // without touching the factory.
      checkAuthParameters(serverName, serverPort, projectName, login, password, authMode);
      WebIServerSession iServerSession = WebObjectsFactory.getInstance().getIServerSession();
      configureWebIServerSession(context, iServerSession, serverName, serverPort, projectName, login, password, authMode, tsvCode, getAccessToken(context));
      iServerSession.setApplicationType(applicationType);
      // When the auth mode is not enabled, the error text is localized with the factory session's
      // locale if one exists, or a null locale otherwise.
      if (!isAuthModeEnabled(context, iServerSession))
      {
        Locale locale = null;
        if ((WebObjectsFactory.getInstance() != null) && (WebObjectsFactory.getInstance().getIServerSession() != null)) {
          locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
        }
        throw new TaskException(ErrorMsgLib.getAndFormatString(locale, -2147216965));
      }
      // The session is checked before the response is built, so a failed login never writes
      // session state.
      checkSession(context, iServerSession);
      buildResponse(output, context, iServerSession);
    }
    catch (TaskException te)
    {
      // Task exceptions are rethrown unchanged so the generic catch below does not wrap them
      // again; any other exception becomes a TaskException.
      throw te;
    }
    catch (Exception ex)
    {
      throw new TaskException(ex);
    }
  }
  
  /**
   * Returns null, so the session receives a null access token unless a subclass overrides this.
   */
  protected String getAccessToken(TaskRequestContext context)
  {
    return null;
  }
  
  protected void checkSession(TaskRequestContext context, WebIServerSession iServerSession)
    throws TaskException
  {
    try
    {
      // The session ID is requested only so that a failure shows up here as a WebObjectsException.
      iServerSession.getSessionID();
    }
    catch (WebObjectsException e)
    {
      // This one error code is mapped to a localized message while keeping its code; every other
      // failure is wrapped as it is.
      if (e.getErrorCode() == -2147213792)
      {
        Locale locale = null;
        if ((WebObjectsFactory.getInstance() != null) && (WebObjectsFactory.getInstance().getIServerSession() != null)) {
          locale = WebObjectsFactory.getInstance().getIServerSession().getLocale();
        }
        throw new TaskInternalException(e.getErrorCode(), ErrorMsgLib.getAndFormatString(locale, -2147216959));
      }
      throw new TaskInternalException(e);
    }
  }
  
  protected void buildResponse(TaskOutput output, TaskRequestContext context, WebIServerSession iServerSession)
    throws TaskException
  {
    configure(getRootBlock(context, output), context, iServerSession);
  }
  
  Block getRootBlock(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    // The block is named LoginTaskData and placed in the output's primary content, requested with
    // true.
    return context.getRootBlock("LoginTaskData", output.getPrimaryContent(true));
  }
  
  /**
   * Writes the saved session state to the sessionState property and the login to name when one is
   * set, and returns the same state string.
   */
  protected String configure(Block block, TaskRequestContext context, WebIServerSession iServerSession)
    throws TaskException
  {
    String sessionState = iServerSession.saveState(0);
    block.getProperty("sessionState").setValue(sessionState);
    if (iServerSession.getLogin() != null) {
      block.getProperty("name").setValue(iServerSession.getLogin());
    }
    return sessionState;
  }
  
  /**
   * Shorter overload that passes an empty two-step code and a null access token.
   */
  protected void configureWebIServerSession(TaskRequestContext context, WebIServerSession iServerSession, String serverName, int serverPort, String projectName, String login, String password, int authMode)
    throws TaskException
  {
    configureWebIServerSession(context, iServerSession, serverName, serverPort, projectName, login, password, authMode, "", null);
  }
  
  protected void configureWebIServerSession(TaskRequestContext context, WebIServerSession iServerSession, String serverName, int serverPort, String projectName, String login, String password, int authMode, String tsvCode, String accessToken)
    throws TaskException
  {
    // Passes an empty organization ID to the full overload.
    configureWebIServerSession(context, iServerSession, serverName, serverPort, projectName, login, password, authMode, tsvCode, accessToken, "");
  }
  
  /**
   * Copies every value onto the session through its setters and does no validation of its own.
   */
  protected void configureWebIServerSession(TaskRequestContext context, WebIServerSession iServerSession, String serverName, int serverPort, String projectName, String login, String password, int authMode, String tsvCode, String accessToken, String orgID)
    throws TaskException
  {
    iServerSession.setServerName(serverName);
    iServerSession.setServerPort(serverPort);
    iServerSession.setProjectName(projectName);
    iServerSession.setLogin(login);
    iServerSession.setPassword(password);
    iServerSession.setAuthMode(authMode);
    iServerSession.setTwoStepVerificationCode(tsvCode);
    iServerSession.setAccessToken(accessToken);
    iServerSession.setOrgID(orgID);
  }
  
  /**
   * Only an empty server name is rejected; a null server and all other arguments pass.
   */
  protected void checkAuthParameters(String serverName, int serverPort, String projectName, String login, String password, int authMode)
    throws TaskException
  {
    if ("".equals(serverName)) {
      throw new TaskRequestMalformedException("The 'server' parameter is empty.");
    }
  }
  
  /**
   * Always true here, so the auth-mode error in processRequest can only come from a subclass.
   */
  protected boolean isAuthModeEnabled(TaskRequestContext context, WebIServerSession iServerSession)
    throws TaskException
  {
    return true;
  }
}
