/*
 * A task with an empty description whose processRequest overload taking a MarkupOutput does no
 * work and always throws a TaskException with the message "Task deprecated".
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskRequestContext;

public class GetIPASessionStateTask extends AbstractAppTask {

	private static String TASK_DESC = "";

	public GetIPASessionStateTask() {
		super(TASK_DESC);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException 
	{
		throw new TaskException("Task deprecated");
	}


}
