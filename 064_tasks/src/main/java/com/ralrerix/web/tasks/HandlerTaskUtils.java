/*
 * Runs a handler call and rethrows each handler exception as the matching task exception, so
 * callers deal only in task exception types for these cases.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.objects.actions.HandlerConfigurationException;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;

/**
 * Runs handler calls and converts handler exceptions into task exceptions.
 */
public class HandlerTaskUtils {
	
	public static <T> T execute(HandlerCall<T> handlerCall) throws TaskException {
		try {
			// The subclass catches come before the generic HandlerException catch; placed after
			// it, they would never be reached.
			return handlerCall.execute();

		} catch (HandlerInternalException e) {
			// The cause is cast to MSTRCheckedException, so this path expects the internal
			// exception to wrap one; a null cause passes through the cast unchanged.
			throw new TaskInternalException(e.getTaskErrorCode(), e.getMessage(), (MSTRCheckedException) e.getCause());
		} catch (HandlerRequestMalformedException e) {
			throw new TaskRequestMalformedException(e.getMessage(), e);
		} catch (HandlerConfigurationException e) {
			throw new TaskConfigurationException(e.getMessage(), e);
		} catch (HandlerException e) {
			// The generic path copies the generic message and status code, and copies the task
			// error code only when present, leaving the task exception's own default otherwise.
			TaskException ex = new TaskException(e.getMessage(), e);
			ex.setGenericMessage(e.getGenericMessage());
			ex.setStatusCode(e.getStatusCode());
			Integer taskErrorCode = e.getTaskErrorCode();
			if (taskErrorCode != null) {
				ex.setTaskErrorCode(taskErrorCode);
			}
			throw ex;
		}
	}
}
