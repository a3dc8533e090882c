package com.ralrerix.web.app;

import com.ralrerix.web.objects.WebIServerSession;

import java.util.Locale;

/**
 * The login data the user submitted, handed to ExternalSecurity.processMSTRLoginForm: the
 * external security reads the data and sets the status, the error message and the session of
 * the form.
 */
public interface LoginForm {

    public String getLoginName();

    public String getPassword();

    public String getServerName();

    public int getServerPort();

    public String getProjectName();

    public Locale getLocale();

    public int getAuthMode();

    public WebIServerSession getWebIServerSession();

    public void setWebIServerSession(WebIServerSession session);

    /**
     * Sets whether the form was processed successfully.
     */
    public void setFormStatus(boolean status);

    public boolean getFormStatus();

    /**
     * Sets the message shown when the login failed.
     */
    public void setFormErrorMessage(String errorMsg);

    public String getFormErrorMessage();
}
