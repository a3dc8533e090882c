package com.ralrerix.web.tasks;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.audit.InsufficientPrivilegeAuditEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * Base for Architect tasks, adding a privilege gate and a timeout lookup on top of the common task
 * behavior.
 */
public abstract class AbstractArchitectTask extends AbstractBaseTask {
  
  public AbstractArchitectTask(String description) {
    super(description);
  }

  /**
   * Check if the user has privileges to access Architect related functions.
   * 
   * @param session {@link WebIServerSession} object
   * @throws TaskException
   */
  protected void checkUserPrivilege(WebIServerSession session) throws TaskException {
    try {
      WebObjectsFactory factory = session.getFactory();
      // The user needs at least one of the two privileges
      if (!factory.checkUserPrivilege(224) && !factory.checkUserPrivilege(5)) {
        throw new TaskException("Please make sure that the user has been granted at least one of the following privileges to use this task: Web import database or Use Architect editors", new InsufficientPrivilegeAuditEvent());
      }
    } catch (WebObjectsException e) {
      // Only the message of the privilege lookup failure is passed on, so callers see a
      // TaskException either way.
      throw new TaskException(e.getMessage());
    }
  }
  
  /**
   * Get the timeout value for Architect requests
   * 
   * @return Timeout value, or -1 if it is not set or cannot be read
   */
  protected int getRequestTimeout() {
    // Stays -1 if the preference read throws, so callers must treat -1 as "no timeout configured".
    int timeout = -1;
    try {
      // Get the timeout preference value
      timeout = PreferencesMgr.getInstance().getSysDefaultPreferences().getIntValue(
                                    "DIAlternativeSessionRequestTimeout", -1);
    } catch (Exception e) {
      // A failed preference read is logged and swallowed rather than failing the request.
      Log.logger.logp(Level.WARNING, "AbstractArchitectTask", "getRequestTimeout", e.getMessage());
    }
    return timeout;
  }
}
