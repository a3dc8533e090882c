/*
 * Reports, as the literal true or false in the primary output, whether the session named by the
 * sessionState parameter can still be obtained; fetching the session is the whole check.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

public class KeepSessionAliveTask
  extends AbstractAppTask
{
  private static final String TASK_DESC = "This task checks whether an Intelligence Server session is alive. This can be used to prolong the life an already open session.";
  
  public KeepSessionAliveTask()
  {
    super("This task checks whether an Intelligence Server session is alive. This can be used to prolong the life an already open session.");
    
    addSessionStateParam(false, null);
  }
  
  public void processRequest(TaskRequestContext context, TaskOutput optput)
    throws TaskException
  {
    boolean sessionAlive = true;
    try
    {
      context.getWebIServerSession("sessionState", null);
    }
    catch (TaskInternalException e)
    {
      // Only this one error code counts as a dead session. Any other internal failure goes on to
      // the caller instead of being reported as false.
      if (e.getTaskErrorCode().intValue() == -2147209051) {
        sessionAlive = false;
      } else {
        throw e;
      }
    }
    optput.getPrimaryContent(true).append(Boolean.valueOf(sessionAlive));
  }
}
