// Stand-in for the SAP NetWeaver portal runtime API: the iView's properties, personalized per
// user (interface implemented by the portal).
package com.sapportals.portal.prt.component;

import java.util.Enumeration;

public interface IPortalComponentProfile {

	String getProperty(String name);

	void setProperty(String name, String value);

	// the property names
	Enumeration getProperties();

	// makes the changed properties permanent
	void store();
}
