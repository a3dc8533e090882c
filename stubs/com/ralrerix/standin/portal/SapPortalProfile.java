// Stand-in for the SAP portal's part of its portal runtime API (com.sapportals.portal.prt): an iView's
// profile, its properties personalized for one user (kept for the portal user's session); it starts
// from the iView's properties.
package com.ralrerix.standin.portal;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sapportals.portal.prt.component.IPortalComponentProfile;

public class SapPortalProfile implements IPortalComponentProfile {

	private final Map<String, String> properties;

	public SapPortalProfile(Map<String, String> iViewProperties) {
		properties = new LinkedHashMap<>(iViewProperties);
	}

	public synchronized String getProperty(String name) {
		return properties.get(name);
	}

	public synchronized void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public synchronized Enumeration getProperties() {
		return Collections.enumeration(new java.util.ArrayList<>(properties.keySet()));
	}

	// the properties live as long as the portal user's session
	public void store() {
	}
}
