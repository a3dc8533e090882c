package com.ralrerix.web.pik;

import com.ralrerix.web.portalkit.PortalKitServlet;

public class PIKServlet extends PortalKitServlet
{

  /* Basic Constructor to 
   * point to the Correct Controller.  
   */
  public PIKServlet()
  {
    // PortalKitServlet builds the controller from this class name.
    controllerFQCN = "com.ralrerix.web.pik.PIKController";
  }
  
}
