package com.ralrerix.utils.log.audit;

/**
 * A request was refused because the user lacks a privilege it needs.
 */
public class InsufficientPrivilegeAuditEvent extends AuditEvent {

	private static final long serialVersionUID = 1L;

	public InsufficientPrivilegeAuditEvent() {
	}

	public String getEventType() {
		return "InsufficientPrivilege";
	}
}
