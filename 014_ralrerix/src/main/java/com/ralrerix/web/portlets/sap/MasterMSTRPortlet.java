/*
 * Runs a report portlet inside the SAP portal runtime and adapts that runtime to the IPortlet
 * contract, so MSTRPortletHelper can prepare view and edit pages without portal types. Each
 * IPortlet accessor takes its container as an Object and casts it back to the portal request or
 * response, so callers must pass the right one. doContent and doEdit first move any one-time
 * message from a cookie into the component session, then have the helper set up the page and
 * include a JSP. The state field links doHandleEditData to the next doEdit call, which then writes
 * a localized message instead of the edit form.
 */
package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.IPortletHelper;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.web.portlets.MSTRPortletHelper;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.utils.StringUtils;
import com.sap.portal.pcm.iview.IiView;
import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentInitContext;
import com.sapportals.portal.prt.component.IPortalComponentProfile;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.component.IPortalComponentURI;
import com.sapportals.portal.prt.component.PortalComponentException;
import com.sapportals.portal.prt.event.IPortalRequestEvent;
import com.sapportals.portal.prt.runtime.PortalRuntime;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;

public class MasterMSTRPortlet
extends AbstractPortalComponent
implements IPortlet
{
  private final String CLASSNAME = getClass().getName();
  private static final int INIT_STATE = 0;
  private static final int VIEW_STATE = 1;
  /**
   * doHandleEditData sets this to VIEW_STATE (1), and doEdit and doContent set it back to
   * INIT_STATE (0); the literals 0 and 1 below are these values.
   */
  private int state;
  private static final String VIEW_JSP = "jsp/MasterView.jsp";
  private static final String EDIT_JSP = "jsp/MasterEdit.jsp";
  private static final String SYSTEM_ALIAS = "System Alias";
  private static final String MESSAGE_BASE = "com.ralrerix.web.portlets.PortletMessages";

  public void init(IPortalComponentInitContext aContext)
    throws PortalComponentException
  {
    // Installs the portal logger as the static sink for every PortletLogHandler; until init runs,
    // their log calls do nothing.
    PortletLogHandler.setPortletLog(PortalRuntime.getLogger("MSTRLogger"));
  }

  public void doHandleEditData(IPortalComponentRequest aRequest, IPortalRequestEvent aEvent) {
    // Marks that edit data was submitted, so the next doEdit writes the bundle message rather than
    // rendering the edit form again.
    this.state = 1;
    try {
      getPortletHelper().processAction(aRequest);
    }
    catch (MSTRPortletException mpe)
    {
    }
  }

  protected void doEdit(IPortalComponentRequest request, IPortalComponentResponse response)
  {
    // In state 0 the edit form is rendered; in state 1 a message is written once and the state is
    // reset.
    if (this.state == 0)
    {
      // Runs before setUpForEdit, so a message carried in a cookie is already in the session when
      // the page is prepared.
      moveMessageFromCookieToSession(request, response);

      IPortletHelper helper = getPortletHelper();
      try
      {
        helper.setUpForEdit(request, response);
      }
      catch (MSTRPortletException e)
      {
        // The helper renders the error itself; returning keeps the edit form from being written
        // after it.
        helper.handlesException(request, response, e);
        return;
      }

      // Older servers get the edit page from the compiled MasterEdit_jsp class; others include the
      // resource in the jsp folder named by getEditJSP, which a subclass may override.
      if (MSTRPortlet.isOldServer(request))
        try {
          new MasterEdit_jsp().renderEditPage(request, response);
        }
        catch (IOException e) {
          // A write failure is reported inside the page, first the message and then the stack
          // trace, instead of being thrown to the portal.
          response.write(e.getMessage() + "<br/>");
          e.printStackTrace(new PrintWriter(response.getWriter()));
        }
      else {
        response.include(request, request.getResource("jsp", getEditJSP()));
      }
    }
    else
    {
      // The key is the hex string of a fixed code, the same key form ErrorMsgLib uses; getString
      // throws MissingResourceException if the bundle for the request locale lacks it.
      response.write(
        ResourceBundle.getBundle("com.ralrerix.web.portlets.PortletMessages",
        request.getLocale()).getString(Integer.toHexString(-2147479508)));

      // Because the state is reset here, the message appears once and the next edit request
      // renders the form.
      this.state = 0;
    }
  }

  protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response) {
    // A view request clears a pending edit-data message, so it does not show up on a later edit.
    this.state = 0;

    moveMessageFromCookieToSession(request, response);

    IPortletHelper helper = getPortletHelper();
    try {
      helper.setUpForView(request, response);
    }
    catch (MSTRPortletException e)
    {
      helper.handlesException(request, response, e);
      return;
    }

    // getViewJSP may be overridden by a subclass to supply another page.
    response.include(request, request.getResource("jsp", getViewJSP()));
  }

  /**
   * Uses the one-argument URLDecoder.decode, which decodes with the platform default charset; on
   * any failure, such as a malformed % escape, the raw value is returned so the message still
   * reaches the session.
   */
  private static String decodeURL(String url) {
    try {
      return URLDecoder.decode(url); } catch (Exception localException) {
    }
    return url;
  }

  /**
   * Copies the value of the cookie named after the portlet instance ID into the component session
   * under PORTLET_MESSAGE, then expires the cookie so the message shows once. Nothing happens when
   * the request has no cookies, the ID is empty or no cookie matches.
   */
  private void moveMessageFromCookieToSession(IPortalComponentRequest request, IPortalComponentResponse response)
  {
    Cookie[] cookies = request.getServletRequest().getCookies();

    Cookie portletCookie = null;
    IPortletHelper helper = getPortletHelper();
    String cookieName = helper.getPortletInstanceID(request);

    if (cookies != null && StringUtils.isNotEmpty(cookieName)) {
      for (int i = 0; i < cookies.length; i++) {
        if (cookies[i].getName().equals(cookieName)) {
          String value = decodeURL(cookies[i].getValue());

          // Scope 1 is the one the session accessors below use, so getPortletSessionAttribute with
          // PORTLET_MESSAGE finds this value.
          request.getComponentSession().putValue("PORTLET_MESSAGE", value, (short)1);

          // Max age 0 tells the browser to delete the cookie; it is sent with path / and a
          // placeholder value, and only the first matching cookie is handled.
          cookies[i].setMaxAge(0);
          cookies[i].setPath("/");
          cookies[i].setValue("@=@");
          response.addCookie(cookies[i]);

          return;
        }
      }
    }
  }

  public AbstractCredentialManager getCredentialManager(Object aContainer)
    throws MSTRPortletException
  {
    // aContainer must be the portal request; the System Alias profile property is passed through
    // to the credential manager.
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;

    String systemAlias = portalRequest.getComponentContext().getProfile()
      .getProperty("System Alias");

    return new CredentialManager(this, portalRequest, systemAlias);
  }

  public Object getPortletSessionAttribute(Object aContainer, String aName) {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    Object obj = portalRequest.getComponentSession()
      .getValue(aName, (short)1);
    return obj;
  }

  public void setPortletSessionAttribute(Object aContainer, String aName, Object aValue)
  {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    // A null value removes the attribute, so callers clear an entry by setting null.
    if (aValue == null)
      portalRequest.getComponentSession().removeValue(aName, (short)1);
    else
      portalRequest.getComponentSession().putValue(aName, aValue, (short)1);
  }

  public Object getPortletInstanceAttribute(Object aContainer, String aName)
  {
    // Reads the component profile, the same store that setPortletInstanceAttribute writes.
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    Object val = portalRequest.getComponentContext().getProfile()
      .getProperty(aName);
    return val;
  }

  /**
   * The value must be a String or the cast throws ClassCastException; the profile is stored on
   * every call, so each set is persisted at once.
   */
  public void setPortletInstanceAttribute(Object aContainer, String aName, Object aValue) throws MSTRPortletException
  {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    IPortalComponentProfile profile = portalRequest.getComponentContext()
      .getProfile();
    profile.setProperty(aName, (String)aValue);
    profile.store();
  }

  public void storePortletInstance(Object aContainer) throws MSTRPortletException {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    portalRequest.getComponentContext().getProfile()
      .store();
  }

  public Object getPortletRequestAttribute(Object aContainer, String aName)
  {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    // Request attributes are kept as values on the request's portal node.
    return portalRequest.getNode().getValue(aName); } 
  public void setPortletRequestAttribute(Object aContainer, String aName, Object aValue) {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    portalRequest.getNode().putValue(aName, aValue);
  }

  public String getPortletRequestParameter(Object aContainer, String aName) {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    return portalRequest.getParameter(aName);
  }

  public Locale getLocale(Object aContainer) {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;
    return portalRequest.getLocale();
  }

  /**
   * Builds the URL that edit forms post to: a component URI carrying the handleEditData event,
   * which the portal dispatches to doHandleEditData.
   */
  public String getReturnURI(Object aContainer, Object aWriter)
  {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;

    IPortalComponentURI uri = portalRequest.createPortalComponentURI();

    uri.setPortalRequestEvent(portalRequest.createRequestEvent("handleEditData"));
    return uri.toString();
  }

  public SettingBean getPortletSettingBean(Object aContainer) {
    IPortalComponentRequest portalRequest = (IPortalComponentRequest)aContainer;

    // Starts from a copy of the profile properties, then sets the portlet title and the client's
    // remote address under CLIENT_ID.
    SettingBean settings = new PortletSettingBean((IPortalComponentRequest)aContainer);
    settings.set("Portlet Title", getPortletTitle(aContainer));
    settings.set("CLIENT_ID", portalRequest.getServletRequest().getRemoteAddr());

    return settings;
  }

  public IPortletHelper getPortletHelper() {
    // A new helper is built on every call, so no helper instance is shared between doContent,
    // doEdit and doHandleEditData.
    return new MSTRPortletHelper(this);
  }

  protected String getViewJSP() {
    return "jsp/MasterView.jsp";
  }

  protected String getEditJSP() {
    return "jsp/MasterEdit.jsp";
  }

  public PrintWriter getWriter(Object aContainer) throws MSTRPortletException {
    // Here aContainer is the response, not the request; the PrintWriter wrapper does not
    // auto-flush.
    IPortalComponentResponse portalResponse = (IPortalComponentResponse)aContainer;
    return new PrintWriter(portalResponse.getWriter());
  }

  /**
   * Looks up the iView in the portal content directory through JNDI, as the current user and with
   * the semantics aspect, then reads its title in the request locale; on NamingException the
   * portal node name is returned instead.
   */
  public String getPortletTitle(Object aContainer)
  {
    IPortalComponentRequest aRequest = (IPortalComponentRequest)aContainer;

    Hashtable props = new Hashtable();
    props.put("java.naming.factory.initial", "com.sapportals.portal.pcd.gl.PcdInitialContextFactory");

    props.put("java.naming.security.principal", aRequest.getUser());
    props.put("com.sap.portal.jndi.requested_aspect", "com.sap.portal.pcm.Semantics");

    IiView iview = null;

    String context = null;
    try {
      context = aRequest.getComponentContext().getContextName();
      iview = (IiView)new InitialContext(props).lookup(context);
    } catch (NamingException ne) {
      return aRequest.getNode().getNodeName();
    }

    String title = iview.getAttribute("com.sap.portal.pcm.Title", aRequest.getLocale());

    return title;
  }
}
