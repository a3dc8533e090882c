package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebEditablePrivileges;

/**
 * The privileges of a security role sorted into categories. A role has no parents, so all its
 * privileges are its own: the local and the full privileges are the same list.
 */
class WebSecurityRolePrivilegeCategoriesImpl extends AbstractWebPrivilegeCategoriesImpl {

	WebSecurityRolePrivilegeCategoriesImpl(WebObjectsFactory factory, WebSecurityRoleImpl role,
			int[] typeValues, int[][] privilegesPerType,
			String[] privilegeTypeNameKeys, String resourceBundleName) throws WebObjectsException {

		super(factory, typeValues, privilegesPerType, privilegeTypeNameKeys, resourceBundleName);
		this.privs = role.getPrivileges();
		this.fullPrivs = role.getPrivileges();
		init();
	}

	WebEditablePrivileges getPrivileges() {
		return privs;
	}
}
