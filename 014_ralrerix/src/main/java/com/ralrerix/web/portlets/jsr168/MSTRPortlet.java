package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.IPortletHelper;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.web.portlets.MSTRPortletHelper;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.utils.StringUtils;

import java.util.HashMap;
import java.util.logging.Level;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;

/**
 * The MSTRPortlet is a concrete implementation of the Java Portlet API.
 */
public class MSTRPortlet extends GenericPortlet implements IPortlet
{

	private final String CLASSNAME = this.getClass().getName();
	
  private static String VIEW_JSP = "/jsp/View.jsp";
  private static String EDIT_JSP = "/jsp/Edit.jsp";

  /**
   * Initializes the portlet and passes the portlet context to the
   * PortletLogHandler.
   * 
   * @throws PortletException
   *             thrown if a portlet exception occurs
   * @param i_portletConfig
   *            the portlet configuration used to publish the contents of the
   *            request cycle to the portlet.
   */
  public void init(PortletConfig i_portletConfig) throws PortletException
  {
    super.init(i_portletConfig);
    PortletLogHandler.setPortletContext(i_portletConfig.getPortletContext());
  }

  /**
   * Processes the action requests from the portlet container by passing them
   * to the portlet helper.
   * 
   * @throws PortletException
   *             thrown if a portlet exception occurs
   * @param i_portletRequest
   *            details about the request to the portlet
   * @param i_portletResponse
   *            details about the response from the portlet
   */
  public void processAction(ActionRequest i_portletRequest, ActionResponse i_portletResponse) throws PortletException, java.io.IOException
  {
    //Always set the portlet mode back to View after an action
    i_portletResponse.setPortletMode(PortletMode.VIEW);
    
    try
    {
    	getPortletHelper().processAction(i_portletRequest);
    }
    catch(MSTRPortletException e)
    {
    	
    }
  }

  protected void doEdit(javax.portlet.RenderRequest i_portletRequest, javax.portlet.RenderResponse i_portletResponse) throws PortletException, java.io.IOException
  {
  	//Move the action message from the http session into the portlet session
  	movePortletMessageFromHttpSessionToPortletSession(i_portletRequest);
  	
    // Set the content-type-header of the response
    i_portletResponse.setContentType("text/html");

    IPortletHelper portletHelper = getPortletHelper();

    try
    {
      portletHelper.setUpForEdit(i_portletRequest, i_portletResponse);
    }
    catch(MSTRPortletException e)
    {
      portletHelper.handlesException(i_portletRequest, i_portletResponse, e);

      return;
    }

    setPortletTitle(i_portletRequest, i_portletResponse);

    getPortletContext().getRequestDispatcher(getEditJSP()).include(i_portletRequest, i_portletResponse);
  }

  protected void doView(javax.portlet.RenderRequest i_portletRequest, javax.portlet.RenderResponse i_portletResponse) throws PortletException, java.io.IOException
  {
    movePortletMessageFromHttpSessionToPortletSession(i_portletRequest);

    i_portletResponse.setContentType("text/html");

    
    
    IPortletHelper portletHelper = getPortletHelper();

    try
    {
      portletHelper.setUpForView(i_portletRequest, i_portletResponse);
    }
    catch(MSTRPortletException e)
    {
      portletHelper.handlesException(i_portletRequest, i_portletResponse, e);
      return;
    }

    setPortletTitle(i_portletRequest, i_portletResponse);

    //Get the JSP that will build up the View mode HTML and include it in the JSP output
    getPortletContext().getRequestDispatcher(getViewJSP()).include(i_portletRequest, i_portletResponse);
  }

  /**
   * Retrieves the instance of CredentialManager that handles the user's
   * authentication and translation of the Portlet metadata locale to the
   * RalreRix locale.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @return an instance of the AbstractCredentialManager class for use with
   *         this portlet
   * @throws MSTRPortletException
   *             thrown if there was an error with the CredentialManager
   */
  public AbstractCredentialManager getCredentialManager(Object i_portletRequest) throws MSTRPortletException
  {
    return new CredentialManager(this, (javax.portlet.PortletRequest) i_portletRequest);
  }

  /**
   * Retrieves the portlet session associated with this portlet and returns the
   * attribute associated with the name provided.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute stored in the session
   * @return the session attribute called i_name
   */
  public Object getPortletSessionAttribute(Object i_portletRequest, String i_name)
  {

    return ((javax.portlet.PortletRequest) i_portletRequest).getPortletSession(true).getAttribute(i_name,javax.portlet.PortletSession.PORTLET_SCOPE );
  }

  /**
   * Sets the portlet session attribute specified with the name provided and the
   * Object provided.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute stored in the session
   * @param i_object
   *            the object to which the session attribute is to be set
   */
  public void setPortletSessionAttribute(Object i_portletRequest, String i_name, Object i_object)
  {
    ((javax.portlet.PortletRequest) i_portletRequest).getPortletSession(true).setAttribute(i_name, i_object, javax.portlet.PortletSession.PORTLET_SCOPE);
  }

  /**
   * Returns the value of a portlet preference attribute stored in the
   * javax.portlet.PortletPreferences object.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute to retrieve from the javax.portlet.PortletPreferences
   *            object
   * @return the string value of the attribute previously stored to the portlet
   *         preferences
   */
  public Object getPortletInstanceAttribute(Object i_portletRequest, String i_name)
  {

    return ((javax.portlet.PortletRequest) i_portletRequest).getPreferences().getValue(i_name, null);
  }

  /**
   * Sets the portlet preference attribute specified with the name provided and
   * the Object provided in the portlet preferences object (i.e., adds an
   * attribute to the Portlet preferences with the name and value provided).
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute stored in the session
   * @param i_object
   *            the object to which the session attribute is to be set
   * @throws MSTRPortletException
   *             thrown if there was an error with the operation
   */
  public void setPortletInstanceAttribute(Object i_portletRequest, String i_name, Object i_object) throws MSTRPortletException
  {
    try
    {
      javax.portlet.PortletPreferences p = ((javax.portlet.PortletRequest) i_portletRequest).getPreferences();

      p.setValue(i_name, (String) i_object);

      p.store();
    }
    catch (Exception e)
    {
      MSTRPortletException me = new MSTRPortletException(e);
      if (Log.logger.isLoggable(Level.SEVERE))
        Log.logger.logp(Level.SEVERE, CLASSNAME, "setPortletInstanceAttribute", "Exception", me);
    }
  }

  /**
   * Stores the portlet preferences object in persistent storage so they are
   * preserved between sessions.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @throws MSTRPortletException
   *             thrown if there was an error with the storing of the portlet
   *             preferences
   */
  public void storePortletInstance(Object i_portletRequest) throws MSTRPortletException
  {
    try
    {
      ((javax.portlet.PortletRequest) i_portletRequest).getPreferences().store();
    }
    catch (javax.portlet.ValidatorException e)
    {
      MSTRPortletException me = new MSTRPortletException(e);
      if (Log.logger.isLoggable(Level.SEVERE))
        Log.logger.logp(Level.SEVERE, CLASSNAME, "storePortletInstance", "Exception", me);
    }
    catch (java.io.IOException e)
    {
      MSTRPortletException me = new MSTRPortletException(e);
      if (Log.logger.isLoggable(Level.SEVERE))
        Log.logger.logp(Level.SEVERE, CLASSNAME, "storePortletInstance", "Exception", me);
    }
  }

  /**
   * Returns the value of an attribute stored in the javax.portlet.PortletRequest
   * object.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute to retrieve from the Portlet request
   *            object
   * @return the value of the attribute previously stored to the portlet request
   *         object
   */
  public Object getPortletRequestAttribute(Object i_portletRequest, String i_name)
  {
    return ((javax.portlet.PortletRequest) i_portletRequest).getAttribute(i_name);
  }

  /**
   * Sets the portlet request attribute specified with the name provided and the
   * Object provided in the portlet request object (i.e., adds an attribute to
   * the Portlet request with the name and value provided).
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the attribute stored in the request
   * @param i_object
   *            the object to which the request attribute is to be set
   */
  public void setPortletRequestAttribute(Object i_portletRequest, String i_name, Object i_object)
  {
    ((javax.portlet.PortletRequest) i_portletRequest).setAttribute(i_name, i_object);
  }

  /**
   * Retrieves the request parameter specified from the portlet request object.
   * The request parameter is a value sent to the page being requested.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_name
   *            the name of the parameter to retrieve from the request object
   * @return the string value of the request parameter
   */
  public String getPortletRequestParameter(Object i_portletRequest, String i_name)
  {
    return ((javax.portlet.PortletRequest) i_portletRequest).getParameter(i_name);
  }

  /**
   * Retrieves a SetttingBean associated with the portlet request provided.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @return a SettingBean object containing details about the portlet and the
   *         user
   */
  public SettingBean getPortletSettingBean(Object i_portletRequest)
  {
    javax.portlet.RenderRequest portletRequest = (javax.portlet.RenderRequest) i_portletRequest;
    SettingBean settingBean;

    settingBean = new PortletSettingBean((javax.portlet.PortletRequest) i_portletRequest);

    String remoteAddr = portletRequest.getProperty("REMOTE_ADDR");
    settingBean.set("CLIENT_ID", remoteAddr);

    return settingBean;
  }

  //******* IPortlet Interface Implementation ***********************************

  /**
   * Retrieves the locale for the portlet to use based on the portlet request
   * provided.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @return the locale for the portlet to use
   */
  public java.util.Locale getLocale(Object i_portletRequest)
  {
    return ((javax.portlet.RenderRequest) i_portletRequest).getLocale();
  }

  /**
   * Returns an action URL for this portlet to be used as the return URI.
   * The URL is marked secure when the request is secure.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_portletResponse
   *            the response to the portlet request
   * @return the a URL representing the return location for this portlet
   */
  public String getReturnURI(Object i_portletRequest, Object i_portletResponse)
  {
    // use an Action URI
    javax.portlet.PortletURL portletURL = ((javax.portlet.RenderResponse) i_portletResponse).createActionURL();
    if (((javax.portlet.RenderRequest) i_portletRequest).isSecure())
    {
      try
      {
        portletURL.setSecure(((javax.portlet.RenderRequest) i_portletRequest).isSecure());
      }
      catch (javax.portlet.PortletSecurityException e)
      {
        if (Log.logger.isLoggable(Level.WARNING))
          Log.logger.logp(Level.WARNING, CLASSNAME, "getReturnURI", "Exception", e);
      }
    }
    return portletURL.toString();
  }

  /**
   * Uses a portlet helper to provide functionality that is dependent on the
   * portlet implementation being used. In this case, this helper method
   * supplies an instance of the portlet helper to be used on this message.
   * 
   * @return the MSTRPortletHelper instance to be used for this portlet
   */
  public IPortletHelper getPortletHelper()
  {
    return new MSTRPortletHelper(this);
  }

  /**
   * Retreives a java.io.PrintWriter to which the portlet container will send
   * information to render for the current request.
   * 
   * @param i_portletResponse
   *            the response to the portlet request that will be sent back to
   *            the portlet container
   * @return a java.io.PrintWriter to which the portlet container will send
   *         information to render for the current request
   * @throws MSTRPortletException
   *             thrown if a portlet exception occurs
   */
  public java.io.PrintWriter getWriter(Object i_portletResponse) throws MSTRPortletException
  {
    try
    {
      return ((javax.portlet.RenderResponse) i_portletResponse).getWriter();
    }
    catch (java.io.IOException e)
    {
      MSTRPortletException me = new MSTRPortletException(e);
      if (Log.logger.isLoggable(Level.SEVERE))
        Log.logger.logp(Level.SEVERE, CLASSNAME, "getWriter", "Exception", me);
      throw me;
    }
  }

  protected String getViewJSP()
  {
    return VIEW_JSP;
  }

  protected String getEditJSP()
  {
    return EDIT_JSP;
  }

  /**
   * Sets the XSS-encoded portlet title on the render response.
   * 
   * @param i_portletRequest
   *            the portlet request object containing the information being
   *            transmitted back to the Portlet container
   * @param i_portletResponse
   *            the render response whose title is set
   */
  private void setPortletTitle(javax.portlet.RenderRequest i_portletRequest, javax.portlet.RenderResponse i_portletResponse)
  {
    String title = getPortletTitle(i_portletRequest);
    i_portletResponse.setTitle(MSTRPortletHelper.encodeXSS(title));
  }

  /**
   * Returns the title stored in the setting bean, falling back to the
   * portlet's default title and storing it in the bean.
   */
  public String getPortletTitle(Object i_portletRequest)
  {
    javax.portlet.RenderRequest r = (javax.portlet.RenderRequest) i_portletRequest;
    SettingBean bean = (SettingBean) r.getAttribute("PORTLET_SETTING_BEAN");
    String title = (String)bean.get("Portlet Title");
    if (StringUtils.isEmpty(title))
    {
      title = getTitle(r);
      bean.set("Portlet Title", title);
    }
    return title;
  }

  /**
   * Retrieves the portlet-specific message for this portlet from the HTTP
   * session, moves it into the portlet session.  This call only needs to be made during Render
   * since the returned message is now in the portlet session and will be cleared after the
   * end of the request.
   *
   * @param i_portletRequest
   */
  protected void movePortletMessageFromHttpSessionToPortletSession(javax.portlet.RenderRequest i_portletRequest)
  {
	  //Get the map that contains the messages
	  HashMap messageList = (HashMap)i_portletRequest.getPortletSession().getAttribute("PORTLET_MESSAGE",javax.portlet.PortletSession.APPLICATION_SCOPE);

	  if (messageList != null)
	  {
		  //Get this portlet's instance ID
		  String thisPortletInstanceID = getPortletHelper().getPortletInstanceID(i_portletRequest);

		  if (thisPortletInstanceID != null)
		  {
			  //Look up the portlet instance ID in the messageList
			  String message = (String)messageList.get(thisPortletInstanceID);
			  //Put the message into the portlet session
			  if (StringUtils.isNotEmpty(message))
			  {
				  i_portletRequest.getPortletSession().setAttribute("PORTLET_MESSAGE",message,javax.portlet.PortletSession.PORTLET_SCOPE);
			  }
			  //Remove the entry
			  messageList.remove(thisPortletInstanceID);
		  }
	  }
  }
}
