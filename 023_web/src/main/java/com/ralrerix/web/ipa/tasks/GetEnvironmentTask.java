/*
 * Extends GetTopologyTask and changes only validateSessions, which has an IPASessionManager built
 * for the given AppContext validate the session and turns a WebAppException into a
 * TaskRequestMalformedException carrying its localized message.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

/*
 * Get Environment or topology
 * 
 */
public class GetEnvironmentTask extends GetTopologyTask {
	
	@Override
	public void validateSessions(AppContext appContext) throws TaskRequestMalformedException {
		IPASessionManager sessionManager = new IPASessionManager(appContext);
		try {
			sessionManager.validateSession();
		} catch (WebAppException e) {
			throw new TaskRequestMalformedException(e.getLocalizedMessage() );
		}
	}
}
