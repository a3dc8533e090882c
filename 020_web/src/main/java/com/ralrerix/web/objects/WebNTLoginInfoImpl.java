package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebNTLoginInfo;

/**
 * The Windows account of a user, read from the Windows security ID stored with the user.
 */
class WebNTLoginInfoImpl implements WebNTLoginInfo {

    private final WebUserImpl user;

    WebNTLoginInfoImpl(WebUserImpl user) {
        this.user = user;
    }

    public String getWindowsAccountName() throws WebObjectsException {
        return user.getWindowsAccountName();
    }
}
