/*
 * Changes a user's password on the server named in the request. processRequest reads the server,
 * user ID, old and new password and port. It sets them on a session object from the factory with
 * standard authentication, then calls changePassword. Any WebObjectsException is rethrown as a
 * TaskInternalException, and one specific error code gets a localized message in place of the
 * server's.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Locale;

public class ChangePasswordTask extends AbstractAppTask
  {

  public static final String PARAM_NAME_SERVER = "server";
  public static final String PARAM_NAME_OLD_UNLOCK_PHRASE ="oldPassword";
  public static final String PARAM_NAME_NEW_UNLOCK_PHRASE ="newPassword";
  public static final String PARAM_NAME_IDENTIFICATION_NAME = "userid";
  public static final String PARAM_NAME_PORT = "port";

  private static final String TASK_DESC = "This task allows the user to change the password.";

  /**
   * These parameters are registered as field initializers, which run before the constructor body.
   * Server, user ID, old and new password are required; the port is optional and defaults to "0",
   * read as an int.
   */
  protected TaskParameterMetadata serverTaskParam = addParameterMetadata( PARAM_NAME_SERVER, "The machine name (or IP) of the RalreRix Intelligence Server to connect to.", true, null );

  protected TaskParameterMetadata identificationNameTaskParam = addParameterMetadata( PARAM_NAME_IDENTIFICATION_NAME,
      "The User ID of the RalreRix User to use.", true, null );
  protected TaskParameterMetadata oldUnlockPhraseTaskParam = addParameterMetadata( PARAM_NAME_OLD_UNLOCK_PHRASE,
      "The old password for the specified RalreRix user.", true, null );
  protected TaskParameterMetadata newUnlockPhraseTaskParam = addParameterMetadata( PARAM_NAME_NEW_UNLOCK_PHRASE,
      "The new password for the specified RalreRix user.", true, null );
  protected TaskParameterMetadata authModeTaskParam ;
  protected TaskParameterMetadata portTaskParam = addParameterMetadata( PARAM_NAME_PORT, "The port property of the RalreRix Intelligence Server", false, "0", "int", null );
  
  
  public ChangePasswordTask()
    {
    super( TASK_DESC );
    }

  public void processRequest(TaskRequestContext context,
      MarkupOutput output) throws TaskException
    {
    
      
    checkForRequiredParameters(context.getRequestKeys());
    RequestKeys reqKeys = context.getRequestKeys();
    checkForRequiredParameters( reqKeys );

    String serverName = serverTaskParam.getValue( reqKeys ) ;
    String userID = identificationNameTaskParam.getValue( reqKeys ) ;
    String oldPassword = oldUnlockPhraseTaskParam.getValue( reqKeys ) ;
    String newPassword = newUnlockPhraseTaskParam.getValue( reqKeys ) ;
    // Yields 0 when the request carries no port, from the registered default.
    int port = portTaskParam.getIntValue(reqKeys);

    
    WebObjectsFactory wof = WebObjectsFactory.getInstance();
    WebIServerSession sessionObj = wof.getIServerSession();
    sessionObj.setServerName( serverName );
    sessionObj.setServerPort( port );
    sessionObj.setLogin( userID );
    // The old password serves as the login credential and is also passed to changePassword below.
    sessionObj.setPassword( oldPassword );
    // standard authentication
    sessionObj.setAuthMode( 1 );
    try
      {
      sessionObj.changePassword(oldPassword,newPassword);
      }
    catch ( WebObjectsException webObjectsException )
      {
      // For this one error code the message is replaced by a localized string looked up under a
      // different code, while the exception keeps the original error code.
      if ( webObjectsException.getErrorCode() == -2147213792)
        {
        // The locale comes from the factory's session object when both exist; otherwise null is
        // passed to the message lookup.
        Locale locale = null ;
        //null check for WebObjectsFactory
        if(WebObjectsFactory.getInstance() != null && WebObjectsFactory.getInstance().getIServerSession() != null) 
          {
          locale=WebObjectsFactory.getInstance().getIServerSession().getLocale();
          }
      
        TaskInternalException taskine = new TaskInternalException (webObjectsException.getErrorCode(),ErrorMsgLib.getAndFormatString(locale, -2147216959));
        throw taskine;
        } 
      else
        {
        // Every other error code wraps the original exception unchanged.
        TaskInternalException taskine = new TaskInternalException ( webObjectsException);
        throw taskine;
        }
      }


    return;
    }

  }
