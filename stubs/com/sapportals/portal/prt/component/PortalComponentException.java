// Stand-in for the SAP NetWeaver portal runtime API: a component failed.
package com.sapportals.portal.prt.component;

public class PortalComponentException extends Exception {

	public PortalComponentException(String message) {
		super(message);
	}

	public PortalComponentException(Throwable cause) {
		super(cause);
	}
}
