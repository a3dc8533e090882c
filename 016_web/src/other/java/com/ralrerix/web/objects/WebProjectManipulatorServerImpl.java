/*
 * Applies a pending project action on one named server, using the project's numeric ID, the server
 * name given at construction and maxWait, then writes the resulting status back into the project
 * instance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebProjectManipulatorServerImpl extends WebProjectManipulatorImpl {
	private String name;

	WebProjectManipulatorServerImpl(String serverName, WebObjectsFactory factory, IDSSXMLClusterAdmin admin) {
		super(factory, admin);
		name = serverName;
	}

	public void applyChanges(WebProjectInstance p) throws WebObjectsException {
		if (!actionChanged) {
			throw new UnsupportedOperationException("Action not specified");
		}

		try {
			String sessionID = factory.getIServerSession().getSessionID();

			if(!statusChanged){
				setDefaultStatus();
			}
			// Unlike the cluster variant, this passes the integer project ID rather than the DSS
			// ID; the change flags are still reset in finally even when the call fails.
			admin.ManageServerProject(sessionID, p.getID(), name, status, action, maxWait);

			setProjectStatus(p);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			resetChangeFlags();
		}
	}
}
