package com.ralrerix.web.portalkit;

/**
 * Use <code>CredentialAccess</code> to access credentials from a
 * portal container.  
 * Typically, a portal container implements this interface to 
 * provide access to per-request session credentials.  
 */
public interface CredentialAccess
{
  
  /**
   * Return a user name for the specified credential.  
   * @return A string representing a user.
   */
  public String getUserName();
  
  /**
   * Return a password for the specified credential.  
   * @return A string representing the user's password.
   */
  public String getPassword();
}
