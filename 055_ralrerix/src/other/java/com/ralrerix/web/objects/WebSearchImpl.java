package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.text.DateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Provides information about a RalreRix search.
 */

class WebSearchImpl extends WebObjectInfoImpl implements WebSearch {

    private static final int        TIMEFORMAT_NOT_SET = 0;
    private static final int        TIMEFORMAT_STRING  = 1;
    private static final int        TIMEFORMAT_DATE    = 2;
    private static final int        TIMEFORMAT_INTERVAL= 3;

    /* Search Criteria */
    private String                  abbreviationPattern;
    private int                     accessRights;
    private int                     blockBegin;
    private int                     blockCount;
    private String                  descriptionPattern;
    private int                     domain;
    private int                     searchFlags;
    private int                     maxObjects;
    private String                  namePattern;
    private String                  searchOwner;
    private String                  searchRoot;
    private int                     stateClear;
    private int                     stateSet;
    private SimpleListImpl          typeCollection;
    private SimpleListImpl          usesCollection;
    private SimpleListImpl          usedByCollection;

    private int                     timeFormat;
    private String                  beginTime;
    private String                  endTime;
    private Date                    beginDateObj;
    private Date                    endDateObj;
    private int                     timeInterval;
    private int                     intervalUnit;


    /* Internal State */
    private String                  searchID;
    private int                     status;
    private boolean                 async;
    private int                     maxWait;
    private int                     pollingFrequency;
    private boolean                 isCached;
    private boolean                 isDirty;

    /* Results */
    private WebFolderImpl           folder;
    
    /* Static Helpers */
    static Class integerClass;
    static Class webObjectInfoClass;
    
    /**
     * WebSearchImpl constructor.
     *
     * @param owner                 WebObjectsFactory reference
     */

    WebSearchImpl(WebObjectsFactory owner) {
        super(owner, 39);
        init();
    }

    /**
     * WebSearchImpl constructor.
     *
     * @param owner                 WebObjectsFactory reference
     * @param id                    object id
     */

    WebSearchImpl(WebObjectsFactory owner, String id) {
        super(owner, id, 39);
        init();
    }

    /**
     * Returns the abbreviation pattern (if any) set as a search object. Will
     * return an empty String if not set.
     *
     * @return              abbreviation pattern
     */

    public String getAbbreviationPattern() {
        // Every criteria getter and setter first loads the fields from the cached xml. Without
        // this, reading would return defaults, and a setter's value could later be overwritten
        // when the cache is parsed.
        if (isCached)
            unCacheXML();   
        return abbreviationPattern;
    }

    /**
     * Sets the abbreviation pattern that will be used when searching.
     *
     * @param pattern       abbreviation pattern
     */

    public void setAbbreviationPattern(String pattern) {
        if (isCached)
            unCacheXML();   
        // Changing a criterion discards the search ID and any results, because they belong to the
        // old criteria.
        modified();
        abbreviationPattern = pattern;
    }

    /**
     * Returns the access rights for the objects to be searched.
     *
     * @return              access rights for the objects to be searched
     */

    public int getAccessRights() {
        if (isCached)
            unCacheXML();   
        return accessRights;
    }

    /**
     * Sets the access rights for the objects to be searched.
     *
     * @param rights        access rights for objects to be searched
     */

    public void setAccessRights(int rights) {
        if (isCached)
            unCacheXML();   
        modified();
        accessRights = rights;
    }

    /**
     * Returns the beginning range of a number of objects being returned
     * starting at the beginning block. Useful when you only want to return a select amount
     * (i.e. a page) of the search results.
     *
     * @return              beginning range
     */

    public int getBlockBegin() {
        // The block range is not part of the request criteria. It is sent only when results are
        // fetched, so changing it clears the results but keeps the search ID.
        return blockBegin;
    }

    /**
     * Sets the starting range for the search results. For example, if you only
     * wanted to see objects 11-20 you would set the blockBegin property to 11
     * (and the blockCount property to 10).
     *
     * @param blockBegin    beginning range
     */

    public void setBlockBegin(int blockBegin) {
        this.blockBegin = blockBegin;
        folder = null;
    }

    /**
     * Returns the number of objects to return starting with the beginning block. Useful for
     * examining only a select amount (i.e. a page) of the search results.
     *
     * @return              beginning block count
     */

    public int getBlockCount() {
        return blockCount;
    }

    /**
     * Sets the number of objects to return for each block. For example, if you only
     * wanted to see objects 11-20 you would set the blockCount property to 10 (and the blockBegin
     * property to 11).
     *
     * @param count         block count
     */

    public void setBlockCount(int count) {
        blockCount = count;
        folder = null;
    }

    /**
     * Gets the description pattern used as an additional filter for searching.
     *
     * @return              description pattern
     */

    public String getDescriptionPattern() {
        if (isCached)
            unCacheXML();   
        return descriptionPattern;
    }

    /**
     * Sets the description pattern (using wildcards) to be used as
     * an additional filter for searching. For example, to search @foo@ for
     * objects whose description starts with @bar@, you would  set the description pattern
     * to @bar*@
     *
     * @param pattern       description pattern
     */

    public void setDescriptionPattern(String pattern) {
        if (isCached)
            unCacheXML();   
        modified();
        descriptionPattern = pattern;
    }

    /**
     * Gets the domain which you would like to search for objects in.
     *
     * @return              domain
     */

    public int getDomain() {
        if (isCached)
            unCacheXML();   
        return domain;
    }

    /**
     * Sets the domain (where the object is located) which you would like to search. Use one of
     * the following flags:
     * <ul>
     * <li> To specify that the search results should include only objects in the current project,
     *  use SearchDomainLocal.</li>
     * <li> To specify that the search results should include objects in the indicated project
     *  and any linked projects, use SearchDomainLocalAndLinked.</li>
     * <li> To specify that the search results should include all objects in the metadata (from all
     *      linked projects), use SearchDomainAll.</li>
     * <li> To specify that the search results should include all public objects in other projects,
     *      but objects only in the indicated project, use SearchDomainAllLockedLocal.</li>
     * </ul>
     *
     * @param domain        domain to search
     */

    public void setDomain(int domain) {
        if (isCached)
            unCacheXML();   
        modified();
        this.domain = domain;
    }

    /**
     * Gets the search flags.
     *
     * @return              search flags
     */
    public int getSearchFlags() {
        if (isCached)
            unCacheXML();   
        return searchFlags;
    }

    /**
     * Sets the flags used for this search. Should be set using values from DssXmlSearchFlags.
     * Flags should be set uniquely (i.e. setting them by bit position), and by default no
     * flags are set.
     *
     * @param flags         flags to set
     */

    public void setSearchFlags(int flags) {
        if (isCached)
            unCacheXML();   
        modified();
        searchFlags = flags;
    }
    /**
     * Gets the maximum number of objects to return.
     *
     * @return              maximum number of objects to return
     */

    public int getMaxObjects() {
        if (isCached)
            unCacheXML();   
        return maxObjects;
    }

    /**
     * Sets the maximum number of objects to return.
     *
     * @param maxObjects    maximum objects to return
     */

    public void setMaxObjects(int maxObjects) {
        if (isCached)
            unCacheXML();   
        modified();
        this.maxObjects = maxObjects;
    }

    /**
     * Gets the name pattern used as an additional
     * filter for searching.
     *
     * @return              name pattern
     */

    public String getNamePattern() {
        if (isCached)
            unCacheXML();   
        return namePattern;
    }

    /**
     * Sets the name pattern that will be used when searching. Both
     * the abbreviation and name pattern can contain multiple patterns, joined by the ';' delimiter.
     * Wildcards can also be used, such as the '*' to find a set of characters. A '?' can be used when only a
     * single character is required.
     *
     * @param patterns        name pattern
     */

    public void setNamePattern(String patterns) {
        if (isCached)
            unCacheXML();   
        modified();
        namePattern = patterns;
    }

    /**
     * Gets the ID of the owner used as a filter
     * for searching. Only objects owned by this user are returned.
     *
     * @return              owner user ID
     */

    public String getSearchOwner() {
        if (isCached)
            unCacheXML();   
        return searchOwner;
    }

    /**
     * Sets the ID of the owner to
     * use when filtering the search.
     *
     * @param owner         owner user ID
     */

    public void setSearchOwner(String owner) {
        if (isCached)
            unCacheXML();   
        modified();
        searchOwner = owner;
    }

    /**
     * Gets the search root (id) identifying the root folder that
     * the search should search in. For example, to search every object under a given folder.
     *
     * @return              folder ID which is the root of search
     */

    public String getSearchRoot() {
        if (isCached)
            unCacheXML();   
        return searchRoot;
    }

    /**
     * Sets the folder which you wish to use the root of the search to. For example, to search
     * every object under a given folder. Only objects which are
     * children of the given folder will be searched for when taking this flag into consideration.
     * Pass in a root folder id as the searchRootID.
     *
     * @param searchRootID  folder id to use as search root
     */

    public void setSearchRoot(String searchRootID) {
        if (isCached)
            unCacheXML();   
        modified();
        searchRoot = searchRootID;
    }

    /**
     * Gets the bit state set the criteria used to determine
     * whether an object is cleared of a specific state (to be included in the search). For example,
     * to search for all objects that are not read-only, you would set the stateMask to
     * DssTypeSataWriteDenied.
     *
     * @return              bit state value
     */

    public int getStateClear() {
        if (isCached)
            unCacheXML();   
        return stateClear;
    }

    /**
     * Clear the bit state to determine if an object should be included in
     * the search. For example, to search for all objects that are not read-only, you
     * would set the stateMask to DssTypeStateWriteDenied to eliminate all objects
     * that are read-only.
     *
     * @param stateBitMask    bit state to clear
     */

    public void setStateClear(int stateBitMask) {
        if (isCached)
            unCacheXML();   
        modified();
        stateClear = stateBitMask;
    }

    /**
     * Gets the bit state used to determine
     * if an object is included in the search to be needing a specific state. For example,
     * to search for all objects that are locked, you would set the stateMask to
     * DssTypeSataDataLocked.
     *
     * @return              bit state value
     */

    public int getStateSet() {
        if (isCached)
            unCacheXML();   
        return stateSet;
    }

    /**
     * Sets the bit state to determine if should be included
     * in the search to be needing a specific state. For example, to search for all objects
     * that are locked, you would set the stateMask to
     * DssTypeSataDataLocked.
     *
     * @param stateBitMask    bit state to set
     */

    public void setStateSet(int stateBitMask) {
        if (isCached)
            unCacheXML();   
        modified();
        stateSet = stateBitMask;
    }

    /**
     * Sets a time range based on the created and/or modified time and date. Dates
     * are expected in an understandable date/time format such as following:
     * <br>
     * "2002-08-20 11:53:00"
     *
     * @param      beginTime             earliest created or modified date/time
     * @param      endTime               latest created or modified date/time
     * @exception  IllegalArgumentException
     *
     */

    public void setCreatedModifiedByDate(String beginTime, String endTime)
                                        throws IllegalArgumentException {
        if (isCached)
            unCacheXML();   
        if (this.beginTime == null || this.endTime == null) {
            throw new IllegalArgumentException("Null argument(s) received for begin and/or end time.");
        }

        this.beginTime = beginTime;
        this.endTime   = endTime;

        modified();

        timeFormat  = TIMEFORMAT_STRING;


    }

    /**
     * Sets a time range based on the created and/or modified time and date.
     *
     * @param      beginDate            earliest created or modified date/time
     * @param      endDate              latest created or modified date/time
     * @exception  IllegalArgumentException
     *
     */

    public void setCreatedModifiedByDate(java.util.Date beginDate, java.util.Date endDate)
                                        throws IllegalArgumentException {
        if (isCached)
            unCacheXML();   
        if (beginTime == null || endTime == null) {
            throw new IllegalArgumentException("Null argument(s) received for begin and/or end time.");
        }

        beginDateObj = beginDate;
        endDateObj   = endDate;

        modified();

        timeFormat  = TIMEFORMAT_DATE;

    }

    /**
     * Sets the delta (i.e. 30 days, 2 quarters) of the time period to search upon, used
     * with the interval's unit.
     *
     * @param      interval            interval (i.e. 30)
     * @param      unit                interval unit (i.e. hour)
     */

    public void setCreatedModifiedByInterval(int interval, int unit) {

        if (isCached)
            unCacheXML();   
        timeInterval = interval;
        intervalUnit = unit;
        timeFormat = TIMEFORMAT_INTERVAL;

        modified();

    }

    /**
     * Gets the types of object types to use as a filter for
     * the search. For example, if you wanted to search for only reports and cubes, you would
     * set the SimpleList with the report and cube DssXmlTypes.DSSTypeCube and
     * DssXmlTypes.DSSTypeReportDefinition).
     *
     * @return              SimpleList of types
     */

    public SimpleList types() {
        if (isCached)
            unCacheXML();   
        // The list is created on first access. Because the caller can change it, asking for it at
        // all counts as a change: the request is rebuilt and the current search ID is dropped.
        if (typeCollection == null)
            typeCollection = new SimpleListImpl();

        modified();
        ((SimpleListObj)typeCollection).setObjectTypeAllowed(integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass);
        return typeCollection;
    }

    /**
     * Gets object info collection identifying
     * information about the objects which will be used to filter the search for other objects
     * based on dependencies. You can use either the use or usedBy (but not both) when searching. The
     * default search will return objects based on their own inherent properties, with no inclusion/exclusion
     * of objects in the search based on dependencies).
     *
     * @return              objects which you wish to 'use'
     */

    public SimpleList usedBy() {
        
        // Returning the list for editing marks the criteria dirty, just as types() does.
        if (isCached)
            unCacheXML();   

        if(usedByCollection == null)
            usedByCollection = new SimpleListImpl();

        modified();

        ((SimpleListObj)usedByCollection).setObjectTypeAllowed(webObjectInfoClass == null ? (webObjectInfoClass = classForName("com.ralrerix.web.objects.WebObjectInfo")) : webObjectInfoClass);
        return usedByCollection;
    }

    /**
     * Gets information about the objects which will be used to filter the search based on the objects
     * which depend on them. You can use either the use or usedBy (but not both) when searching. The
     * default search will return objects based on their own inherent properties, with no inclusion/exclusion
     * of objects in the search based on dependencies).
     *
     * @return              objects which you wish to 'used by'
     */

    public SimpleList uses() {
        
        if (isCached)
            unCacheXML();   
        
        if(usesCollection == null)
            usesCollection = new SimpleListImpl();

        modified();

        ((SimpleListObj)usesCollection).setObjectTypeAllowed(webObjectInfoClass == null ? (webObjectInfoClass = classForName("com.ralrerix.web.objects.WebObjectInfo")) : webObjectInfoClass);

        return usesCollection;
    }

    /**
     * Submits the objects search. This causes the xml that is assembled (based on
     * all the objects various properties that you set) to be submitted to the DSS
     * server. You must always call this to start the search for the search results to
     * be returned.
     *
     * @exception WebObjectsException
     */

    public void submit() throws WebObjectsException {
        submit(null);
    }

    public void submit(String searchRequest) throws WebObjectsException {

        String                      szSearchRequest = null;

        // A non-empty request string is sent as is, and the criteria set on this object are
        // ignored. Null or empty builds the request from the criteria.
        if (searchRequest == null || searchRequest.length() == 0) {

            /* Build the request from the criteria, dropping the search's own oi entry if it has no id */
            Document xmlDoc = getXMLDoc();

            Element rootNode = xmlDoc.getDocumentElement();
            NodeList inODs = rootNode.getChildNodes();
            Node inOD = null;

            // Only the first child named "in" is used. If there is none, the document is sent
            // without pruning.
            for (int i = 0; i < inODs.getLength(); i++) {

                Node tempNode = inODs.item(i);
                if ("in".equals(tempNode.getNodeName())) {
                    inOD = tempNode;
                    break;
                }
            }

            if (inOD != null) {

                String rootRef = rootNode.getAttribute("rfd");
                Element oiElement = null;

                NodeList oiList = inOD.getChildNodes();
                for (int i = 0; i < oiList.getLength(); i++) {

                    // Every child of "in" is cast to Element. This assumes the node holds no text
                    // or whitespace nodes.
                    Element element = (Element)oiList.item(i);

                    String mfAttr = element.getAttribute("mf");

                    // An oi marked with mf="1" wins at once. Otherwise the last oi whose id equals
                    // the root's rfd is kept.
                    if (mfAttr != null && "1".equals(mfAttr)) {
                        oiElement = element;
                        break;
                    }

                    String idAttr = element.getAttribute("id");
                    if (idAttr != null && idAttr.equals(rootRef))
                        oiElement = element;
                }

                if (oiElement != null) {

                    String idRef = oiElement.getAttribute("did");

                    // The search's own oi is removed when it has no did, meaning it has not been
                    // saved yet. It is then sent without an object reference.
                    if (idRef == null || idRef.length() == 0)
                        inOD.removeChild(oiElement);
                }
            }



            szSearchRequest = domSupport.serialize(xmlDoc);
        }
        else
            szSearchRequest = searchRequest;

        IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
        
        try {
            // The ID returned by the server replaces any previous search ID. getResults and purge
            // need it.
            searchID =  objectServer.Search(factory.getIServerSession().getSessionID(),
                                        szSearchRequest);
        }
        catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        }

    }

    /**
     * Gets the status of the object search. Use the getResults()
     * method to find out the results of the search.
     * <br>
     * <br>
     * Possible values are:<br>
     * 0 Finished<br>
     * 1 Unknown<br>
     * 2 Queued<br>
     * 4 Processing<br>
     * 16 Failure
     *
     * @return              search status
     */

    public int getStatus() {
        return status;
    }

    /**
     * Gets the search ID associated with the object search results. Can be used
     * to retrieve results at a later date/time.
     *
     * @return              search ID
     */
    public String getSearchID() {
        return searchID;
    }

    /**
     * Sets the search ID to the object. This search ID can then be used to
     * retrieve results from the discover/search call without re-submitting the objects
     * search again.
     *
     * @param searchID      search ID of objects search to retrieve result for
     */
    public void setSearchID(String searchID) {
        this.searchID = searchID;
    }

    /**
     * Returns whether the search results will be returned asynchronously.
     * If true, it will not wait for the search request to finish executing
     * and then return the results. If false, if will wait (i.e. block) until
     * the search has finished executing, and then return the results.
     *
     * @return              whether searching is asynchronous
     */

    public boolean isAsync() {
        return async;
    }

    /**
     * Sets async (asynchronous) mode that will be used for searching.
     * If true, it will not wait for the search request to finish executing
     * and then return the results. If false, if will wait (i.e. block) until
     * the search has finished executing, and then return the results.
     *
     * @param async         async flag
     */
    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Gets the maximum number of milliseconds to wait for a result from the
     * IServer if it is not asynchronous. If -1,
     * then it will wait indefinitely (i.e. until the results have been completed).
     *
     * @return              maximum wait time in milliseconds
     */

    public int getMaxWait() {
        return maxWait;
    }

    /**
     * Sets the maximum number of milliseconds to wait for a result from the
     * IServer if it is not asynchronous. If -1,
     * then it will wait indefinitely (i.e. until the results have been completed).
     *
     * @param max           maximum wait time in milliseconds
     */

    public void setMaxWait(int max) {
        maxWait = max;
    }

    /**
     * Gets the frequency (in milliseconds) that the status
     * of the search should be polled if not asynchronous.
     *
     * @return              frequency in milliseconds the status should be polled
     */

    public int getPollingFrequency() {
        return pollingFrequency;
    }

    /**
     * Sets the frequency (in milliseconds) that the status of the search
     * should be polled if not asynchronous. Ignored if asynchronous.
     *
     * @param frequency     frequency in milliseconds the status should be polled
     */

    public void setPollingFrequency(int frequency) {
        pollingFrequency = frequency;
    }

    /**
     * Will retrieve the results from the search object. If the results are not
     * ready, it will return null unless isAsync flag is set to false, in which
     * case it will block (i.e. wait) until the results are ready and then return
     * the results as a folder.
     *
     * @return              read-only folder holding the results
     * @exception           WebObjectsException
     */

    public WebFolder getResults() throws WebObjectsException {

        // Results are cached until the criteria, block range or object flags change. Each of those
        // clears the folder.
        if (folder != null)
            return folder;

        // With no search ID, whether never submitted, reset, or cleared by a criteria change,
        // there is nothing to fetch. An error is raised instead of calling the server.
        if ((searchID == null) || searchID.trim().equals("")) {
            /* No search to retrieve results for */
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(),
                               -2147205095);
            throw new WebObjectsException(errorMessage, -2147205095);
        }

        String xml = null;
        IntWrapper statusResult = new IntWrapper();
        StringWrapper metadataXML = new StringWrapper();
        String strMetadataXML = "";

        /* Get search results now */
        IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

        try {
            xml = objectServer.GetSearchResults(factory.getIServerSession().getSessionID(),
                                               searchID, objectFlags, blockBegin, blockCount,
                                               metadataXML, statusResult);
        }
        
        catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        }

        status = statusResult.getInt();

        /* If not asynchronous, then wait until the results are available */

        if (!async) {

            // Status 0 means finished. Polling goes on while the search is not finished and the
            // total of the sleep intervals is below maxWait, or without limit when maxWait is -1.
            // For example, with maxWait 1000 and a frequency of 250, at most four more fetches are
            // made after the first.
            for (int wait = 0; (status != 0) && 
                 ((wait < maxWait) || (maxWait == -1)); wait += pollingFrequency) {

                try {
                    Thread.sleep(pollingFrequency);
                }
                catch (java.lang.InterruptedException e) {
                    /*  Ignore, just continue */
                }

                try {
                    xml = objectServer.GetSearchResults(factory.getIServerSession().getSessionID(),
                                               searchID, objectFlags, blockBegin, blockCount,
                                               metadataXML, statusResult);
                }
                catch (MSTRWebAPIException e) {
                    throw new WebObjectsException(e.getMessage(), e.getErrorCode());
                }

                status = statusResult.getInt();

            }

            // Returning null rather than throwing tells the caller the search is still running.
            // The search ID is kept, so getResults can be called again later.
            if (status != 0)
                return null; /* timed out */

        }
        else if (status != 0)
            return null;

        /* Extract the search results from the XML and return them */
        folder = new WebFolderImpl(factory);
        folder.populate(xml);
        // The results folder is read-only, so callers cannot edit what came back from the server.
        folder.setReadOnly(true);  /* set read-only so user can't try to modify */

        return folder;
    }

    /**
     * Purges the search results on the Intelligence Server.
     *
     * @exception WebObjectsException
     */

    public void purge() throws WebObjectsException{
        if ((searchID == null) || searchID.trim().equals("")) {
            /* No search to purge results for */
            String errorMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205095);
            throw new WebObjectsException(errorMessage, -2147205095);

        }

        IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

        try {
            objectServer.PurgeSearch(factory.getIServerSession().getSessionID(), searchID);
        }

        catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e.getMessage(), e.getErrorCode());
        }

    }


    /**
     * Reads the search criteria from the cached xml of the search object.
     */

    private void unCacheXML() {

        try {
            // The superclass cache is loaded only once. After that, isCached stays as it is, and
            // the fields read here stay in force unless a later populate sets it again.
            if (!isCached)
                return;

            super.unCache();

            // The parsed criteria match the cache, so the object is clean. All fields go back to
            // their defaults first, so that attributes missing from the xml keep default values
            // rather than earlier ones.
            isDirty = false;
            clearSearchFields();
            if (null == objectXMLCache)
                return;

            Node node = null;

            // Criteria are looked for under the "mi" root first. Failing that, the cached node
            // itself is accepted only if it is an "sct" element. Any other shape leaves all
            // criteria at their defaults.
            node = domSupport.selectSingleNode(objectXMLCache, "/so/mi[sct]");

            if (null == node) {

                node = domSupport.selectSingleNode(objectXMLCache, ".");

                if (node == null || !node.getNodeName().equals("sct"))
                    return;

            }

                Node sctNode = node;
            Element sctElement = (Element)domSupport.selectSingleNode(sctNode, "./sct");

                node = domSupport.selectSingleNode(sctNode, "./sct/@np");

                if (null != node)
                    namePattern = node.getNodeValue();

                node = domSupport.selectSingleNode(sctNode, "./sct/@abp");

                if (null != node)
                    abbreviationPattern = node.getNodeValue();

                node = domSupport.selectSingleNode(sctNode, "./sct/@dsp");

                if (null != node)
                    descriptionPattern = node.getNodeValue();

                node = domSupport.selectSingleNode(sctNode, "./sct/@fg");

                if (null != node)
                {
                    try
                    {
                        // Numeric attributes that cannot be parsed are skipped, and the default
                        // from clearSearchFields stays in place.
                        searchFlags = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@dmn");

                if (null != node)
                {
                    try
                    {
                        domain = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                if (null != domSupport.selectSingleNode(sctNode, "./sct/fd"))
                {
                    // The search root and owner are stored indirectly. The criteria element's rfd
                    // names an oi under "in", and that oi's did is the ID kept here.
                    node = domSupport.selectSingleNode(sctNode, "./in/oi[@id = ./sct/fd/@rfd]/@did");

                    if (null != node)
                        searchRoot = node.getNodeValue();
                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@acg");

                if (null != node)
                {
                    try
                    {
                        accessRights = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                if (null != domSupport.selectSingleNode(sctNode, "./sct/u"))
                {
                    node = domSupport.selectSingleNode(sctNode, "./in/oi[@id = ./sct/u/@rfd]/@did");

                    if (null != node)
                        searchOwner = node.getNodeValue();
                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@sc");

                if (null != node)
                {
                    try
                    {
                        stateClear = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@ss");

                if (null != node)
                {
                    try
                    {
                        stateSet = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@mo");

                if (null != node)
                {
                    try
                    {
                        maxObjects = Integer.parseInt(node.getNodeValue());
                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        /* keep the default value */
                    }
                }

                /* Read the objects used and used by, and the selected object types from the collections */
                WebObjectSource objSource = factory.getObjectSource();

                node = domSupport.selectSingleNode(sctNode, "./sct/@bt");

                if (null != node)
                {
                    // A begin time without an end time is dropped, and no time criterion is set.
                    beginTime = node.getNodeValue();

                    /* A begin time is only used together with an end time */

                    node = domSupport.selectSingleNode(sctNode, "./sct/@edt");

                    if (null != node) {
                        endTime = node.getNodeValue();
                        timeFormat = TIMEFORMAT_STRING;
                    }
                    else {
                        beginTime = "";
                        timeFormat = TIMEFORMAT_NOT_SET;
                    }


                }

                node = domSupport.selectSingleNode(sctNode, "./sct/@ti");

                if (null != node) {

                    try
                    {
                        timeInterval = Integer.parseInt(node.getNodeValue());

                        // The interval attributes are removed from the cached sct element once
                        // read.
                        sctElement.removeAttribute("ti");

                        node = domSupport.selectSingleNode(sctNode, "./sct/@iu");

                        if (null != node) {
                            intervalUnit = Integer.parseInt(node.getNodeValue());
                            sctElement.removeAttribute("iu");
                            timeFormat = TIMEFORMAT_INTERVAL;
                        }
                        else
                        {
                            // An interval without a unit, or one that cannot be parsed, is
                            // discarded completely. Both interval values are reset and no time
                            // criterion is set.
                            timeInterval = 0;
                            timeFormat = TIMEFORMAT_NOT_SET;
                        }

                    }
                    catch (java.lang.NumberFormatException nfe)
                    {
                        timeFormat = TIMEFORMAT_NOT_SET;
                        timeInterval = 0;
                        intervalUnit = 0;
                    }

                }


                NodeList usesNodeList = domSupport.selectNodes(sctNode, "./sct/us/*/@rfd");

                if (null != usesNodeList && usesNodeList.getLength() > 0)
                {
                    usesCollection = new SimpleListImpl();

                    for (int i = 0; i < usesNodeList.getLength(); i++) {

                        node = usesNodeList.item(i);

                        // Each uses or used-by reference is resolved by looking up the oi whose id
                        // equals the rfd value. The object is then loaded from that oi's did and
                        // tp, so the oi must exist and tp must be numeric.
                        Element oiElement = (Element)domSupport.selectSingleNode(sctNode, new StringBuffer().append("./in/oi[@id=").append(node.getNodeValue()).append("]").toString());

                        WebObjectInfo entry = objSource.getObject(oiElement.getAttribute("did"), Integer.parseInt(oiElement.getAttribute("tp")), false);

                        ((WebObjectInfoImpl)entry).loadFromOI(oiElement);

                        ((SimpleListObj)usesCollection).add(entry);
                    }
                }

                usesNodeList= domSupport.selectNodes(sctNode, "./sct/ub/*/@rfd");

                if (null != usesNodeList && usesNodeList.getLength() > 0)
                {
                    usedByCollection = new SimpleListImpl();

                    for (int i = 0; i < usesNodeList.getLength(); i++) {

                        node = usesNodeList.item(i);

                        Element oiElement = (Element)domSupport.selectSingleNode(sctNode, new StringBuffer().append("./in/oi[@id=").append(node.getNodeValue()).append("]").toString());

                        WebObjectInfo entry = objSource.getObject(oiElement.getAttribute("did"), Integer.parseInt(oiElement.getAttribute("tp")), false);
                        ((WebObjectInfoImpl)entry).loadFromOI(oiElement);
                        ((SimpleListObj)usedByCollection).add(entry);
                    }
                }

                usesNodeList= domSupport.selectNodes(sctNode, "./sct/dss/text()");

                if (null != usesNodeList && usesNodeList.getLength() > 0)
                {
                    typeCollection = new SimpleListImpl();

                    for (int i = 0; i < usesNodeList.getLength(); i++)
                    {
                        node = usesNodeList.item(i);

                        ((SimpleListObj)typeCollection).add(new Integer(node.getNodeValue()));
                    }
                }
            }
            catch (WebObjectsException e) {
                // Lookup failures surface as runtime exceptions, because the getters and setters
                // that trigger this method declare no checked exceptions.
                throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
            }
    }

    public String getXML(boolean writeCR) {

        String xml =  getXML();

        if (writeCR)
            return WebUtils.encodeXMLString(xml);

        return xml;
    }

    public String getXML() {
        if (isCached) {
            // A cached search that has not been parsed returns the superclass xml unchanged.
            return super.getXML();
        }
        Document xmlDoc = getXMLDoc();
        return domSupport.serialize(xmlDoc);
    }
    
    Document getXMLDoc() {

        Document xmlDoc = super.getXMLDoc();
        
        // The criteria are rebuilt only when a setter has marked the object dirty. Otherwise the
        // document from the superclass is returned as it stands, so a populated but unchanged
        // search keeps its cached criteria exactly.
        if (isDirty) {

            // This counter hands out the ids that link each criteria element's rfd to its oi entry
            // under "in". It starts at 0, or at 1 when the search's own oi keeps id 0, and goes up
            // by one per entry, so every rfd matches exactly one oi id.
            int oiOffset = 0;

            Element rootNode = xmlDoc.getDocumentElement();

            Element inNode = (Element)domSupport.selectSingleNode(rootNode, "in");

            // Any existing "sct" element is removed first, so the criteria are written exactly
            // once and reflect only the current field values.
            Element sctElement = (Element)domSupport.selectSingleNode(rootNode, "sct");

            if (null != sctElement)
                rootNode.removeChild(sctElement);

            if (super.isPopulatable()) {


                // The oi entry that the root's rfd points at is the search object's own
                // description. When it exists, every other oi is dropped and that entry alone is
                // renumbered to id 0. This lets the ids below start at 1 without clashing with
                // stale entries from the earlier document.
                Element oiElement = (Element)domSupport.selectSingleNode(inNode, "./oi[@id=/mi/@rfd]");

                if (null != oiElement)
                {
                    // The "in" node is replaced rather than emptied, so any oi entries from the
                    // previous criteria are discarded along with it.
                    rootNode.removeChild(inNode);
                    inNode = xmlDoc.createElement("in");
                    rootNode.appendChild(inNode);
                    inNode.appendChild(oiElement);
                    rootNode.setAttribute("rfd", "0");
                    oiElement.setAttribute("id", "0");
                    oiOffset = 1;
                }
            }

            sctElement = xmlDoc.createElement("sct");

            rootNode.appendChild(sctElement);

            // Empty or null patterns, and zero access rights or state masks, are left out of the
            // request entirely. The domain, flags and max objects are always written, even at
            // their defaults.
            if (null != abbreviationPattern && abbreviationPattern.length() > 0)
                sctElement.setAttribute("abp", abbreviationPattern);

            if (accessRights != 0)
                sctElement.setAttribute("acg", String.valueOf(accessRights));

            if (null != descriptionPattern && descriptionPattern.length() > 0)
                sctElement.setAttribute("dsp", descriptionPattern);

            sctElement.setAttribute("dmn", String.valueOf(domain));

            sctElement.setAttribute("fg", String.valueOf(searchFlags));

            sctElement.setAttribute("mo", String.valueOf(maxObjects));

            if (null != namePattern && namePattern.length() > 0)
                sctElement.setAttribute("np", namePattern);

            // Only one time criterion is written: string begin and end, formatted dates, or an
            // interval, chosen by the last setter called. If no time setter was called, nothing is
            // written.
            if (timeFormat == TIMEFORMAT_STRING) {

                sctElement.setAttribute("bt", beginTime);

                sctElement.setAttribute("edt", endTime);

            }
            else if (timeFormat == TIMEFORMAT_DATE) {

                // Date objects are rendered with a medium date and time format in the session's
                // locale. The text sent therefore depends on that locale, not on a fixed pattern.
                DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, factory.getIServerSession().getLocale());

                sctElement.setAttribute("bt",formatter.format(beginDateObj));

                sctElement.setAttribute("edt",formatter.format(endDateObj));

            }
            else if (timeFormat == TIMEFORMAT_INTERVAL) {

                sctElement.setAttribute("ti", String.valueOf(timeInterval));

                sctElement.setAttribute("iu", String.valueOf(intervalUnit));

            }

            if (stateSet != 0)
                sctElement.setAttribute("ss", String.valueOf(stateSet));

            if (stateClear != 0)
                sctElement.setAttribute("sc", String.valueOf(stateClear));

            if (null != searchRoot &&
                searchRoot.length() > 0) {

                // The same numeric type code is used both for the element name and for the tp
                // attribute of the matching oi. The rfd and id share the current offset, which is
                // what links the two.
                Element folderElement = xmlDoc.createElement(WebUtils.getObjectNodeName(8));

                folderElement.setAttribute("rfd", String.valueOf(oiOffset));

                sctElement.appendChild(folderElement);

                Element folderOIElement = xmlDoc.createElement("oi");
                folderOIElement.setAttribute("id", String.valueOf(oiOffset));
                folderOIElement.setAttribute("did", searchRoot);
                folderOIElement.setAttribute("tp", String.valueOf(8));
                inNode.appendChild(folderOIElement);
                // The offset advances after each linked entry. With the search's own oi at 0, a
                // root of 1 and an owner of 2, the first uses entry would get 3.
                oiOffset++;
            }

            if (null != searchOwner &&
                searchOwner.length() > 0) {

                Element userElement = xmlDoc.createElement(WebUtils.getObjectNodeName(34));

                userElement.setAttribute("rfd", String.valueOf(oiOffset));

                sctElement.appendChild(userElement);

                Element userOIElement = xmlDoc.createElement("oi");
                userOIElement.setAttribute("id", String.valueOf(oiOffset));
                userOIElement.setAttribute("did", searchOwner);
                userOIElement.setAttribute("tp", String.valueOf(34));
                inNode.appendChild(userOIElement);
                oiOffset++;
            }

            // Each type becomes its own "dss" element whose text is the integer value. Entries
            // must be Integers, which types() enforces on the list.
            if (null != typeCollection) {

                for (int i = 0; i < ((SimpleListObj)typeCollection).size(); i++) {

                    Integer dssType = (Integer)((SimpleListObj)typeCollection).item(i);

                    Node dssNode = xmlDoc.createElement("dss");

                    Text textNode = xmlDoc.createTextNode(String.valueOf(dssType));

                    sctElement.appendChild(dssNode);

                    dssNode.appendChild(textNode);

                }

            }

            // Each object in uses or used by gets its own "us" or "ub" wrapper holding one element
            // named after the object's type. Its oi carries the object's ID and type. Entries must
            // be WebObjectInfo; the type check set in uses() and usedBy() enforces that.
            if (null != usesCollection) {

                for (int i = 0; i < ((SimpleListObj)usesCollection).size(); i++) {

                    WebObjectInfo woEntry = (WebObjectInfo)((SimpleListObj)usesCollection).item(i);

                    Node usesNode = xmlDoc.createElement("us");

                    sctElement.appendChild(usesNode);

                    Element usesAnonElement = xmlDoc.createElement(WebUtils.getObjectNodeName(woEntry.getType()));

                    usesAnonElement.setAttribute("rfd", String.valueOf(oiOffset));

                    usesNode.appendChild(usesAnonElement);

                    Element usesOIElement = xmlDoc.createElement("oi");
                    usesOIElement.setAttribute("id", String.valueOf(oiOffset));
                    usesOIElement.setAttribute("did", woEntry.getID());
                    usesOIElement.setAttribute("tp", String.valueOf(woEntry.getType()));
                    inNode.appendChild(usesOIElement);

                    oiOffset++;

                }

            }

            if (null != usedByCollection) {

                for (int i = 0; i < ((SimpleListObj)usedByCollection).size(); i++)
                {
                    WebObjectInfo woEntry = (WebObjectInfo)((SimpleListObj)usedByCollection).item(i);

                    Node usedByNode = xmlDoc.createElement("ub");

                    sctElement.appendChild(usedByNode);

                    Element usedByAnonElement = xmlDoc.createElement(WebUtils.getObjectNodeName(woEntry.getType()));

                    usedByAnonElement.setAttribute("rfd", String.valueOf(oiOffset));

                    usedByNode.appendChild(usedByAnonElement);

                    Element usedByOIElement = xmlDoc.createElement("oi");
                    usedByOIElement.setAttribute("id", String.valueOf(oiOffset));
                    usedByOIElement.setAttribute("did", woEntry.getID());
                    usedByOIElement.setAttribute("tp", String.valueOf(woEntry.getType()));
                    inNode.appendChild(usedByOIElement);

                    oiOffset++;

                }
            }

        }

        return xmlDoc;
    }

    /**
     * Initialize some internal variables.
     */

    private void init() {
        // Default paging starts at 1, and a count of -1 is passed through to the server as the
        // block count. Polling waits without limit and checks every 250 ms, but only when async is
        // turned off.
        this.blockBegin = 1;
        this.blockCount = -1;
        this.searchID = "";
        this.status = 1;
        this.async = true;
        this.maxWait = -1;
        this.pollingFrequency = 250;
        this.isCached = false;
        this.isDirty = false;
        clearSearchFields();

    }

    /**
     * Resets all of the search criteria set by the user.
     */

    public void reset() {
        // Unlike modified(), this does not clear the results folder. A result fetched earlier is
        // still returned by getResults until something else clears it.
        searchID = "";
        isCached = false;
        isDirty = false;
        clearSearchFields();
    }

    /**
     * Reset all search relates fields and collections.
     */

    private void clearSearchFields() {
        // Strings default to "" rather than null, so the getters never return null unless a caller
        // sets null. The default access rights of 1 and domain of 2 are always written when the
        // request is built.
        abbreviationPattern = "";
        accessRights = 1;
        descriptionPattern = "";
        domain = 2;
        searchFlags = 0;
        maxObjects = -1;
        namePattern = "";
        searchOwner = "";
        searchRoot = "";
        stateClear = 0;
        stateSet = 0;
        typeCollection = null;
        usesCollection = null;
        usedByCollection = null;
        timeFormat = TIMEFORMAT_NOT_SET;
        beginTime = "";
        endTime = "";
        beginDateObj = null;
        endDateObj = null;
        timeInterval = 0;
        intervalUnit = 0;
    }
    /**
     * Marks the search criteria as changed, discarding the last search ID
     * and its results.
     */

    private void modified() {
        isDirty = true;
        // Null here and "" from reset() are both treated by getResults and purge as having no
        // search.
        searchID = null;
        folder = null;
    }


    public void setFlags(int flags) {
        // Object flags are sent with every result fetch, so results cached under the old flags are
        // dropped.
        folder = null;
        super.setFlags(flags);
    }

    /**
     * Populates the object and caches its xml. The search criteria are read
     * from the cache when first accessed.
     *
     * @exception      WebObjectsException
     */

    public void populate() throws WebObjectsException {

        // The fields are cleared before the superclass populates, and parsing is deferred by
        // setting isCached. The criteria are read from the new xml on first access, not carried
        // over from before.
        clearSearchFields();
        super.populate();
        isCached = true;
    }

    /**
     * Populates the object from an xml string and caches it. The search criteria
     * are read from the cache when first accessed.
     *
     * @param  xml          xml string to populate the object from
     * @exception           WebObjectsException
     */

    public void populate(String xml) throws WebObjectsException {

        clearSearchFields();
        super.populate(xml);
        isCached = true;
    }

    static Class classForName(String s)
    {
    	try {
    		return Class.forName(s);
    	} catch (ClassNotFoundException classnotfoundexception) {
    		// A missing class is treated as a fatal linkage error instead of a checked exception.
    		throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    	}
    }

}
