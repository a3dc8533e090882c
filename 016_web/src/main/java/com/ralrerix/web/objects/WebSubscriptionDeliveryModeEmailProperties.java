package com.ralrerix.web.objects;

/**
 * Email delivery settings. The implementation shown keeps only subject and message; every other
 * accessor declared here returns a default and ignores its setter there.
 */
public abstract interface WebSubscriptionDeliveryModeEmailProperties extends WebSubscriptionDeliveryModeProperties {
    
    /**
     * Returns the subject line of the e-mail; null until a subject has been set or restored.
     */
    public String getEmailSubject();
    
    /**
     * Sets the subject line; this is the only field the implementation writes to its flat saved
     * state.
     */
    public void setEmailSubject(String subject);
    
    /**
     * Returns the body text of the e-mail; null until set.
     */
    public String getEmailMessage();
    
    /**
     * Sets the body text. The implementation copies it in clone but never writes it to saved
     * state, so it does not survive saveState and restoreState.
     */
    public void setEmailMessage(String message);

	/**
	 * Returns the name of the zip file this document will be delivered to.
	 * 
	 * @return The zip file name
	 */
	public String getZipFileName();

	/**
	 * Sets the name of the zip file this document will be delivered to.
	 *
	 * @param zipFileName The zip file name
	 */
	public void setZipFileName(String zipFileName);
	
    /**
     * Gets the File name, corresponding to this Document
     * @return The file name
     */
    public String getFileName();

    /**
     * Sets the File name, corresponding to this Document
     * @param fileName The file name
     */
    public void setFileName(String fileName);
    
    /**
     * Specify if compression should be used when saving the document in
     * an e-mail or file.
     */
    public boolean isCompressed();

    /**
     * Sets whether compression should be used when saving the document in
     * an e-mail or file.
     *
     * @param bIsCompressed true if compression should be used
     */
    public void setCompression(boolean bIsCompressed);
    
    /**
     * Sets the property to include a link to the history list to which the document
     * was added.
     *
     * @param bIncludeLink true if the the link to history list in the history list should
     *        be included in the e-mail.
     */
    public void setIncludeLink(boolean bIncludeLink);
    
    /** 
     * Determines whether a link to the history list in which the document for the schedule will be
     * stored is included in the e-mail.
     *
     * @return True if the link will be included.
     */
    public boolean isLinkIncluded();
    
    /**
     * Sets the property to include the data in the e-mail.
     *
     * @param bIncludeData true if the data should be included in the e-mail.
     */
    public void setIncludeData(boolean bIncludeData);
    
    /** 
     * Determines whether the data is included in the e-mail.
     *
     * @return True if the data will be included.
     */
    public boolean isDataIncluded();
    
    /** 
     * Sets the property to send the document to the user's inbox
     *
     * @param bSendToInbox true if the document should be sent to the inbox.
     */
    public void setSendToInbox(boolean bSendToInbox);
    
    /**
     * Determines whether the document is sent to the user's inbox.
     *
     * @return True if the document will be sent to the inbox.
     */
    public boolean isSendToInbox();

    /**
     * Sets the password that protects the zip file returned in a subscription.
     *
     * @param zipPassword The password that protects the zip file.
     */
    public void setZipFilePassword(String zipPassword);

    /**
     * Returns the password that protects the zip file returned in a subscription.
     *
     * @return The password that protects the zip file.
     */
    public String getZipFilePassword();
    /**
     * Sets the history link URL for subscription settings.
     *
     * @param historyURLString The history link URL.
     */
    public void setHistoryLinkURL(String historyURLString);
    /**
     * Sets the history link web server for subscription settings.
     *
     * @param historyWebServerString The history link web server.
     */
    public void setHistoryLinkWebServer(String historyWebServerString);
    /**
     * Sets the property to enable zip file protection or not
     *
     * @param bProtectZipFile true if zip file protection is enabled
     */
    public void setProtectZipFile(boolean bProtectZipFile);
    /**
     * Gets the boolean value to indicate if zip file protection is enabled
     * @return true if zip file protection is enabled
     */
    public boolean isZipFileProtected();
    /**
     * Sets the property to enable overwrite of older subscription versions
     *
     * @param bOverwriteOldVersion true if overwrite of older versions is enabled
     */
    public void setOverwriteOlderVersion(boolean bOverwriteOldVersion);
    /**
     * Gets the boolean value to indicate if overwrite old version is enabled
     * @return true if overwrite of older versions is enabled
     */
    public boolean isOverwriteOlderVersion();
    /**
     * Sets the property to enable space character replacement in object name
     *
     * @param spaceDelimiter the char that is used to replace space
     */
    public void setSpaceDelimiter(String spaceDelimiter);
    /**
     * Gets the property to indicate enables space character replacement in object name
     * @return spaceDelimiter the char that is used to replace space
     */
    public String getSpaceDelimiter();

}
