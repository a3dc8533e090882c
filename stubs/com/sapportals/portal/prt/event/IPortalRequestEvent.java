// Stand-in for the SAP NetWeaver portal runtime API: an event sent to a component with a
// request (interface implemented by the portal).
package com.sapportals.portal.prt.event;

public interface IPortalRequestEvent {

	String getName();
}
