/*
 * Callback returning one handler step's result of type T.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.objects.actions.HandlerException;

public interface HandlerCall<T>
{
	T execute() throws HandlerException, TaskException;
}
