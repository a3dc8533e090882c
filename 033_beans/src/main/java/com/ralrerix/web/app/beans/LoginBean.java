/*
 * Declares a login component that can persist itself in the request. It exposes the server alias
 * and the server, port, user, project, key and authentication mode a login requires. It also
 * reports default and available authentication and web login modes, whether connection information
 * is on the URL, and gets or sets target request keys.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.RequestPersistable;

public abstract interface LoginBean extends AppComponent, RequestPersistable
{
  public abstract String getServerAlias();

  public abstract String getLoginRequiredServerName();

  public abstract int getLoginRequiredPortNumber();

  public abstract String getLoginRequiredUserName();

  public abstract String getLoginRequiredProjectName();

  public abstract String getLoginRequiredKey();

  public abstract int getLoginRequiredAuthenticationMode();

  public abstract int getDefaultAuthenticationMode();

  public abstract int getAvailableAuthenticationModes();

  public abstract int getDefaultWebLoginMode();

  public abstract int getAvailableWebLoginModes();

  public abstract boolean isConnectionInformationOnURL();

  public abstract RequestKeys getTargetRequestKeys();

  public abstract void setTargetRequestKeys(String keys, boolean flag);
}
