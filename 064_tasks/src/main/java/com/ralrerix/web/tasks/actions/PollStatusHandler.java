/*
 * Polls a message instance once and returns the message result block built by ActionsUtils.
 * process rejects an empty message ID and a missing I-Server session. It applies wait time,
 * polling frequency and async mode before calling pollStatusOnly, and wraps any
 * WebObjectsException in a HandlerInternalException.
 */
package com.ralrerix.web.tasks.actions;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.actions.HandlerInternalException;
import com.ralrerix.web.objects.actions.HandlerRequestMalformedException;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.actions.utils.ActionsUtils;

/**
 * PollStatus <p>
 * poll a message instance's status <p>
 * <p>
 * <b>process</b>: polls the message instance specified by <code>messageID</code> 
 * using the wait time specified by <code>maxWait</code>.
 * <p>
 * Returns a message instance block
 */

public class PollStatusHandler  {

	public PollStatusHandler() {
	}

	public static Block process(WebObjectsFactory objFactory, 
						int reportType, 
						String messageID, 
						int objectType, 
						int maxWait, 
						int pollingFrequency, 
						boolean asynchronous,
						String promptPrefix) throws HandlerException {

		// Checked before anything else, so an empty ID never reaches the session lookup.
		if (messageID.equals("")) {
			throw new HandlerRequestMalformedException("The messageID parameter is empty.");
		}

		try {
			if (objFactory.getIServerSession() == null) {
				throw new HandlerRequestMalformedException("Unable to obtain I-Server session.");
			}

			WebResultSetInstance resultSetInstance = AnswerPromptsTask.getResultSetInstance(objFactory, messageID, objectType, reportType);
			
			// All three settings are applied to the instance before the single pollStatusOnly call
			// below.
			resultSetInstance.setMaxWait(maxWait);
			resultSetInstance.setPollingFrequency(pollingFrequency);
			resultSetInstance.setAsync(asynchronous);
			resultSetInstance.pollStatusOnly();			
			
			return ActionsUtils.createMessageResultBlock(resultSetInstance, promptPrefix);
		}
		catch (WebObjectsException e) {
			throw new HandlerInternalException(e);
		} 
	}
}
