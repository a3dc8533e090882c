package com.ralrerix.web.objects;

import java.util.List;

/**
 * One transaction of the change journal: who made it, when, from where and with which
 * application, and the objects and link items it changed.
 *
 * @see WebChangeJournalSearch#getChangeJournalResults()
 */
public interface WebChangeJournalEntry {

    public String getTransactionID();

    public String getTransactionTimestamp();

    public int getTransactionType();

    public String getUserID();

    public String getUserName();

    public String getMachineName();

    public String getSessionID();

    public int getApplicationType();

    public String getProjectID();

    public List<WebChangeJournalObjectEntry> getChangeJournalObjectList();

    public List<WebChangeJournalLinkitemEntry> getChangeJournalLinkitemList();

    public String getUserComments();

    public String getSystemComments();
}
