package com.ralrerix.web.beans;

/**
 * Event constants for Folder Bean
 *
 */
public interface EnumFolderBeanEvents extends EnumObjectBeanEvents
{
    // Events
    /** Browse to the folder specified */
    public static final int FOLDER_EVENT_BROWSE = 2001;
    /** Create a child folder of the folder specified */
    public static final int FOLDER_EVENT_CREATE_CHILD_FOLDER = 2002;
    /** Search for the name specified in the specified folder */
    public static final int FOLDER_EVENT_SEARCH = 2003;
    /** Delete the child specified */
    public static final int FOLDER_EVENT_DELETE_CHILD = 2004;
    /** Cancel the request */
    public static final int FOLDER_EVENT_CANCEL_REQUEST = 2005;
    /** Browse the parent of the current folder */
    public static final int FOLDER_EVENT_BROWSE_PARENT_FOLDER = 2006;
    /** Rename the object with given id */
    public static final int FOLDER_EVENT_RENAME_OBJECT = 2007;


    // Event argument names
    /** Value: ID of the folder */
    public static final int FOLDER_EVENT_ARGUMENT_FOLDER_ID = 1001;
    /** Value: A non-negative integer */
    public static final int FOLDER_EVENT_ARGUMENT_BLOCK_BEGIN = 2002;
    /** Value: A non-negative integer */
    public static final int FOLDER_EVENT_ARGUMENT_BLOCK_COUNT = 2003;
    /**
     * Level of recursion to search for objects. Default will allow for full
     * recursion
     */
    public static final int FOLDER_EVENT_ARGUMENT_LEVEL = 2004;
    /** Name of the folder */
    public static final int FOLDER_EVENT_ARGUMENT_FOLDER_NAME = 2005;
    /** Description of the folder */
    public static final int FOLDER_EVENT_ARGUMENT_FOLDER_DESCRIPTION = 2006;
    // Object Search Events
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_ID = 2007;
    /** Value: An appropriate name [String during search] */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_NAME = 2008;
    /** Value: Search wildcard type */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_WILDCARDS = 2009;
    /** Value: For filtering the objects */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_ROOT_FOLDER_ID = 2010;
    /** Value: For filtering the objects */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_ROOT_FOLDER_TYPE = 2011;
    /** Value: Part of MSTRB_ mask */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_OBJECT_TYPE = 2012;
    /**
     * Value: false, true, or CONDITIONAL. CONDITIONAL implies that the search
     * should even compare if a date type of created/modified was specified
     */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_DATE_TYPE = 2013;
    /** Value: Part of MSTRD_ mask */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_DATE_SUBTYPE = 2014;
    /** Value: false, true, or CONDITIONAL */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_CREATED = 2015;
    /** Value: Part of MSTRU_ mask */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_INTERVAL_UNIT = 2016;
    /** Value: An int > 0 */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_INTERVAL_VALUE = 2017;
    /** Start Date Format : yyyyMMdd */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_START_DATE = 2018;
    /** End Date Format : yyyyMMdd */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_END_DATE = 2019;
    /** Value: Part of MSTRAO_ mask */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_OWNER_TYPE = 2020;
    /** Value: For searching on the description of the objects */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_DESCRIPTION = 2021;
    /** Value: Maximum number of objects for the search */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_MAXOBJECTS = 2022;
    /** Value: Type of object to delete. */
    public static final int FOLDER_EVENT_ARGUMENT_DELETE_OBJECT_TYPE = 1002;
    /** Value: ID of system folder for object search. */
    public static final int FOLDER_EVENT_ARGUMENT_SYS_FOLDER = 2023;
    /**
     * Value: Recurse, DoNotRecurse or DefaultBehavior; decides whether the
     * search needs to be recursive or just on objects in that folder
     */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_RECURSE = 2024;
    /** Value: true or false */
    public static final int FOLDER_EVENT_ARGUMENT_DONT_OPEN_NEW_FOLDER = 2025;
    /** Value: ESearchDomain */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_DOMAIN = 2026;
    /** Value: Folder browse style */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_FOLDER_BROWSE_STYLE = 2027;
    /** Value: true or false */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_USE_PREVIOUS_ROOT_FOLDER = 2028;
    /** Value: DatabaseConnection:Report;DatabaseConnection:Report... */
    public static final int FOLDER_EVENT_ARGUMENT_SEARCH_DATA_SOURCES = 2029;
    /** Only used by outside to refresh the folder content */
    public static final int FOLDER_EVENT_ARGUMENT_REFRESH = 2030;

}
