package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLInbox;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This object is used to specify the source of inbox messages. These can be
 * filters and retrieval options.
 */

class WebInboxSourceImpl implements WebInboxSource {

    /**
     * Constructor
     * 
     * @param factory reference to WebObjectsFactory
     */
    WebInboxSourceImpl(WebObjectsFactory factory) {
        // Default paging starts at the first message; a block count of -1 is passed unchanged to
        // every GetInboxMessages call made with these settings.
        blockBegin = 1;
        blockCount = -1;
        // Inbox flags used both to read messages and as the first flag argument of SaveToInbox;
        // setInboxFlags replaces them for all later calls.
        inboxFlags = 3;
        this.factory = factory;
        // default sort field
        sortField = 7;
        sortAsc = true;
        // Off by default, so a save into a full inbox fails with the server error instead of
        // deleting a message.
        _replaceOldest = false;
    }

    /**
     * get an Inbox message as XML
     * 
     * @param messageID the ID of the message
     * @return XML String of the message
     * @throws WebObjectsException represents an error during processing
     */
    String getInboxMessageAsXML(String messageID) throws WebObjectsException {
        IDSSXMLInbox inbox = WebUtils.getInbox();
        try {
            // The ID is concatenated into the filter without escaping, so it must not contain a
            // double quote or the filter XML is malformed.
            String messageFilter = "<if><fe mid=\"" + messageID + "\" /></if>"; //$NON-NLS-1$ //$NON-NLS-2$
            // Uses the instance's flags and paging, so a changed block range can leave the
            // requested message out of the result.
            return inbox.GetInboxMessages(this.factory.getIServerSession().getSessionID(), this.inboxFlags, this.blockBegin, this.blockCount, messageFilter);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

    }

    /**
     * Create a duplicate of an inbox message and return the ID.
     * 
     * @param srcMessageID - The ID of the message to duplicate
     * @return - The ID of the new message.
     * @throws WebObjectsException - represents an error during processing
     */
    public String duplicateMessage(String srcMessageID) throws WebObjectsException {
        // Passes -1 as the flags for the copy; what -1 selects is decided by the inbox service.
        return duplicateMessage(srcMessageID, -1);
    }

    /**
     * Create a duplicate of an inbox message and return the ID.
     * 
     * @param srcMessageID - The ID of the message to duplicate
     * @param inboxFlags the inbox flags for the new message.
     * @return - The ID of the new message.
     * @throws WebObjectsException - represents an error during processing
     */
    public String duplicateMessage(String srcMessageID, int inboxFlags) throws WebObjectsException {
        IDSSXMLInbox inbox = WebUtils.getInbox();
        try {
            // A null name is passed to the service for the copy.
            return inbox.DuplicateMessage(this.factory.getIServerSession().getSessionID(), srcMessageID, null, inboxFlags);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Create a duplicate of an inbox message and return the ID.
     * 
     * @param srcMessageID - The ID of the message to duplicate.
     * @param newMessageName - The new message name.
     * @param inboxFlags - The inbox flags for the new message.
     * @return - The ID of the new message.
     * @throws WebObjectsException - represents an error during processing
     */
    public String duplicateMessage(String srcMessageID, String newMessageName, int inboxFlags) throws WebObjectsException {
        IDSSXMLInbox inbox = WebUtils.getInbox();
        try {
            return inbox.DuplicateMessage(this.factory.getIServerSession().getSessionID(), srcMessageID, newMessageName, inboxFlags);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /**
     * Return value of inboxFlags property.
     * <p>
     * 
     * 
     * @return inbox flags
     */
    public int getInboxFlags() {
        int rc = this.inboxFlags;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxFlags", "Property value", String.valueOf(rc));
        }
        return rc;
    }

    /**
     * Return Inbox messages as XML.
     * <p>
     * 
     * 
     * @return XML String of messages
     * @throws WebObjectsException - represents an error during processing
     */
    public String getInboxMessagesAsXML() throws WebObjectsException {
        String rc = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessagesAsXML"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            try {
                // The filter is built from the message filter list; when that list is empty or was
                // never created the filter is an empty string.
                rc = inbox.GetInboxMessages(this.factory.getIServerSession().getSessionID(), this.inboxFlags, this.blockBegin, this.blockCount, getMessageFilterAsXML());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessagesAsXML", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessagesAsXML", rc); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return rc;
    }

    /**
     * Returns the inbox messages, sorted by the current sort settings.
     * <p>
     * 
     * 
     * @return WebMessages object
     * @throws WebObjectsException - represents an error during processing
     */
    public WebMessages getInboxMessages() throws WebObjectsException {
        WebMessages rc = null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessages"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            String xml = getInboxMessagesAsXML();
            // Parsing happens before sorting, so the sort runs over only the block the server
            // returned, not the whole inbox.
            rc = new WebMessagesImpl(factory);
            ((WebMessagesImpl) rc).loadFromXML(xml);
            // Sort order comes from sortField and sortAsc, which replaceOldestMessage overrides
            // temporarily.
            rc.sort(this.sortField, this.sortAsc);
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessages", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "getInboxMessages", rc); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return rc;
    }

    /**
     * Return value of messageStatusList property.
     * <p>
     * 
     * 
     * @return - WebMessageStatusList object
     */
    public WebMessageStatusList getMessageStatusList() {
        // The list is created lazily and then kept, so later status changes accumulate in the same
        // object that setStatus sends.
        WebMessageStatusList rc = this.messageStatusList;
        if (rc == null) {
            rc = new WebMessageStatusListImpl(this.factory);
            this.messageStatusList = rc;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getMessageStatusList", "Property value", rc);
        }
        return rc;
    }

    /**
     * Removes a single message from the Inbox.
     * <p>
     * 
     * 
     * @param messageid - message ID to be removed
     * @throws WebObjectsException represents an error during processing
     */
    public void removeInboxMessage(String messageid) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessage", new Object[] { messageid }); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            // Same unescaped single-ID filter format as getInboxMessageAsXML.
            String messageFilter = "<if><fe mid=\"" + messageid + "\" /></if>"; //$NON-NLS-1$ //$NON-NLS-2$
            try {
                // deleteFlags is 0 until setDeleteFlags is called.
                inbox.RemoveFromInbox(this.factory.getIServerSession().getSessionID(), messageFilter, this.deleteFlags);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessage", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessage"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Removes multiple messages from Inbox. messageids is a array of strings
     * specifying the id's to be removed.
     * <p>
     * 
     * 
     * @throws WebObjectsException - represents an error during processing
     */
    public void removeInboxMessages(String[] messageids) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages", new Object[] { messageids }); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            StringBuffer buffer = new StringBuffer();
            // A null or empty array yields an empty filter string, which is still sent to
            // RemoveFromInbox; its effect on an empty filter is decided by the service.
            if (messageids != null && messageids.length > 0) {
                buffer.append("<if>"); //$NON-NLS-1$ //$NON-NLS-2$
                for (int i = 0; i < messageids.length; i++) {
                    buffer.append("<fe mid=\"").append(messageids[i]).append("\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                buffer.append("</if>"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            String messageFilter = buffer.toString();
            try {
                inbox.RemoveFromInbox(this.factory.getIServerSession().getSessionID(), messageFilter, this.deleteFlags);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Set value of inboxFlags property.
     * <p>
     * 
     * 
     * @param inboxFlags - inboxFlags property, integer value
     */
    public void setInboxFlags(int inboxFlags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "setInboxFlags", "Property value", String.valueOf(inboxFlags));
        }
        this.inboxFlags = inboxFlags;
    }

    /**
     * Sets the message status for all the messages in the current
     * WebMessageStatusList object.
     * <p>
     * 
     * 
     * @throws WebObjectsException - represents an error during processing
     */
    public void setStatus() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "setStatus"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            try {
                // The cast and getXML assume getMessageStatusList was called first; if the list
                // was never created this field is null and the call fails with a
                // NullPointerException.
                inbox.SetMessageStatus(this.factory.getIServerSession().getSessionID(), ((WebMessageStatusListImpl) this.messageStatusList).getXML());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "setStatus", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "setStatus"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Saves the message to the inbox.
     * <p>
     * 
     * 
     * @throws WebObjectsException - represents an error during processing
     */
    public void saveToInbox(String data) throws WebObjectsException {
        // -1 is passed as the per-message flags.
        saveToInbox(data, -1);
    }

    /**
     * Saves the message to the inbox.
     * 
     * @param data - message XML
     * @param flags - the inbox flags for the message.
     * 
     * @throws WebObjectsException - represents an error during processing
     */
    public void saveToInbox(String data, int flags) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "saveToInbox", new Object[] { data, String.valueOf(flags) }); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The replace option is read at call time, so setReplaceOldestIfFull affects only
            // later saves.
            saveToInboxInternal(data, flags, _replaceOldest);
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "saveToInbox", e); //$NON-NLS-1$ //$NON-NLS-2$ 
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "saveToInbox"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * internal saveToInbox implementation
     * 
     * @param data - message data to be saved
     * @param flags - the inbox flags for the message
     * @param replaceOnMaxCapacity - if true and the inbox is full, the oldest
     *            message is removed and the save is retried
     * @throws WebObjectsException - represents an error during processing
     */
    private void saveToInboxInternal(String data, int flags, boolean replaceOnMaxCapacity) throws WebObjectsException {
        IDSSXMLInbox inbox = WebUtils.getInbox();
        try {
            // Two flag values reach the service: the instance inbox flags and the per-call flags.
            inbox.SaveToInbox(this.factory.getIServerSession().getSessionID(), data, this.inboxFlags, flags);
        } catch (MSTRWebAPIException e) {
            // Only when replacement is enabled does a full-inbox error lead to a delete and retry;
            // every other error, or the same error with replacement off, is rethrown wrapped.
            if (replaceOnMaxCapacity) {
                // error code returned when the inbox is full
                if (e.getErrorCode() == -2147206853) {
                    // The return skips the rethrow, so a successful retry hides the original
                    // full-inbox error from the caller.
                    replaceOldestMessage(data, flags);
                    return;
                }
            }
            throw new WebObjectsException(e);
        }
    }

    /**
     * Deletes the first message under an ascending sort on field 7, the constructor's default sort
     * field, then retries the save once.
     */
    private void replaceOldestMessage(String data, int flags) throws WebObjectsException {
        boolean oldSortASC = this.sortAsc;
        int oldSortField = this.sortField;
        // The caller's sort settings are overwritten here and put back below; if getInboxMessages
        // or the removal throws, the restore lines are skipped and the overrides stay in place.
        this.sortAsc = true;
        this.sortField = 7;
        // Only the current block is fetched, so with a narrowed block range the removed message is
        // the first of that block, not of the whole inbox.
        WebMessages msgs = getInboxMessages();
        // With no messages returned nothing is removed, and the retry below will most likely fail
        // again.
        if (msgs.size() > 0) {
            WebMessage firstMsg = msgs.get(0);
            firstMsg.removeFromInbox();
        }
        this.sortAsc = oldSortASC;
        this.sortField = oldSortField;
        // Retry with replacement disabled so a second full-inbox error is thrown rather than
        // looping.
        saveToInboxInternal(data, flags, false);
    }

    /**
     * Check whether the message is already
     * saved in the inbox. messageSavedID is the name of the messageID.
     * <p>
     * 
     * 
     * @throws WebObjectsException represents an error during processing
     */
    public boolean isSavedInInbox(String messageSavedID) throws WebObjectsException {
        boolean rc = false;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "isSavedInInbox", new Object[] { messageSavedID }); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            try {
                rc = inbox.IsMessageSaved(this.factory.getIServerSession().getSessionID(), messageSavedID);
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "isSavedInInbox", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "isSavedInInbox", String.valueOf(rc)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return rc;
    }

    /**
     * Return the message attribute by which to sort the message list. This
     * corresponds to the WebMeassages.SORT_BY constants.
     * <p>
     * 
     * 
     * @return sort field
     */
    public int getSortBy() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getSortBy", "Property value", String.valueOf(this.sortField));
        }
        return this.sortField;
    }

    /**
     * Set the message attribute by which to sort the message list. This
     * corresponds to the WebMeassages.SORT_BY constants.
     * <p>
     * 
     * 
     * @param field message attribute
     */
    public void setSortBy(int field) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "setSortBy", "Property value", String.valueOf(field));
        }
        this.sortField = field;
    }

    /**
     * Read flag to sort messages. True indicates the messages to sort in
     * ascending order, false indicates descending order.
     * <p>
     * 
     * 
     * @return the sort direction, true indicates ascending, false indicates
     *         descending
     */
    public boolean isSortAsc() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "isSortAsc", "Property value", String.valueOf(this.sortAsc));
        }
        return this.sortAsc;
    }

    /**
     * Set flag to sort messages. True indicates the messages to sort in
     * ascending order, false indicates descending order.
     * <p>
     * 
     * 
     * @param newValue - the sort order, true indicates ascending order, false
     *            indicates descending
     */
    public void setSortAsc(boolean newValue) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "setSortAsc", "Property value", String.valueOf(newValue));
        }
        this.sortAsc = newValue;
    }

    /**
     * Returns the list of message IDs used to filter the inbox messages.
     * 
     * @return message filter
     */
    SimpleList getMessageFilter() {
        // Lazily created and restricted to String items, so getMessageFilterAsXML writes plain
        // IDs.
        if (messageFilter == null) {
            messageFilter = new SimpleListImpl();
            ((SimpleListImpl) messageFilter).setObjectTypeAllowed(String.class);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getMessageFilter", "Property value", messageFilter);
        }
        return messageFilter;
    }

    /**
     * read access for blockBegin
     * 
     * @return the blockBegin value
     */
    int getBlockBegin() {
        int rc = this.blockBegin;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getBlockBegin", "Property value", String.valueOf(rc));
        }
        return rc;
    }

    /**
     * read access for blockCount
     * 
     * @return the blockCount value
     */
    int getBlockCount() {
        int rc = this.blockCount;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "getBlockCount", "Property value", String.valueOf(rc));
        }
        return rc;
    }

    /**
     * set the blockBegin value
     * 
     * @param blockBegin
     */
    void setBlockBegin(int blockBegin) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "setBlockBegin", "Property value", String.valueOf(blockBegin));
        }
        this.blockBegin = blockBegin;
    }

    /**
     * set the blockCount value
     * 
     * @param blockCount
     */
    void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebInboxSourceImpl", "setBlockCount", "Property value", String.valueOf(blockCount));
        }
        this.blockCount = blockCount;
    }

    /**
     * removes the messages currently in the message filter, using the current
     * delete flags, and clears the filter
     * 
     * @throws WebObjectsException - represents an error during processing
     */
    void removeInboxMessages() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            IDSSXMLInbox inbox = WebUtils.getInbox();
            try {
                // Builds the filter from the current list; if the list is null or empty the filter
                // is an empty string.
                inbox.RemoveFromInbox(this.factory.getIServerSession().getSessionID(), getMessageFilterAsXML(), this.deleteFlags);
                // Cleared only after a successful remove, so a failure keeps the IDs for another
                // try; this line needs getMessageFilter to have created the list first, otherwise
                // it throws a NullPointerException.
                this.messageFilter.clear();
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages", e); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebInboxSourceImpl", "removeInboxMessages"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * get the XML representing the message filter
     * 
     * @return XML message filter
     */
    private String getMessageFilterAsXML() {
        StringBuffer buffer = new StringBuffer();
        if (messageFilter != null && messageFilter.size() > 0) {

            buffer.append("<if>");//$NON-NLS-1$

            for (int i = 0; i < messageFilter.size(); i++) {
                Object messageID = messageFilter.item(i);
                // IDs are appended through their string form without escaping.
                buffer.append("<fe mid=\"").append(messageID).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            buffer.append("</if>");//$NON-NLS-1$
        }
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebInboxSource#setReplaceOldestIfFull(boolean)
     */
    public void setReplaceOldestIfFull(boolean b) {
        // Affects saves through saveToInbox only; saveToInboxInternal receives the value as an
        // argument.
        _replaceOldest = b;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebInboxSource#isReplaceOldestIfFull()
     */
    public boolean isReplaceOldestIfFull() {
        return _replaceOldest;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebInboxSource#rename(java.lang.String, java.lang.String)
     */
    public void rename(String messageID, String newName) throws WebObjectsException {
        IDSSXMLInbox inbox = WebUtils.getInbox();
        try {
            inbox.UpdateMessageDisplayName(factory.getIServerSession().getSessionID(), messageID, newName);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebInboxSource#setDeleteFlags(int)
     */
    public void setDeleteFlags(int flags) {
        this.deleteFlags = flags;
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.WebInboxSource#getDeleteFlags()
     */
    public int getDeleteFlags() {
        return this.deleteFlags;
    }

    private int blockBegin, blockCount;
    private int inboxFlags;

    /**
     * Default of 0 is sent with every removal until changed.
     */
    private int deleteFlags = 0;

    private WebMessageStatusList messageStatusList;

    private SimpleList messageFilter;

    private WebObjectsFactory factory;

    private int sortField;

    private boolean sortAsc;

    private final static String CLASSNAME = "com.ralrerix.web.objects.WebInboxSourceImpl";

    private boolean _replaceOldest;
}
