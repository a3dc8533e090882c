package com.ralrerix.web.portalkit;

import com.ralrerix.web.objects.WebFeatures;

/**
 * This class implements the web feature interface for portlets.
 *
 */
public class PortalFeatures implements WebFeatures
{
  /**
   * return true if and only if the specified feature is available.
   */
  public boolean isFeatureAvailable(String id)
  {
    return isFeatureAvailable(id, null);
  }
  
  /**
   * return true if and only if the specified feature is available.
   */
  public boolean isFeatureAvailable(String id, Object context)
  {
    // Throws NullPointerException on a null id.
    if (id.equals("i-frame"))
    {
      // iframes are not supported in portlets
      return false;
    }
    
    if (id.equals("graph-show-grid-graph"))
    {
      // grid graphs are disabled in portlets
      return false;
    }
    
    // Every feature not listed above is reported as available.
    return true;
  }
}
