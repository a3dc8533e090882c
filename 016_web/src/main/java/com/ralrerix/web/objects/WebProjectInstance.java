package com.ralrerix.web.objects;

public interface WebProjectInstance {

    public String getProjectDSSID();

    public String getProjectName();

    public String getProjectDescription();

    public int getID();

    public int getStatus();

    public WebProject getProjectInfo() throws WebObjectsException;

    public WebClusterNode[] getHostingNodes();

    /**
     * The server call runs first, and the cached status changes only if it returns without throwing.
     */
    public void setStatus(int iStatus) throws WebObjectsException;

    /**
     * Start and count of 0 are passed through unchanged to the paged overload.
     */
    public SimpleList getSubscriptions(int nIncludeType) throws WebObjectsException;

    /**
     * Gets a list of the subscriptions in this project, filtered by the given include type.
     * @param nIncludeType -- filter type
     * @param iStart -- starting index of the subscriptions to return
     * @param iCount -- number of subscriptions to return
     * @return SimpleList -- the subscriptions for this project
     * @exception WebObjectsException -- for a communication error
     */
    public SimpleList getSubscriptions(int nIncludeType, int iStart, int iCount) throws WebObjectsException;

    /**
     * Retrieves a list of the subscriptions in this project using a filter.   A null filter is replaced by a default one.   The filter is restricted to this project.
     * @param filter -- filter for subscriptions
     * @param iStart -- starting index of the subscriptions to return
     * @param iCount -- number of subscriptions to return
     * @return SimpleList -- the subscriptions for this project
     * @exception WebObjectsException -- for a communication error
     */
    public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int iStart, int iCount) throws WebObjectsException;

    public String getAlias();

    public String getCreationTime();

    public String getModificationTime();

    public long getCreationTimeStamp();

    public long getModificationTimeStamp();

    /**
     * Requires an owner ID of at least 32 characters. Shorter or null IDs count as no owner.
     */
    public boolean hasOwner();

    public WebObjectInfo getOwner() throws WebObjectsException;
}
