/*
 * Reports where a privilege comes from: its user, security role and project, and whether it is
 * inherited.
 */
package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebProject;

public interface WebPrivilegeOrigin {

    public WebUserEntity getUser();

    public WebSecurityRole getRole();

    public boolean isInherited();

    public WebProject getProject();
}
