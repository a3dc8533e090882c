// Stand-in for the SAP NetWeaver portal runtime API: a resource of a component, e.g. a JSP
// (interface implemented by the portal).
package com.sapportals.portal.prt.component;

public interface IPortalResource {

	String getResourceType();

	String getPath();
}
