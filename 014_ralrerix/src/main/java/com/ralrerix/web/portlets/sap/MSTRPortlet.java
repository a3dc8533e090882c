/*
 * Runs a reporting portlet as a portal component, rendering a view page, an edit page and the
 * message that follows an edit submit. It also adapts portal request, session, profile and
 * response calls to the generic IPortlet interface used by the shared helper. The instance field
 * state links three entry points: doContent resets it, and doEdit renders the edit form only in
 * the initial state. The handleEditData event, which getReturnURI targets, sets the view state, so
 * the next doEdit shows a localized message and resets. Messages passed in a cookie named after
 * the portlet instance ID are moved into the component session before rendering.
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
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;

public class MSTRPortlet extends AbstractPortalComponent implements IPortlet        
{
    private final String CLASSNAME = getClass().getName();
    private static final int INIT_STATE = 0;
    private static final int VIEW_STATE = 1;
    /**
     * Shared by all requests served by this instance: INIT_STATE before an edit submit, VIEW_STATE
     * right after one.
     */
    private int state;
    private static final String VIEW_JSP = "jsp/View.jsp";
    private static final String EDIT_JSP = "jsp/Edit.jsp";
 
    private static final String SYSTEM_ALIAS = "System Alias";
    

    private static final String MESSAGE_BASE = "com.ralrerix.web.portlets.PortletMessages";
    
    /**
     * Gives the portal logger named MSTRLogger to PortletLogHandler, so later log calls go to the
     * portal log.
     */
    public void init(IPortalComponentInitContext initContext) throws PortalComponentException 
    {
    	PortletLogHandler.setPortletLog(PortalRuntime.getLogger("MSTRLogger"));
	}


    public void doHandleEditData(IPortalComponentRequest request, IPortalRequestEvent ev) 
    {
          // Set before processing, so the next doEdit shows the message page even when
          // processAction fails.
          state = VIEW_STATE;
          try
          {
              getPortletHelper().processAction(request);
          }
          catch(MSTRPortletException ex)
          {
          }
    }

    protected void doEdit(IPortalComponentRequest request, IPortalComponentResponse response)
    {
        if(state == INIT_STATE)
        {
            moveMessageFromCookieToSession(request, response);
            // getPortletHelper returns a new helper on every call, so one instance is kept here
            // for both setup and error handling.
            IPortletHelper helper = getPortletHelper();
            try
            {
                helper.setUpForEdit(request, response);
            }
            catch(MSTRPortletException ex)
            {
                // On a setup failure the helper renders the error and the edit page is not
                // included.
                helper.handlesException(request, response, ex);
                return;
            }
            //For portal server 7.1 or later, request.include method will keep the parameters
            //in request using for jsp rendering.
            if (isOldServer(request))
            {
                try
                {
                	// Renders the edit page directly instead of including the JSP resource.
                	new Edit_jsp().renderEditPage(request, response);
                }
                catch(IOException ex)
                {
                    // A write failure is reported inline in the response, as the message followed
                    // by the stack trace.
                    response.write(ex.getMessage()+"<br/>");
                    ex.printStackTrace(new PrintWriter(response.getWriter()));
                }                
            }
            else  
            {
                response.include(request, request.getResource("jsp", getEditJSP()));
            }            
        } 
        else
        {
            ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BASE, request.getLocale());
            // The bundle key is the hexadecimal text of the constant; for a negative int,
            // toHexString gives its unsigned two's-complement digits.
            String str = bundle.getString(Integer.toHexString(-2147479508));
            response.write(str);
            // Reset so that the next edit request shows the form again.
            state = INIT_STATE;
        }
    }

	public static boolean isOldServer(IPortalComponentRequest request) {
		boolean isOldServer = false;
		try {
			ServletConfig config = request.getServletConfig();
			ServletContext sc = config.getServletContext();
			String serverInfo = sc.getServerInfo();
			// Reads the version that follows the first slash: "Server/7.00 build" gives "7.00",
			// and 7.0 is below 7.1, so the result is true; "Server/7.10" gives false.
			int index = serverInfo.indexOf("/");

			// With no slash, or on any parse failure such as fewer than four characters after the
			// slash, the server counts as current and the JSP include is used.
			if (index != -1) {
				double version = Double.parseDouble(serverInfo.substring(index + 1, index + 5));
				if (version < 7.1) {
					isOldServer = true;
				}
			}
		} catch (Exception ex) {
			isOldServer = false;
		}

		return isOldServer;
	}
    protected void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
    {
        // Every view render restarts the edit cycle.
        state = INIT_STATE;
        moveMessageFromCookieToSession(request, response);
        IPortletHelper helper = getPortletHelper();
        try
        {
            helper.setUpForView(request, response);
        }
        catch(MSTRPortletException ex)
        {
            helper.handlesException(request, response, ex);
            return;
        }
        // Reached only when setup succeeded; otherwise the helper has already written the error.
        response.include(request, request.getResource("jsp", getViewJSP()));
    }

    private static String decodeURL(String url)
    {
        try
        {
            // Uses the single-argument decoder, which applies the platform default charset, so
            // "Saved%20ok" becomes "Saved ok"; a malformed escape such as "%zz" throws, and the
            // raw text is returned.
            return URLDecoder.decode(url);
        }
        catch(Exception ex)
        {
            return url;
        }
    }

    private void moveMessageFromCookieToSession(IPortalComponentRequest request, IPortalComponentResponse response)
    {
        javax.servlet.http.Cookie cookies[] = request.getServletRequest().getCookies();
        String decodeString = "";
        // The cookie is named after the portlet instance ID, so each instance picks up only its
        // own message.
        String cookieName = getPortletHelper().getPortletInstanceID(request);
        if(StringUtils.isNotEmpty(cookieName) && cookies != null)
        {
            for(int i = 0; i < cookies.length; i++)
            {
                if(!cookies[i].getName().equals(cookieName))
                    continue;
                decodeString = decodeURL(cookies[i].getValue());
                // Stored under PORTLET_MESSAGE with scope (short)1, the same scope the other
                // session accessors in this class use.
                request.getComponentSession().putValue("PORTLET_MESSAGE", decodeString, (short)1);
                // Max age 0 with path / and a placeholder value, sent back in the response, asks
                // the browser to delete the cookie, so the message is shown once; only the first
                // matching cookie is handled.
                cookies[i].setMaxAge(0);
                cookies[i].setPath("/");
                cookies[i].setValue("@=@");
                response.addCookie(cookies[i]);
                break;
            }

        }
    }

    public AbstractCredentialManager getCredentialManager(Object requestObject)
        throws MSTRPortletException
    {
    	IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
    	IPortalComponentProfile pro = request.getComponentContext().getProfile();
			 // The profile's System Alias selects which user-mapping record the credential manager
			 // reads and writes.
			 String alias = (String)pro.getProperty(SYSTEM_ALIAS);

    	return new CredentialManager(this, request, alias);
    }

    public Object getPortletSessionAttribute(Object requestObject, String key)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        return request.getComponentSession().getValue(key, (short)1);
    }

    public void setPortletSessionAttribute(Object requestObject, String key, Object value)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        // A null value removes the key instead of storing null.
        if(value == null)
            request.getComponentSession().removeValue(key, (short)1);
        else
            request.getComponentSession().putValue(key, value, (short)1);
    }

    public Object getPortletInstanceAttribute(Object requestObject, String key)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        return request.getComponentContext().getProfile().getProperty(key);
    }

    public void setPortletInstanceAttribute(Object requestObject, String key, Object value)
        throws MSTRPortletException
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        IPortalComponentProfile profile = request.getComponentContext().getProfile();
        // The value must be a String, and the profile is stored at once, so each call persists on
        // its own.
        profile.setProperty(key, (String)value);
        profile.store();
    }

    public void storePortletInstance(Object requestObject)
        throws MSTRPortletException
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        IPortalComponentProfile profile = request.getComponentContext().getProfile();
        profile.store();
    }

    public Object getPortletRequestAttribute(Object requestObject, String key)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        return request.getNode().getValue(key);
    }

    public void setPortletRequestAttribute(Object requestObject, String key, Object value)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        request.getNode().putValue(key, value);
    }

    public String getPortletRequestParameter(Object requestObject, String key)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        return request.getParameter(key);
    }

    public Locale getLocale(Object requestObject)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        return request.getLocale();
    }

    public String getReturnURI(Object requestObject, Object responseObject)
    {
        IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        String vnuri = null;
        IPortalComponentURI uri = request.createPortalComponentURI();
        // The URI fires the handleEditData event, which matches doHandleEditData, where the edit
        // is processed and state moves to VIEW_STATE.
        uri.setPortalRequestEvent(request.createRequestEvent("handleEditData"));
        vnuri = uri.toString();
        return vnuri;
    }

    public com.ralrerix.web.portlets.SettingBean getPortletSettingBean(Object requestObject)
    {
    	IPortalComponentRequest request = (IPortalComponentRequest)requestObject;
        // Base settings come from the request; the portlet title and the client's remote address
        // are then added to the bean.
        com.ralrerix.web.portlets.SettingBean bean = new PortletSettingBean((IPortalComponentRequest)requestObject);
        bean.set("Portlet Title", getPortletTitle(requestObject)); 
        bean.set("CLIENT_ID", request.getServletRequest().getRemoteAddr()); 
        return bean;
    }

    public IPortletHelper getPortletHelper()
    {
        return new MSTRPortletHelper(this);
    }

    protected String getViewJSP()
    {
        return VIEW_JSP;
    }

    protected String getEditJSP()
    {
        return EDIT_JSP;
    }

    public PrintWriter getWriter(Object responseObject)
        throws MSTRPortletException
    {
        IPortalComponentResponse response = (IPortalComponentResponse)responseObject;
        return new PrintWriter(response.getWriter());
    }

    public String getPortletTitle(Object requestObject){
    	IPortalComponentRequest request = (IPortalComponentRequest)requestObject;    	
    	Hashtable env = new Hashtable();
    	// JNDI lookup in the portal content directory, made as the current user and asking for the
    	// semantic aspect, so the result can be cast to IiView.
    	env.put("java.naming.factory.initial", "com.sapportals.portal.pcd.gl.PcdInitialContextFactory");
    	env.put("java.naming.security.principal", request.getUser());
    	env.put("com.sap.portal.jndi.requested_aspect", "com.sap.portal.pcm.Semantics");
    	// JNDI context for the Portal Content Management
    	InitialContext ictx = null;
    	String contextName ;
    	
    	try {
    		contextName = request.getComponentContext().getContextName(); 
    		ictx = new InitialContext(env);
    		IiView portalcomponent = (IiView) ictx.lookup(contextName);
    		// Returns the title in the request locale; if the lookup fails with a naming error,
    		// the portal node name is used instead.
    		return (String) portalcomponent.getAttribute("com.sap.portal.pcm.Title", request.getLocale());
    	} catch (NamingException e) {
			return request.getNode().getNodeName();
    	}
    }
}
