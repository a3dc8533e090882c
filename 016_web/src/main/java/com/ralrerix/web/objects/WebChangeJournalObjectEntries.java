package com.ralrerix.web.objects;

/**
 * The objects changed in one change journal entry.
 */
public interface WebChangeJournalObjectEntries {

    public int size();

    public WebChangeJournalObjectEntry get(int index) throws IndexOutOfBoundsException;
}
