// Stand-in for the SAP NetWeaver portal runtime API: a URL back to the component (interface
// implemented by the portal); toString gives the URL.
package com.sapportals.portal.prt.component;

import com.sapportals.portal.prt.event.IPortalRequestEvent;

public interface IPortalComponentURI {

	void setPortalRequestEvent(IPortalRequestEvent event);
}
