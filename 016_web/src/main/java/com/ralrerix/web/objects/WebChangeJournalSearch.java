package com.ralrerix.web.objects;

import java.util.List;

public interface WebChangeJournalSearch extends WebSearch {

    /**
     * @param users the users to set
     */
    public void setUsers(List<WebObjectInfo> users);

    /**
     * @param machines the machines to set
     */
    public void setMachines(List<String> machines);

    /**
     * @param sessions the sessions to set
     */
    public void setSessions(List<String> sessions);

    /**
     * @param affectedObjects the affectedObjects to set
     */
    public void setAffectedObjects(List<WebObjectInfo> affectedObjects);

    /**
     * @param affectedProjects the affectedProjects to set
     */
    public void setAffectedProjects(List<WebObjectInfo> affectedProjects);

    /**
     * @param transactionTypes the transactionTypes to set
     */
    public void setTransactionTypes(List<Integer> transactionTypes);

    /**
     * @param changeTypes the changeTypes to set
     */
    public void setChangeTypes(List<Integer> changeTypes);

    /**
     * @param applicationTypes the applicationTypes to set
     */
    public void setApplicationTypes(List<Integer> applicationTypes);

    /**
     * @param beginTime the beginTime to set
     */
    public void setBeginTime(String beginTime);

    /**
     * @return the beginTime
     */
    public String getBeginTime();

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime);

    /**
     * @return the endTime
     */
    public String getEndTime();

    /**
     * @param beginTran the beginTransactionID to set
     */
    public void setBeginTransactionID(String beginTran);

    /**
     * @return the beginTransactionID
     */
    public String getBeginTransactionID();

    /**
     * @param endTran the endTransactionID to set
     */
    public void setEndTransactionID(String endTran);

    /**
     * @return the endTransactionID
     */
    public String getEndTransactionID();

    /**
     *Submits the search query.
     *
     *@exception com.ralrerix.web.objects.WebObjectsException when an error
     *           occurs.
     */
    public void submit() throws WebObjectsException;

    /**
     *Gets the change journal search results
     */
    public WebChangeJournalEntries getChangeJournalResults() throws WebObjectsException;
}
