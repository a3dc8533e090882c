package com.ralrerix.web.tasks;

import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebSubscription;

/**
 * This abstract class collapses some common functionality for getting a report
 * instance for mobile report execution tasks.
 */
abstract class AbstractMobileReportExecuteTask extends AbstractMobileResultSetExecuteTask
{
	/**
	 * Constructs the task.
	 * 
	 * @param name
	 *            Task name.
	 */
	protected AbstractMobileReportExecuteTask(String name)
	{
		super(name);
		this.addSessionStateParam(false, null);
		// Defaults to view mode 1; getViewModeFlag accepts only 1 and 2.
		this.viewModeTaskParam = this.addParameterMetadata(PARAM_NAME_VIEW_MODE,
				"The view mode for the report.", false, String.valueOf(1));
	}

	/**
	 * The view mode for the report.
	 */
	protected static final String PARAM_NAME_VIEW_MODE = "viewMode";
	protected final TaskParameterMetadata viewModeTaskParam;

	/**
	 * @param viewMode The view mode (1 or 2).
	 * @return The result flag for the given view mode.
	 * @throws TaskRequestMalformedException If the view mode is not valid.
	 */
	protected int getViewModeFlag(int viewMode) throws TaskRequestMalformedException
	{
		int execFlags = 0;

		switch (viewMode)
		{
		case 1:
			// Each view mode maps to exactly one result flag; any other value is rejected as a
			// malformed request rather than ignored.
			execFlags |= 131072;
			break;
		case 2:
			execFlags |= 1024;
			break;
		default:
			throw new TaskRequestMalformedException("Invalid view mode: " + viewMode);
		}

		return execFlags;
	}

	/**
	 * Gets the report source and sets its result flags for the given view mode.
	 * 
	 * @param viewMode	The view mode.
	 * @param factory	The {@link WebObjectsFactory} to use.
	 * @return The configured report source.
	 * @throws TaskRequestMalformedException If the view mode is not valid.
	 */
	protected WebReportSource setUpReportSource(int viewMode, WebObjectsFactory factory) throws TaskRequestMalformedException
	{
		WebReportSource rs = factory.getReportSource();
		// set the result flags, including those for the view mode
		rs.setResultFlags(0x2000000
				| getViewModeFlag(viewMode));
		return rs;
	}

	/**
	 * Gets the {@link WebReportInstance} to execute.
	 * 
	 * @param factory
	 *            The {@link WebObjectsFactory} to use.
	 * @param forceExecute
	 *            Whether we are forcing execution or returning the last history
	 *            list message.
	 * @param reportSource
	 *            The {@link WebReportSource} to use.
	 * @param subscription
	 *            The {@link WebSubscription} to get the {@link WebReportInstance} from
	 *            when executing.
	 * @return The {@link WebReportInstance} to execute.
	 * @throws WebObjectsException
	 */
	protected WebReportInstance getReportInstance(WebObjectsFactory factory, boolean forceExecute,
			WebReportSource reportSource, WebSubscription subscription)
					throws WebObjectsException
	{
		WebReportInstance wri = null;

		if(forceExecute)
		{
			wri = reportSource.getInstanceFromSubscription(subscription);
		}
		else
		{
			WebMessage msg = this.getMessageFromInbox(subscription, factory);
			if (msg != null)
			{
				// getStateID(null) always returns 0, so the message is reopened with state 0.
				int stateID = GetMobileReportsTask.getStateID(null);
				wri = reportSource.getInstance(msg.getID(), stateID);
			}
			else
			{
				wri = reportSource.getInstanceFromSubscription(subscription);
			}
		}

		return wri;
	}
}
