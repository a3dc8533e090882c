/*
 * Applies a pending project action across a cluster through the cluster admin interface,
 * identifying the project by its DSS ID, then writes the resulting status back into the project
 * instance.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLClusterAdmin;
import com.ralrerix.webapi.MSTRWebAPIException;

class WebProjectManipulatorClusterImpl extends WebProjectManipulatorImpl {
	WebProjectManipulatorClusterImpl(WebObjectsFactory factory, IDSSXMLClusterAdmin admin) {
		super(factory, admin);
	}

	public void applyChanges(WebProjectInstance p) throws WebObjectsException {
		// An action must be chosen before this call; a missing status is filled with the default,
		// and the change flags are reset in finally whether or not the call succeeds.
		if (!actionChanged) {
			throw new UnsupportedOperationException("Action not specified");
		}

		try {
			String sessionID = factory.getIServerSession().getSessionID();

			if(!statusChanged){
				setDefaultStatus();
			}
			admin.ManageClusterProject(sessionID, p.getProjectDSSID(), status, action);

			setProjectStatus(p);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} catch (WebFailedServerException e) {
			throw new WebObjectsException(e);
		} finally {
			resetChangeFlags();
		}
	}
}
