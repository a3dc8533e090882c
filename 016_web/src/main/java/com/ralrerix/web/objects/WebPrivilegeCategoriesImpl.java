package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;

/**
 * The privileges of a user or user group sorted into categories: the privileges granted to it
 * directly are its local privileges, and those it holds in all (directly, from its groups or from
 * its security roles) its full privileges.
 */
class WebPrivilegeCategoriesImpl extends AbstractWebPrivilegeCategoriesImpl {

	WebPrivilegeCategoriesImpl(WebObjectsFactory factory, WebUserEntityImpl user,
			int[] typeValues, int[][] privilegesPerType,
			String[] privilegeTypeNameKeys, String resourceBundleName) throws WebObjectsException {

		super(factory, typeValues, privilegesPerType, privilegeTypeNameKeys, resourceBundleName);
		this.privs = user.getLocalPrivileges();
		this.fullPrivs = user.getAllPrivileges();
		init();
	}

	WebEditablePrivileges getPrivileges() {
		return privs;
	}
}
