package com.ralrerix.web.objects.admin.users;

public interface WebRDBMSLoginInfo {

    /**
     * getRDBMSLogin(): Retrieves the login id that will be used to connect to the
     *                  RDBMS
     *
     * @return The user login name.
     */
    public String getRDBMSLogin();

    /**
     * setRDBMSLogin(): Sets the login id that will be used to connect to the
     *                  RDBMS
     *
     * @param loginID This logical string that will identify the user
     */
    public void setRDBMSLogin(String loginID);

    /**
     * setRDBMSPassword(): Sets password that will be connected to the RDBMS
     *
     * @param pswd The login password.
     */
    public void setRDBMSPassword(String pswd);
}
