package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebMessages {

    public WebMessage get(int index) throws IndexOutOfBoundsException;

    public int size();

    public boolean isEmpty();

    public Enumeration elements();

    public void removeFromInbox() throws WebObjectsException;

    public int getBlockSize();

    public int getStartMessageIndex();

    public int getMaxMessageCount();

    public int getMessageCount();

    public String getTimeZone();

    public void setStatus(int status) throws WebObjectsException;

    public int getSortBy();

    /**
     * Sorts the WebMessages collection in ascending order.
     * 
     * @param sortBy
     *            how to sort
     */
    public void sort(int sortBy);

    public void sort(int sortBy, boolean ascending);

    public boolean isSortAsc();

    public int getSavedCount() throws WebObjectsException;

    /**
     * Returns the number of saved messages in the messages collection, filtered
     * by type.
     * 
     * @param requestType
     *            the request type
     * 
     * @exception com.ralrerix.web.objects.WebObjectsException
     *                RalreRix Web Inbox error
     * 
     * @return number of messages
     */
    public int getSavedCount(int requestType) throws WebObjectsException;

    public WebDisplayUnits getChildUnits();
}
