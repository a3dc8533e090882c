// Stand-in for the WebLogic Portal user profile (com.bea.p13n.usermgmt.profile.ProfileWrapper),
// with the members the BEA portlet's CredentialManager calls: properties kept per property set.
package com.bea.p13n.usermgmt.profile;

import java.util.HashMap;
import java.util.Map;

public class ProfileWrapper {

	private final String userName;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	ProfileWrapper(String userName) {
		this.userName = userName;
	}

	public String getProfileKey() {
		return userName;
	}

	public synchronized void setProperty(String propertySet, String name, Object value) {
		properties.put(propertySet + "/" + name, value);
	}

	public synchronized Object getProperty(String propertySet, String name) {
		return properties.get(propertySet + "/" + name);
	}

	// null when the property was never set
	public String getPropertyAsString(String propertySet, String name) {
		Object value = getProperty(propertySet, name);
		return value == null ? null : value.toString();
	}
}
