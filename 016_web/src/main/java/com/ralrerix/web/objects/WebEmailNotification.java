package com.ralrerix.web.objects;

import java.util.Map;

public interface WebEmailNotification {

    /**
     * <p>
     * Send the Email notification using IServer SendEmail API.
     * </p>
     * 
     * @throws WebObjectsException
     */
    public void send() throws WebObjectsException;

    /** @see WebEmailNotification#getEmailSubject() */
    public String getEmailSubject();

    /** @see WebEmailNotification#setEmailSubject(String) */
    public void setEmailSubject(String emailSubject);

    /** @see WebEmailNotification#getNotificationType() */
    public int getNotificationType();

    /** @see WebEmailNotification#setNotificationType(int) */
    public void setNotificationType(int notificationType);

    /** @see WebEmailNotification#getEmailBody() */
    public String getEmailBody();

    /** @see WebEmailNotification#setEmailBody(String) */
    public void setEmailBody(String emailBody);

    /** @see WebEmailNotification#getEmailHeader() */
    public String getEmailHeader();

    /** @see WebEmailNotification#setEmailHeader(String) */
    public void setEmailHeader(String emailHeader);

    /** @see WebEmailNotification#getEmailFooter() */
    public String getEmailFooter();

    /** @see WebEmailNotification#setEmailFooter(String) */
    public void setEmailFooter(String emailFooter);

    /** @see WebEmailNotification#isHtml() */
    public boolean isHtml();

    /** @see WebEmailNotification#setHtml(boolean) */
    public void setHtml(boolean isHtml);

    /** @see WebEmailNotification#getExtraProperties() */
    public Map<String, String> getExtraProperties();

    /** @see WebEmailNotification#setExtraProperties(Map) */
    public void setExtraProperties(Map<String, String> extraProperties);

    /**
     * The IDs of the users the email goes to.
     */
    public java.util.List<String> getUserIds();

    public void setUserIds(java.util.List<String> userIds);
}
