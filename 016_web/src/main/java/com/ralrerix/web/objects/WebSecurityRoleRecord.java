package com.ralrerix.web.objects;

/**
 * A security role a user or user group holds in a project through one of the groups it belongs
 * to, as {@link com.ralrerix.web.objects.admin.users.WebUserSecurityRoles#getInheritedSecurityRoles}
 * lists them.
 */
public interface WebSecurityRoleRecord {
}
