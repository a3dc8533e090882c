package com.ralrerix.web.objects.admin.users;

/**
 * The Windows account a user is linked to.
 */
public interface WebNTLoginInfo {

    public String getWindowsAccountName();
}
