/*
 * Adapts the portal kit controller to gadget-supplied settings. newRequestState creates a
 * PIKRequest. initializePerRequestData then switches the response to hosted display mode and fills
 * that request from a GSServices built on the servlet request and response. Session retrieval and
 * request attributes are both delegated to the same PIKRequest. The global init hooks are empty,
 * so connection details exist only per request. The casts require ServletContainerServices and a
 * request state made by newRequestState.
 */
package com.ralrerix.web.pik;

import com.ralrerix.web.app.platform.ServletContainerServices;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.controller.RequestState;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.portalkit.PortalKitController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rgdk.GSServices;

public class PIKController extends PortalKitController
{
  /* Note: Names of the request attributes set on the request. */
  public static final String REQ_ATTR_MSTR_ISERVER = "MSTRIserver";
  public static final String REQ_ATTR_MSTR_PROJECT = "MSTRProject";
  public static final String REQ_ATTR_MSTR_LOGON = "MSTRLogon";
  public static final String REQ_ATTR_MSTR_PASSWORD = "MSTRPassword";
  public static final String REQ_ATTR_MSTR_FOLDER = "MSTRFolder";
  
  @Override
  public RequestState newRequestState()
  {
    return new PIKRequest();
  }
    
  /**
   * Left empty because server, project and credentials are read per request from the gadget
   * settings.
   */
  @Override
  protected void initializeGlobalConnectionInfo(ContainerServices containerServices)
  {
    // do nothing
  }
  
  @Override
  protected void initializeOtherGlobalFields(ContainerServices containerServices)
  {
    // do nothing
  }

  @Override
  protected void initializePerRequestData(RequestState requestState)
  {
    // Hosted mode is set before initializeFields, so it stays set even when that call throws
    // PortalKitException over missing settings.
    ContainerServices containerServices = requestState.getContainerServices();
    // Force PIK to run in hosted display mode
    GSServices.setHostedDisplayMode(((ServletContainerServices)containerServices).getResponse());
    ((PIKRequest) requestState).initializeFields(getGSServices(containerServices));
  }

  /**
   * The container services and output are ignored. PIKRequest may throw PortalKitException when
   * retrieval fails, and it may write a changed session ID back to the gadget settings.
   */
  @Override
  protected WebIServerSession getWebIServerSession(RequestState rs, ContainerServices containerServices, MarkupOutput out) 
  {
    return ((PIKRequest) rs).getWebIServerSession();
  }

  @Override
  protected void setupOtherRequestAttributes(RequestState requestState, MarkupOutput out)
  {
    // Set the request attributes 
    ((PIKRequest) requestState).setRequestAttributes();

  }

  /**
   * Builds a fresh GSServices on each call, wrapping the current servlet request and response.
   */
  private GSServices getGSServices(ContainerServices containerServices) 
  {
    ServletContainerServices servletServices = (ServletContainerServices) containerServices;
    HttpServletRequest request = servletServices.getRequest();
    HttpServletResponse response = servletServices.getResponse();
    return new GSServices(request, response);
  }  
}
