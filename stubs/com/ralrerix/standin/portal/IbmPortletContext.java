// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the portlet's
// configuration and its view of the portal: the credential vault service (the portal's own, in
// memory) and the JSPs of the web application, included into the portlet's response.
package com.ralrerix.standin.portal;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.service.PortletServiceException;

import com.ibm.wps.portletservice.credentialvault.CredentialVaultService;

public class IbmPortletContext implements PortletContext, PortletConfig {

	private final ServletContext servletContext;
	private final String name;
	private final CredentialVaultService vault = CredentialVaultService.inMemory();

	public IbmPortletContext(ServletContext servletContext, String name) {
		this.servletContext = servletContext;
		this.name = name;
	}

	public PortletContext getContext() {
		return this;
	}

	public String getName() {
		return name;
	}

	public Object getService(Class service) throws PortletServiceException {
		if (service == CredentialVaultService.class) {
			return vault;
		}
		throw new PortletServiceException("The portal has no service " + service.getName());
	}

	public void include(String path, PortletRequest request, PortletResponse response) throws PortletException, IOException {
		try {
			servletContext.getRequestDispatcher(path).include(request, response);
		} catch (ServletException e) {
			throw new PortletException(e);
		}
		response.getWriter().flush();
	}
}
