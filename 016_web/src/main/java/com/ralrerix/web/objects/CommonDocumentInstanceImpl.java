/*
 * Shared behaviour for document instances that talk to the document server through the current
 * session and the instance's message. It decides whether the document needs prompt answers and
 * caches that as a tri-state in isPrompted, filling the prompts object from server XML. It reads
 * or polls execution status until the status is in a caller-given ready set. When prompts or the
 * inbox message are not loaded, it drives a fresh synchronous copy from getAnotherInstance to
 * stand in for scheduling or population. It also sends prompt answers and writes prompt state into
 * XML, sharing the inherited status, async, maxWait, pollingFrequency, prompts and inboxMessage
 * fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Debug;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRDocumentException;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

abstract class CommonDocumentInstanceImpl extends WebResultSetInstanceImpl
{

	/**
	 * Asks the server whether the message has a prompt answer and fills xmlWrapper with the prompt
	 * XML that isPrompted hands to prompts.populate. A success breaks out at once; a retried
	 * failure sleeps one second first. Example: failures at i=0 and i=1 each sleep, and a third
	 * failure at i=2 gives i+1=3 and is rethrown. The loop only ends through break or throw, so
	 * the returned value always comes from a successful call.
	 */
	private boolean checkPromptedStatus(StringWrapper xmlWrapper) throws MSTRWebAPIException, WebObjectsException
	{

		boolean promped = false;
		IDSSXMLDocumentServer server = WebUtils.getDocumentServer();
		// Up to 3 attempts; only error -2147468903 is retried
		for (int i = 0; i < 3; i++)
		{
			try
			{
				promped = server.HasPromptAnswerEx(factory.getIServerSession().getSessionID(), getMessageID(), xmlWrapper,
						CommonDocumentSourceImpl.getPromptExtParams());
				break;
			}
			catch (MSTRWebAPIException e)
			{
				if (((i + 1) >= 3)
						|| (e.getErrorCode() != -2147468903))
				{
					throw e;
				}

				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ie)
				{
					// Restores the interrupt flag so callers can still see it; the loop still goes
					// on to the next attempt.
					Thread.currentThread().interrupt();
					Log.logger.logp(Level.SEVERE, CLASSNAME, "checkPromptedStatus", "EXCEPTION", ie);
				}
			}
		}

		return promped;
	}

	/**
	 * Determines if the document requires prompt answers before execution.
	 * 
	 * @return true if the document has prompts
	 */
	public boolean isPrompted() throws WebObjectsException
	{

		// MAYBE means not yet known; once YES or NO is stored, later calls return it without
		// contacting the server.
		Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "ENTRY");
		boolean rc = false;
		try
		{

			if (isPrompted == EnumTriStateIndicator.MAYBE)
			{

				// The cached status is tried first, and the server is asked only when it is
				// neither a result nor a prompt status; the fresh value stays local and is not
				// written back to the status field.
				int currentStatus = status;

				if (!isResultOrPromptStatus(status))
				{

					currentStatus = getStatusFromServer();
					if (!isResultOrPromptStatus(currentStatus))
					{

						// The error text names 1, 2 and 21 as the expected values, next to the
						// status actually received.
						String validValues = String.valueOf(1) + ", "
								+ String.valueOf(2) + ", "
								+ String.valueOf(21);

						String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
								-2147205114, new String[]
								{ validValues, String.valueOf(currentStatus) });

						WebObjectsException e = new WebObjectsException(msg, -2147205114);
						Log.logger.logp(Level.SEVERE, CLASSNAME, "isPrompted", "EXCEPTION", e);
						throw e;
					}
				}

				// Status 2 is taken as prompted without a server call; a result status needs
				// checkPromptedStatus to decide.
				if (currentStatus == 2)
				{
					isPrompted = EnumTriStateIndicator.YES;
				}
				else if (isResultStatus(currentStatus))
				{

					try
					{
						StringWrapper promptXML = new StringWrapper();
						isPrompted = EnumTriStateIndicator
								.mapFromBoolean(checkPromptedStatus(promptXML));

						if (isPrompted.mapToBoolean())
						{
							// The prompts object is created once and reused, then repopulated from
							// the XML that this check returned.
							if (prompts == null)
							{
								prompts = new WebPromptsImpl(factory, inboxMessage, this);
							}
							prompts.populate(promptXML.getString());
						}
					}
					catch (MSTRWebAPIException e)
					{
						// Resetting to MAYBE keeps a failed check from being cached, so the next
						// call asks the server again.
						isPrompted = EnumTriStateIndicator.MAYBE;
						throw new WebObjectsException(e);
					}
				}
			}
			rc = isPrompted.mapToBoolean();
		}
		finally
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "isPrompted", "RETURN", String.valueOf(rc));
		}
		return rc;
	}

	/**
	 * This command also does not change the values in the inboxMessage. This is needed in certain situations where we
	 * need to check the status without modifying any information
	 * 
	 * @return status
	 * @throws WebObjectsException
	 */
	int getStatusFromServer() throws WebObjectsException
	{
		// A timeout of 0 is passed through unchanged to the server call.
		return getStatusFromServer(0);
	}
	
	/**
	 * Reads the status with GetExecutionResults, using fixed flags and empty extra parameters, and
	 * returns the value the server writes into the IntWrapper. Unlike getIServerStatus it passes
	 * no state ID.
	 */
	int getStatusFromServer(int timeoutInSeconds) throws WebObjectsException
	{

		int senderStatus = 0;
		IntWrapper newStatus = new IntWrapper();

		IDSSXMLDocumentServer server = WebUtils.getDocumentServer();

		try
		{
			String extParams = "";
	        int expectedFlags = 33554432;

	        server.GetExecutionResults(factory.getIServerSession().getSessionID(), getMessageID(), expectedFlags, extParams, timeoutInSeconds, newStatus);
		}
		catch (MSTRDocumentException mde)
		{
			// Document exceptions keep their own message and error code; other API exceptions are
			// wrapped whole.
			throw new WebObjectsException(mde.getMessage(), mde.getErrorCode());
		}
		catch (MSTRWebAPIException webEx)
		{
			throw new WebObjectsException(webEx);
		}

		senderStatus = newStatus.getInt();

		return senderStatus;
	}

	/**
	 * A maxWait of -1 makes the synchronous wait unlimited. The loop also stops when the status
	 * field equals 3, but that field is not reassigned inside the loop, so the check uses the
	 * value it held on entry.
	 */
	void waitTillIServerReady(int[] statusReadyFlags) throws WebObjectsException
	{

		/*
		 * This call needs to wait for IServer to get to a particular status before returning. This method will repeat
		 * the call to GetExecutionResultsEx until the wait time runs out, waiting for a particular state. If the
		 * state does not arive in time, it will throw an exception.
		 * 
		 * If the execution is async, we will just perform a quick check and then throw an exception if not ready.
		 */

		int senderStatus = 0;
		IntWrapper newStatus = new IntWrapper();

		IDSSXMLDocumentServer server = WebUtils.getDocumentServer();

		if (statusReadyFlags == null)
		{
			throw new IllegalArgumentException("expectedStatusReadyFlags may not be null");
		}

		// Only wait if the current status is not ready and not negative
		if (!isStatusReady(statusReadyFlags, status) && (status >= 0))
		{
			// We need to wait for this to get to the status code provide
			senderStatus = getIServerStatus(newStatus, server);

			// An async instance skips the loop, so one server check decides, and
			// validateStatusReady below throws if that check was not ready.
			if (!async)
			{

				// Elapsed time is measured around the sleep only, not the server call. Example:
				// maxWait 5000 and pollingFrequency 1000 give about five sleeps before the final
				// validation.
				int elapsedTime = 0;
				int reportStatus = 0;

				while (!isStatusReady(statusReadyFlags, senderStatus) && (status != 3)
						&& ((elapsedTime < maxWait) || (maxWait == -1)))
				{
					long askedTime = System.currentTimeMillis();

					// Only the first unready check of each call is logged, with a new
					// RuntimeException attached so the log shows the caller's stack.
					if (Debug.usage.isLoggable(Level.INFO) && (reportStatus == 0))
					{
						Debug.usage.logp(Level.INFO, CLASSNAME, "waitTillIServerReady", "Status ready "
								+ toString(statusReadyFlags) + " check made, but IServer not ready: " + senderStatus,
								new RuntimeException());
						reportStatus = 1;
					}

					// Go back and wait again
					WebStatsHelper.sleep(pollingFrequency, CLASSNAME, "waitTillIServerReady");

					// Add the time spent waiting, and go to get the object status again
					elapsedTime = (int) (elapsedTime + (System.currentTimeMillis() - askedTime));

					senderStatus = getIServerStatus(newStatus, server);

				}
			}
		}
		else
		{
			// This elements status already contains a ready state
			return;
		}

		// Okay if the senderStatus is still not one of the ready states that we are looking for then we must throw an
		// exception
		validateStatusReady(statusReadyFlags, senderStatus);

	}

	/**
	 * A linear scan; an empty array never matches, and a null array throws NullPointerException.
	 */
	boolean isStatusReady(int[] statusReadyFlags, int statusToCheck)
	{

		int numStatuses = statusReadyFlags.length;
		for (int i = 0; i < numStatuses; i++)
		{
			if (statusToCheck == statusReadyFlags[i])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws the same error code as isPrompted, but the expected-value text is always "1",
	 * whatever flags were passed.
	 */
	void validateStatusReady(int[] statusReadyFlags, int statusToCheck) throws WebObjectsException
	{

		if (!isStatusReady(statusReadyFlags, statusToCheck))
		{

			// throw an invalid state exception
			String code = String.valueOf(1);

			String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
					-2147205114, new String[]
					{ code, String.valueOf(statusToCheck) });

			WebObjectsException e = new WebObjectsException(msg, -2147205114);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "validateStatusReady", "EXCEPTION", e);
			throw e;
		}
	}

	/**
	 * Uses GetExecutionResultsEx with this instance's state ID; the returned string is ignored and
	 * only the status written into newStatus is used.
	 */
	private int getIServerStatus(IntWrapper newStatus, IDSSXMLDocumentServer server) throws WebObjectsException
	{
		int senderStatus;
		try
		{
			String extParams = "";
			int tempResultFlags = 33554432;
			server.GetExecutionResultsEx(factory.getIServerSession().getSessionID(), getMessageID(), tempResultFlags, getStateID(), extParams, newStatus);
		}
		catch (MSTRWebAPIException webEx)
		{
			throw new WebObjectsException(webEx);
		}

		senderStatus = newStatus.getInt();
		return senderStatus;
	}

	/**
	 * Formats the flags for the wait log. Example: {2, 21} gives "[2, 21]", and null or empty
	 * gives "[]".
	 */
	private String toString(int[] statuses)
	{
		StringBuffer statusString = new StringBuffer();
		statusString.append("[");
		if ((statuses != null) && (statuses.length > 0))
		{
			statusString.append(statuses[0]);
			for (int i = 1; i < statuses.length; i++)
			{
				statusString.append(", " + statuses[i]);
			}
		}
		statusString.append("]");
		return statusString.toString();
	}

	/**
	 * For request 1, a prompted status (2) writes mode-2 state only if the prompts were accessed;
	 * any other status writes mode-1 state only when existing prompts are stale. Request 2 writes
	 * mode-2 state whenever prompts exist and were accessed. Any other forRequest value writes
	 * nothing.
	 */
	void doPromptsState(WebXMLBuilder xb, int forRequest) throws UnsupportedOperationException
	{

		if (forRequest == 1)
		{
			if (status == 2)
			{
				if (promptsAccessed && (prompts != null))
				{
					buildPromptsState(xb, 2);
				}
			}
			else
			{
				if (prompts != null)
				{
					if (prompts.isStale())
					{
						buildPromptsState(xb, 1);
					}
				}
			}
		}
		else if (forRequest == 2)
		{
			if ((prompts != null) && promptsAccessed)
			{
				buildPromptsState(xb, 2);
			}
		}
	}
    
    // Queries the document server using the inbox message's ID and state ID
    String getExecutionResults(int resultFlags, String messageID, String extParams, IntWrapper newStatus) throws MSTRWebAPIException, WebObjectsException
    {
        // inboxMessage must be non-null here; the server's string is returned as-is and the status
        // arrives in newStatus.
        return WebUtils.getDocumentServer().GetExecutionResultsEx(factory.getIServerSession().getSessionID(), inboxMessage.getID(), resultFlags, inboxMessage.getStateID(), extParams, newStatus);
    }

	/**
	 * @deprecated no longer supported; this method does nothing
	 */
	@Deprecated
	public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean saveAsNew, String extraInfo)
			throws WebObjectsException
	{
		// No longer supported.
	}

	/**
	 * @deprecated no longer supported; this method does nothing
	 */
	@Deprecated
	public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean saveAsNew, String extraInfo,
			WebSubscriptionContentFormat format) throws WebObjectsException
	{
		// No longer supported.
	}

	/**
	 * @deprecated no longer supported; this method does nothing
	 */
	@Deprecated
	public void subscribe(WebSubscriptionTrigger trigger, WebSubscriptionAddress address, String name, boolean saveAsNew, String extraInfo,
			WebSubscriptionContentFormat format, boolean crossCheckPersonalVersion) throws WebObjectsException
	{
		// No longer supported.
	}

	/**
	 * Returns the definition object of the document this instance was executed from.
	 */
	WebObjectInfoImpl getDefinitionObjectImpl() throws WebObjectsException
	{
		// The message object is fetched with true before its object ID is read; a null or empty ID
		// raises an unchecked exception rather than the declared WebObjectsException.
		String objectID = getMessageObject(true).getObjectID();
		if ((objectID == null) || (objectID.length() == 0))
		{
			WebObjectsRuntimeException e = new WebObjectsRuntimeException("Could not get the Object ID for the document");
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getDefinitionObjectImpl", "EXCEPTION", e);
			throw e;
		}

		return (WebObjectInfoImpl) factory.getObjectSource().getObject(objectID, 55);
	}

	WebResultSetInstanceImpl getPopulatedInstance() throws WebObjectsException
	{

		// Use a fresh, synchronously polled instance if prompts or the message are not yet populated
		CommonDocumentInstanceImpl populatedInstance = this;

		boolean gotInstance = false;
		// A fresh instance is needed when prompts are not loaded and not known to be absent, or
		// when the inbox message is missing or unpopulated. Example: prompts null with isPrompted
		// NO, plus a populated message, keeps this instance.
		if (prompts == null)
		{
			if (isPrompted != EnumTriStateIndicator.NO)
			{
				gotInstance = true;
			}
		}
        if (((inboxMessage == null) || !inboxMessage.isPopulated()))
        {
			gotInstance = true;
		}

		if (gotInstance)
		{
			populatedInstance = getAnotherInstance();

			// Both branches force the copy to be synchronous. An async source gives it a maxWait
			// of 10000 on the millisecond scale that waitTillIServerReady compares against, and
			// leaves its polling frequency at its own default. A sync source copies both values.
			if (isAsync())
			{
				populatedInstance.setAsync(false);
				populatedInstance.setMaxWait(10000);
			}
			else
			{
				populatedInstance.setAsync(false);
				populatedInstance.setMaxWait(this.getMaxWait());
				populatedInstance.setPollingFrequency(this.getPollingFrequency());
			}

			// pollStatus runs before isPrompted, which reads the copy's status field; prompts are
			// loaded only when the copy reports it is prompted.
			populatedInstance.pollStatus();
			populatedInstance.getMessageObject(true);
			if (populatedInstance.isPrompted())
			{
				populatedInstance.getPrompts();
			}
		}

		return populatedInstance;
	}

	/**
	 * Makes the same fresh-instance decision as getPopulatedInstance. Otherwise it returns this
	 * instance, but only if its status, or a fresh server status, is a result or prompt status;
	 * failing that it throws a different error code that carries only the status.
	 */
	CommonDocumentInstanceImpl getSchedulingTargetInstance() throws WebObjectsException
	{

		boolean gotInstance = false;
		if (prompts == null)
		{
			if (isPrompted != EnumTriStateIndicator.NO)
			{
				gotInstance = true;
			}
		}
        if (((inboxMessage == null) || !inboxMessage.isPopulated()))
        {
			gotInstance = true;
		}

		if (gotInstance)
		{
			CommonDocumentInstanceImpl populatedInstance = getAnotherInstance();

			if (isAsync())
			{
				populatedInstance.setAsync(false);
				populatedInstance.setMaxWait(10000);
			}
			else
			{
				populatedInstance.setAsync(false);
				populatedInstance.setMaxWait(this.getMaxWait());
				populatedInstance.setPollingFrequency(this.getPollingFrequency());
			}

			populatedInstance.pollStatus();
			populatedInstance.getMessageObject(true);
			if (populatedInstance.isPrompted())
			{
				populatedInstance.getPrompts();
			}

			return populatedInstance;
		}
		else
		{

			if (!isResultOrPromptStatus(status))
			{

				// This local shadows the status field, so the field keeps its old value.
				int status = getStatusFromServer();
				if (!isResultOrPromptStatus(status))
				{
					String translatedStatus = String.valueOf(status);
					String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
							-2147205040, new String[]
							{ translatedStatus });
					WebObjectsException e = new WebObjectsException(msg, -2147205040);
					Log.logger.logp(Level.SEVERE, CLASSNAME, "getSchedulingTargetInstance", "EXCEPTION", e);
					throw e;
				}
			}

			return this;
		}
	}

	abstract CommonDocumentInstanceImpl getAnotherInstance() throws WebObjectsException;

	abstract String getExtParams();

	public void setDefaultForTemplateProperty(String name, String value) throws IllegalArgumentException,
																			WebObjectsException
	{
		// Not supported for documents
		throw new UnsupportedOperationException();
	}

	/**
	 * A synchronous instance ORs in 0x2000000, the same value 33554432 that the status queries
	 * pass. Example: resultFlags 0 gives 33554432 when sync and 0 when async; the OR changes
	 * nothing if the bit is already set.
	 */
	int getTempResultFlags()
	{
		int tempResultFlags = resultFlags;
		if (!async)
		{
			tempResultFlags = tempResultFlags | 0x2000000;
		}

		return tempResultFlags;
	}
    
    void sendAnswerXML(String xmlPromptDescription) throws WebObjectsException
    {
        sendAnswerXML(xmlPromptDescription, 0);
    }

    /**
     * Answers prompts against the inbox message; the status the server writes into newStatus is
     * not read or returned.
     */
    void sendAnswerXML(String xmlPromptDescription, int senderInfo) throws WebObjectsException {

        IntWrapper newStatus = new IntWrapper();

        IDSSXMLDocumentServer server = WebUtils.getDocumentServer();

        try {
            server.AnswerPrompt(
                factory.getIServerSession().getSessionID(),
                inboxMessage.getID(),
                xmlPromptDescription,
                senderInfo,
                Integer.MIN_VALUE,
                "",
                newStatus);
        }
        catch (MSTRWebAPIException webEx) {
            throw new WebObjectsException(webEx);
        }
    }

    /**
     * The prompt key goes in the position where the other prompt calls pass a message ID.
     */
    String getPromptAnswersXML(String promptKey) throws MSTRWebAPIException, WebObjectsException{
        return WebUtils.getDocumentServer().GetPromptAnswerEx(factory.getIServerSession().getSessionID(), promptKey, CommonDocumentSourceImpl.getPromptExtParams());
    }

  /**
   * saveAsFlags is set after the superclass constructor has run, so it overrides any value set
   * there.
   */
  public CommonDocumentInstanceImpl(WebObjectsFactory webfactory, String behavior)
  {
    super(webfactory, behavior);
    this.saveAsFlags = 0;
  }
  
  /**
   * Resolving the target may create and synchronously poll a fresh instance before the
   * subscription is built.
   */
  public WebSubscription createNewSubscription(int subType) throws WebObjectsException{	 	  
		return ((CommonSubscriptionsSource) factory.getSubscriptionsSource()).getNewSubscription(getSchedulingTargetInstance(), subType);
  }

  boolean hasPromptAnswer(String sessionID,  StringWrapper promptDescription) throws MSTRWebAPIException, WebObjectsException {
    // The sessionID argument is passed in the second position, where checkPromptedStatus passes
    // the message ID; the first argument always comes from the factory's session.
    return WebUtils.getDocumentServer().HasPromptAnswerEx(this.factory.getIServerSession().getSessionID(), sessionID, promptDescription, CommonDocumentSourceImpl.getPromptExtParams());
  }

  /**
   * Intentionally empty for documents.
   */
  void initElementSource(WebAttribute attr, WebElementSource elemSource) throws WebObjectsException, IllegalArgumentException
  {
  }

  public WebExpression getLimitSummary(int limitType) throws WebObjectsException
  {
    // Always null for documents, whatever limitType is given.
    return null;
  }

  /**
   * Used as the class name in every log call here.
   */
  private static final String CLASSNAME = "com.ralrerix.web.objects.CommonDocumentInstanceImpl";
}
