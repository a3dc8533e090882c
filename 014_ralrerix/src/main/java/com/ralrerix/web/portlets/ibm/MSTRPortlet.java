/*
 * Jetspeed portlet that adapts the portlet API to the IPortlet interface used by
 * MSTRPortletHelper, casting each Object request or response argument to its Jetspeed type. View
 * and edit first ask a newly built helper to prepare the request, then include a JSP chosen by
 * overridable getters; if preparation fails, the helper renders the error and the JSP is skipped.
 * Actions go to the helper, and at the start of each page a message carried in a cookie named
 * after the instance id is moved into the portlet session. Instance attributes are read from
 * portlet data first and fall back to portlet settings.
 */
package com.ralrerix.web.portlets.ibm;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.IPortlet;
import com.ralrerix.web.portlets.IPortletHelper;
import com.ralrerix.web.portlets.Log;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.web.portlets.MSTRPortletHelper;
import com.ralrerix.web.portlets.PortletSessionHelper;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.http.Cookie;

import org.apache.jetspeed.portlet.AccessDeniedException;
import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletPageListener;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletTitleListener;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

public class MSTRPortlet extends PortletAdapter
    implements IPortlet, ActionListener, PortletTitleListener, PortletPageListener
{

	/**
	 * Runtime class name, used as the source class in log records so subclasses log under their
	 * own name.
	 */
	private final String CLASSNAME = this.getClass().getName();

	private static final String VIEW_JSP = "/jsp/View.jsp";
	private static final String EDIT_JSP = "/jsp/Edit.jsp";

	private static final String PARAM_SLOT_NAME = "RalreRix Credential Slot";

	public void init(PortletConfig config) throws UnavailableException
	{
		super.init(config);

		// Hands this portlet's log to the static PortletLogHandler; because the field is static,
		// the portlet initialized last supplies the log for every handler instance.
		PortletLogHandler.setPortletLog(getPortletLog());
	}

	public void logout(PortletSession session) throws PortletException
	{
		super.logout(session);

		try
		{
			// Both session states are read before removal; only the minimum state is used to close
			// the remote session.
			String minSessionState = (String)session.getAttribute("MIN_SESSION_STATE");
			String maxSessionState = (String)session.getAttribute("MAX_SESSION_STATE");

			// Attributes are removed before closing, so they are gone from the session even if
			// closing throws.
			session.removeAttribute("MIN_SESSION_STATE");
			session.removeAttribute("MAX_SESSION_STATE");

			PortletSettings settings = getPortletSettings();
			// Any exception in this block, including a missing task URL or state, is caught and
			// ignored, so logout itself never fails from it.
			String taskUrl = (String)settings.getAttribute("RalreRix Task URL");

			PortletSessionHelper.closeSession(taskUrl, minSessionState);
		}
		catch(Exception ex) {}
	}

	public void actionPerformed(ActionEvent ae) throws PortletException
	{
		PortletRequest request = ae.getRequest();

		try
		{
			// A new helper is built on each call; an MSTRPortletException from processing the
			// action is caught and ignored.
			IPortletHelper portletHelper = getPortletHelper();

			portletHelper.processAction(request);
		}
		catch(MSTRPortletException mstre) {}
	}

	public void doEdit(PortletRequest request, PortletResponse response) throws PortletException, IOException
	{
		IPortletHelper portletHelper = getPortletHelper();

		try
		{
			portletHelper.setUpForEdit(request, response);
		}
		catch(MSTRPortletException mstre)
		{
			portletHelper.handlesException(request, response, mstre);
			return;
		}

		// Reached only when setUpForEdit succeeded; the JSP path comes from getEditJSP, so
		// subclasses can swap the page.
		getPortletConfig().getContext().include(getEditJSP(), request, response);
	}

	public void doView(PortletRequest request, PortletResponse response) throws PortletException, IOException
	{
		IPortletHelper portletHelper = getPortletHelper();

		try
		{
			portletHelper.setUpForView(request, response);
		}
		catch(MSTRPortletException mstre)
		{
			portletHelper.handlesException(request, response, mstre);
			return;
		}

		// Reached only when setUpForView succeeded; subclasses change the page through getViewJSP.
		getPortletConfig().getContext().include(getViewJSP(), request, response);
	}

	 public void doTitle(PortletRequest request, PortletResponse response) throws PortletException, IOException
	 {
		// The title is passed through encodeXSS before it is written, since it can come from
		// editable instance data.
		response.getWriter().write(MSTRPortletHelper.encodeXSS(getPortletTitle(request)));
	 }

	public String getPortletTitle(Object objRequest)
	{
		PortletRequest request = (PortletRequest)objRequest;
		// An instance-specific title in portlet data takes precedence; the localized settings
		// title is used when StringUtils reports it empty.
		String title = (String)request.getData().getAttribute("Portlet Title");

		if(StringUtils.isEmpty(title))
		{
			PortletSettings settings = request.getPortletSettings();
			Locale locale = request.getLocale();
			Client client = request.getClient();

			// Picks the title for the request's locale and client from the portlet settings.
			title = settings.getTitle(locale, client);
		}

		return title;
	}

	/**
	 * Extension point for sub-classes to override and provide the path to the EDIT JSP.
	 *
	 * @return <code>JSP</code> path.
	 */
	protected String getEditJSP()
	{
		return EDIT_JSP;
	}

	/**
	 * Extension point for sub-classes to override and provide the path to the VIEW JSP.
	 *
	 * @return <code>JSP</code> path.
	 */
	protected String getViewJSP()
	{
		return VIEW_JSP;
	}

	/**
	 * Moves the message stored in the cookie named after the portlet instance into the portlet session.
	 */
	private void moveMessageFromCookieToSession(PortletRequest request, PortletResponse response)
	{
		// Cookie name is the portlet instance id; nothing happens when the id is empty or the
		// request has no cookies.
		Cookie[] cookies = request.getCookies();
		String cookieName = "";
		String instanceID = this.getPortletHelper().getPortletInstanceID(request);
		cookieName = instanceID;
		if(StringUtils.isNotEmpty(cookieName) && cookies != null)
		{
			for(int i = 0; i < cookies.length; i++)
			{
				if(cookies[i].getName().equals(cookieName))
				{
					String value = cookies[i].getValue();
					// URLDecoder.decode(String) uses the platform default charset; for example
					// "Saved+ok%21" becomes "Saved ok!".
					value = URLDecoder.decode(value);

					request.getPortletSession(true).setAttribute("PORTLET_MESSAGE", value);

					// delete the cookie to avoid displaying message twice
					cookies[i].setMaxAge(0);
					// Max age 0 with path "/" asks the browser to drop the cookie; the value is
					// overwritten too, and the cookie goes back on the response.
					cookies[i].setPath("/");
					cookies[i].setValue("@=@");
					response.addCookie(cookies[i]);
					// Only the first cookie with a matching name is moved.
					break;
				}
			}
		}
	}

	/*
	 * @see org.apache.jetspeed.portlet.PortletPageListener#beginPage(org.apache.jetspeed.portlet.PortletRequest, org.apache.jetspeed.portlet.PortletResponse)
	 */
	public void beginPage(PortletRequest request, PortletResponse response) throws PortletException, IOException
	{
		// Runs at the start of each page, so a message set by an earlier request is in the session
		// before this page renders.
		this.moveMessageFromCookieToSession(request, response);
	}

	/*
	 * @see org.apache.jetspeed.portlet.PortletPageListener#endPage(org.apache.jetspeed.portlet.PortletRequest, org.apache.jetspeed.portlet.PortletResponse)
	 */
	public void endPage(PortletRequest request, PortletResponse response) throws PortletException, IOException
	{
	}

	//
	// IPortlet
	//

	public AbstractCredentialManager getCredentialManager(Object objRequest) throws MSTRPortletException
	{
		PortletRequest request = (PortletRequest)objRequest;
		String slotName = null;
		// The slot name comes from the portlet settings and is null when that setting is absent;
		// the manager receives it as is.
		slotName = (String)request.getPortletSettings().getAttribute("RalreRix Credential Slot");

		CredentialManager manager = new CredentialManager(this, getPortletConfig(), request, slotName);
		return manager;
	}

	public Object getPortletSessionAttribute(Object objRequest, String name)
	{
		PortletRequest request = (PortletRequest)objRequest;
		// getPortletSession(true) creates a session if none exists, so this getter and the setter
		// below never see a null session.
		PortletSession session = request.getPortletSession(true);
		return session.getAttribute(name);
	}

	public void setPortletSessionAttribute(Object objRequest, String name, Object value)
	{
		PortletRequest request = (PortletRequest)objRequest;
		PortletSession session = request.getPortletSession(true);
		session.setAttribute(name, value);
	}

	public Object getPortletInstanceAttribute(Object objRequest, String name)
	{
		PortletRequest request = (PortletRequest)objRequest;
		// Portlet data wins; settings are consulted only when the data value is null.
		Object value = request.getData().getAttribute(name);

		if(value == null)
		{
			value = request.getPortletSettings().getAttribute(name);
		}

		return value;
	}

	public void setPortletInstanceAttribute(Object objRequest, String name, Object value) throws MSTRPortletException
	{
		PortletRequest request = (PortletRequest)objRequest;

		try
		{
			// AccessDeniedException is raised when the request is not allowed to modify portlet
			// data; the value is not persisted until storePortletInstance calls store.
			request.getData().setAttribute(name, value);
		}
		catch(AccessDeniedException ade)
		{
			MSTRPortletException mstrportletexception = new MSTRPortletException(ade);
			if(Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "setPortletInstanceAttribute", "Exception", mstrportletexception);
			}
			throw mstrportletexception;
		}
	}

	public void storePortletInstance(Object objRequest) throws MSTRPortletException
	{
		PortletRequest request = (PortletRequest)objRequest;

		try
		{
			// Persists all pending portlet data changes; both failure kinds are logged at SEVERE
			// and rethrown wrapped.
			request.getData().store();
		}
		catch(IOException ioe)
		{
			MSTRPortletException mstrportletexception = new MSTRPortletException(ioe);
			if(Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "storePortletInstance", "Exception", mstrportletexception);
			}
			throw mstrportletexception;
		}
		catch(AccessDeniedException ade)
		{
			MSTRPortletException mstrportletexception = new MSTRPortletException(ade);
			if(Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "storePortletInstance", "Exception", mstrportletexception);
			}
			throw mstrportletexception;
		}
	}

	public Object getPortletRequestAttribute(Object objRequest, String name)
	{
		PortletRequest request = (PortletRequest)objRequest;
		return request.getAttribute(name);
	}

	public void setPortletRequestAttribute(Object objRequest, String name, Object value)
	{
		PortletRequest request = (PortletRequest)objRequest;
		request.setAttribute(name, value);
	}

	public String getPortletRequestParameter(Object objRequest, String name)
	{
		PortletRequest request = (PortletRequest)objRequest;
		return request.getParameter(name);
	}

	public SettingBean getPortletSettingBean(Object objRequest)
	{
		SettingBean settingBean = new PortletSettingBean((PortletRequest)objRequest);
		// Overwrites the raw "Portlet Title" copied from settings or data with the resolved title,
		// including the settings fallback.
		settingBean.set("Portlet Title", getPortletTitle(objRequest));
		return settingBean;
	}

	public Locale getLocale(Object objRequest)
	{
		return ((PortletRequest)objRequest).getLocale();
	}

	public String getReturnURI(Object objRequest, Object objResponse)
	{
		PortletResponse response = (PortletResponse)objResponse;
		// The return URI carries the "PortletAction" action, so following it raises an ActionEvent
		// that reaches actionPerformed.
		PortletURI uri = response.createReturnURI();
		uri.addAction("PortletAction");
		String returnURL = uri.toString();
		return returnURL;
	}

	public IPortletHelper getPortletHelper()
	{
		// No helper is cached; each call returns a new one bound to this portlet.
		return new MSTRPortletHelper(this);
	}

	public PrintWriter getWriter(Object objResponse) throws MSTRPortletException
	{
		try
		{
			PortletResponse response = (PortletResponse)objResponse;
			// An IOException from obtaining the writer is logged at SEVERE and rethrown as
			// MSTRPortletException.
			PrintWriter writer = response.getWriter();
			return writer;
		}
		catch(IOException ioe)
		{
			MSTRPortletException mstrportletexception = new MSTRPortletException(ioe);
			if(Log.logger.isLoggable(Level.SEVERE))
			{
				Log.logger.logp(Level.SEVERE, CLASSNAME, "getWriter", "Exception", mstrportletexception);
			}
			throw mstrportletexception;
		}
	}
}
