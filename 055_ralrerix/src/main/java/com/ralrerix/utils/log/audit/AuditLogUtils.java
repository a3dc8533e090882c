package com.ralrerix.utils.log.audit;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.Logger;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

/**
 * Writes audit records, as WARNING records of the logger
 * "com.ralrerix.utils.log.audit.AuditLogUtils".
 */
public class AuditLogUtils {

	private static final String CLASS_NAME = AuditLogUtils.class.getName();

	private static final Logger logger = LoggerHelper.getLogger(CLASS_NAME);

	private AuditLogUtils() {
	}

	/**
	 * Records the audit event of a failed task request: the event carried by the task exception,
	 * or else by the first checked exception in its causes. Failures without an event are not
	 * recorded.
	 * 
	 * @param taskID the task or other request parameter naming what was asked for
	 * @param context the task's request context, or null if none was made
	 * @param e the exception that ended the request
	 */
	public static void handleTaskProcessorAuditLogging(String taskID, TaskRequestContext context, TaskException e) {
		if (e == null || !logger.isLoggable(Level.WARNING)) {
			return;
		}
		AuditEvent event = e.getAuditInfo();
		int depth = 0;
		for (Throwable t = e.getCause(); event == null && t != null && depth < 100; t = t.getCause(), depth++) {
			if (t instanceof MSTRCheckedException) {
				event = ((MSTRCheckedException) t).getAuditInfo();
			}
		}
		if (event == null) {
			return;
		}
		StringBuilder msg = new StringBuilder();
		msg.append("event=").append(event.getEventType());
		msg.append(", task=").append(taskID);
		ContainerServices cs = context != null ? context.getContainerServices() : null;
		if (cs != null) {
			msg.append(", client=").append(cs.getRemoteAddress());
		}
		msg.append(", message=").append(e.getMessage());
		logger.logp(Level.WARNING, CLASS_NAME, "handleTaskProcessorAuditLogging", msg.toString());
	}
}
