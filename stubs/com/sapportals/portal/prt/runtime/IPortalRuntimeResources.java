// Stand-in for the SAP NetWeaver portal runtime API: the services of the portal, by name.
package com.sapportals.portal.prt.runtime;

public interface IPortalRuntimeResources {

	// null when no service of that name is registered
	Object getService(String name);
}
