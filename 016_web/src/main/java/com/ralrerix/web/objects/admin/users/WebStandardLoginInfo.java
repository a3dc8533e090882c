package com.ralrerix.web.objects.admin.users;

import java.util.Date;

public interface WebStandardLoginInfo {

    /**
     * The log entry leaves out the password value and records only that the property changed.
     */
    public void setPassword(String newPassword);

    public boolean isPasswordModifiable();

    public void setPasswordModifiable(boolean b);

    public boolean getPasswordExpiresAutomatically();

    public void setPasswordExpiresAutomatically(boolean b);

    /**
     * The returned date comes straight from the owner; it is logged as the object, not as a
     * string.
     */
    public Date getPasswordExpirationDate();

    public void setPasswordExpirationDate(Date theDate);

    public boolean getRequiresNewPassword();

    /**
     * Unlike the other setters, this one updates the owner before logging.
     */
    public void setRequiresNewPassword(boolean b);

    public int getPasswordExpirationFrequency();

    /**
     * Determines if Standard Authentication is allowed for this account.
     * 
     * @return true if Standard Authentication is allowed, false if not.
     */
    public boolean isStandardAuthAllowed();

    /**
     * Sets whether Standard Authentication is allowed for this account.
     * 
     * @param canUse
     *                The state of Standard Authentication - enabled or disabled
     */
    public void setStandardAuthAllowed(boolean canUse);

    /**
     * The count is passed to the owner as given; no range check is done here.
     */
    public void setPasswordExpirationFrequency(int nDays);
}
