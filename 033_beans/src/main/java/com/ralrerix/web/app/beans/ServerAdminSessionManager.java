/*
 * Session manager for the server administration pages, stored under the key adminSmgr with
 * seamless login turned on. A server session is accepted when no feature set is available, or when
 * the admin-from-web feature is present together with at least one of the user manager or security
 * role manager features. Otherwise the session is closed and a WebAppException with code -8 is
 * thrown, carrying a localized message or a fixed fallback text.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.WebPrivilegeHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebIServerSession;

public class ServerAdminSessionManager extends WebAppSessionManagerImpl
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ServerAdminSessionManager";
  private AppContext _appContext = null;

  public ServerAdminSessionManager(AppContext appc) {
    super(appc);
    this._appContext = appc;
  }

  protected boolean isSeamlessLoginEnabled() {
    return true;
  }
  public String getKey() {
    return "adminSmgr";
  }

  protected void validatePrivileges(WebIServerSession iserverSession) throws WebAppException
  {
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASS_NAME, "validatePrivileges", "ENTRY", iserverSession);
    }
    try
    {
      WebFeatures features = this._appContext.getFeatures();
      if ((features == null) || ((features.isFeatureAvailable("iserver-admin-from-web")) && ((features.isFeatureAvailable("access-to-user-manager")) || (features.isFeatureAvailable("access-to-security-role-manager"))))) {
        return;
      }
      // The features are non-null here. If the admin feature is missing, the message names
      // privilege 198 in the session's display locale. If it is present, reaching this point means
      // neither manager feature is available, so the second branch is taken.
      String errorMessage = "";
      if (this._appContext.getMessages() != null)
      {
        if (!features.isFeatureAvailable("iserver-admin-from-web")) {
          errorMessage = this._appContext.getMessages().getString("mstrWeb.727") + " " + WebPrivilegeHelper.getName(iserverSession.getDisplayLocale(), 198) + "\n\n" + this._appContext.getMessages().getString("mstrWeb.728");

        }
        else if ((!features.isFeatureAvailable("access-to-user-manager")) || (!features.isFeatureAvailable("access-to-security-role-manager")))
        {
          errorMessage = this._appContext.getMessages().getString("mstrWeb.727") + " UseUserManager\n\n" + this._appContext.getMessages().getString("mstrWeb.728");
        }
      }
      else
      {
        errorMessage = "The following privilege is required to access the resource you requested: WebUser Please contact the RalreRix Server Administrator to verify the required privilege is granted.";
      }

      // The session is closed before the exception is thrown, so a rejected session does not stay
      // open.
      closeSession(iserverSession);
      Log.logger.logp(Level.WARNING, CLASS_NAME, "validatePrivileges", errorMessage);
      throw new WebAppException(errorMessage, -8);
    }
    finally {
      // Runs on both the accept path and the reject path.
      if (Log.logger.isLoggable(Level.FINEST))
        Log.logger.logp(Level.FINEST, CLASS_NAME, "validatePrivileges", "RETURN");
    }
  }
}
