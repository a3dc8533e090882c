package com.ralrerix.web.objects;

/**
 * The change journal entries of link items.
 */
public interface WebChangeJournalLinkitemEntries {

    public int size();

    public WebChangeJournalLinkitemEntry get(int index) throws IndexOutOfBoundsException;

    public void clear();
}
