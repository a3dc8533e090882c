package com.ralrerix.web.app.beans;

/**
 * This interface includes ids assignments for web events related to User Entities Browser DHTML files.
 * Ids are assigned as following:
 * Each event has one event id; all events of the IEnvelopeEventsInfo interface supported by default
 * Event arguments has numeric id unique within the interface
 * Reserved area for the User Entities Browser project: 91001 - 91500 + 91501 - 91600
 * OSE project: 92001 - 92500
 * 
 * 
 * This interface includes ids assignments for web events related to User Entities Browser DHTML files.
 * Ids are assigned as following:
 * Each event has one event id; all events of the IEnvelopeEventsInfo interface supported by default
 * Event arguments has numeric id unique within the interface
 * Reserved area for the User Entities Browser project: 91001 - 91500 + 91501 - 91600
 * OSE project: 92001 - 92500
 *
 */
public interface EnumUserEntitiesBrowserEvents {

    //UserEntitiesSelectorBean internal events
	//BEGIN: Reserved area: 91001 - 91400 + 91501 - 91600
	public static final int USER_ENTITIES_SELECTOR_EVENT_SET_CURRENT_GROUP = 91001; 
	/**
	 * Events here run 91001 to 91004; EnumUserEntitiesSelectorEvents continues at 91005, so new
	 * ids in either interface must skip the other's.
	 */
	public static final int USER_ENTITIES_SELECTOR_EVENT_SEARCH_ENTITIES = 91002;
	public static final int USER_ENTITIES_SELECTOR_EVENT_CLEAR_SEARCH = 91003;
	public static final int USER_ENTITIES_SELECTOR_EVENT_SET_AVAILABLE_LIST_CURRENT_BLOCK = 91004;
	//END: Reserved area: 91001 - 91400 + 91501 - 91600
	
    //UserEntitiesSelectorBean event arguments
	//Reserved area: 91301 - 91500
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_GROUP_ID = 91301;
	
	/**
	 * Arguments run 91301 to 91306 here and continue at 91307 in EnumUserEntitiesSelectorEvents.
	 */
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_SELECTION_TYPE = 91302;
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_NAME_PATTERN = 91303;
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_SEARCH_TYPE = 91304;
	
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_BLOCK_SIZE = 91305;
	public static final int USER_ENTITIES_SELECTOR_EVENT_ARGUMENT_BLOCK_INDEX = 91306;
	
	//Search types
	public static final String SEARCH_TYPE_GROUP_ONLY = "1";
	/**
	 * Search and entity types are strings, not ints, and both use "1" for group and "2" for user.
	 */
	public static final String SEARCH_TYPE_USER_ONLY = "2";
	
    //Entity types
	public static final String ENTITY_TYPE_GROUP = "1";
	public static final String ENTITY_TYPE_USER = "2";

	
    //Constants for delimiting, packing/unpacking data (lists fs, md objects, users/groups)
	public static final String ENTITY_DELIMITER = "\u001D"; // uncode character "group separator"
	/**
	 * Both are control characters and differ from each other, so the two levels of packing stay
	 * apart.
	 */
	public static final String ITEM_DELIMITER = "\u001B"; // uncode character "escape"

	//External values of arguments
	public static final String ARGUMENT_VALUE_YES = "1";
	/**
	 * Yes and no travel as the strings "1" and "0", not as booleans.
	 */
	public static final String ARGUMENT_VALUE_NO = "0";	
}
