package com.ralrerix.web.beans;

import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;

/**
 * A bean over one security role: its members and the privileges it grants.
 */
public interface SecurityRoleBean extends EditableObjectBean {

    /**
     * @return the security role edited, null when it is not loaded
     */
    public WebSecurityRole getSecurityRole();

    /**
     * @return the privilege categories the role's privileges are chosen from
     */
    public WebPrivilegeCategories getPrivilegeCategories() throws WebBeanException;
}
