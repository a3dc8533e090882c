package com.ralrerix.web.objects;

import java.util.Date;

/**
 * An interface that represents a search object.
 */
public interface  WebSearch extends WebObjectInfo {

    /**
     * Gets the string used as object's abbreviation pattern.
     * 
     * @return A string containing the abbreviation pattern.
     */
    public String getAbbreviationPattern();

    /**
     * Sets the string used as object's abbreviation pattern. The wildcard ?
     * represents any single character and the wildcard * represent any string.
     * For example, if the abbreviation pattern was [A*c*] then the name of the
     * object searched would start with A and the second letter of its
     * abbreviation would be c. (The boldface represents the characters
     * corresponding to the wildcards).
     * 
     * @param in_value
     *                String containing abbreviation pattern.
     */
    public void setAbbreviationPattern(String in_value);

    /**
     * Gets the access rights for this search.
     * 
     * @return Integer containing access rights for this search. This value is a
     *         combination of the following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightRead
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightWrite
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightExecute
     * <br>
     * Ignore this value if the owner of this search object is not the current
     * user.
     */
    public int getAccessRights();

    /**
     * Sets the access rights for this search.
     * 
     * @param in_value
     *                A combination of the following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightRead
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightWrite
     * <br>
     * &nbsp;&nbsp;EnumDSSRAccessRights.DssRightExecute
     * <br><br>
     * Search filters access by only displaying resulting objects that the
     * users has these rights on.
     */
    public void setAccessRights(int in_value);

    /**
     * Gets index of first element in the results list.
     * 
     * @return Integer containing index of first element in the results list.
     *         This index is 0-based.
     */
    public int getBlockBegin();

    /**
     * Sets the index of the first element in the results list.
     * 
     * @param in_value
     *                Integer containing the index of the first element in the
     *                results list. This index is 0-based.
     */
    public void setBlockBegin(int in_value);

    /**
     * Gets the number of elements to list in the list of resulting objects.
     * 
     * @return Integer containing the number of elements to list in the list of
     *         resulting objects. Specify -1 to specify "all remaining
     *         elements".
     */
    public int getBlockCount();

    /**
     * Sets the number of elements to list in the list of resulting objects.
     * 
     * @param in_value
     *                Integer containing the number of elements to list in the
     *                list of resulting objects. Specify -1 to specify "all
     *                remaining elements".
     */
    public void setBlockCount(int in_value);

    /**
     * Gets the string of text to be used as the pattern for matching the
     * object's descriptions. Wildcards can be used inside this string.
     * 
     * @return A string of text to be used as the object description pattern
     */

    public String getDescriptionPattern();

    /**
     * Sets the string of text to be used as the pattern for matching the
     * object's descriptions. Wildcards can be used inside this string.
     * 
     * @param in_value
     *                A string of text to be used as the object description
     *                pattern
     */
    public void setDescriptionPattern(String in_value);

    /**
     * Gets the string domain of the search. These settings specify the highest
     * folder level to start the search from.
     * 
     * @return Integer domain of search. One of the following values: 
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentFolderOnly      
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentFolderAndSub   
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentProjectOnly    
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeAllProjects
     */
    public int getDomain();

    /**
     * Sets the domain of the search. These settings specify the highest folder
     * level to start the search from.
     * 
     * @param in_value
     *                Integer domain of search. One of the following values:
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentFolderOnly      
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentFolderAndSub   
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeCurrentProjectOnly    
     * <br>
     * &nbsp;&nbsp;EnumDSSDomainTypes.DssXmlDomainTypeAllProjects
     */
    public void setDomain(int in_value);

    /**
     * Gets the object flags. Specifies flags to control search behavior. This
     * finds all the results that match any of the given object flags.
     * 
     * @return Integer object flags. A combination of the following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchIncludeExternal 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchRecursive 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchUseObjType
     */
    public int getSearchFlags();

    /**
     * Sets the object flags. Specifies flags to control search behavior. This
     * finds all the results that match any of the given object flags.
     * 
     * @param in_value
     *                Integer object flags. A combination of the following bit
     *                values: 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchIncludeExternal 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchRecursive 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchUseObjType
     */
    public void setSearchFlags(int in_value);

    /**
     * Gets the maximum number of objects to be returned in the search.
     * 
     * @return Integer maximum number of objects to be returned in the search.
     */
    public int getMaxObjects();

    /**
     * Sets the maximum number of objects to be returned in the search.
     * 
     * @param in_value
     *                Integer maximum number of objects to be returned in the
     *                search.
     */
    public void setMaxObjects(int in_value);

    /**
     * Gets the string of text to be used as the pattern for matching the
     * object's names. Wildcards can be used inside this string.
     * 
     * @return A string of text to be used as the object name pattern.
     */
    public String getNamePattern();

    /**
     * Sets the string of text to be used as the pattern for matching the
     * object's names. Wildcards can be used inside this string.
     * 
     * @param in_value
     *                A string of text to be used as the object name pattern.
     */
    public void setNamePattern(String in_value);

    /**
     * Gets the ID of the user containing the object.
     * 
     * @return The ID of the user containing the object. The ID is represented
     *         as a 32-character hexadecimal string.
     */
    public String getSearchOwner();

    /**
     * Sets the ID of the user containing the object.
     * 
     * @param in_value
     *                ID of the user containing the object. The ID must be
     *                represented as a 32-character hexadecimal string.
     */

    public void setSearchOwner(String in_value);

    /**
     * Gets the ID of the folder where the search begins from. This is usually a
     * folder in the Public Object folder.
     * 
     * @return The ID of the folder where the search begins from. The ID is
     *         represented as a 32-character hexadecimal string.
     */

    public String getSearchRoot();

    /**
     * Sets the ID of the folder where the search begins from. This is usually a
     * folder in the Public Object folder.
     * 
     * @param in_value
     *                ID of the folder. The ID must be represented as a
     *                32-character hexadecimal string.
     */
    public void setSearchRoot(String in_value);

    /**
     * Gets the search state clear bit mask. Clear all the given object state
     * bit indicators. In the recycle bin, DssXmlSearchStateClearRecyclebin
     * shows only objects with the recycle bit set. Not normally set.
     * 
     * @return Integer search state clear bit mask. A combination of the
     *         following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateClearRecyclebin 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateClearAlert
     */
    public int getStateClear();

    /**
     * Sets the search state clear bit mask. Clear all the given object state
     * bit indicators. In the recycle bin, DssXmlSearchStateClearRecyclebin
     * shows only objects with the recycle bit set. Not normally set.     
     * 
     * @param in_value
     *                Integer search state clear bit mask. A combination of the
     *                following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateClearRecyclebin 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateClearAlert
     */
    public void setStateClear(int in_value);

    /**
     * Gets the object state set bitmask. This indicates the type of objects
     * that need to be returned. Display objects returned with this search as
     * formatted html. You can embed a list of flags inside this attribute.
     * These flags are OR'ed if a result set needs to match more than one flag.
     * 
     * @return Integer object state set bitmask. A combination of the following
     *         bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetAlert 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetRecyclebin
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetHidden
     */
    public int getStateSet();

    /**
     * Sets the object state set bitmask. This indicates the type of objects
     * that need to be returned. Display objects returned with this search as
     * formatted html. You can embed a list of flags inside this attribute.
     * These flags are OR'ed if a result set needs to match more than one flag.
     * 
     * @param in_value
     *                Integer object state set bitmask. A combination of the
     *                following bit values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetAlert 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetRecyclebin
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLSearchFlags.DssXmlSearchStateSetHidden
     */
    public void setStateSet(int in_value);

    /**
     * Set the created and modified dates by defining the interval between them.
     * 
     * @param in_createdFrom
     *                a date indicating the beginning date from which to 
     *                search by creation date. 
     * @param in_createdTo
     *                a date indicating the end date from which to search by
     *                creation date. 
     * @throws IllegalArgumentException
     *  
     */
    public void setCreatedModifiedByDate(String in_createdFrom,
            String in_createdTo)throws IllegalArgumentException;

    /**
     * Set the created and modified date ranges through and Date interface.
     * 
     * @param in_createdFrom
     *                a date indicating the beginning date from which to 
     *                search by creation date. 
     * @param in_createdTo
     *                a date indicating the end date from which to search by
     *                creation date. 
     * @throws IllegalArgumentException
     *  
     */
    public void setCreatedModifiedByDate(Date in_createdFrom,
            Date in_createdTo)throws IllegalArgumentException;


    /**
     * Set the created and modified dates by interval.
     * 
     * @param in_createdFrom
     *                an integer indicating the beginning date from which to
     *                search by creation date.
     *               
     * @param in_modifiedFrom
     *                an integer indicating the beginning date from which to
     *                search by modification date.
     *               
     */
    public void setCreatedModifiedByInterval(int in_createdFrom,
            int in_modifiedFrom);

    /**
     * Get the list of types to be searched for. The string in each row will be a
     * valid number that is represents a type.
     * 
     * @return SimpleList containing the list of types to search for.
     */
    public SimpleList types();

    /**
     * Get the list of objects that use the results of the search. According to
     * the search flag, which can be used, or used by, or both. the string in
     * each row will be a valid GUID.
     * 
     * 
     * @return SimpleList containing the list of objects that use the results of
     *         the search.
     */
    public SimpleList usedBy();

    /**
     * Get the list of objects that are used by the results of the search.
     * According to the search flag, which can be used, or used by, or both. The
     * string in each row will be a valid GUID.
     * 
     * @return SimpleList containing the list of objects that are used by the
     *         results of the search.
     */

    public SimpleList uses();

    /**
     * Submits the search to I-Server.
     */
    public void submit() throws WebObjectsException;

    /**
     * Submits the search to I-Server.
     * 
     * @param in_resultFormat
     *                The format of the results.
     */
    public void submit(String in_resultFormat) throws WebObjectsException;

    /**
     * Returns the status of the request.
     * 
     * @return One of the following values:
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusAsyncProcessing
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusDefaultSubmission
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusPromptsAnswered 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusReportExecuted 
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusReportNotExecuted
     * <br>
     * &nbsp;&nbsp;EnumDSSXMLStatusFlags.DssXmlStatusWaitingForAnswers 
     */
    public int getStatus();

    /**
     * Gets the ID of the [search].
     * 
     * @return The ID of the [search].
     */
    public String getSearchID();

    /**
     * Sets the  ID of the [search].
     * 
     * @param in_searchID
     *                The GUID of the search to run.
     */
    public void setSearchID(String in_searchID);

    /**
     * Indicates whether to use asynchronous or synchronous execution mode to
     * execute a report. If <b>true</b>, the report is executed asynchronously
     * by sending the report request to I-Server and periodically polling
     * I-Server to determine when results become available. If <b>false</b>,
     * the report is executed synchronously, waiting until the results are
     * received.
     * 
     * @return Boolean value. <code>true</code> indicates the asynchronous
     *         execution mode should be used. <code>false</code> indicates the
     *         synchronous execution mode should be used.
     */

    public boolean isAsync();

    /**
     * Sets whether to use asynchronous or synchronous execution mode to execute
     * a report. If <b>true</b>, the report is executed asynchronously by
     * sending the report request to I-Server and periodically polling I-Server
     * to determine when results become available. If <b>false</b>, the report
     * is executed synchronously, waiting until the results are received.
     * 
     * @param in_async
     *                Boolean value. Set to <code>true</code> to use the
     *                asynchronous execution mode.
     */
    public void setAsync(boolean in_async);

    /**
     * Indicates the maximum wait time in milliseconds for an asynchronous
     * report to execute. If an asynchronous report does not complete execution
     * within the maximum wait time, the report is canceled and the session is
     * terminated. Do not set a value greater than the length of your session if
     * this object will be saved in a session.
     * 
     * @return If the maximum wait time is reached, the request is cancelled,
     *         and an error is issued.
     */
    public int getMaxWait();

    /**
     * Sets the maximum wait time in milliseconds for an asynchronous report to
     * execute. If an asynchronous report does not complete execution within the
     * maximum wait time, the report is canceled and the session is terminated.
     * Do not set a value greater than the length of your session if this object
     * will be saved in a session.
     * 
     * @param in_maxWait
     *                The maximum wait time before terminating the request and
     *                issuing an error.
     */
    public void setMaxWait(int in_maxWait);

    /**
     * Indicates the time in milliseconds between report status requests used
     * when polling with an asynchronous report.
     * 
     * @return The time in milliseconds between report status requests.
     */
    public int getPollingFrequency();

    /**
     * Sets the time in milliseconds between report status requests used when
     * polling with an asynchronous report.
     * 
     * @param in_pollingFrequency
     *                The time in milliseconds between report status requests.
     */
    public void setPollingFrequency(int in_pollingFrequency);

    /**
     * Returns the folder containing the search results. This folder contains
     * all the objects matching the search criteria.
     * 
     * @return WebFolder containing the search results.
     */
    public WebFolder getResults() throws WebObjectsException;

    /**
     * Resets the result of the search and initiates a new search.
     *  
     */
    public void reset();
    
    /**
     * Purges the results of the search.     
     * You should call this method frequently in your application when running many searches.
     *      
     */
    public void purge() throws WebObjectsException;
}
