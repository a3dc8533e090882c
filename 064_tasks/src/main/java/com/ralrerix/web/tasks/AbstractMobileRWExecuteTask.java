package com.ralrerix.web.tasks;

import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSource;

/**
 * This abstract class collapses some common functionality for getting a
 * document instance for mobile document execution tasks.
 */
abstract class AbstractMobileRWExecuteTask extends AbstractMobileResultSetExecuteTask
{
	/**
	 * Constructs the task.
	 * 
	 * @param name Task name.
	 */
	protected AbstractMobileRWExecuteTask(String name)
	{
		super(name);
		this.addSessionStateParam(false, null);
	}
	
	/**
	 * Gets the {@link RWInstance} to execute.
	 *  
	 * @param factory The {@link WebObjectsFactory} to use.
	 * @param forceExecute Whether we are forcing execution or returning the last
	 * history list message.
	 * @param rwSource The {@link RWSource} to use.
	 * @param subscription The {@link WebSubscription} to get the {@link RWInstance} from
	 * when executing.
	 * @return The {@link RWInstance} to execute.
	 * @throws WebObjectsException
	 */
	protected RWInstance getRWInstance(WebObjectsFactory factory,
			boolean forceExecute, RWSource rwSource, WebSubscription subscription)
					throws WebObjectsException
	{
		// Collects the document instance the same way as the report task: fresh execution from the
		// subscription, or the last inbox message if one exists.
		RWInstance rwInstance = null;

		if(forceExecute)
		{
			rwInstance = rwSource.getInstanceFromSubscription(subscription);
		}
		else
		{
			WebMessage msg = this.getMessageFromInbox(subscription, factory);
			if(msg != null)
			{
				rwInstance = rwSource.getInstance(msg.getID());
			}
			else
			{
				// With no inbox message the document is executed from the subscription, so
				// forceExecute "0" still returns a result.
				rwInstance = rwSource.getInstanceFromSubscription(subscription);
			}
		}

		return rwInstance;
	}
}
