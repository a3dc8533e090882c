/*
 * Holds the settings of one email notification and sends them in a single SendEmail call to the
 * object server. The session ID comes from the factory's server session, and the recipients come
 * from the inherited userIds. Setters only store values, so send uses whatever the fields hold
 * when it is called, nulls included. A MSTRWebAPIException from the server reaches the caller
 * wrapped in a WebObjectsException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Map;

/**
 * <p>
 * The implementation of the WebEmailNotification interface
 * </p>
 * 
 */
class WebEmailNotificationImpl extends AbstractWebNotification implements
		WebEmailNotification {

	/**
	 * Passed to SendEmail unchanged; until setNotificationType is called it keeps the int default
	 * of 0.
	 */
	protected int notificationType;
	protected String emailSubject;
	protected String emailBody;
	protected String emailHeader;
	protected String emailFooter;
	protected boolean isHtml;
	/**
	 * The caller's map is stored by reference, so entries the caller changes after
	 * setExtraProperties still show up in the next send.
	 */
	protected Map<String, String> extraProperties;

	WebEmailNotificationImpl(WebObjectsFactory a_factory) {
		super(a_factory);
	}

	/**
	 * <p>
	 * Send the Email notification using IServer SendEmail API.
	 * </p>
	 * 
	 * @throws WebObjectsException
	 */
	public void send() throws WebObjectsException {
		MSTRWebAPIException innerEcept = null;
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			// The argument order must match SendEmail: session ID, recipients, type, subject,
			// body, header, footer, extra properties, then the HTML flag.
			objectServer.SendEmail(factory.getIServerSession().getSessionID(),
					userIds, notificationType, emailSubject, emailBody,
					emailHeader, emailFooter, extraProperties, isHtml);
		} catch (MSTRWebAPIException e) {
			// Only MSTRWebAPIException is caught; it is kept and rethrown after the try, and any
			// other exception passes through unwrapped.
			innerEcept = e;
		}
		if (innerEcept != null) {
			throw new WebObjectsException(innerEcept);
		}
	}

	/** @see WebEmailNotification#getEmailSubject() */
	public String getEmailSubject() {
		return emailSubject;
	}

	/** @see WebEmailNotification#setEmailSubject(String) */
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;

	}

	/** @see WebEmailNotification#getNotificationType() */
	public int getNotificationType() {
		return notificationType;
	}

	/** @see WebEmailNotification#setNotificationType(int) */
	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	/** @see WebEmailNotification#getEmailBody() */
	public String getEmailBody() {
		return emailBody;
	}

	/** @see WebEmailNotification#setEmailBody(String) */
	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}

	/** @see WebEmailNotification#getEmailHeader() */
	public String getEmailHeader() {
		return emailHeader;
	}

	/** @see WebEmailNotification#setEmailHeader(String) */
	public void setEmailHeader(String emailHeader) {
		this.emailHeader = emailHeader;
	}

	/** @see WebEmailNotification#getEmailFooter() */
	public String getEmailFooter() {
		return emailFooter;
	}

	/** @see WebEmailNotification#setEmailFooter(String) */
	public void setEmailFooter(String emailFooter) {
		this.emailFooter = emailFooter;
	}

	/** @see WebEmailNotification#isHtml() */
	public boolean isHtml() {
		return isHtml;
	}

	/** @see WebEmailNotification#setHtml(boolean) */
	public void setHtml(boolean isHtml) {
		this.isHtml = isHtml;
	}

	/** @see WebEmailNotification#getExtraProperties() */
	public Map<String, String> getExtraProperties() {
		return extraProperties;
	}

	/** @see WebEmailNotification#setExtraProperties(Map) */
	public void setExtraProperties(Map<String, String> extraProperties) {
		this.extraProperties = extraProperties;

	}

	/**
	 * StringBuilder.append writes null fields as the text null, so an unset subject appears as
	 * emailSubject='null'.
	 */
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("WebEmailNotificationImpl{");
		sb.append("notificationType=").append(notificationType);
		sb.append(", emailSubject='").append(emailSubject).append('\'');
		sb.append(", emailBody='").append(emailBody).append('\'');
		sb.append(", emailHeader='").append(emailHeader).append('\'');
		sb.append(", emailFooter='").append(emailFooter).append('\'');
		sb.append(", isHtml=").append(isHtml);
		sb.append(", extraProperties=").append(extraProperties);
		sb.append('}');
		return sb.toString();
	}

}
