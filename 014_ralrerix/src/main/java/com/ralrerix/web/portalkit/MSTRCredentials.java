package com.ralrerix.web.portalkit;

/**
 * Use <code>MSTRCredentials</code> for a simple credential 
 * handling and retrieval specific to the MSTR Portlet. 
 * The credentials are supplied by the <code>CredentialAccess</code> interface.
 */
public class MSTRCredentials
implements EnumPortletParms
{
  /**
   * These fields are never read; the getters fetch live values instead.
   */
  private String _serverName = null;
  private String _projectName = null;
  private String _userName = null;
  private String _password = null;
  
  private PortletParmsAccess _configAccess;
  private CredentialAccess _credentialAccess; 
  
  /**
   * Use <code>MSTRCredentials</code> for a simple credential 
   * handling and retrieval specific to the MSTR Portlet. 
   * @param configAccess - Provides config parms.
   * @param credentialAccess - Provides credentials.
   */
  MSTRCredentials(PortletParmsAccess configAccess, CredentialAccess credentialAccess)
  {
    _configAccess = configAccess;
    _credentialAccess = credentialAccess;
  }
  
  /**
   * Return a server name.
   */
  public String getServerName()
  {
    // Returns null if the parameter is not set; a value of another type throws ClassCastException.
    return (String) _configAccess.getMostSpecificValue(EnumPortletParms.ISERVER_NAME);
  }
  
  /**
   * Return a project name.
   */
  public String getProjectName()
  {
    return (String) _configAccess.getMostSpecificValue(EnumPortletParms.PROJECT_NAME);
  }
  
  /**
   * Return a user name for the specified credential.  
   * @return A string representing a user.
   */
  public String getUserName()
  {
    // Credentials always come from the CredentialAccess, not from the config parameters.
    return _credentialAccess.getUserName();
  }
  
  /**
   * Return a password for the specified credential.  
   * @return A string representing the user's password.
   */
  public String getPassword()
  {
    return _credentialAccess.getPassword();
  }
}
