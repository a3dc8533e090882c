package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectsException;

/**
 * The Windows account a user is linked to.
 */
public interface WebNTLoginInfo {

    /**
     * @return the name of the Windows account, or null when the user is linked to none.
     * @throws WebObjectsException if the account name cannot be looked up.
     */
    public String getWindowsAccountName() throws WebObjectsException;
}
