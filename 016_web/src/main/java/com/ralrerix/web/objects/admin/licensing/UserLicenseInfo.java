package com.ralrerix.web.objects.admin.licensing;


public interface UserLicenseInfo {

    public int[] getLicenseTypes();

    public boolean isEnabled();

    public WebUserEntity getUser();

    public String getUserName();

    public String getUserID();
}
