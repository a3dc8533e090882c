package com.ralrerix.web.portalkit;

/**
 * This class provides credential type enums to be supplied as 
 * values of credential type config parameter, for credentials
 * retrieval purposes.
 * 
 */
public interface EnumMSTRCredentialType
{
  /**
   * Passthrough Credentials
   */
  public static final String PASSTHROUGH = "Passthrough";
  
  /**
   * Admin Credentials applicable to all portlets
   */
  public static final String ADMIN_GLOBAL = "AdminGlobal";
  /**
   * Admin Credentials for all portlets
   */
  public static final String ADMIN_ALL_PORTLETS = "AdminAllPortlets";
  /**
   * Admin Credentials for specific portlets
   */
  public static final String ADMIN_SPECIFIC_PORTLETS = "AdminSpecificPortlets";
  /**
   * User Credentials for specific portlets, based on the name
   */
  public static final String USER_PORTLETS_BY_RESOURCE = "UserPortletsByResource";
  /**
   * User Credentials for specific portlets, based on the instance
   */
  public static final String USER_PORTLETS_BY_INSTANCE = "UserPortletsByInstance";

}
