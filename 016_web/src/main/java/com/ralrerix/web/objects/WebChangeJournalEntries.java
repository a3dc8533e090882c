/*
 * A sized, indexed list of change journal entries that can be emptied.
 */
package com.ralrerix.web.objects;

public interface WebChangeJournalEntries {

    public int size();

    public WebChangeJournalEntry get(int index) throws IndexOutOfBoundsException;

    public void clear();
}
