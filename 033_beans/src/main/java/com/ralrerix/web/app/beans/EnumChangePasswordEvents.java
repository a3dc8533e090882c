package com.ralrerix.web.app.beans;

/**
 * This is the Event interface Class for the Change Password Web Page.  The classes
 * implementing this pattern provide the information required to corectly process an
 * event.  The page level events for this page are handled here.
 *
 */
public interface EnumChangePasswordEvents
    extends EnumPageEvents
{
    /**
     * The event id for the event to actually change the password.
     */
    public final int WebEventChangePassword = 10001;

    /**
     * Argument key for the server name
     */
    public final int WebEventArgumentServerName = 10001;

    /**
     * Argument key for the project name
     */
    public final int WebEventArgumentProjectName = 10002;

    /**
     * Argument key for the authentication mode
     */
    public final int WebEventArgumentAuthenticationMode = 10003;

    /**
     * Argument key for the port 
     */
    public final int WebEventArgumentPort = 10004;

    /**
     * Argument key for the user's login name.
     */
    public final int WebEventArgumentLogin = 10005;

    /**
     * Argument key for the user's old password.
     */
    public final int WebEventArgumentPassword = 10006;

    /**
     * Argument key for the user's new password.
     */
    public final int WebEventArgumentNewPassword = 10007;

    /**
     * Argument key for the confirmation of the user's new password.
     */
    public final int WebEventArgumentNewPasswordConfirmation = 10008;
}
