package com.ralrerix.web.objects;

import com.ralrerix.utils.serialization.Persistable;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchCertifiedStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchEnabledStatus;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchMode;
import com.ralrerix.webapi.EnumDSSXMLQuickSearchVisibility;

import java.util.Date;
import java.util.List;

/**
 * Implements the functionality of a Search Template object.
 * Implementations of this interface can optionally implement the
 * Persistable interface.
 */
public interface WebSearch extends WebObjectInfo, Persistable {

    /**
     * Returns the pattern used to select the abbreviation attribute of objects.
     * 
     * @return String
     */
    String getAbbreviationPattern();

    /**
     * Sets the pattern used to select the abbreviation attribute of objects. <br>
     * 
     * Syntax: Exact Value | Exact Value\[Exact Value\] | Partial Value\*
     * 
     * @param value
     *            String
     */
    void setAbbreviationPattern(String value);

    /**
     * Returns the user access rights.
     * 
     * @return int
     */
    int getAccessRights();

    /**
     * Sets the user access rights.
     * 
     * @param value
     *            int
     */
    void setAccessRights(int value);

    /**
     * Returns the beginning ordinal position of the block of results to be
     * returned by a search operation--based on overall search criteria.
     * 
     * @return int
     */
    int getBlockBegin();

    /**
     * Sets the beginning ordinal position of the block of results to be
     * returned by a search operation--based on overall search criteria.
     * 
     * @param value
     *            int
     */
    void setBlockBegin(int value);

    /**
     * Returns the total number of objects in block of results of a search
     * operation.
     * 
     * @return int
     */
    int getBlockCount();

    /**
     * Sets the total number of objects in block of results of a search
     * operation.
     * 
     * @param value
     *            int
     */
    void setBlockCount(int value);

    /**
     * Gets the pattern used to select the description attribute of the relevant
     * objects in a Search operation.
     * 
     * @return String
     */
    String getDescriptionPattern();

    /**
     * Sets the pattern used to select the description attribute of the relevant
     * objects in a Search operation.<br>
     * 
     * Syntax: Exact Value \| Exact Value\[Exact Value\] \| Partial Value\*
     * 
     * @param value
     *            String
     */
    void setDescriptionPattern(String value);

    /**
     * Returns the object location domain.
     * 
     * @return int
     */
    int getDomain();

    /**
     * Sets the object location domain.
     * 
     * @param value
     *            int
     */
    void setDomain(int value);

    /**
     * Returns the search type settings.
     * 
     * @return int
     */
    int getSearchFlags();

    /**
     * Sets the search type settings.
     * 
     * @param value
     *            int
     */
    void setSearchFlags(int value);

    /**
     * Returns the maximum objects to be returned by a search operation.
     * 
     * @return int
     */
    int getMaxObjects();

    /**
     * Sets the maximum objects to be returned by a search operation.
     * 
     * @param value
     *            int
     */
    void setMaxObjects(int value);

    /**
     * Returns the offset number of the first object in result set.
     * 
     * @return int
     */
    int getFirstObjectIndex();

    /**
     * Sets the offset number of the first object in result set.
     * 
     * @param value
     *            int
     */
    void setFirstObjectIndex(int value);

    /**
     * Gets the pattern used to select the name attribute of the relevant
     * objects in a Search operation.
     * 
     * @return String
     */
    String getNamePattern();

    /**
     * Sets a pattern used to select the name attribute of the relevant objects
     * in a Search operation.<br>
     * 
     * Syntax: Exact Value \| Exact Value\[Exact Value\] \| Partial Value\*
     * 
     * @param value
     *            String
     */
    void setNamePattern(String value);

    /**
     * Gets the search owner location.
     * 
     * @return String
     */
    String getSearchOwner();

    /**
     * Sets the search owner location.
     * 
     * @param value
     *            String
     */
    void setSearchOwner(String value);

    /**
     * Gets the search root location.
     * 
     * @return String
     */
    String getSearchRoot();

    /**
     * Sets the search root location.
     * 
     * @param value
     *            String
     */
    void setSearchRoot(String value);

    /**
     * Gets the object state that implies a search condition.
     * 
     * @return int
     */
    int getStateClear();

    /**
     * Sets the object state that implies a search condition.
     * 
     * @param value
     *            int
     */
    void setStateClear(int value);

    /**
     * Gets the object state that implies a search condition.
     * 
     * @return int
     */
    int getStateSet();

    /**
     * Sets the object state that implies a search condition.
     * 
     * @param value
     *            int
     */
    void setStateSet(int value);

    /**
     * Sets time interval beginning and ending times using a string in the
     * format "YYYY-MM-DD HH:NN:SS" for (GMT).
     * 
     * @param begin
     *            String
     * @param end
     *            String
     * @throws IllegalArgumentException
     *             Thrown if the given values are not valid.
     */
    void setCreatedModifiedByDate(String begin, String end)
            throws IllegalArgumentException;

    /**
     * Sets time interval beginning and ending times using a Date (GMT).
     * 
     * @param begin
     *            Date
     * @param end
     *            Date
     * @throws IllegalArgumentException
     *             Thrown if the given values are not valid.
     */
    void setCreatedModifiedByDate(Date begin, Date end)
            throws IllegalArgumentException;

    /**
     * Sets time interval based on the current server time (GMT).
     * 
     * @param value
     *            int
     * @param unit
     *            int
     */
    void setCreatedModifiedByInterval(int value, int unit);

    /**
     * Returns a SimpleList containing the list of object types to be
     * searched.
     * 
     * @return SimpleList
     */
    SimpleList types();

    /**
     * Gets the list of objects that the set of objects searched must
     * reference.
     * 
     * @return SimpleList
     */
    SimpleList usedBy();

    /**
     * Sets the flag for objects that the set of objects searched must
     * reference.
     * 
     * @param id
     *            int
     */
    void usedBy(int id);

    /**
     * Sets the flag for objects that the set of objects searched must not
     * reference.
     * 
     * @param id
     *            int
     */
    void notUsedBy(int id);

    /**
     * Returns a SimpleList containing the list of objects that the set of
     * objects searched is referenced by.
     * 
     * @return SimpleList
     */
    SimpleList uses();

    /**
     * Sets the flag for objects that the set of objects searched is
     * referenced by.
     * 
     * @param id
     *            int
     */
    void uses(int id);

    /**
     * Sets the flag for objects that the set of objects searched must not be
     * referenced by.
     * 
     * @param id
     *            int
     */
    void notUses(int id);

    /**
     * Executes the search on the server synchronously and returns the response
     * WebFolder containing the matching search results.
     */

    WebFolder doSynchronousQuickSearch() throws WebObjectsException;

    /**
     * Executes the search on the server synchronously and returns the response
     * WebFolder containing the matching search results.
     * 
     * @param getTreeInfo
     *            boolean. If the {@code getTreeInfo} parameter is set to true
     *            tree information is returned for each of the search result
     *            objects; if this parameter is false, only the object
     *            information for each of the search result objects is returned.
     */
    WebFolder doSynchronousQuickSearch(boolean getTreeInfo) throws WebObjectsException;

    /**
     * Executes the search on the server synchronously and returns the response
     * WebFolder containing the matching search results. This operates similarly
     * to {@link #doSynchronousQuickSearch(boolean)} except that it also limits
     * the results returned to only include particular properties of the object
     * as specified in the searchFieldList.
     * 
     * @param getTreeInfo
     *            boolean. If the {@code getTreeInfo} parameter is set to true
     *            tree information is returned for each of the search result
     *            objects; if this parameter is false, only the object
     *            information for each of the search result objects is returned.
     * @param searchFieldList
     *            List<String>. The returned objects will only include the
     *            properties specified in this parameter.
     */
    WebFolder doSynchronousQuickSearch(boolean getTreeInfo, List<String> searchFieldList)
    		throws WebObjectsException;

    /**
     * Submits the search to the server.
     */
    void submit() throws WebObjectsException;

    /**
     * Submits the search to the server.
     * 
     * @param dependsOn
     *            String
     */
    void submit(String dependsOn) throws WebObjectsException;

    /**
     * Returns the status of the Search.
     * 
     * @return int
     */
    int getStatus();

    /**
     * Returns the SearchID.
     * 
     * @return String
     */
    String getSearchID();

    /**
     * Sets the SearchID.
     * 
     * @param id
     *            String
     */
    void setSearchID(String id);

    /**
     * Indicates if the Search is to be submitted asynchronously or
     * synchronously.
     * 
     * @return boolean
     */
    boolean isAsync();

    /**
     * Sets a value to indicate if the Search is to be submitted asynchronously
     * or synchronously.
     * 
     * @param value
     *            boolean
     */
    void setAsync(boolean value);

    /**
     * Returns maximum amount of time that the Search should be waited on for
     * completion before returning.
     * 
     * @return int
     */
    int getMaxWait();

    /**
     * Sets the maximum amount of time that the Search should be waited on for
     * completion before returning.
     * 
     * @param value
     *            int
     */
    void setMaxWait(int value);

    /**
     * Returns polling frequency for the Search to check completion status.
     * 
     * @return int
     */
    int getPollingFrequency();

    /**
     * Sets the polling frequency for the Search to check completion status.
     * 
     * @param value
     *            int
     */
    void setPollingFrequency(int value);

    /**
     * Returns a WebFolder containing the search results.
     * 
     * @return WebFolder
     */
    WebFolder getResults() throws WebObjectsException;

    /**
     * Requests the Search results be purged.
     */
    void purge() throws WebObjectsException;

    /**
     * Reverts all search criteria to their default values.
     */
    void reset();

    /**
     * Returns the scope of the search.
     * 
     * @return int
     */
    int getScope();

    /**
     * Sets the scope of the search.
     * 
     * @param value
     *            int
     */
    void setScope(int value);

    /**
     * Returns the list of folders that will be excluded from the search.
     * 
     * @return List<WebFolder>
     */
    List<WebFolder> getSearchExcludeRoots();

    /**
     * Indicates if tree information is returned with the search results.
     * 
     * @return boolean
     */
    boolean isGettingTreeInfo();

    /**
     * Sets the ability to view tree information in search results.
     * 
     * @param val
     *            boolean
     */
    void setGettingTreeInfo(boolean val);

    /**
     * Indicates if new Quick Search is being used.
     * 
     * @return boolean
     */
    boolean isQuickSearch();

    /**
     * Sets New Quick Search being used.
     * 
     * @param isQuickSearch
     *            boolean
     */
    void setQuickSearch(boolean isQuickSearch);

    /**
     * Sets the searchType to the specified value
     * 
     * @param searchType
     *            (int)
     */
    void setSearchType(int searchType);

    /**
     * Returns the searchType
     * 
     * @return int
     */
    int getSearchType();

    /**
     * Sets the searchFields to the specified value
     * 
     * @param searchFields
     *            (String)
     */
    void setSearchFields(String searchFields);

    /**
     * Returns the searchFields
     * 
     * @return String
     */
    String getSearchFields();

    /**
     * Indicates if Synchronous Quick Search is being used.
     * 
     * @return boolean
     */
    boolean isSynchronousQuickSearch();

    /**
     * Set the visibility option for the quick search.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ALWAYS,<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ADMIN, and<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ADMIN_OR_CREATOR
     * 
     * @param searchVisibility
     */
    void setQuickSearchVisibility(EnumDSSXMLQuickSearchVisibility searchVisibility);
    
    /**
     * Get the visibility option for the quick search.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ALWAYS,<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ADMIN, and<br>
     * ENUM_DSS_XML_QUICKSEARCH_VISIBILITY_ADMIN_OR_CREATOR
     * 
     */
    EnumDSSXMLQuickSearchVisibility getQuickSearchVisibility();
    
    /**
     * Set the certified status option for the quick search.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_ALLSTATUS,<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_INCLUDECERTIFIED, and<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_ONLYCERTIFIED
     * 
     * @param certifiedStatus
     */
    void setQuickSearchCertifiedStatus(EnumDSSXMLQuickSearchCertifiedStatus certifiedStatus);
    
    /**
     * Get the certified status option for the quick search.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_ALLSTATUS,<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_INCLUDECERTIFIED, and<br>
     * ENUM_DSS_XML_QUICKSEARCH_CERTIFIED_ONLYCERTIFIED
     */
    EnumDSSXMLQuickSearchCertifiedStatus getQuickSearchCertifiedStatus();
    
    /**
     * Set the quick search template type dossier or document true or false.
     * 
     * @param dossierTemplate
     */
    void setDossierTemplate(boolean dossierTemplate);
    
    /**
     * Get the quick search template type dossier or document true or false.
     * 
     */
    boolean isDossierTemplate();
    
    /**
     * Get the Quick search document types.
     */
    List<Integer> getQuickSearchDocumentTypes();
    
    /**
     * Set the Quick search document types.
     * 
     * @param documentTypes
     */
    void setQuickSearchDocumentTypes(List<Integer> documentTypes);
    
    /**
     * Get the quick search enabled status option.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ALL, <br>
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ONLY_ENABLED
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ONLY_DISABLED
	 */
    EnumDSSXMLQuickSearchEnabledStatus getQuickSearchEnabledStatus();
    
    /**
     * Set the quick search enabled status option.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ALL, <br>
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ONLY_ENABLED
     * ENUM_DSS_XML_QUICKSEARCH_ENABLED_STATUS_ONLY_DISABLED
	 */
    void setQuickSearchEnabledStatus(EnumDSSXMLQuickSearchEnabledStatus enableStatus);
    
    /**
     * Get the quick search mode option.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_MODE_EXPANDED, <br>
     * ENUM_DSS_XML_QUICKSEARCH_MODE_COLLAPSED<br>
	 */
    EnumDSSXMLQuickSearchMode getQuickSearchMode();
    
    /**
     * Set the quick search mode option.<br>
     * Possible settings are<br>
     * ENUM_DSS_XML_QUICKSEARCH_MODE_EXPANDED, <br>
     * ENUM_DSS_XML_QUICKSEARCH_MODE_COLLAPSED<br>
	 */
    void setQuickSearchMode(EnumDSSXMLQuickSearchMode mode);
    
    /**
     * Get the target user group id for the quick search template.
     * @return String
     */
    String getTargetUserGroupId();
    
    /**
     * Set the target user group id for the quick search template.
     * @param targetUserGroupId
     */
    void setTargetUserGroupId(String targetUserGroupId);

}
