// Stand-in for the SAP NetWeaver portal runtime API: the node of a request in the portal's
// page tree, holding values for this request (interface implemented by the portal).
package com.sapportals.portal.prt.component;

public interface IPortalNode {

	Object getValue(String name);

	void putValue(String name, Object value);

	String getNodeName();
}
