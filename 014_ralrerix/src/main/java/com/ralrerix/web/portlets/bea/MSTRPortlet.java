package com.ralrerix.web.portlets.bea;

import com.ralrerix.web.portlets.AbstractCredentialManager;
import com.ralrerix.web.portlets.MSTRPortletException;
import com.ralrerix.web.portlets.SettingBean;
import com.ralrerix.web.portlets.jsr168.PortletSettingBean;
import com.ralrerix.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* <p>
*
* The class which implements the JSR168 Portlet class that renders the RalreRix Web content
* <br>
* <br>
*
* RalreRix is an example portlet
* for JSR 168 compliant (GenericPortlet) J2EE request.
* <br>
* <br>
*
* The Portlet provides 2 virtual pages:
*
* <li>view</li>
* <li>edit</li>
* <p>
*
*/
public class MSTRPortlet extends com.ralrerix.web.portlets.jsr168.MSTRPortlet
{
	/* (non-Javadoc)
	 * @see com.ralrerix.web.portlets.jsr168.MSTRPortlet#getCredentialManager(java.lang.Object)
	 */
	public AbstractCredentialManager getCredentialManager(Object request) throws MSTRPortletException
	{
		CredentialManager credManager = new CredentialManager(this, (PortletRequest)request);
		return credManager;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.portlets.Portlet#getPortletSettingBean(java.lang.Object)
	 */
	public SettingBean getPortletSettingBean(Object request)
	{
		 RenderRequest portletRequest = (RenderRequest) request;
		 SettingBean portletSettingBean = new PortletSettingBean(portletRequest);
		 
		 portletSettingBean.set("CLIENT_ID", (String)((RenderRequest)request).getPortletSession().getAttribute("CLIENT_ID",
					 PortletSession.APPLICATION_SCOPE));
		
		return portletSettingBean;
	}
	
	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException
	{
		moveMessageFromCookieToPortletSession(request, response);
		super.doView(request, response);
	}
	
	protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException
	{
		moveMessageFromCookieToPortletSession(request, response);
		super.doEdit(request, response);
	}
	
	private static String decodeURL(String encodedURL)
	{
		try
		{
			return URLDecoder.decode(encodedURL, "UTF-8");
		}
		catch (Exception e)
		{}
		return encodedURL;
	}
	
	/**
	 * Moves a message stored in the cookie named after the portlet instance into
	 * the portlet session and expires that cookie.
	 * 
	 * @param request RenderRequest
	 * @param response RenderResponse
	 */
	private void moveMessageFromCookieToPortletSession(RenderRequest request, RenderResponse response)
	{
		String portletMessage = "";
		String portletInstanceID = getPortletHelper().getPortletInstanceID(request);
		if (StringUtils.isNotEmpty(portletInstanceID))
		{
			HttpServletRequest httpServletRequest = (HttpServletRequest)request.getAttribute("javax.servlet.request");
			if (httpServletRequest != null)
			{
				HttpServletResponse httpServletResponse = (HttpServletResponse)request.getAttribute("javax.servlet.response");
				Cookie[] cookies = httpServletRequest.getCookies();
				if (cookies == null)
					return;
				for (int i=0; i<cookies.length; i++)
				{
					if (cookies[i].getName().equals(portletInstanceID))
					{
						// extract message from cookie and put it in the session
						portletMessage = decodeURL(cookies[i].getValue());
						setPortletSessionAttribute(request, "PORTLET_MESSAGE", portletMessage);
						
						// set cookie to expire and be reset
						cookies[i].setMaxAge(0);
						cookies[i].setPath("/");
						cookies[i].setValue("@=@");
						
						if (httpServletResponse != null)
							httpServletResponse.addCookie(cookies[i]);
						
						break;
					}
				}	
			}
		}
	}
	
}
