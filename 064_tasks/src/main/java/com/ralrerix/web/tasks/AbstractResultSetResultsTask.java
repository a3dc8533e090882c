package com.ralrerix.web.tasks;

import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.webapi.MSTRDocumentException;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * An abstract base class used to retrieve the results of an analytical (Report or Document) result set. 
 */
public abstract class AbstractResultSetResultsTask extends AbstractBaseTask
{
  
  protected static final String MSG_TIMEOUT = "Task exceeded the maximum wait time of ";
  protected static final String MSG_PROMPT = "Task cannot be used with a prompted Report Services document.";

  private static final String CLASS_NAME = "com.ralrerix.web.tasks.AbstractResultSetResultsTask";

  public AbstractResultSetResultsTask(String id)
  {
    super(id);
    addMaxWaitParam(false);
    addPollingFrequencyParam(false);
  }

  /**
   * Any WebObjects or Web API failure becomes HTTP 500 and a TaskInternalException; TaskExceptions
   * pass through unchanged.
   */
  @Override
  public void processRequest(TaskRequestContext context, TaskOutput out) throws TaskException
  {
    ContainerServices cs = context.getContainerServices();
    try
    {
      checkForRequiredParameters(context.getRequestKeys());
      preCollectData(context, out);
      pollStatus(context, out);
    }
    catch (WebObjectsException e)
    {
      cs.setStatusCode(500);
      throw new TaskInternalException(e);
    }
    catch (MSTRDocumentException e)
    {
      cs.setStatusCode(500);
      throw new TaskInternalException(e);
    }
    catch (MSTRWebAPIException e)
    {
      cs.setStatusCode(500);
      throw new TaskInternalException(e);
    }
  }

  /**
   * Polls getStatus every freq ms until results can be returned. Status 2 (prompted) and 3 (error)
   * fail at once. A maxWaitTime of -1 waits forever.
   */
  protected void pollStatus(TaskRequestContext context, TaskOutput out) throws MSTRWebAPIException, TaskException, WebObjectsException
  {
    RequestKeys keys = context.getRequestKeys();
    String resourcesURL = getSession(context).getSessionID();

    int curTime = 0, status = -1;
    int maxWaitTime = maxWaitParam.getIntValue(keys);
    int freq = pollingFreqParam.getIntValue(keys);
    // Loop until done or time runs out
    do
    {
      long startTime = System.currentTimeMillis();
      // Check progress unless results are already available (1 or 21)
      if (status != 1 && status != 21)
      {
        status = getStatus(keys, resourcesURL);
      }
      // Check for completion
      switch (status)
      {
        case 1:
        case 21:
          if (createResponse(context, out))
          {
            return;
          }
          break;

        case 2:
          throw new TaskRequestMalformedException(MSG_PROMPT);

        case 3:
          String errMsg = "Task fails in error: ";
          throw new TaskInternalException(status, errMsg);
      }
      WebStatsHelper.sleep(freq, CLASS_NAME, "getStatus");
      // Elapsed time counts the status call, the response attempt and the sleep, so with freq 500
      // and maxWait 2000 about four rounds run.
      curTime += (System.currentTimeMillis() - startTime);
    }
    while ((curTime < maxWaitTime) || (maxWaitTime == -1));
    // Reached only after the wait limit; carries the last status seen.
    String errMsg = MSG_TIMEOUT + maxWaitTime + "ms.";
    throw new TaskInternalException(status, errMsg);
  }

  protected WebIServerSession getSession(TaskRequestContext context) throws TaskException
  {
    return context.getWebIServerSession("sessionState", null);
  }
  
  /**
   * Preconditions are met when this method is called. The implementation of preCollectData controls
   * the behavior of the method that collects the results with respect to the range parameter. E.g.
   * a prompt answer, messageID, or element request answer.
   * 
   * @param context task request context
   * @param out task output
   * @throws TaskException if an exception occurs when processing the request
   * @throws WebObjectsException if an exception occurs when processing the request
   * @throws MSTRWebAPIException if an exception occurs when processing the request
   */
  protected abstract void preCollectData(TaskRequestContext context, TaskOutput out) throws TaskException, WebObjectsException,
      MSTRWebAPIException;

  /**
   * Get the status value of a given result set. The implementation will call one or more IServer APIs to determine if the document is
   * completely executed and ready to be returned.
   * 
   * @param keys the request keys
   * @param resourcesURL the session ID
   * @return the status value
   * @throws MSTRWebAPIException if an exception occurs when processing the request
   */
  protected abstract int getStatus(RequestKeys keys, String resourcesURL) throws MSTRWebAPIException;

  /**
   * Create the response for the given document or report results.
   * 
   * @param context the request context
   * @param out the task output
   * @throws MSTRWebAPIException if an exception occurs when processing the request
   * @throws TaskException if an exception occurs when processing the request
   * @throws WebObjectsException if an exception occurs when processing the request
   */
  protected abstract boolean createResponse(TaskRequestContext context, TaskOutput out) throws MSTRWebAPIException, TaskException,
      WebObjectsException;

}
