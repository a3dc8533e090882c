package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;

import java.util.Date;
import java.util.List;

/**
 * Search definition, holding filter criteria and paging settings, that can be submitted to the
 * server and whose results come back as a folder.
 */
public interface WebSearch extends WebObjectInfo, Persistable {

    /**
     * @return Returns the abbreviationPattern.
     */
    public String getAbbreviationPattern();
    /**
     * @param abbreviationPattern The abbreviationPattern to set.
     */
    public void setAbbreviationPattern(String abbreviationPattern);
    /**
     * @return Returns the accessRights.
     */
    public int getAccessRights();
    /**
     * @param accessRights The accessRights to set.
     */
    public void setAccessRights(int accessRights);
    /**
     * @return Returns the blockBegin.
     */
    public int getBlockBegin();
    /**
     * @param blockBegin The blockBegin to set.
     */
    public void setBlockBegin(int blockBegin);
    /**
     * @return Returns the blockCount.
     */
    public int getBlockCount();
    /**
     * @param blockCount The blockCount to set.
     */
    public void setBlockCount(int blockCount);
    /**
     * @return Returns the descriptionPattern.
     */
    public String getDescriptionPattern();
    /**
     * @param descriptionPattern The descriptionPattern to set.
     */
    public void setDescriptionPattern(String descriptionPattern);
    /**
     * @return Returns the domain of the search.
     */
    public int getDomain();
    /**
     * @param domain the domain for search.
     */
    public void setDomain(int domain);
    /**
     * @return Returns the searchFlags.
     */
    public int getSearchFlags();
    /**
     * @param searchFlags The searchFlags to set.
     */
    public void setSearchFlags(int searchFlags);
    /**
     * @return Returns the maxObjects.
     */
    public int getMaxObjects();
    /**
     * @param maxObjects The maxObjects to set.
     */
    public void setMaxObjects(int maxObjects);

    /**
     * @return Returns the firstObjectIndex.
     */
    public int getFirstObjectIndex();
    /**
     * @param firstObjectIndex The firstObjectIndex to set.
     */
    public void setFirstObjectIndex(int firstObjectIndex);

    /**
     * @return Returns the namePattern.
     */
    public String getNamePattern();
    /**
     * @param namePattern The namePattern to set.
     */
    public void setNamePattern(String namePattern);
    /**
     * @return Returns the searchOwner.
     */
    public String getSearchOwner();
    /**
     * @param searchOwner The searchOwner to set.
     */
    public void setSearchOwner(String searchOwner);
    /**
     * @return Returns the searchRoot.
     */
    public String getSearchRoot();
    /**
     * @param searchRoot The searchRoot to set.
     */
    public void setSearchRoot(String searchRoot);
    /**
     * @return Returns the stateClear.
     */
    public int getStateClear();
    /**
     * @param stateClear The stateClear to set.
     */
    public void setStateClear(int stateClear);
    /**
     * @return Returns the stateSet.
     */
    public int getStateSet();
    /**
     * @param stateSet The stateSet to set.
     */
    public void setStateSet(int stateSet);

    /**
     * Sets the created by and modified by information.
     * @param createdBy
     * @param modifiedBy
     * @throws IllegalArgumentException
     */
    public void setCreatedModifiedByDate(String createdBy, String modifiedBy) throws IllegalArgumentException;

    /**
     * Sets the created by and modified by date.
     * @param createdBy Date the object was created
     * @param modifiedBy Date the object was modified
     * @throws IllegalArgumentException
     */
    public void setCreatedModifiedByDate(Date createdBy, Date modifiedBy) throws IllegalArgumentException;

    /**
     * Set created modified by interval.
     * @param createdModifiedByInterval1
     * @param createdModifiedByInterval2
     */
    public void setCreatedModifiedByInterval(int createdModifiedByInterval1, int createdModifiedByInterval2);

    /**
     * Returns the list of object types to search for; callers edit the list it returns.
     */
    public SimpleList types();

    /**
     * Returns the list of objects that results must be used by; usedBy(int) adds to it and
     * notUsedBy(int) removes from it.
     */
    public SimpleList usedBy();

    public void usedBy(int objID);

    public void notUsedBy(int objID);

    /**
     * Returns the list of objects that results must use; uses(int) adds to it and notUses(int)
     * removes from it.
     */
    public SimpleList uses();

    public void uses(int objID);

    public void notUses(int objID);

    /**
     * Sends the search with its current settings. In async mode, getMaxWait and
     * getPollingFrequency govern how long to wait and how often to poll.
     */
    public void submit() throws WebObjectsException;

    /**
     * Submits using the given search ID, for example to resume a search started earlier.
     */
    public void submit(String searchID) throws WebObjectsException;

    /**
     * Returns the status of the latest submission.
     */
    public int getStatus();

    public String getSearchID();

    public void setSearchID(String searchID);

    public boolean isAsync();

    public void setAsync(boolean async);

    /**
     * @return maxWait Returns the value of maximum wait for an asynchronous search
     */
    public int getMaxWait();

    /**
     * @param maxWait Sets the value of maximum wait for an asynchronous search
     */
    public void setMaxWait(int maxWait);

    
    /**
     * @return Returns the value of polling frequency for an asynchronous search
     */
    public int getPollingFrequency();

    /**
     * @param pollingFrequency Sets the value of  polling frequency for an asynchronous search
     */
    public void setPollingFrequency(int pollingFrequency);

    /**
     * Reads the results of the submitted search; blockBegin and blockCount set which part of the
     * results is returned.
     */
    public WebFolder getResults() throws WebObjectsException;
    
    /**
     * Discards the results the server holds for this search.
     */
    public void purge() throws WebObjectsException;

    /**
     * Resets all the search filters and the search type to default, clearing all fields.
     *
     */
    public void reset();
	/**
	 * @return scope 
	 */
	public int getScope();
	/**
	 * @param scope The scope to set.
	 */
	public void setScope(int scope);
	/**
	 * Returns the folders that are excluded from the search.
	 * @return
	 */
	List<WebFolder> getSearchExcludeRoots();

	/**
	 * Says whether tree information is requested along with the results.
	 */
	boolean isGettingTreeInfo();

	void setGettingTreeInfo(boolean isGettingTreeInfo);

	/**
	 * @return whether this search is a quick search
	 */
	boolean isQuickSearch();
	/**
	 * Marks this search as a quick search.
	 */
	void setQuickSearch(boolean isQuickSearch);
	
	/**
	 * Sets Search Type.
	 * @param searchType
	 */
	void setSearchType(int searchType);
	/**
	 * Returns the value set by setSearchType.
	 */
	int getSearchType();

	/**
	 * Get a comma-separated string containing the fields to search
	 * 
	 * @return
	 */
	String getSearchFields();
	/**
	 * Set a comma-separated string containing the fields to search
	 * @param searchFields
	 */
	void setSearchFields(String searchFields);

}
