/*
 * Licence view of one user: its licence types, whether it is enabled, the user entity, and its
 * name and ID.
 */
package com.ralrerix.web.objects.admin.licensing;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

public interface UserLicenseInfo {

    public int[] getLicenseTypes();

    public boolean isEnabled();

    public WebUserEntity getUser();

    public String getUserName();

    public String getUserID();
}
