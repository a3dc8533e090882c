// Stand-in for the SAP NetWeaver portal runtime API: what a component is given when it starts
// (interface implemented by the portal).
package com.sapportals.portal.prt.component;

public interface IPortalComponentInitContext {

	String getComponentName();
}
