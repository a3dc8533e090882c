/*
 * Declares a message's read-only details (identity, state, timing, request, object, folder,
 * project, schedule and result data), plus operations that change or copy the message in the inbox
 * and can throw WebObjectsException.
 */
package com.ralrerix.web.objects;

public interface WebMessage extends WebDisplayUnit
{
	public int getExecutionFlags();
	public String getID();
	public String getTitle();
	public int getStateID();
	public int getServerStateID();
	public int getType();
	public String getCreationTime();
	public String getModificationTime();
	public int getStatus();
	public int getSequenceNumber();
	public String getParentID();
	public int getClientType();
	public int getRequestType();
	public int getRequestStatus();
	public String getRequestStartTime();
	public String getRequestFinishTime();
	public String getObjectID();
	public String getObjectDescription();
	public String getObjectCreator();
	public String getFolderID();
	public String getFolderName();
	public String getProjectID();
	public String getProjectName();
	public int getResultFlags();
	public String getReferenceID();
	public String getLastErrorNumber();
	public String getCacheID();
	public String getScheduleReferenceID();
	public String getScheduleTriggerID();
	public String getDeltaPropertiesXML();
	public String getReportManipulationsXML();
	public String getMessageText();
	
	/**
	 * The overloads differ in whether the copy is saved in the inbox and, in one of them, by an
	 * expiration extension value.
	 */
	public WebMessage duplicate() throws WebObjectsException;
	public WebMessage duplicate(boolean saveInInbox, int extendExpiration) throws WebObjectsException;
	public WebMessage duplicate(boolean saveInInbox) throws WebObjectsException;
	public void removeFromInbox() throws WebObjectsException;
	public void saveToInbox() throws WebObjectsException;

	public void setStatus(int status) throws WebObjectsException;
	public boolean isSavedInInbox() throws WebObjectsException;
	public boolean isArchivedMessage() throws WebObjectsException;
    /**
     * isPopulated reports whether details are loaded; populate and refresh load them and may fail
     * with WebObjectsException.
     */
    public boolean isPopulated();
    void populate() throws WebObjectsException;
    void refresh() throws WebObjectsException;
    
    public int getVisualizationViewMode();
    
    public WebViewMediaSettings getViewMediaSettings();
    
    public WebSubscription getSubscription();
    
    public String getDisplayName();
    
    /**
     * The flag chooses whether the subscription name is part of the display name.
     */
    public String getDisplayName(boolean showSubscriptionName);
    
    public String getOriginalMessageID();
}
