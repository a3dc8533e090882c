// Stand-in for the SAP NetWeaver portal runtime API: the user's session with a component
// (interface implemented by the portal); scope 1 is the component's own part of the session.
package com.sapportals.portal.prt.component;

public interface IPortalComponentSession {

	Object getValue(String name, short scope);

	void putValue(String name, Object value, short scope);

	void removeValue(String name, short scope);
}
