package com.ralrerix.web.objects.admin.users;

/**
 * The privileges of a user or group, grouped into categories.
 */
public interface WebPrivilegeCategories {

    public int size();

    public WebPrivilegeCategory get(int index);
}
