// Stand-in for the SAP NetWeaver portal runtime API: the context of a component instance (iView)
// (interface implemented by the portal).
package com.sapportals.portal.prt.component;

public interface IPortalComponentContext {

	IPortalComponentProfile getProfile();

	// the iView's name in the portal content directory
	String getContextName();
}
