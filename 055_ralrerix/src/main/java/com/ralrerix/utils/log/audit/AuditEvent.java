package com.ralrerix.utils.log.audit;

import java.io.Serializable;

/**
 * Something a request did (or was refused) that is recorded in the audit log. An exception that
 * ends the request carries it to the audit logging.
 */
public abstract class AuditEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A short name of the kind of event, written in the audit record.
	 */
	public abstract String getEventType();
}
