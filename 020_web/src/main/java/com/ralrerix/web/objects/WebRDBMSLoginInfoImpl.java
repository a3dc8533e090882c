package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.admin.users.WebRDBMSLoginInfo;

/**
 * This class implements the WebRDBMSLoginInfo which defines the methods necessary
 * for a class to set the login information for an RDBMS.
 */

class WebRDBMSLoginInfoImpl implements WebRDBMSLoginInfo {

    WebUserImpl ownerAccount;

    private static final String CLASSNAME
        = "com.ralrerix.web.objects.WebRDBMSLoginInfoImpl";

    WebRDBMSLoginInfoImpl(WebUserImpl account) {
        ownerAccount = account;
    }

    /**
     * getRDBMSLogin(): Retrieves the login id that will be used to connect to the
     *                  RDBMS
     *
     * @return The user login name.
     */
    public String getRDBMSLogin() {
        // Every read and write goes straight to the owning account; this object holds no login
        // state of its own.
        String login = ownerAccount.getRDBMSLogin();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRDBMSLogin",
                "Property value", login);
        }
        return login;
    }

    /**
     * setRDBMSLogin(): Sets the login id that will be used to connect to the
     *                  RDBMS
     *
     * @param loginID This logical string that will identify the user
     */
    public void setRDBMSLogin(String loginID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setRDBMSLogin",
                "Property value", loginID);
        }

        ownerAccount.setRDBMSLogin(loginID);
    }

    /**
     * setRDBMSPassword(): Sets password that will be connected to the RDBMS
     *
     * @param pswd The login password.
     */
    public void setRDBMSPassword(String pswd) {
        // Only the method name is logged; the password is never written to the log.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setRDBMSPassword",
                "Property value");
        }

        // Stored on the owning account; there is no getter for the password here.
        ownerAccount.setRDBMSPassword(pswd);
    }
}
