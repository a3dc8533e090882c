/*
 * Users grouped for a licence audit under one licence type, readable by index, by enumeration or
 * with a membership test on a user entity.
 */
package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

import java.util.Enumeration;

public interface LicensedUsers {

    public int size();

    public boolean contains(WebUserEntity entity);

    public int getLicenseType();

    public WebUserEntity get(int index);

    public boolean isEmpty();

    public Enumeration elements();
}
