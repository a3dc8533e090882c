package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebMessages;
import org.w3c.dom.Document;

public interface InboxBean extends WebBean {

    /****************************************************************************
     * Public Methods
     ***************************************************************************/
    public WebMessages getWebMessages() throws com.ralrerix.web.beans.WebBeanException;

    /**
     * Get the mask used for filtering the messages in the inbox (all, read, unread, selected).
     * 
     * @return int
     */
    public int getInboxFlags();

    /**
     * Sets the mask used for filtering the messages in the inbox (all,read,unread,selected).
     * 
     * @param value The bit mask that will be used for filtering the inbox messages. For possible values, see
     *            WebInboxSource constants.
     */
    public void setInboxFlags(int value);

    /**
     * Removes a message with <code>messageID</code> from web inbox source.
     * 
     * @param messageID
     */
    public void removeInboxMessage(String messageID) throws com.ralrerix.web.beans.WebBeanException;

    /**
     * Save an XML document of information to the inbox and set its lifetime
     * 
     * @param xml
     *            XML document
     * @param secondsToLive
     *            lifetime of the message in seconds
     */
    public void saveToInbox(String xml, int secondsToLive) throws com.ralrerix.web.beans.WebBeanException;

    /**
     * Save a XML document of information to the inbox (this message will never expire)
     */
    public void saveToInbox(String xml) throws com.ralrerix.web.beans.WebBeanException;

    /**
     * Returns the inbox messages as a parsed XML document, or <code>null</code> if the inbox source returns no XML.
     */
    public Document getDocument() throws com.ralrerix.web.beans.WebBeanException;

    public int getType();

    /**
     * @param messageID
     * @return whether the message is saved in the inbox
     */
    public boolean isSavedInInbox(String messageID) throws com.ralrerix.web.beans.WebBeanException;

    public int getBlockBegin();

    public void setBlockBegin(int beginIndex);

    public int getBlockCount();

    public void setBlockCount(int blockCount);

    public int getSortField();

    public void setSortField(int fieldName);

    public boolean isSortAscending();

    public void setSortAscending(boolean value);

    public void rename(String newTitle) throws WebBeanException;

    public void setRenameEditable(String value);

    public void cancelRename();

    public String getRenameEditable();
}
