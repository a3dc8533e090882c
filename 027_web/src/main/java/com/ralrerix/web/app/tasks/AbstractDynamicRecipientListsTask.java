package com.ralrerix.web.app.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebContactsSource;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/**
 * Base class of the tasks that work on Dynamic Recipient List objects. It checks the required
 * parameters, restores the Intelligence Server session from the request, and lets the subclass do
 * its work in {@link #doProcessRequest(RequestKeys, WebIServerSession)}; the block it returns, if
 * any, becomes the root of the output.
 */
public abstract class AbstractDynamicRecipientListsTask extends AbstractAppTask
{
	/**
	 * @param description The description of the task.
	 */
	public AbstractDynamicRecipientListsTask(String description)
	{
		super(description);

		// Dynamic Recipient Lists are read and saved through the user's session.
		addSessionStateParam(true, null);
	}

	public void processRequest(TaskRequestContext context, MarkupOutput output)
			throws TaskException
	{
		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		WebIServerSession session = context.getWebIServerSession(PARAM_NAME_SESSION_STATE, PARAM_NAME_SESSION_ID);
		if (session == null)
		{
			throw new TaskRequestMalformedException("Unable to retrieve information to create a WebIServerSession object.");
		}

		try
		{
			Block root = doProcessRequest(keys, session);
			if (root != null)
			{
				context.setRootBlock(root, output);
			}
		}
		catch (WebObjectsException e)
		{
			throw new TaskInternalException(e);
		}
	}

	/**
	 * Does the work of the task.
	 *
	 * @param keys The request keys.
	 * @param webIServerSession The session restored from the request.
	 * @return The block to return to the client, or null for none.
	 */
	protected abstract Block doProcessRequest(RequestKeys keys, WebIServerSession webIServerSession)
			throws WebObjectsException, TaskException;

	/**
	 * Returns the contacts source of the session, which holds the Dynamic Recipient Lists.
	 */
	protected WebContactsSource getContactsSource(WebIServerSession webIServerSession)
	{
		return webIServerSession.getFactory().getObjectSource().getUserServicesSource().getContactsSource();
	}
}
