package com.ralrerix.web.portalkit;

/**
 * Fixed placeholder credentials; every caller gets the same name and password.
 */
public class DefaultCredentialAccess implements CredentialAccess
{

  /*
   * Constructor.
   */
  public DefaultCredentialAccess()
  {
  
  }
  
  /**
   * Return a user name for the specified credential.  
   * @return A string representing a user.
   */
  public String getUserName()
  {
    return "dummyname";
  }
  
  /**
   * Return a password for the specified credential.  
   * @return A string representing the user's password.
   */
  public String getPassword()
  {
    return "dummypass";
  }


}
