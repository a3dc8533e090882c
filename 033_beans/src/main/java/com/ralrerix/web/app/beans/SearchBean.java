package com.ralrerix.web.app.beans;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestPersistable;

/**
 * Each search bean handles one search dialog. After collectData is called, the
 * search is conducted. The getter/setter methods use the name of the
 * corresponding request parameters when searching rather than the value, so
 * it's important to use the setter methods provided below.
 * 
 * Strings use a 2 char shorthand.
 */
public interface SearchBean extends AppComponent, RequestPersistable {
    /**
     * Wildcard modes are single bits, so they can be OR-ed together; for example WILDCARD_BEGINS |
     * WILDCARD_ENDS gives 0xC. WILDCARD_CONTAINS_ANY has its own bit, 0x10.
     */
    int WILDCARD_CONTAINS = 0x1;
    int WILDCARD_CONTAINS_ANY = 0x10;
    int WILDCARD_EXACTLY = 0x2;
    int WILDCARD_BEGINS = 0x4;
    int WILDCARD_ENDS = 0x8;
    /**
     * Date and owner constants are plain codes, not bits. Values repeat across groups:
     * DATE_ALL_DATES, DATE_BETWEEN_INTERVAL and DATE_CREATED are all 0x1. Compare a value only
     * with the constants of its own field.
     */
    int DATE_ALL_DATES = 0x1;
    int DATE_SPECIFIC_DATE = 0x2;
    int DATE_BETWEEN_INTERVAL = 0x1;
    int DATE_BETWEEN_DATES = 0x2;
    int DATE_CREATED = 0x1;
    int DATE_MODIFIED = 0x2;
    /**
     * Interval units run from 1 to 5 in sequence and cannot be combined. Exactly one of them
     * applies to the interval value.
     */
    int DATE_HOURS = 0x1;
    int DATE_DAYS = 0x2;
    int DATE_WEEKS = 0x3;
    int DATE_MONTHS = 0x4;
    int DATE_YEARS = 0x5;
    /**
     * Owner type takes one of these two codes.
     */
    int OWNER_ALL = 0x1;
    int OWNER_CURRENT = 0x2;

    /**
     * These are the request parameter names, two characters each. The setters store values under
     * these names rather than the values themselves. Each name must stay unique and unchanged, or
     * values read back from a request no longer reach their field.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "nm";
    public static final String FIELD_WILDCARDS = "wi";
    public static final String FIELD_FOLDER_TYPE = "ft";
    public static final String FIELD_FOLDER_ID = "fi";
    public static final String FIELD_TYPES = "ty";
    /**
     * dt takes DATE_ALL_DATES or DATE_SPECIFIC_DATE. ds chooses between an interval, given by iu
     * and iv, and an explicit range, given by sd and ed.
     */
    public static final String FIELD_DATE_TYPE = "dt";
    public static final String FIELD_DATE_SUBTYPE = "ds";
    public static final String FIELD_DATE_CREATED = "dc";
    public static final String FIELD_INTERVAL_UNIT = "iu";
    public static final String FIELD_INTERVAL_VALUE = "iv";
    public static final String FIELD_START_DATE = "sd";
    public static final String FIELD_END_DATE = "ed";
    public static final String FIELD_OWNER_TYPE = "ot";
    public static final String FIELD_DESCRIPTION = "de";
    public static final String FIELD_SEARCH_OPTIONS = "so";

    /** Maximum size of search strings (right now only template and filter) */
    public static final String SEARCH_STR_MAX_SIZE = "244";

    /** Returns true if this search box results should be displayed. */
    public boolean showResults();

    /** Returns true if the corresponding 'name' is valid. */
    public boolean isFieldValid(String field);

    /** Turns on the search cabinet or find box. */
    public void setAdvanced(boolean advanced);

    /** Returns true if the search cabinet should be displayed */
    public boolean isAdvanced();

    /** Returns the ID of the folder to search in. */
    public String getFolderID();

    /** Sets the ID for the folder to search in. */
    public void setFolderID(String objectID);

    /** Returns the type of the folder to search in. See @ILibrary */
    public int getFolderType();

    /** Set the typeID of the folder to search in. See @ILibrary */
    public void setFolderType(int type);

    /** Returns the name of the folder to search in. */
    public String getFolderName();

    /** Specifies the number of seconds to wait for a response from the server. */
    public void setMaxWait(int seconds);

    /** Gets the number of seconds to wait for a response from the server. */
    public int getMaxWait();

    /** Limits the number of objects that the Intelligence Server can retrieve. */
    public int getMaxObjects();

    /** Sets the number of objects that the Intelligence Server can retrieve. */
    public void setMaxObjects(int count);

    /** Maximum number of results the iServer returns with each the result. */
    public void setBlockCount(int blockCount);

    /**
     * Returns the block count set by setBlockCount.
     */
    public int getBlockCount();

    /**
     * Sets the suggested polling frequency for updating the client-side
     * progress bar (in milliseconds).
     */
    public void setPollingFrequency(int pollingFrequency);

    /**
     * Returns the suggested polling frequency for updating the client-side
     * progress bar (in milliseconds).
     */
    public int getPollingFrequency();

    /** Returns a bean for choosing the folder to search in. */
    public FolderBean getFolderBean();

    /**
     * Returns an unique ID for the current search. This matches the bean's ID.
     * null if no search has taken place.
     */
    public String getSearchID();

    /** Sets the ID for the current search. */
    public void setSearchID(String id);

    /**
     * Returns properties of the name of objects to search for. '%' is
     * interpreted as a wildcard
     */
    public String getNamePattern();

    /**
     * Sets the name of objects to search for. Note the interpretation
     * variations based on the search option.
     */
    public void setNamePattern(String namePattern);

    /**
     * Returns the type of wildcard search. Any combination of:
     * WILDCARD_CONTAINS WILDCARD_EXACTLY WILDCARD_BEGINS WILDCARD_ENDS
     */
    public int getWildCards();

    /**
     * Sets the type of wildcard search. Any combination of:
     * WILDCARD_CONTAINS WILDCARD_EXACTLY WILDCARD_BEGINS WILDCARD_ENDS
     */
    public void setWildCards(int wildCards);

    /**
     * Returns the type of date range to search for. This should be either...
     * DATE_ALL_DATES DATE_SPECIFIC_DATE
     */
    public int getDateType();

    /**
     * Sets the type of date range to search for. This should be either...
     * DATE_ALL_DATES DATE_SPECIFIC_DATE
     */
    public void setDateType(int dateType);

    /**
     * Returns the precision of the date search. This should be either...
     * DATE_BETWEEN_INTERVAL DATE_BETWEEN_DATES
     */
    public int getDateSubType();

    /**
     * Sets the precision of the date search. This should be either...
     * DATE_BETWEEN_INTERVAL DATE_BETWEEN_DATES
     */
    public void setDateSubType(int dateSubType);

    /**
     * Returns the type of date to search on. This can be any type defined in
     * iserver.h.
     */
    public int getDateCreated();

    /**
     * Sets the type of date to search on. This can be any type defined in
     * iserver.h.
     */
    public void setDateCreated(int dateCreated);

    /**
     * Returns the interval unit of object creation. This should be one of...
     * DATE_HOURS DATE_DAYS DATE_WEEKS DATE_MONTHS DATE_YEARS
     */
    public int getIntervalUnit();

    /**
     * Sets the interval unit of object creation. This should be one of...
     * DATE_HOURS DATE_DAYS DATE_WEEKS DATE_MONTHS DATE_YEARS
     */
    public void setIntervalUnit(int intervalUnit);

    /**
     * Returns the interval range of object creation. This should be an integer.
     */
    public String getIntervalValue();

    /**
     * Sets the interval range of object creation. This should be an integer.
     */
    public void setIntervalValue(String s);

    /**
     * Returns start date for the search range. This should be a date in the
     * specified locale format.
     */
    public String getStartDate();

    /**
     * Sets start date for the search range. This should be a date in the
     * specified locale format.
     */
    public void setStartDate(String startDate);

    /**
     * Returns end date for the search range. This should be a date in the
     * specified locale format.
     */
    public String getEndDate();

    /**
     * Sets end date for the search range. This should be a date in the
     * specified locale format.
     */
    public void setEndDate(String endDate);

    /** Returs the type of owner to search for. */
    public int getOwnerType();

    /** Sets the type of owner to search for. */
    public void setOwnerType(int ownerType);

    /** Get the pattern to search for in descriptions. */
    public String getDescriptionPattern();

    /** Set the pattern to search for in descriptions. */
    public void setDescriptionPattern(String descriptionPattern);

    /**
     * Gets the object type which to search for. These constants can be found in
     * iclasses.org
     */
    public SimpleListObj getTypes();

    /**
     * Sets the object type which to search for. These constants can be found in
     * iclasses.org
     */
    public void setTypes(String stringOfTypeIDs);

    /** Returns the domain to search within. */
    public int getDomain();

    /** Sets the domain to search within. */
    public void setDomain(int domain);

    /**
     * Resolve shortcuts to the actual objects. You should only set this if you
     * are retrieving only the results. If you are requesting the attributes of
     * the results, dereferencing is redundant and server-intensive.
     */
    public boolean isDerefrenceShortcut();

    /**
     * Resolve shortcuts to the actual objects. You should only set this if you
     * are retrieving only the results. If you are requesting the attributes of
     * the results, dereferencing is redundant and server-intensive.
     */
    public void setDerefrenceShortcut(boolean derefrenceShortcut);
}
