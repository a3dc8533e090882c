// Stand-in for the IBM portal's part of the IBM portlet API (org.apache.jetspeed.portlet): the settings
// of a concrete portlet (its connection and content settings, the same names as the JSR portlet's
// preferences) and, per user, the data of the portlet instance, kept for the portal user's session.
package com.ralrerix.standin.portal;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.jetspeed.portlet.Client;
import org.apache.jetspeed.portlet.PortletApplicationSettings;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletSettings;

public class IbmPortletSettings implements PortletSettings {

	private final Map<String, String> settings;
	private final String title;

	public IbmPortletSettings(Map<String, String> settings, String title) {
		this.settings = settings;
		this.title = title;
	}

	public String getAttribute(String name) {
		return settings.get(name);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(settings.keySet());
	}

	public String getTitle(Locale locale, Client client) {
		return title;
	}

	public PortletApplicationSettings getApplicationSettings() {
		return settings::get;
	}

	/** The user's data of the portlet instance. */
	public static class Data implements PortletData {
		private final Map<String, Object> values = new HashMap<>();

		public synchronized Object getAttribute(String name) {
			return values.get(name);
		}

		public synchronized Enumeration getAttributeNames() {
			return Collections.enumeration(new java.util.ArrayList<>(values.keySet()));
		}

		public synchronized void setAttribute(String name, Object value) {
			values.put(name, value);
		}

		// the values live as long as the portal user's session
		public void store() {
		}
	}
}
