/*
 * Closes the Intelligence Server session named by the request's sessionState parameter. The
 * constructor registers two optional parameters: sessionState, and sessionFlags with 65536 as its
 * default. processRequest reads the flags, gets the session, applies the flags to it and only then
 * closes it. A failure on close becomes a TaskInternalException.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;

public class LogoutTask extends AbstractBaseTask {

  private static final String PARAM_NAME_SESSION_FLAGS = "sessionFlags";

  private static final String TASK_DESC = "This closes an existing Intelligence Server session.";
  private static final String CLASS_NAME = "com.ralrerix.web.tasks.LogoutTask";

  private TaskParameterMetadata sessionFlagsTaskParam;

  public LogoutTask() {
 super(TASK_DESC);
addSessionStateParam(false, null);
this.sessionFlagsTaskParam = addParameterMetadata(PARAM_NAME_SESSION_FLAGS, "The session flags to use when logging out.", false, String.valueOf(65536), "int", null);
 }

  public void processRequest(TaskRequestContext context, TaskOutput output)
throws TaskException
 {
RequestKeys keys = context.getRequestKeys();

checkForRequiredParameters(keys);

// Any exception from reading sessionFlags, such as a non-numeric value, leaves 65536 in place
// instead of failing the logout.
int sessionFlags = 65536;
try {
sessionFlags = this.sessionFlagsTaskParam.getIntValue(keys);
}
catch (Exception e)
 {
sessionFlags = 65536;
}

WebIServerSession webSession = null;
try
 {
webSession = context.getWebIServerSession("sessionState", null);
}
catch (TaskException e) {
// If the session lookup fails and sessionState was empty, the caller gets a malformed-request
// error; any other lookup failure is rethrown wrapped in a TaskException.
if (StringUtils.isEmpty(this.sessionStateParam.getValue(keys)))
{
if (webSession == null)
{
  throw new TaskRequestMalformedException("The 'sessionState' parameter must not be null or empty.");
 }
}
throw new TaskException(e);
 }

// The flags are applied before closeSession is called, so they are already on the session when it
// closes.
webSession.setSessionFlags(sessionFlags);
try
 {
webSession.closeSession();
}
catch (WebObjectsException e) {
throw new TaskInternalException(e);
}
 }
 }
