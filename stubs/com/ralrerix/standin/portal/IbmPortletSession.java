// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the user's
// session with the portlet, the HTTP session of the portal user.
package com.ralrerix.standin.portal;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.User;

/**
 * Hands every call except getUser straight to the wrapped HTTP session, with the deprecated value
 * methods mapped to the attribute ones, so all state lives in that session and IbmPortletRequest's
 * new wrapper per call sees the same attributes.
 */
@SuppressWarnings("deprecation")
public class IbmPortletSession implements PortletSession {

	private final HttpSession session;
	private final User user;

	public IbmPortletSession(HttpSession session, User user) {
		this.session = session;
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public long getCreationTime() {
		return session.getCreationTime();
	}

	public String getId() {
		return session.getId();
	}

	public long getLastAccessedTime() {
		return session.getLastAccessedTime();
	}

	public ServletContext getServletContext() {
		return session.getServletContext();
	}

	public void setMaxInactiveInterval(int interval) {
		session.setMaxInactiveInterval(interval);
	}

	public int getMaxInactiveInterval() {
		return session.getMaxInactiveInterval();
	}

	public javax.servlet.http.HttpSessionContext getSessionContext() {
		return session.getSessionContext();
	}

	public Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	public Object getValue(String name) {
		return session.getAttribute(name);
	}

	public Enumeration<String> getAttributeNames() {
		return session.getAttributeNames();
	}

	public String[] getValueNames() {
		return session.getValueNames();
	}

	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	public void putValue(String name, Object value) {
		session.setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		session.removeAttribute(name);
	}

	public void removeValue(String name) {
		session.removeAttribute(name);
	}

	public void invalidate() {
		session.invalidate();
	}

	public boolean isNew() {
		return session.isNew();
	}
}
