// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the request
// the portal hands a portlet, the HTTP request with the portlet's mode, its session, the user's data of
// the portlet instance and the concrete portlet's settings. Attributes are the HTTP request's, so the
// JSPs the portlet includes see them.
package com.ralrerix.standin.portal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.User;

public class IbmPortletRequest extends HttpServletRequestWrapper implements PortletRequest {

	private final String mode;
	private final PortletData data;
	private final PortletSettings settings;

	public IbmPortletRequest(HttpServletRequest request, String mode, PortletData data, PortletSettings settings) {
		super(request);
		this.mode = mode;
		this.data = data;
		this.settings = settings;
	}

	public String getMode() {
		return mode;
	}

	public PortletSession getPortletSession() {
		return getPortletSession(true);
	}

	public PortletSession getPortletSession(boolean create) {
		javax.servlet.http.HttpSession session = getSession(create);
		return session == null ? null : new IbmPortletSession(session, getUser());
	}

	public PortletData getData() {
		return data;
	}

	public PortletSettings getPortletSettings() {
		return settings;
	}

	// the portal user: one per HTTP session
	public User getUser() {
		String id = getSession(true).getId();
		return () -> id;
	}

	public Client getClient() {
		String agent = getHeader("User-Agent");
		return () -> agent;
	}
}
