package com.ralrerix.webapi;

import java.util.HashMap;
import java.util.Map;

/**
 * The privilege masks of a user by project id; a project not listed grants nothing.
 */
class CDSSUserProjectPrivilege implements IDSSXMLUserProjectPrivilege {

	private final Map<String, CDSSUserPrivilege> mProjects = new HashMap<String, CDSSUserPrivilege>();

	void put(String projectID, CDSSUserPrivilege privilege) {
		mProjects.put(projectID, privilege);
	}

	public boolean CheckPrivilege(String projectID, int privilegeID) throws MSTRWebAPIException {
		CDSSUserPrivilege privilege = mProjects.get(projectID);
		return privilege != null && privilege.CheckPrivilege(privilegeID);
	}
}
