/*
 * Holds the criteria for a metadata object search, builds them into an XML request, submits it,
 * and wraps what comes back as a read-only folder. Most criteria setters run unCache and then
 * modified, which marks the object dirty and drops the search ID, the cached folder and the cube
 * XML, so results need a new submit. submit either sends the XML to the object server and keeps
 * the search ID it returns, or, for subset data sources, runs a cube search on the report server
 * and keeps the result XML. getResultsAsXML fetches by search ID and polls when not async, and
 * getResults parses that XML into the folder. buildOis stores the root and owner object infos that
 * buildXMLBody later reads, so buildOis must run first for the same build.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebStatsHelper;
import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

class WebSearchImpl extends WebObjectInfoImpl implements WebSearch {
    /**
     * Values for timeFormat that decide which time attributes buildXMLBody writes: 1 writes the
     * begin and end strings, 2 writes the Date objects formatted for the session locale, 3 writes
     * the interval and its unit, and 0 writes none.
     */
    static final int TIMEFORMAT_NOT_SET = 0;
    static final int TIMEFORMAT_STRING = 1;
    private static final int TIMEFORMAT_DATE = 2;
    static final int TIMEFORMAT_INTERVAL = 3;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebSearchImpl";
    /**
     * clearSearchFields resets the criteria fields from here on, and a change through a setter
     * invalidates the current search through modified.
     */
    String abbreviationPattern;
    int accessRights;
    String descriptionPattern;
    int domain;
    int searchFlags;
    int firstObjectIndex;
    int maxObjects;
    String namePattern;
    String searchOwner;
    /**
     * Folders left out of the search. The list is created on the first call to
     * getSearchExcludeRoots, doFlatState stores it as folder IDs, and buildXMLBody writes it under
     * a "ser" element.
     */
    List<WebFolder> excludeFolders;
    String searchRoot;
    int stateClear;
    int stateSet;
    /**
     * Type codes and the objects the results must use or be used by. Each list is null until first
     * requested, and a SearchSimpleList calls modified when a caller changes its contents.
     */
    SearchSimpleList typeCollection;
    SearchSimpleList usesCollection;
    SearchSimpleList usedByCollection;
    /**
     * Holds the TIMEFORMAT value set by whichever setCreatedModifiedBy method ran last. Only the
     * fields for that format reach the XML, so a later call replaces an earlier one.
     */
    int timeFormat;
    String beginTime;
    String endTime;
    private Date beginDateObj;
    private Date endDateObj;
    int timeInterval;
    int intervalUnit;
    /**
     * Server handle of a submitted search. It is empty after init and reset and null after
     * modified or a successful purge, and getResultsAsXML treats both as no search.
     */
    private String searchID;
    /**
     * Zero means the results are complete. init sets 1, and it is updated by each results request
     * and by executeCubeSearch.
     */
    private int status;
    /**
     * When false, getResultsAsXML blocks and polls until the search finishes or maxWait runs out.
     */
    private boolean async;
    private int maxWait;
    private int pollingFrequency;
    /**
     * Parsed results, cached until the criteria, the block window or the flags change.
     */
    private WebFolderImpl folder;
    /**
     * Written as the bftr attribute and passed on each results request.
     */
    boolean gettingTreeInfo;
    boolean quickSearch;
    /**
     * Stays -1 until set. submit and every results request pass it to the object server, and
     * submit also passes searchFields.
     */
    int searchType = -1;
    String searchFields = "name";
    SearchSimpleList activeParseCollection;
    int scope;
    /**
     * Type codes written as tp and ntp on the "us" and "ub" elements. A zero value leaves the
     * attribute out.
     */
    int usedBy;
    int notUsedBy;
    int uses;
    int notUses;
    /**
     * Set by setDataSources. When true, submit and getResultsAsXML go through the cube search on
     * the report server instead of the object server.
     */
    private boolean isSubset;
    /**
     * Cube search result and the request XML it came from. The result is reused until modified,
     * setFlags or a change of block window sets it to null.
     */
    private String cubeResultsXML;
    private String cubeSearchXML;
    /**
     * Object infos that buildOis resolves and buildXMLBody reads and then sets back to null, so
     * they last for one XML build only.
     */
    WebObjectInfoImpl searchRootOI = null;
    WebObjectInfoImpl searchOwnerOI = null;

    /**
     * Both constructors pass the same fixed type code to the parent and then apply the defaults in
     * init.
     */
    WebSearchImpl(WebObjectsFactory factory) {
        super(factory, 39);
        this.init();
    }

    WebSearchImpl(WebObjectsFactory factory, String ID) {
        super(factory, ID, 39);
        this.init();
    }

    /**
     * Each criteria getter reads its field only after unCache, and its finally block logs the
     * field whether or not unCache throws.
     */
    public String getAbbreviationPattern() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getAbbreviationPattern", "ENTRY");
        }

        String result;
        try {
            this.unCache();
            result = this.abbreviationPattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getAbbreviationPattern", "RETURN", this.abbreviationPattern);
            }

        }

        return result;
    }

    /**
     * Each criteria setter runs unCache, then modified, then the assignment. modified runs even
     * when the value is unchanged, so any call drops the current search ID and cached results.
     */
    public void setAbbreviationPattern(String AbbreviationPattern) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setAbbreviationPattern", "ENTRY", AbbreviationPattern);
        }

        try {
            this.unCache();
            this.modified();
            this.abbreviationPattern = AbbreviationPattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setAbbreviationPattern", "RETURN");
            }

        }

    }

    public int getAccessRights() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getAccessRights", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.accessRights;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getAccessRights", "RETURN", String.valueOf(this.accessRights));
            }

        }

        return result;
    }

    public void setAccessRights(int AccessRights) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setAccessRights", "ENTRY", String.valueOf(AccessRights));
        }

        try {
            this.unCache();
            this.modified();
            this.accessRights = AccessRights;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setAccessRights", "RETURN");
            }

        }

    }

    /**
     * The block getters and setters skip unCache and modified, because they move the window over
     * the results rather than change the criteria.
     */
    public int getBlockBegin() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getBlockBegin", "Property value", String.valueOf(this.blockBegin));
        }

        return this.blockBegin;
    }

    /**
     * A new start value keeps the search ID but drops the parsed folder and the cube results, so
     * the next getResults fetches the new window. For example, moving from 1 to 51 with blockCount
     * 50 refetches starting at 51. Setting the same value keeps the cache.
     */
    public void setBlockBegin(int blockBegin) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setBlockBegin", "Property value", String.valueOf(blockBegin));
        }

        if (this.blockBegin != blockBegin) {
            this.blockBegin = blockBegin;
            this.folder = null;
            this.cubeResultsXML = null;
            this.setWebStateDirty(true);
        }

    }

    public int getBlockCount() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getBlockCount", "Property value", String.valueOf(this.blockCount));
        }

        return this.blockCount;
    }

    /**
     * Follows the same rule as setBlockBegin. init sets -1, and that value is sent as bct as it
     * stands.
     */
    public void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setBlockCount", "Property value", String.valueOf(blockCount));
        }

        if (this.blockCount != blockCount) {
            this.blockCount = blockCount;
            this.folder = null;
            this.cubeResultsXML = null;
            this.setWebStateDirty(true);
        }

    }

    public String getDescriptionPattern() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getDescriptionPattern", "ENTRY");
        }

        String result;
        try {
            this.unCache();
            result = this.descriptionPattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getDescriptionPattern", "RETURN", this.descriptionPattern);
            }

        }

        return result;
    }

    public void setDescriptionPattern(String DescriptionPattern) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setDescriptionPattern", "ENTRY", DescriptionPattern);
        }

        try {
            this.unCache();
            this.modified();
            this.descriptionPattern = DescriptionPattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setDescriptionPattern", "RETURN");
            }

        }

    }

    public int getDomain() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getDomain", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.domain;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getDomain", "RETURN", String.valueOf(this.domain));
            }

        }

        return result;
    }

    public void setDomain(int Domain) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setDomain", "ENTRY", String.valueOf(Domain));
        }

        try {
            this.unCache();
            this.modified();
            this.domain = Domain;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setDomain", "RETURN");
            }

        }

    }

    /**
     * Scope 4 is the default set by clearSearchFields, and buildXMLBody leaves it out of the XML.
     */
    public int getScope() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getScope", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.scope;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getScope", "RETURN", String.valueOf(this.scope));
            }

        }

        return result;
    }

    /**
     * Any value other than 4 is written as the scp attribute.
     */
    public void setScope(int searchScope) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setScope", "ENTRY", String.valueOf(searchScope));
        }

        try {
            this.unCache();
            this.modified();
            this.scope = searchScope;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setScope", "RETURN");
            }

        }

    }

    public int getSearchFlags() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchFlags", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.searchFlags;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchFlags", "Property value", String.valueOf(this.searchFlags));
            }

        }

        return result;
    }

    /**
     * Unlike the other criteria setters, this one calls modified only when the flags actually
     * change, so reapplying the same flags keeps the search ID and the cached results.
     */
    public void setSearchFlags(int SearchFlags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchFlags", "ENTRY", String.valueOf(SearchFlags));
        }

        try {
            this.unCache();
            if (this.searchFlags != SearchFlags) {
                this.modified();
                this.searchFlags = SearchFlags;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchFlags", "RETURN");
            }

        }

    }

    /**
     * Defaults to -1 from clearSearchFields and is always written as the mo attribute.
     */
    public int getMaxObjects() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getMaxObjects", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.maxObjects;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getMaxObjects", "RETURN", String.valueOf(this.maxObjects));
            }

        }

        return result;
    }

    public void setMaxObjects(int MaxObjects) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setMaxObjects", "ENTRY", String.valueOf(MaxObjects));
        }

        try {
            this.unCache();
            this.modified();
            this.maxObjects = MaxObjects;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setMaxObjects", "RETURN");
            }

        }

    }

    /**
     * Sent to the object server as the last argument of each submit.
     */
    public int getFirstObjectIndex() {
        this.unCache();
        return this.firstObjectIndex;
    }

    /**
     * Changing it invalidates the current search through modified, just as the other criteria
     * setters do.
     */
    public void setFirstObjectIndex(int firstObjectIndex) {
        this.unCache();
        this.modified();
        this.firstObjectIndex = firstObjectIndex;
    }

    public String getNamePattern() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getNamePattern", "ENTRY");
        }

        String result;
        try {
            this.unCache();
            result = this.namePattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getNamePattern", "RETURN", this.namePattern);
            }

        }

        return result;
    }

    public void setNamePattern(String NamePattern) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setNamePattern", "ENTRY", NamePattern);
        }

        try {
            this.unCache();
            this.modified();
            this.namePattern = NamePattern;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setNamePattern", "RETURN");
            }

        }

    }

    public String getSearchOwner() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchOwner", "ENTRY");
        }

        String result;
        try {
            this.unCache();
            result = this.searchOwner;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchOwner", "RETURN", this.searchOwner);
            }

        }

        return result;
    }

    public void setSearchOwner(String SearchOwner) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchOwner", "ENTRY", SearchOwner);
        }

        try {
            this.unCache();
            this.modified();
            this.searchOwner = SearchOwner;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchOwner", "RETURN");
            }

        }

    }

    /**
     * result starts as null so the finally block has a value to log even if unCache throws.
     */
    public String getSearchRoot() {
        String result = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchRoot", "ENTRY");
        }

        try {
            this.unCache();
            result = this.searchRoot;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchRoot", "RETURN", result);
            }

        }

        return result;
    }

    public void setSearchRoot(String SearchRoot) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchRoot", "ENTRY", SearchRoot);
        }

        try {
            this.unCache();
            this.modified();
            this.searchRoot = SearchRoot;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchRoot", "RETURN");
            }

        }

    }

    /**
     * result starts at -1 so the finally block has a value to log if unCache throws before the
     * read.
     */
    public int getStateClear() {
        int result = -1;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getStateClear", "ENTRY");
        }

        try {
            this.unCache();
            result = this.stateClear;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getStateClear", "RETURN", String.valueOf(result));
            }

        }

        return result;
    }

    /**
     * buildXMLBody writes a nonzero value as sc. Zero, the default, is left out.
     */
    public void setStateClear(int StateClear) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setStateClear", "ENTRY", String.valueOf(StateClear));
        }

        try {
            this.unCache();
            this.modified();
            this.stateClear = StateClear;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setStateClear", "RETURN");
            }

        }

    }

    public int getStateSet() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getStateSet", "ENTRY");
        }

        int result;
        try {
            this.unCache();
            result = this.stateSet;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getStateSet", "RETURN", String.valueOf(this.stateSet));
            }

        }

        return result;
    }

    /**
     * buildXMLBody writes a nonzero value as ss. Zero, the default, is left out.
     */
    public void setStateSet(int StateSet) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setStateSet", "ENTRY", String.valueOf(StateSet));
        }

        try {
            this.unCache();
            this.modified();
            this.stateSet = StateSet;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setStateSet", "RETURN");
            }

        }

    }

    /**
     * Stores the times as strings and sets timeFormat to 1, so buildXMLBody writes them as bt and
     * edt exactly as given, and invalidates the search.
     */
    public void setCreatedModifiedByDate(String beginTime, String endTime) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate", new Object[]{beginTime, endTime});
            }

            this.unCache();
            if (this.beginTime != null && this.endTime != null) {
                this.beginTime = beginTime;
                this.endTime = endTime;
                this.modified();
                this.timeFormat = 1;
            } else {
                // On this branch the exception is logged at SEVERE and thrown before any field is
                // assigned.
                IllegalArgumentException e = new IllegalArgumentException("Null argument(s) received for begin and/or end time.");
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate", "EXCEPTION", e);
                throw e;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate");
            }

        }

    }

    /**
     * Keeps Date objects instead of strings and sets timeFormat to 2. buildXMLBody formats them
     * with the session locale when the XML is built, and the string fields are left as they were.
     */
    public void setCreatedModifiedByDate(Date beginTime, Date endTime) throws IllegalArgumentException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate", new Object[]{beginTime, endTime});
            }

            this.unCache();
            if (this.beginTime != null && this.endTime != null) {
                this.beginDateObj = beginTime;
                this.endDateObj = endTime;
                this.modified();
                this.timeFormat = 2;
            } else {
                IllegalArgumentException e = new IllegalArgumentException("Null argument(s) received for begin and/or end time.");
                Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate", "EXCEPTION", e);
                throw e;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByDate");
            }

        }

    }

    /**
     * Takes the interval and unit without checks and writes them as ti and iu. Setting format 3
     * replaces any date range set before, because only one format is written.
     */
    public void setCreatedModifiedByInterval(int interval, int intervalUnit) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByInterval", "ENTRY", new Object[]{String.valueOf(interval), String.valueOf(intervalUnit)});
        }

        try {
            this.unCache();
            this.timeInterval = interval;
            this.intervalUnit = intervalUnit;
            this.timeFormat = 3;
            this.modified();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setCreatedModifiedByInterval", "RETURN");
            }

        }

    }

    /**
     * Creates the list on first use and limits its entries to Integer type codes. The same
     * instance is returned until clearSearchFields sets it to null.
     */
    public SimpleList types() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "types", "ENTRY");
        }

        SearchSimpleList result;
        try {
            this.unCache();
            if (this.typeCollection == null) {
                this.typeCollection = new SearchSimpleList();
            }

            // The allowed entry type is applied on every call, not only when the list is created.
            this.typeCollection.setObjectTypeAllowed(Integer.class);
            result = this.typeCollection;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "types", "RETURN", this.typeCollection);
            }

        }

        return result;
    }

    /**
     * Works like types(), but entries must be WebObjectInfo, which buildOis and buildXMLBody cast
     * to WebObjectInfoImpl.
     */
    public SimpleList usedBy() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "usedBy", "ENTRY");
        }

        SearchSimpleList result;
        try {
            this.unCache();
            if (this.usedByCollection == null) {
                this.usedByCollection = new SearchSimpleList();
            }

            this.usedByCollection.setObjectTypeAllowed(WebObjectInfo.class);
            result = this.usedByCollection;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "usedBy", "ENTRY", this.usedByCollection);
            }

        }

        return result;
    }

    /**
     * Sets the type code written as tp on the "ub" element. It calls neither unCache nor modified,
     * so the current search ID and results stay in place.
     */
    public void usedBy(int tp) {
        this.usedBy = tp;
    }

    /**
     * Sets the type code written as ntp on the "ub" element, with no invalidation.
     */
    public void notUsedBy(int tp) {
        this.notUsedBy = tp;
    }

    /**
     * Works like usedBy(), giving the list of objects the results must use, written under the "us"
     * element.
     */
    public SimpleList uses() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "uses", "ENTRY");
        }

        SearchSimpleList result;
        try {
            this.unCache();
            if (this.usesCollection == null) {
                this.usesCollection = new SearchSimpleList();
            }

            this.usesCollection.setObjectTypeAllowed(WebObjectInfo.class);
            result = this.usesCollection;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "uses", "RETURN", this.usesCollection);
            }

        }

        return result;
    }

    /**
     * Sets the type code written as tp on the "us" element. It does not call modified.
     */
    public void uses(int tp) {
        this.uses = tp;
    }

    /**
     * Sets the type code written as ntp on the "us" element, with no invalidation.
     */
    public void notUses(int tp) {
        this.notUses = tp;
    }

    /**
     * Passing null makes submit build the request from the current fields.
     */
    public void submit() throws WebObjectsException {
        this.submit(null);
    }

    public void submit(String xml) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "submit", new Object[]{xml});
            }

            String searchXML;
            // Both null and "" fall through to building the XML. Any other string is sent
            // unchanged, and the fields are ignored.
            if (xml != null && xml.length() != 0) {
                searchXML = xml;
            } else {
                WebXMLBuilder builder = new WebXMLBuilder();
                this.buildXML(builder);
                searchXML = builder.getBuffer().toString();
            }

            // For a subset search the XML is stored and the cube search runs straight away.
            // executeCubeSearch still returns early if cube results are cached, so resubmitting
            // with no change reuses them.
            if (this.isSubset) {
                this.cubeSearchXML = searchXML;
                this.executeCubeSearch();
            } else {
                // The ID returned below replaces any earlier one, and the earlier search is not
                // purged here.
                IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

                try {
                    // Quick search is requested only when the flag is set and the server version
                    // supports it, as isQuickSearch checks.
                    this.searchID = objectServer.Search(this.factory.getIServerSession().getSessionID(), searchXML, this.isQuickSearch(), this.getSearchType(), this.getSearchFields(), this.getFirstObjectIndex());
                } catch (MSTRWebAPIException e) {
                    // Server API errors are wrapped, so callers see only WebObjectsException,
                    // which the outer catch logs and rethrows.
                    throw new WebObjectsException(e);
                }
            }
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebSearchImpl", "submit", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "submit");
            }

        }

    }

    /**
     * Runs at most once for each cached result. It returns early while cubeResultsXML is set,
     * builds the request XML if submit did not store one, and sends it with the current block
     * window and object flags. Status becomes 0 because the cube call returns finished results.
     */
    private void executeCubeSearch() throws WebObjectsException {
        IDSSXMLReportServer reportServer = WebUtils.getReportServer();

        try {
            if (this.cubeResultsXML != null) {
                return;
            }

            if (this.cubeSearchXML == null) {
                WebXMLBuilder builder = new WebXMLBuilder();
                this.buildXML(builder);
                this.cubeSearchXML = builder.getBuffer().toString();
            }

            this.cubeResultsXML = reportServer.CubeExecuteSearch(this.factory.getIServerSession().getSessionID(), this.getDataSources(), this.cubeSearchXML, this.blockBegin, this.blockCount, this.objectFlags, 0);
            this.status = 0;
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
    }

    public int getStatus() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getStatus", "Property value", String.valueOf(this.status));
        }

        return this.status;
    }

    public String getSearchID() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getSearchID", "Property value", this.searchID);
        }

        return this.searchID;
    }

    /**
     * Attaches this object to an existing server search without calling modified, so a folder
     * cached under an earlier ID is kept.
     */
    public void setSearchID(String searchID) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setSearchID", "Property value", searchID);
        }

        this.searchID = searchID;
    }

    public boolean isAsync() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "isAsync", "Property value", String.valueOf(this.async));
        }

        return this.async;
    }

    /**
     * Only getResultsAsXML reads this, to decide whether to poll.
     */
    public void setAsync(boolean async) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setAsync", "Property value", String.valueOf(async));
        }

        this.async = async;
    }

    public int getMaxWait() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getMaxWait", "Property value", String.valueOf(this.maxWait));
        }

        return this.maxWait;
    }

    /**
     * A value of -1 means polling goes on with no time limit.
     */
    public void setMaxWait(int maxWait) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setMaxWait", "Property value", String.valueOf(maxWait));
        }

        this.maxWait = maxWait;
    }

    public int getPollingFrequency() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "getPollingFrequency", "Property value", String.valueOf(this.pollingFrequency));
        }

        return this.pollingFrequency;
    }

    /**
     * The sleep passed to WebStatsHelper.sleep before each poll. init sets 250.
     */
    public void setPollingFrequency(int frequency) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.WebSearchImpl", "setPollingFrequency", "Property value", String.valueOf(frequency));
        }

        this.pollingFrequency = frequency;
    }

    /**
     * isSubset changes only for non-empty data sources, so passing null or "" keeps the earlier
     * routing.
     */
    public void setDataSources(String dataSources) {
        super.setDataSources(dataSources);
        if (StringUtils.isNotEmpty(dataSources)) {
            this.isSubset = WebUtils.isSubSet(dataSources);
        }

    }

    /**
     * Picks its source in this order: the cached folder's XML, then the cube results for a subset
     * search, then the object server by search ID. With none of these it throws, because nothing
     * has been submitted.
     */
    String getResultsAsXML() throws WebObjectsException {
        if (this.folder != null) {
            return this.folder.getXML();
        } else if (this.isSubset) {
            if (this.cubeResultsXML == null) {
                this.executeCubeSearch();
            }

            return this.cubeResultsXML;
        } else if (this.searchID != null && !this.searchID.trim().equals("")) {
            IntWrapper statusWrapper = new IntWrapper();
            StringWrapper resultSetWrapper = new StringWrapper();
            String workXML = "";
            IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

            try {
                workXML = objectServer.GetSearchResults(this.factory.getIServerSession().getSessionID(), this.searchID, this.objectFlags, this.gettingTreeInfo, this.blockBegin, this.blockCount, resultSetWrapper, statusWrapper, this.getSearchType());
            } catch (MSTRWebAPIException e) {
                throw new WebObjectsException(e);
            }

            // In async mode this single request is the only one. If the status is nonzero the
            // method returns null, and the caller has to ask again later.
            this.status = statusWrapper.getInt();
            if (!this.async) {
                // Poll until the search completes or maxWait milliseconds elapse (-1 waits indefinitely).
                int time = 0;

                // time adds up the wall time of each round, including the sleep. For example, with
                // maxWait 1000 and rounds of about 300, the checks pass at 0, 300, 600 and 900, so
                // the last round ends near 1200. The wait can therefore run past maxWait by up to
                // one round.
                while(this.status != 0 && (time < this.maxWait || this.maxWait == -1)) {
                    long timeStamp = System.currentTimeMillis();
                    WebStatsHelper.sleep(this.pollingFrequency, "com.ralrerix.web.objects.WebSearchImpl", "getResultsAsXML");

                    try {
                        workXML = objectServer.GetSearchResults(this.factory.getIServerSession().getSessionID(), this.searchID, this.objectFlags, this.gettingTreeInfo, this.blockBegin, this.blockCount, resultSetWrapper, statusWrapper, this.getSearchType());
                    } catch (MSTRWebAPIException e) {
                        throw new WebObjectsException(e);
                    }

                    this.status = statusWrapper.getInt();
                    // The difference is taken as a long before the sum is narrowed back to int.
                    time = (int)((long)time + (System.currentTimeMillis() - timeStamp));
                }
            }

            // Returns null while the search is unfinished, and getResults then leaves the folder
            // unset.
            return this.status == 0 ? workXML : null;
        } else {
            // Reached when there is no usable search ID, for example after modified or reset with
            // no later submit.
            String msg = ErrorMsgLib.getAndFormatString(this.factory.getIServerSession().getDisplayLocale(), -2147205095);
            WebObjectsException exception = new WebObjectsException(msg, -2147205095);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebSearchImpl", "getResultsAsXML", "EXCEPTION", exception);
            throw exception;
        }
    }

    /**
     * Calls getResults(false), so shortcuts are not dereferenced.
     */
    public WebFolder getResults() throws WebObjectsException {
        return this.getResults(false);
    }

    /**
     * Builds the folder only once for each cache. While getResultsAsXML returns null the folder
     * stays null and null is returned, so each call asks the server again.
     */
    public WebFolder getResults(boolean dereferenceShortcuts) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "getResults");
            }

            if (this.folder == null) {
                String workXML = this.getResultsAsXML();
                if (workXML != null) {
                    this.folder = new WebFolderImpl(this.factory);
                    // Bit 256 of this object's flags turns on setParseDepnObjectDefinitions for
                    // the folder.
                    if ((super.getFlags() & 256) != 0) {
                        this.folder.setParseDepnObjectDefinitions(true);
                    }

                    // Block count, flags and dereferencing are set before populate, and the folder
                    // is made read-only only after it is filled.
                    this.folder.setBlockCount(this.blockCount);
                    this.folder.setFlags(super.getFlags());
                    this.folder.setDereferenceShortcuts(dereferenceShortcuts);
                    this.folder.populate(workXML);
                    this.folder.setReadOnly(true);
                }
            }

            // dereferenceShortcuts only matters when the folder is built. A cached folder is
            // returned as it is, whatever value is passed.
            WebFolder results = this.folder;
            return results;
        } catch (WebObjectsException e) {
            Log.logger.throwing("com.ralrerix.web.objects.WebSearchImpl", "getResults", e);
            throw e;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "getResults", this.folder);
            }

        }
    }

    /**
     * Asks the server to drop the search and clears the ID only if that call succeeds. If it
     * fails, the ID stays and the error is wrapped as WebObjectsException.
     */
    public void purge() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "purge");
            }

            if (this.searchID != null && this.searchID.trim().length() > 0) {
                IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

                try {
                    objectServer.PurgeSearch(this.factory.getIServerSession().getSessionID(), this.searchID);
                    this.searchID = null;
                } catch (MSTRWebAPIException e) {
                    throw new WebObjectsException(e);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "purge");
            }

        }

    }

    /**
     * Defaults: results start at 1, count -1, empty search ID, status 1 meaning not complete,
     * async on, no wait limit, and quick search on. The body is marked clean before the criteria
     * are reset.
     */
    private void init() {
        this.blockBegin = 1;
        this.blockCount = -1;
        this.searchID = "";
        this.status = 1;
        this.async = true;
        this.maxWait = -1;
        this.pollingFrequency = 250;
        this.quickSearch = true;
        this.setBodyDirty(false);
        this.clearSearchFields();
    }

    /**
     * Clears the search ID and criteria and marks the body dirty. The block window, polling
     * settings, flags, excluded folders and uses/used-by type codes are kept.
     */
    public void reset() {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "reset");
            }

            this.searchID = "";
            this.setBodyDirty(true);
            this.clearSearchFields();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "reset");
            }

        }

    }

    /**
     * Only the criteria are reset here. The block window, async and polling settings, excluded
     * folders, uses/used-by type codes, search type and fields, and the cached folder are left
     * alone.
     */
    void clearSearchFields() {
        this.abbreviationPattern = "";
        this.accessRights = 1;
        this.descriptionPattern = "";
        this.domain = 2;
        this.searchFlags = 0;
        this.firstObjectIndex = 1;
        this.maxObjects = -1;
        this.namePattern = "";
        this.searchOwner = "";
        this.searchRoot = "";
        this.stateClear = 0;
        this.stateSet = 0;
        this.typeCollection = null;
        this.usesCollection = null;
        this.usedByCollection = null;
        this.timeFormat = 0;
        this.beginTime = "";
        this.endTime = "";
        this.beginDateObj = null;
        this.endDateObj = null;
        this.timeInterval = 0;
        this.intervalUnit = 0;
        this.cubeResultsXML = null;
        this.cubeSearchXML = null;
        // 4 matches the scope value that buildXMLBody leaves out of the XML.
        this.scope = 4;
    }

    /**
     * The central invalidation step, called by the criteria setters and by changes to the search
     * lists. Afterwards getResultsAsXML throws for a non-subset search until submit stores a new
     * ID, and a subset search rebuilds its XML and reruns.
     */
    void modified() {
        this.setBodyDirty(true);
        this.setWebStateDirty(true);
        this.searchID = null;
        this.folder = null;
        this.cubeResultsXML = null;
        this.cubeSearchXML = null;
    }

    /**
     * Flags change how results are fetched and parsed, so the folder and cube results are dropped.
     * The search ID stays, so results can be fetched again without a resubmit.
     */
    public void setFlags(int flags) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "setFlags", new Object[]{String.valueOf(flags)});
        }

        try {
            this.folder = null;
            this.cubeResultsXML = null;
            super.setFlags(flags);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "setFlags");
            }

        }

    }

    /**
     * Criteria are reset before the parent populates, so values from an earlier search do not
     * survive when the source leaves them out.
     */
    public void populate() throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "populate");
            }

            this.clearSearchFields();
            super.populate();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "populate");
            }

        }

    }

    /**
     * Applies the same reset before parsing the given XML.
     */
    public void populate(String xml) throws WebObjectsException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering("com.ralrerix.web.objects.WebSearchImpl", "populate", new Object[]{xml});
            }

            this.clearSearchFields();
            super.populate(xml);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.web.objects.WebSearchImpl", "populate");
            }

        }

    }

    /**
     * A dirty body on this object alone makes the web state dirty, even when the parent's own flag
     * is clear.
     */
    boolean isWebStateDirty() {
        boolean bDirty = this.isSelfBodyDirty() || super.isWebStateDirty();
        return bDirty;
    }

    /**
     * buildXMLBody writes this value as the dirty attribute.
     */
    boolean internalIsStale() {
        return this.isSelfBodyDirty() || super.internalIsStale();
    }

    // Reads the state when a tokenizer is given, otherwise writes it to the serializer.
    protected void doFlatState(FlatStateSerializer serializer, int direction, FlatStateTokenizer tokenizer) {
        // Reading and writing visit the same fields in the same order. A new field must go into
        // both branches at the same position, or every later token is read into the wrong field.
        boolean reading = tokenizer != null;
        if (reading) {
            this.searchID = tokenizer.nextStr();
        } else {
            serializer.addStr(this.searchID);
        }

        if (reading) {
            this.blockBegin = tokenizer.nextInt();
        } else {
            serializer.addInt(this.blockBegin);
        }

        if (reading) {
            this.blockCount = tokenizer.nextInt();
        } else {
            serializer.addInt(this.blockCount);
        }

        if (reading) {
            // Flags are restored through the parent's setFlags, which skips this class's override
            // and its clearing of cached results.
            super.setFlags(tokenizer.nextInt());
        } else {
            serializer.addInt(super.getFlags());
        }

        if (reading) {
            this.searchFlags = tokenizer.nextInt();
        } else {
            serializer.addInt(this.searchFlags);
        }

        if (reading) {
            this.pollingFrequency = tokenizer.nextInt();
        } else {
            serializer.addInt(this.pollingFrequency);
        }

        if (reading) {
            this.maxWait = tokenizer.nextInt();
        } else {
            serializer.addInt(this.maxWait);
        }

        if (reading) {
            this.async = tokenizer.nextBoolean();
        } else {
            serializer.addBoolean(this.async);
        }

        if (reading) {
            this.maxObjects = tokenizer.nextInt();
        } else {
            serializer.addInt(this.maxObjects);
        }

        if (reading) {
            // Restoring the body dirty flag keeps isWebStateDirty and internalIsStale the same
            // after a save and restore.
            this.setBodyDirty(tokenizer.nextBoolean());
        } else {
            serializer.addBoolean(this.isSelfBodyDirty());
        }

        if (reading) {
            this.searchRoot = tokenizer.nextStr();
        } else {
            serializer.addStr(this.searchRoot);
        }

        // The display name is double URL-encoded in UTF-8 when written and decoded when read. Null
        // or empty values pass through as they are, and an UnsupportedEncodingException is only
        // logged at WARNING.
        try {
            if (reading) {
                String displayName = tokenizer.nextStr();
                if (!StringUtils.isEmpty(displayName)) {
                    displayName = WebURLDecoder.doubleDecode(displayName, "UTF-8");
                }

                this.setDisplayName(displayName);
            } else {
                String displayName = this.getDisplayName();
                if (!StringUtils.isEmpty(displayName)) {
                    displayName = WebURLEncoder.doubleEncode(displayName, "UTF-8");
                }

                serializer.addStr(displayName);
            }
        } catch (UnsupportedEncodingException e) {
            Log.logger.logp(Level.WARNING, "WebSearchImpl", "doFlatState", e.getMessage());
        }

        // The type list is written as a nested group, and a missing or empty list is written as
        // null values. On reading, a null sub-tokenizer gives a null list.
        FlatStateTokenizer subtokenizer;
        if (reading) {
            subtokenizer = tokenizer.nextTokenizer();
            if (subtokenizer == null) {
                this.typeCollection = null;
            } else {
                this.typeCollection = new SearchSimpleList();
                this.typeCollection.setObjectTypeAllowed(Integer.class);

                while(subtokenizer.hasMoreTokens()) {
                    // addImpl is used so restoring does not call modified, which would throw away
                    // the search ID read above.
                    this.typeCollection.addImpl(subtokenizer.nextInt());
                }
            }
        } else {
            Enumeration values = null;
            if (this.typeCollection != null && !this.typeCollection.isEmpty()) {
                values = this.typeCollection.elements();
            }

            serializer.addValues(values);
        }

        // The name pattern uses the same double URL encoding as the display name.
        try {
            if (reading) {
                String val = tokenizer.nextStr();
                if (!StringUtils.isEmpty(val)) {
                    val = WebURLDecoder.doubleDecode(val, "UTF-8");
                }

                this.namePattern = val;
            } else {
                String val = this.namePattern;
                if (!StringUtils.isEmpty(val)) {
                    val = WebURLEncoder.doubleEncode(val, "UTF-8");
                }

                serializer.addStr(val);
            }
        } catch (UnsupportedEncodingException e) {
            Log.logger.logp(Level.WARNING, "WebSearchImpl", "doFlatState", e.getMessage());
        }

        if (reading) {
            this.domain = tokenizer.nextInt();
        } else {
            serializer.addInt(this.domain);
        }

        if (reading) {
            // Excluded folders are stored as a count followed by each folder ID. On reading, each
            // ID is looked up and the folder is appended to the list from getSearchExcludeRoots,
            // which is created if needed.
            int i = tokenizer.nextInt();

            try {
                for(int j = 0; j < i; ++j) {
                    WebFolder folder = (WebFolder)this.factory.getObjectSource().getObject(tokenizer.nextStr(), 8);
                    this.getSearchExcludeRoots().add(folder);
                }
            } catch (WebObjectsException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // A null list is written as a count of zero with no IDs.
            int size = this.excludeFolders == null ? 0 : this.excludeFolders.size();
            serializer.addInt(size);

            for(int i = 0; i < size; ++i) {
                serializer.addStr(this.excludeFolders.get(i).getID());
            }
        }

    }

    /**
     * Registers the root folder, each excluded folder, the owner, and every uses and used-by
     * object as dependents on the builder. The root and owner are looked up by ID, and if a lookup
     * fails its error is ignored and that object is not added.
     */
    void buildOis(WebXMLBuilder builder) {
        super.buildOis(builder);
        if (this.searchRoot != null && this.searchRoot.length() > 0) {
            WebObjectInfoImpl oi = null;

            try {
                oi = (WebObjectInfoImpl)this.factory.getObjectSource().getObject(this.searchRoot, 8);
                this.addDependent(builder, oi);
                // Kept for buildXMLBody, which reads its idAttr for the rfd reference.
                this.searchRootOI = oi;
            } catch (WebObjectsException e) {
            }
        }

        if (this.excludeFolders != null && this.excludeFolders.size() > 0) {
            for (WebFolder excludeFolder : this.excludeFolders) {
                WebObjectInfoImpl oi = (WebObjectInfoImpl)excludeFolder;
                this.addDependent(builder, oi);
            }
        }

        if (this.searchOwner != null && this.searchOwner.length() > 0) {
            WebObjectInfoImpl oi = null;

            try {
                oi = (WebObjectInfoImpl)this.factory.getObjectSource().getObject(this.searchOwner, 34);
                this.addDependent(builder, oi);
                // Kept for buildXMLBody, which reads its idAttr when writing the owner element.
                this.searchOwnerOI = oi;
            } catch (WebObjectsException e) {
            }
        }

        int i;
        // Entries are cast to WebObjectInfoImpl. The lists only accept WebObjectInfo, as set in
        // uses() and usedBy().
        if (this.usesCollection != null) {
            for(i = 0; i < this.usesCollection.size(); ++i) {
                this.addDependent(builder, (WebObjectInfoImpl)this.usesCollection.item(i));
            }
        }

        if (this.usedByCollection != null) {
            for(i = 0; i < this.usedByCollection.size(); ++i) {
                this.addDependent(builder, (WebObjectInfoImpl)this.usedByCollection.item(i));
            }
        }

    }

    /**
     * Writes the criteria as attributes of an "sct" element. Optional ones appear only when
     * non-empty or non-default, while dmn, fg, mo, bbn and bct are always present. After them come
     * children for the root, the excluded folders, the owner, each type, uses and used-by.
     */
    void buildXMLBody(WebXMLBuilder builder) {
        super.buildXMLBody(builder);
        builder.addChild("sct");
        if (this.abbreviationPattern != null && this.abbreviationPattern.length() > 0) {
            builder.addAttribute("abp", this.abbreviationPattern);
        }

        // Zero is left out. The default of 1 from clearSearchFields is written.
        if (this.accessRights != 0) {
            builder.addAttribute("acg", String.valueOf(this.accessRights));
        }

        if (this.descriptionPattern != null && this.descriptionPattern.length() > 0) {
            builder.addAttribute("dsp", this.descriptionPattern);
        }

        builder.addAttribute("dmn", String.valueOf(this.domain));
        if (this.scope != 4) {
            builder.addAttribute("scp", String.valueOf(this.scope));
        }

        builder.addAttribute("fg", String.valueOf(this.searchFlags));
        builder.addAttribute("mo", String.valueOf(this.maxObjects));
        if (this.namePattern != null && this.namePattern.length() > 0) {
            builder.addAttribute("np", this.namePattern);
        }

        if (this.gettingTreeInfo) {
            builder.addAttribute("bftr", 1);
        }

        builder.addBoolAttribute("dirty", this.internalIsStale());
        // Only the fields for the current format are written. For example, after
        // setCreatedModifiedByInterval(7, u) the element carries ti="7" and iu, and no bt or edt.
        switch(this.timeFormat) {
        case 1:
            builder.addAttribute("bt", this.beginTime);
            builder.addAttribute("edt", this.endTime);
            break;
        case 2:
            builder.addAttribute("bt", FormatUtils.formatDateTime(this.beginDateObj, this.factory.getIServerSession().getLocale()));
            builder.addAttribute("edt", FormatUtils.formatDateTime(this.endDateObj, this.factory.getIServerSession().getLocale()));
            break;
        case 3:
            builder.addAttribute("ti", String.valueOf(this.timeInterval));
            builder.addAttribute("iu", String.valueOf(this.intervalUnit));
            break;
        default:
            break;
        }

        if (this.stateSet != 0) {
            builder.addAttribute("ss", String.valueOf(this.stateSet));
        }

        if (this.stateClear != 0) {
            builder.addAttribute("sc", String.valueOf(this.stateClear));
        }

        builder.addAttribute("bbn", String.valueOf(this.blockBegin));
        builder.addAttribute("bct", String.valueOf(this.blockCount));
        // Relies on searchRootOI having been set by buildOis for this build. It is set to null
        // afterwards so the next build resolves the root again.
        if (this.searchRoot != null && this.searchRoot.length() > 0) {
            builder.addChild(WebUtils.getObjectNodeName(8));
            builder.addAttribute("rfd", this.searchRootOI.idAttr);
            builder.closeElement();
            this.searchRootOI = null;
        }

        int i;
        WebObjectInfoImpl oi;
        // Each excluded folder becomes a child of "ser" that refers to the folder by its idAttr.
        if (this.excludeFolders != null && this.excludeFolders.size() > 0) {
            builder.addChild("ser");

            for (WebFolder excludeFolder : this.excludeFolders) {
                oi = (WebObjectInfoImpl)excludeFolder;
                builder.addChild(WebUtils.getObjectNodeName(8));
                builder.addAttribute("rfd", oi.idAttr);
                builder.closeElement();
            }

            builder.closeElements("ser", true);
        }

        // Relies on searchOwnerOI having been set by buildOis, and it is cleared after use just
        // like the root.
        if (this.searchOwner != null && this.searchOwner.length() > 0) {
            builder.addChild(WebUtils.getObjectNodeName(34));
            builder.addAttribute("rfd", this.searchOwnerOI.idAttr);
            builder.closeElement();
            this.searchOwnerOI = null;
        }

        // Each type code becomes its own "dss" element with the code as text, so two codes give
        // two sibling elements.
        if (this.typeCollection != null) {
            for(i = 0; i < this.typeCollection.size(); ++i) {
                Integer t = (Integer)this.typeCollection.item(i);
                builder.addChild("dss");
                builder.addText(String.valueOf(t));
                builder.closeElement();
            }
        }

        // With objects in the list, "us" carries the tp/ntp attributes and one child per object.
        // With an empty or null list but a nonzero type code, "us" carries only the attributes.
        // Otherwise nothing is written; for example, an empty list with notUses set gives a "us"
        // element with only ntp.
        if (this.usesCollection != null && !this.usesCollection.isEmpty()) {
            builder.addChild("us");
            this.addUsesAndNotUsesAttrs(builder);

            for(i = 0; i < this.usesCollection.size(); ++i) {
                oi = (WebObjectInfoImpl)this.usesCollection.item(i);
                builder.addChild(WebUtils.getObjectNodeName(oi.getType()));
                builder.addAttribute("rfd", oi.idAttr);
                builder.closeElement();
            }

            builder.closeElements("us", true);
        } else if (this.notUses != 0 || this.uses != 0) {
            builder.addChild("us");
            this.addUsesAndNotUsesAttrs(builder);
            builder.closeElement();
        }

        // The "ub" element depends on the list existing, as created by usedBy(). With a null list,
        // the codes from usedBy(int) and notUsedBy(int) are not written.
        if (this.usedByCollection != null) {
            if (this.usedByCollection.size() > 0) {
                builder.addChild("ub");
                this.addUsedByAndNotUsedByAttrs(builder);

                for(i = 0; i < this.usedByCollection.size(); ++i) {
                    oi = (WebObjectInfoImpl)this.usedByCollection.item(i);
                    builder.addChild(WebUtils.getObjectNodeName(oi.getType()));
                    builder.addAttribute("rfd", oi.idAttr);
                    builder.closeElement();
                }

                builder.closeElements("ub", true);
            } else if (this.notUsedBy != 0 || this.usedBy != 0) {
                builder.addChild("ub");
                this.addUsedByAndNotUsedByAttrs(builder);
                builder.closeElement();
            }
        }

        builder.closeElements("sct", true);
    }

    /**
     * Each code is written only when nonzero, and both can appear together.
     */
    private void addUsesAndNotUsesAttrs(WebXMLBuilder builder) {
        if (this.uses != 0) {
            builder.addAttribute("tp", this.uses);
        }

        if (this.notUses != 0) {
            builder.addAttribute("ntp", this.notUses);
        }

    }

    private void addUsedByAndNotUsedByAttrs(WebXMLBuilder builder) {
        if (this.usedBy != 0) {
            builder.addAttribute("tp", this.usedBy);
        }

        if (this.notUsedBy != 0) {
            builder.addAttribute("ntp", this.notUsedBy);
        }

    }

    /**
     * Saves the full XML of this object through the parent's buildXML.
     */
    void saveState(WebXMLBuilder builder, int flags) {
        super.buildXML(builder);
    }

    SearchSimpleList createSearchSimpleList() {
        return new SearchSimpleList();
    }

    protected WebOISAXParser createSAXParser() {
        return new WebSearchParser(this);
    }

    /**
     * True only for a search that is both new and embedded.
     */
    boolean excludeDssId() {
        return this.isNew() && this.isEmbedded();
    }

    /**
     * Creates the list on first call. Callers change it directly, and those changes do not call
     * modified.
     */
    public List<WebFolder> getSearchExcludeRoots() {
        if (this.excludeFolders == null) {
            this.excludeFolders = new ArrayList<>();
        }

        return this.excludeFolders;
    }

    public boolean isGettingTreeInfo() {
        return this.gettingTreeInfo;
    }

    public void setGettingTreeInfo(boolean getTreeInfo) {
        this.gettingTreeInfo = getTreeInfo;
    }

    /**
     * Compares the session's server version with a fixed minimum. If the version cannot be read,
     * quick search counts as unsupported.
     */
    private boolean supportQuickSearch() {
        boolean support = false;

        try {
            support = StringUtils.compareServerVersion(this.factory.getIServerSession().getServerVersion(), "9.2.400.013") >= 0;
        } catch (WebObjectsException e) {
        }

        return support;
    }

    /**
     * Needs both the flag and server support. init sets the flag true, so on an older server
     * submit still sends false.
     */
    public boolean isQuickSearch() {
        return this.quickSearch && this.supportQuickSearch();
    }

    public void setQuickSearch(boolean quickSearch) {
        this.quickSearch = quickSearch;
    }

    public int getSearchType() {
        return this.searchType;
    }

    /**
     * These search type and field setters do not call modified, so new values apply at the next
     * submit or results request without dropping the search ID.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getSearchFields() {
        return this.searchFields;
    }

    public void setSearchFields(String searchFields) {
        this.searchFields = searchFields;
    }

    /**
     * The list type behind the type, uses and used-by criteria. It skips duplicates and calls the
     * outer modified only when its contents change, while the Impl variants change the list
     * without touching the search state.
     */
    class SearchSimpleList extends SimpleListObj {
        public void add(Object object) {
            if (this.addImpl(object)) {
                WebSearchImpl.this.modified();
            }

        }

        boolean addImpl(Object object) {
            boolean added = false;
            // Duplicates are detected with contains. Adding the same entry twice leaves one entry,
            // and the second add returns false and does not invalidate the search.
            if (!this.contains(object)) {
                super.add(object);
                added = true;
            }

            return added;
        }

        /**
         * Clearing an empty list changes nothing and does not call modified.
         */
        public void clear() {
            if (this.clearImpl()) {
                WebSearchImpl.this.modified();
            }

        }

        boolean clearImpl() {
            boolean wasCleared = false;
            if (this.size() > 0) {
                super.clear();
                wasCleared = true;
            }

            return wasCleared;
        }

        /**
         * Unlike add and clear, this always calls modified after removing.
         */
        public void remove(int pos) {
            this.removeImpl(pos);
            WebSearchImpl.this.modified();
        }

        void removeImpl(int pos) {
            super.remove(pos);
        }
    }
}
